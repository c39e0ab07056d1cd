/*
 * Reacts to action bar tab clicks by showing the clicked tab's content. On two-pane displays it
 * swaps the tab's primary fragment into the frag_primary container and resizes the secondary
 * container; otherwise it moves the view pager to the tab's position. It remembers the current tab
 * so repeat selections are skipped. It stores the tab's enum name in preferences under
 * selected_action_bar_tab, which MainActivity reads back at startup.
 */
package com.branevel.holzman;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.branevel.holzman.MainActivity.Tabs;

public class ActionBarTabListener implements ActionBar.TabListener {
  
  private FragmentActivity              m_activity           = null;
  private ViewPager                     m_viewPager          = null;
  /**
   * Null until the first selection, so the first click always counts as a change and has no old
   * fragment to remove.
   */
  private Tabs                          m_currentTab         = null;

  public ActionBarTabListener(FragmentActivity activity, Tabs defaultTab, ViewPager viewPager) {
    m_activity = activity;
    m_viewPager = viewPager;
    
    sizeFragments(defaultTab);
  }

  @Override
  public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ftx) {
    Tabs clickedTab = MainActivity.Tabs.get(tab.getText().toString());
    if (!clickedTab.equals(m_currentTab)) {      
      if (MainActivity.isTwoPaneDisplay()) {
        android.support.v4.app.FragmentTransaction fragmentTransaction =
                 m_activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (m_currentTab != null) { 
          try {    
            // Removing the old fragment can throw IllegalStateException; it is swallowed so the
            // replace below still runs.
            fragmentTransaction.remove(m_currentTab.getPrimaryFragment());
          } catch(IllegalStateException ise) {                        
          }
        }
        fragmentTransaction.replace(R.id.frag_primary, clickedTab.getPrimaryFragment());
        sizeFragments(clickedTab);
        fragmentTransaction.commit();
      } else {
        // Only moves the pager when it isn't already there, so a swipe that selected this tab
        // through onPageSelected doesn't set the item again.
        if (m_viewPager.getCurrentItem() != tab.getPosition()) {
          m_viewPager.setCurrentItem(tab.getPosition());
        }
      }
      
      m_currentTab = clickedTab;

      // Save the tab selection so we can restore it later      
      SharedPreferences.Editor editor = Preferences.get(m_activity).edit();
      editor.putString("selected_action_bar_tab", clickedTab.name());
      editor.commit();
    }    
  }

  @Override
  public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ftx) {
  }

  @Override
  public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ftx) {
  }


  /**
   * Full-screen tabs give the secondary container weight 0, collapsing it; others give it 3. Does
   * nothing on one-pane displays.
   */
  private void sizeFragments(Tabs selectedTab) {
    if (MainActivity.isTwoPaneDisplay()) {
      // Adjust the weight of the fragment containers according to the selected tab type; the
      // secondary container collapses for full screen tabs
      m_activity.findViewById(R.id.frag_secondary).setLayoutParams(
          new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, (selectedTab.isFullScreen()) ? 0 : 3));
    }
  }
}
