/*
 * Tests the news tab: which stories the list shows for the selected sports, opening a story on a
 * phone and in the large-screen two-pane layout, and the cap on the list's length. openNews picks
 * the tab through MainActivity's own selectTab in two-pane mode and through the action bar
 * otherwise, then returns the tab's current list fragment.
 */
package com.branevel.holzman;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.branevel.holzman.MainActivity.Tabs;
import com.branevel.holzman.adapters.PagerSetAdapter;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class NewsTest extends AppTestCase {

  private ListFragment openNews(MainActivity activity) {
    if (MainActivity.isTwoPaneDisplay())
      activity.selectTab(Tabs.NEWS);
    else
      activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
    return (ListFragment) Tabs.NEWS.getPrimaryFragment();
  }

  @Test
  public void theNewsListsTheSelectedSportsStoriesAndAStoryShowsItsBody() throws Exception {
    // Sports are stored as one string separated by comma and space, and only stories of these two
    // sports are listed.
    preferences().edit().putString("selected_sports", "nba, nfl").commit();
    MainActivity main = startMain();
    ListFragment news = openNews(main);
    // Each row reads as sport, an optional points label, then the title, in the adapter's order.
    assertEquals(List.of("NFL GOOD Packers hold off the Cowboys", "NBA Bulls visit the Heat",
        "NBA HOT Celtics and Nuggets trade the lead"), rows(news));

    news.getListView().performItemClick(null, 0, 0);
    Intent intent = shadowOf(main).getNextStartedActivity();
    assertEquals(NewsViewActivity.class.getName(), intent.getComponent().getClassName());
    // The intent carries all three listed stories so the story view can page through them.
    assertEquals(3, new JSONArray(intent.getStringExtra(PagerSetAdapter.BUNDLE_PAGER_SET_DATA)).length());
    NewsViewActivity story = start(NewsViewActivity.class, intent);
    TextView body = (TextView) story.findViewById(R.id.news_view_body);
    // The body is filled in later, so the test waits for it before reading.
    waitFor("the body", () -> body.getText().length() > 0);
    assertEquals("Packers hold off the Cowboys", ((TextView) story.findViewById(R.id.news_view_title)).getText().toString());
    assertEquals("Green Bay held on for a 24-17 win after a late stop at the goal line.\n\n"
        + "The Cowboys drove to the 2-yard line with a minute left but came away empty.", body.getText().toString());
  }

  @Test
  @Config(qualifiers = "xlarge-land")
  public void onALargeScreenTheStoriesOpenInTheRightPager() {
    MainActivity main = startMain();
    ListFragment news = openNews(main);
    List<String> rows = rows(news);
    ViewPager pager = (ViewPager) main.findViewById(R.id.pager_set);
    // Waits until the pager holds the news set with one page per listed row, so the click below
    // maps to an existing page.
    waitFor("the story pages", () -> pager.getAdapter() != null && ((PagerSetAdapter) pager.getAdapter()).getType() == PagerSetAdapter.SetType.NEWS
        && pager.getAdapter().getCount() == rows.size());
    // On a large screen the click moves the pager to that story instead of starting an activity.
    news.getListView().performItemClick(null, 2, 2);
    assertEquals(2, pager.getCurrentItem());
    assertEquals(((JSONObject) news.getListAdapter().getItem(2)).optString("title"),
        ((PagerSetAdapter) pager.getAdapter()).getItemData(2).optString("title"));
  }

  @Test
  public void theNewsKeepsAtMostFiftyStories() throws Exception {
    MainActivity main = startMain();
    ListFragment news = openNews(main);
    rows(news);
    JSONArray stories = new JSONArray();
    for (int i = 0; i < 60; i++)
      stories.put(new JSONObject().put("newsStoryID", i).put("sport", "nba").put("title", "Story " + i).put("date", "0"));
    // Reaches the private handler so a reply can be fed in directly, without changing what
    // ApiServer serves.
    Field field = news.getClass().getDeclaredField("m_handlerNews");
    field.setAccessible(true);
    Handler handler = (Handler) field.get(news);
    // Sixty stories, more than the limit, go in as the JSON text of a results array under what 2.
    handler.sendMessage(Message.obtain(handler, 2, new JSONObject().put("results", stories).toString()));
    // The list held six stories before, so any other count means the message has been handled.
    waitFor("the new stories", () -> news.getListAdapter().getCount() != 6);
    assertEquals(50, news.getListAdapter().getCount());
  }
}
