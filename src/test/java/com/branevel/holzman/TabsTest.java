/*
 * Tests of MainActivity's tab navigation in three setups. On a phone, the action bar tabs and the
 * ViewPager in frag_primary follow each other. On an xlarge landscape screen, a tab's fragment
 * fills the left pane and the right pane's weight changes. On Google TV, a column of TextViews
 * replaces the action bar. The tab order differs between phone and large screen, and the chosen
 * tab is saved under selected_action_bar_tab and restored on the next start.
 */
package com.branevel.holzman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevel.holzman.MainActivity.Tabs;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class TabsTest extends AppTestCase {

  private static List<String> tabTexts(ActionBar bar) {
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < bar.getTabCount(); i++)
      texts.add(bar.getTabAt(i).getText().toString());
    return texts;
  }

  @Test
  public void onAPhoneTheTabsAndThePagerMoveTogetherAndTheLastTabComesBack() {
    MainActivity activity = startMain();
    ActionBar bar = activity.getActionBar();
    ViewPager pager = (ViewPager) activity.findViewById(R.id.frag_primary);
    assertEquals(Arrays.asList("Dashboard", "News", "Scoreboard", "My TV", "Game Grid"), tabTexts(bar));
    assertEquals(Tabs.DASHBOARD, activity.getSelectedTab());

    bar.selectTab(bar.getTabAt(2));
    assertEquals(2, pager.getCurrentItem());
    pager.setCurrentItem(3);
    assertEquals(Tabs.AIRINGS, activity.getSelectedTab());
    // The enum constant's name is what gets saved, and the next startMain reads it back to select
    // My TV and pager page 3.
    assertEquals("AIRINGS", preferences().getString("selected_action_bar_tab", null));

    MainActivity again = startMain();
    assertEquals(Tabs.AIRINGS, again.getSelectedTab());
    assertEquals(3, ((ViewPager) again.findViewById(R.id.frag_primary)).getCurrentItem());

    // A tap on the logo goes back to the Dashboard.
    View logo = again.findViewById(android.R.id.home);
    // The home view itself may not take clicks, so the loop climbs to the first clickable
    // ancestor.
    while (!logo.isClickable())
      logo = (View) logo.getParent();
    long now = SystemClock.uptimeMillis();
    // A down and an up 50 ms apart make a tap, and idling the main looper then runs the click
    // handling.
    logo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    logo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Tabs.DASHBOARD, again.getSelectedTab());
    assertEquals(0, ((ViewPager) again.findViewById(R.id.frag_primary)).getCurrentItem());
  }

  @Test
  @Config(qualifiers = "xlarge-land")
  public void onALargeScreenATabFillsTheLeftPaneAndGameGridCollapsesTheRight() {
    MainActivity activity = startMain();
    assertTrue(MainActivity.isTwoPaneDisplay());
    ActionBar bar = activity.getActionBar();
    assertEquals(Arrays.asList("Dashboard", "Scoreboard", "News", "My TV", "Game Grid"), tabTexts(bar));
    View secondary = activity.findViewById(R.id.frag_secondary);

    // Each poll rebuilds the game pages on the right, and the manager keeps one fragment a page.
    ViewPager games = (ViewPager) activity.findViewById(R.id.pager_set);
    waitFor("the game pages", () -> games.getAdapter() != null && games.getAdapter().getCount() > 0);
    // The main looper is advanced by 60 seconds, and a new request must arrive before the
    // fragments are counted, so the game pages have been rebuilt at least once.
    int polls = s_api.requests.size();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    waitFor("the next poll", () -> s_api.requests.size() > polls);
    settle();
    StringWriter fragments = new StringWriter();
    activity.getSupportFragmentManager().dump("", null, new PrintWriter(fragments), null);
    // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one is
    // the number of matches. It must be exactly one, meaning the rebuild left a single fragment
    // for page 0.
    assertEquals(1, fragments.toString().split("mTag=android:switcher:" + R.id.pager_set + ":0\\b", -1).length - 1);

    activity.selectTab(Tabs.NEWS);
    waitFor("the news list", () -> Tabs.NEWS.getPrimaryFragment().isResumed());
    assertSame(Tabs.NEWS.getPrimaryFragment(), activity.getSupportFragmentManager().findFragmentById(R.id.frag_primary));
    // With News selected, the secondary pane has weight 3; selecting Game Grid then sets the
    // weight to 0 and collapses that pane.
    assertEquals(3f, ((LinearLayout.LayoutParams) secondary.getLayoutParams()).weight, 0);
    // pager_set is looked up again after the switch and must now hold the story pages.
    ViewPager details = (ViewPager) activity.findViewById(R.id.pager_set);
    waitFor("the story pages", () -> details.getAdapter() != null && details.getAdapter().getCount() > 0);

    activity.selectTab(Tabs.GRID);
    assertEquals(0f, ((LinearLayout.LayoutParams) secondary.getLayoutParams()).weight, 0);
  }

  @Test
  @Config(qualifiers = "xlarge-land")
  public void onGoogleTvTheLeftNavBarReplacesTheActionBar() {
    // The feature is set before startMain so the activity sees Google TV when it builds its
    // layout.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("com.google.android.tv", true);
    MainActivity activity = startMain();
    assertFalse(activity.getActionBar().isShowing());

    ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
    List<TextView> navTabs = new ArrayList<>();
    // The nav column is reached as the first child of the content view's first child, so the test
    // depends on that nesting.
    ViewGroup column = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    for (int i = 0; i < column.getChildCount(); i++)
      navTabs.add((TextView) column.getChildAt(i));
    assertEquals(5, navTabs.size());
    assertEquals("Dashboard", navTabs.get(0).getText().toString());
    // Index 1 of getCompoundDrawables is the top drawable, so the Dashboard tab shows an icon
    // above its label.
    assertNotNull(navTabs.get(0).getCompoundDrawables()[1]);
    assertTrue(navTabs.get(0).isSelected());

    // The nav column follows the large-screen order, in which News is third.
    TextView news = navTabs.get(2);
    assertEquals("News", news.getText().toString());
    news.performClick();
    assertEquals(Tabs.NEWS, activity.getSelectedTab());
    assertTrue(news.isSelected());
    assertFalse(navTabs.get(0).isSelected());
    waitFor("the news list", () -> Tabs.NEWS.getPrimaryFragment().isResumed());
    assertSame(Tabs.NEWS.getPrimaryFragment(), activity.getSupportFragmentManager().findFragmentById(R.id.frag_primary));
  }
}
