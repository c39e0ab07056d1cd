/*
 * Opens games from the scoreboard through openGame and checks the pages of
 * ScoreboardViewActivity's pager. It covers a live game's teams, airings and events, paging with
 * its index overlay, and the news shown for games not yet started. Pages are looked up by the tag
 * that FragmentPagerAdapter gives its fragments, so a page must already exist, either as the
 * current item or as a neighbour the pager keeps.
 */
package com.branevel.holzman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.branevel.holzman.adapters.PagerSetAdapter;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GamePageTest extends AppTestCase {

  private static View page(ScoreboardViewActivity activity, int position) {
    // FragmentPagerAdapter tags each page as android:switcher, the pager's id and the position, so
    // the fragment is found without the adapter; a page not yet created gives null here.
    Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_set + ":" + position);
    return page.getView();
  }

  @Test
  public void aStartedGameShowsTeamsAiringsAndEventsAndPagesThroughTheSet() throws Exception {
    // Stored before openGame so it is already in place when the game page loads.
    preferences().edit().putString("provider_id", "P100").commit();
    ScoreboardViewActivity activity = openGame(1);
    View page = page(activity, 1);
    // The events section turns visible only after its data arrive, so texts taken earlier would
    // miss it.
    waitFor("the events", () -> page.findViewById(R.id.scoreboard_view_events).getVisibility() == View.VISIBLE);
    List<String> shown = texts(page);
    assertEquals(List.of("HOT", "Boston", "88", "Denver", "90", "Q4 2:10", "206", "TNT", "245",
        "Boston answers with a layup", "Boston 88, Denver 90   Q4 2:10", "Timeout, Boston",
        "Denver takes the lead on a corner three", "Boston 85, Denver 88   Q4 3:02"), shown);

    // A tap on an airing tunes the TV, which needs a paired device first.
    ((View) page.findViewById(R.id.scoreboard_view_airings)).findViewById(R.id.station_channel).performClick();
    // No receiver is paired in these preferences, so the tap yields a toast instead of a channel
    // change.
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("To remote control your TV"));

    ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_set);
    pager.setCurrentItem(2);
    TextView index = (TextView) activity.findViewById(R.id.pager_set_index);
    // The index counts from 1, so item 2 reads 3 of 8, and the current item is the game with id
    // 1007.
    assertEquals("3 of 8", index.getText().toString());
    assertEquals(1007, activity.getCurrentItem().getInt("gameID"));

    // page still refers to the page at position 1 after paging, so this opens that game's first
    // team.
    page.findViewById(R.id.scoreboard_view_team1).performClick();
    Intent team = shadowOf(activity).getNextStartedActivity();
    assertEquals(TeamViewActivity.class.getName(), team.getComponent().getClassName());
    assertEquals("Boston", new JSONObject(team.getStringExtra(PagerSetAdapter.BUNDLE_PAGER_SET_ITEM)).getString("city"));

    // The index flashes at each page change, again after the last flash has ended.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    // idleFor moved the looper's clock three seconds ahead without real waiting, long enough for
    // the delayed hide to run.
    assertEquals(View.GONE, index.getVisibility());
    pager.setCurrentItem(3);
    assertTrue(index.isShown());
  }

  @Test
  public void aGameToComeShowsItsHeadlineStory() {
    // Row 5 opens the page at pager position 5, so scoreboard rows and pages line up one to one.
    ScoreboardViewActivity activity = openGame(5);
    View page = page(activity, 5);
    TextView body = (TextView) page.findViewById(R.id.scoreboard_view_news_body);
    waitFor("the story", () -> body.getText().length() > 0);
    assertEquals("Bulls visit the Heat", ((TextView) page.findViewById(R.id.scoreboard_view_news_title)).getText().toString());
    assertEquals("Chicago opens a three-game road trip in Miami tonight.\n\nBoth teams are rested.", body.getText().toString());
    // With a headline story present, the related news section stays hidden.
    assertEquals(View.GONE, page.findViewById(R.id.scoreboard_view_related_news).getVisibility());
  }

  @Test
  public void aGameToComeWithoutAHeadlineShowsRelatedNewsOfItsTeamsOrItsSport() {
    // Position 6 is current and 7 is its neighbour, so both pages exist and can be checked from
    // one opening.
    ScoreboardViewActivity activity = openGame(6);
    View leafs = page(activity, 6);
    View race = page(activity, 7);
    waitFor("related news", () -> ((android.view.ViewGroup) leafs.findViewById(R.id.scoreboard_view_related_news)).getChildCount() > 0
        && ((android.view.ViewGroup) race.findViewById(R.id.scoreboard_view_related_news)).getChildCount() > 0);
    // Only the texts from the Related News heading onward are compared, which leaves out the
    // game's own header.
    assertEquals(List.of("Related News", "NHL", "Leafs and Canadiens renew their rivalry"),
        texts(leafs).subList(texts(leafs).indexOf("Related News"), texts(leafs).size()));
    assertEquals(List.of("Related News", "RACING", "Green flag at Daytona"),
        texts(race).subList(texts(race).indexOf("Related News"), texts(race).size()));

    ((android.view.ViewGroup) race.findViewById(R.id.scoreboard_view_related_news)).getChildAt(0).performClick();
    Intent story = shadowOf(activity).getNextStartedActivity();
    assertEquals(NewsViewActivity.class.getName(), story.getComponent().getClassName());
  }
}
