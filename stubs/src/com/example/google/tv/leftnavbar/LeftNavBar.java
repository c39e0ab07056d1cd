/*
 * Stand-in for Google TV's left navigation bar library, which can't be had here. An ActionBar
 * whose tabs (icon and text, the selected one marked) stand in a column at the left edge of the
 * activity, beside its content, and call each tab's TabListener as the platform's bar does. The
 * other members only keep their state.
 */
package com.example.google.tv.leftnavbar;

import android.app.Activity;
import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LeftNavBar extends ActionBar {
  private static final int SELECTED_BACKGROUND = 0xFF455A64;

  private final Activity m_activity;
  private final LinearLayout m_column;
  private final List<NavTab> m_tabs = new ArrayList<NavTab>();
  private NavTab m_selectedTab;
  private int m_displayOptions;
  private int m_navigationMode = NAVIGATION_MODE_STANDARD;
  private CharSequence m_title, m_subtitle;
  private View m_customView;

  LeftNavBar(Activity activity) {
    m_activity = activity;
    m_column = new LinearLayout(activity);
    m_column.setOrientation(LinearLayout.VERTICAL);
    m_column.setBackgroundColor(Color.DKGRAY);

    ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
    LinearLayout row = new LinearLayout(activity);
    int width = (int) (120 * activity.getResources().getDisplayMetrics().density);
    row.addView(m_column, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
    while (content.getChildCount() > 0) {
      View child = content.getChildAt(0);
      content.removeViewAt(0);
      row.addView(child, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }
    content.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  private class NavTab extends Tab {
    private final TextView m_view = new TextView(m_activity);
    private TabListener m_listener;
    private Drawable m_icon;
    private CharSequence m_text, m_description;
    private Object m_tag;
    private View m_custom;

    NavTab() {
      m_view.setGravity(Gravity.CENTER);
      m_view.setPadding(8, 16, 8, 16);
      m_view.setTextColor(Color.WHITE);
      m_view.setFocusable(true);
      m_view.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          select();
        }
      });
    }

    public int getPosition() { return m_tabs.indexOf(this); }
    public Drawable getIcon() { return m_icon; }
    public CharSequence getText() { return m_text; }
    public Tab setIcon(Drawable icon) {
      m_icon = icon;
      m_view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
      return this;
    }
    public Tab setIcon(int resId) { return setIcon(m_activity.getResources().getDrawable(resId)); }
    public Tab setText(CharSequence text) { m_text = text; m_view.setText(text); return this; }
    public Tab setText(int resId) { return setText(m_activity.getText(resId)); }
    /**
     * The custom view is only kept, and the tab still shows its icon and text, unlike the
     * platform, where a custom view takes their place.
     */
    public Tab setCustomView(View view) { m_custom = view; return this; }
    public Tab setCustomView(int layoutResId) { return setCustomView(m_activity.getLayoutInflater().inflate(layoutResId, null)); }
    public View getCustomView() { return m_custom; }
    public Tab setTag(Object obj) { m_tag = obj; return this; }
    public Object getTag() { return m_tag; }
    public Tab setTabListener(TabListener listener) { m_listener = listener; return this; }
    public void select() { selectTab(this); }
    public Tab setContentDescription(int resId) { return setContentDescription(m_activity.getText(resId)); }
    /**
     * The description is kept but never set on the tab's view, unlike the platform's tab, which
     * passes it on to the view it shows.
     */
    public Tab setContentDescription(CharSequence description) { m_description = description; return this; }
    public CharSequence getContentDescription() { return m_description; }

    void mark(boolean selected) {
      m_view.setSelected(selected);
      m_view.setBackgroundColor(selected ? SELECTED_BACKGROUND : Color.TRANSPARENT);
    }
  }

  @Override
  public Tab newTab() {
    return new NavTab();
  }

  @Override
  public void addTab(Tab tab) {
    addTab(tab, m_tabs.isEmpty());
  }

  @Override
  public void addTab(Tab tab, boolean setSelected) {
    addTab(tab, m_tabs.size(), setSelected);
  }

  @Override
  public void addTab(Tab tab, int position) {
    addTab(tab, position, m_tabs.isEmpty());
  }

  @Override
  public void addTab(Tab tab, int position, boolean setSelected) {
    m_tabs.add(position, (NavTab) tab);
    m_column.addView(((NavTab) tab).m_view, position);
    if (setSelected)
      selectTab(tab);
  }

  @Override
  public void removeTab(Tab tab) {
    removeTabAt(m_tabs.indexOf(tab));
  }

  @Override
  public void removeTabAt(int position) {
    NavTab removed = m_tabs.remove(position);
    m_column.removeView(removed.m_view);
    // Removing the selected tab leaves no tab selected and calls no listener, unlike the
    // platform's bar, which then selects the tab before it, or the first.
    if (removed == m_selectedTab)
      m_selectedTab = null;
  }

  @Override
  public void removeAllTabs() {
    m_tabs.clear();
    m_column.removeAllViews();
    m_selectedTab = null;
  }

  @Override
  public void selectTab(Tab tab) {
    // Listeners get a null FragmentTransaction, unlike the platform's bar, which begins one before
    // the callbacks and commits it after; they are also called in every navigation mode, where the
    // platform calls them only in NAVIGATION_MODE_TABS.
    NavTab next = (NavTab) tab;
    if (next == m_selectedTab) {
      if (next != null && next.m_listener != null)
        next.m_listener.onTabReselected(next, null);
      return;
    }
    NavTab previous = m_selectedTab;
    m_selectedTab = next;
    if (previous != null) {
      previous.mark(false);
      if (previous.m_listener != null)
        previous.m_listener.onTabUnselected(previous, null);
    }
    if (next != null) {
      next.mark(true);
      if (next.m_listener != null)
        next.m_listener.onTabSelected(next, null);
    }
  }

  @Override
  public Tab getSelectedTab() { return m_selectedTab; }
  @Override
  public Tab getTabAt(int index) { return m_tabs.get(index); }
  @Override
  public int getTabCount() { return m_tabs.size(); }
  @Override
  public void setSelectedNavigationItem(int position) { selectTab(m_tabs.get(position)); }
  @Override
  public int getSelectedNavigationIndex() { return m_tabs.indexOf(m_selectedTab); }
  @Override
  public int getNavigationItemCount() { return m_tabs.size(); }
  @Override
  public void setBackgroundDrawable(Drawable d) { m_column.setBackgroundDrawable(d); }
  @Override
  public void show() { m_column.setVisibility(View.VISIBLE); }
  @Override
  public void hide() { m_column.setVisibility(View.GONE); }
  @Override
  public boolean isShowing() { return m_column.getVisibility() == View.VISIBLE; }
  @Override
  public int getHeight() { return m_column.getHeight(); }
  @Override
  public int getNavigationMode() { return m_navigationMode; }
  /**
   * The mode is only kept, and tabs show in every mode, unlike the platform, which shows them only
   * in NAVIGATION_MODE_TABS.
   */
  @Override
  public void setNavigationMode(int mode) { m_navigationMode = mode; }
  @Override
  public int getDisplayOptions() { return m_displayOptions; }
  @Override
  public void setDisplayOptions(int options) { m_displayOptions = options; }
  @Override
  public void setDisplayOptions(int options, int mask) { m_displayOptions = (m_displayOptions & ~mask) | (options & mask); }
  @Override
  public void setDisplayUseLogoEnabled(boolean enabled) { setDisplayOptions(enabled ? DISPLAY_USE_LOGO : 0, DISPLAY_USE_LOGO); }
  @Override
  public void setDisplayShowHomeEnabled(boolean enabled) { setDisplayOptions(enabled ? DISPLAY_SHOW_HOME : 0, DISPLAY_SHOW_HOME); }
  @Override
  public void setDisplayHomeAsUpEnabled(boolean enabled) { setDisplayOptions(enabled ? DISPLAY_HOME_AS_UP : 0, DISPLAY_HOME_AS_UP); }
  @Override
  public void setDisplayShowTitleEnabled(boolean enabled) { setDisplayOptions(enabled ? DISPLAY_SHOW_TITLE : 0, DISPLAY_SHOW_TITLE); }
  @Override
  public void setDisplayShowCustomEnabled(boolean enabled) { setDisplayOptions(enabled ? DISPLAY_SHOW_CUSTOM : 0, DISPLAY_SHOW_CUSTOM); }
  @Override
  public void setCustomView(View view) { m_customView = view; }
  @Override
  public void setCustomView(View view, LayoutParams layoutParams) { m_customView = view; }
  @Override
  public void setCustomView(int resId) { m_customView = m_activity.getLayoutInflater().inflate(resId, null); }
  @Override
  public View getCustomView() { return m_customView; }
  @Override
  public void setIcon(int resId) { }
  @Override
  public void setIcon(Drawable icon) { }
  @Override
  public void setLogo(int resId) { }
  @Override
  public void setLogo(Drawable logo) { }
  @Override
  public void setListNavigationCallbacks(SpinnerAdapter adapter, OnNavigationListener callback) { }
  @Override
  public void setTitle(CharSequence title) { m_title = title; }
  @Override
  public void setTitle(int resId) { m_title = m_activity.getText(resId); }
  @Override
  public CharSequence getTitle() { return m_title; }
  @Override
  public void setSubtitle(CharSequence subtitle) { m_subtitle = subtitle; }
  @Override
  public void setSubtitle(int resId) { m_subtitle = m_activity.getText(resId); }
  @Override
  public CharSequence getSubtitle() { return m_subtitle; }
  @Override
  public void addOnMenuVisibilityListener(OnMenuVisibilityListener listener) { }
  @Override
  public void removeOnMenuVisibilityListener(OnMenuVisibilityListener listener) { }
}
