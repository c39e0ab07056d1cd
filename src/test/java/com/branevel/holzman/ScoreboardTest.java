/*
 * Robolectric tests of the Scoreboard, Dashboard and My TV lists. Each test commits its
 * preferences, opens the tab through open, then checks row texts, row views built by the adapter,
 * the empty view's message or the URLs logged in s_api.requests. The preferences provider_id,
 * favorites_teams and selected_sports decide which games are listed and which query parameters are
 * sent, so they are committed before the activity starts.
 */
package com.branevel.holzman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.holzman.MainActivity.Tabs;
import com.branevel.holzman.utils.Utils;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class ScoreboardTest extends AppTestCase {

  /**
   * Picks the tab by its place in Tabs.getOnePaneOrdering(), so it relies on the one-pane tab
   * order. The list fills after the switch, so it waits for an adapter before returning; without
   * that wait, callers would read an empty list.
   */
  private ListFragment open(Tabs tab) {
    MainActivity activity = startMain();
    activity.getActionBar().selectTab(activity.getActionBar().getTabAt(java.util.Arrays.asList(Tabs.getOnePaneOrdering()).indexOf(tab)));
    ListFragment list = (ListFragment) tab.getPrimaryFragment();
    waitFor("the " + tab + " list", () -> list.getListAdapter() != null);
    return list;
  }

  /**
   * Gives null while the ListView has no empty view, so a caller can poll for the hint. An empty
   * view that is not a TextView would throw ClassCastException.
   */
  private static String emptyMessage(ListFragment list) {
    ListView listView = list.getListView();
    return listView.getEmptyView() == null ? null : ((TextView) listView.getEmptyView()).getText().toString();
  }

  @Test
  public void theScoreboardShowsTheGamesWithTheUsersAiringsAndFavouritesAndPolls() throws Exception {
    preferences().edit().putString("provider_id", "P100").putString("favorites_teams", "101").commit();
    ListFragment list = open(Tabs.SCOREBOARD);
    List<String> rows = rows(list);
    assertEquals(8, rows.size());
    assertTrue(rows.get(0), rows.get(0).startsWith("NFL GOOD Packers 24 Cowboys 17 Final"));
    assertTrue(rows.get(1), rows.get(1).startsWith("NBA HOT Celtics 88 Nuggets 90 Q4 2:10"));
    assertTrue(rows.get(2), rows.get(2).startsWith("RACING GOOD Daytona International Speedway Lap 150\n200"));
    assertTrue(rows.get(3), rows.get(3).startsWith("NCAAB EPIC 3Blue Devils 51 7Jayhawks 49 2nd 10:31"));
    // A game to come shows its start time, and the call sign of a station without a logo.
    JSONObject bulls = (JSONObject) list.getListAdapter().getItem(5);
    // The expected time is built from the item's own time field, epoch milliseconds as a string,
    // through Utils.formatShortTime, so the check does not depend on the clock.
    assertEquals("NBA OK Bulls Heat TNT " + Utils.formatShortTime(new Date(Long.parseLong(bulls.getString("time"))))
        + " Bulls visit the Heat", rows.get(5));

    // Row 1 is the Celtics game, and team 101, the Celtics, is in favorites_teams, so its
    // favourite marker shows while the Bulls row's marker is GONE.
    View celtics = list.getListAdapter().getView(1, null, list.getListView());
    assertEquals(View.VISIBLE, celtics.findViewById(R.id.scoreboard_favorite).getVisibility());
    ImageView espnLogo = (ImageView) celtics.findViewById(R.id.scoreboard_station_logo);
    // The station logo's drawable is set after the row is built, so the test waits for it.
    waitFor("the ESPN logo", () -> espnLogo.getDrawable() != null);
    View bullsRow = list.getListAdapter().getView(5, null, list.getListView());
    assertEquals(View.GONE, bullsRow.findViewById(R.id.scoreboard_favorite).getVisibility());
    Spanned duke = (Spanned) ((TextView) list.getListAdapter().getView(3, null, list.getListView())
        .findViewById(R.id.scoreboard_team1)).getText();
    // Exactly one SuperscriptSpan covers the first character, the ranking 3 in front of Blue
    // Devils.
    assertEquals(1, duke.getSpans(0, 1, SuperscriptSpan.class).length);
    assertTrue(s_api.requests.contains("http://sports-scores.example/api/games.json?providerID=P100&appID=YOUR_APP_ID&appVersion=2.4"));

    // The request count is taken first; the main looper is then advanced by 60 seconds, and the
    // count must grow, which shows that games are fetched again on a timer.
    int before = s_api.requests.size();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    waitFor("the next poll", () -> s_api.requests.size() > before);
  }

  @Test
  public void onlyTheSelectedSportsShowAndTop25DropsUnrankedCollegeGames() {
    // The values are comma-and-space separated, and ncaabtop25 drops unranked college games, so
    // the eight rows shrink to three: Celtics, Blue Devils and Bulls, in their order in the full
    // list.
    preferences().edit().putString("selected_sports", "nba, ncaab, ncaabtop25").commit();
    List<String> rows = rows(open(Tabs.SCOREBOARD));
    assertEquals(3, rows.size());
    assertTrue(rows.get(0).startsWith("NBA HOT Celtics"));
    assertTrue(rows.get(1).startsWith("NCAAB EPIC 3Blue Devils"));
    assertTrue(rows.get(2).startsWith("NBA OK Bulls"));
  }

  @Test
  public void withNoGamesTheScoreboardSaysSo() {
    preferences().edit().putString("selected_sports", "wnba").commit();
    ListFragment list = open(Tabs.SCOREBOARD);
    assertEquals("There are no games today in the sports you have selected.", emptyMessage(list));
  }

  @Test
  public void theDashboardShowsHeadlinesThenTheGamesToCome() {
    // A section's title leads the text of its first row: Headlines before row 0 and Starting 5
    // before row 4, while the three rows between carry neither.
    List<String> rows = rows(open(Tabs.DASHBOARD));
    assertEquals(5, rows.size());
    assertTrue(rows.get(0), rows.get(0).startsWith("Headlines NFL GOOD Packers"));
    for (int i = 1; i < 4; i++)
      assertFalse(rows.get(i), rows.get(i).startsWith("Headlines") || rows.get(i).startsWith("Starting 5"));
    assertTrue(rows.get(4), rows.get(4).startsWith("Starting 5 NBA OK Bulls"));
  }

  @Test
  public void theDashboardAsksForTheFavouriteTeamsHeadlinesToo() {
    preferences().edit().putString("selected_sports", "ncaab, nhl").putString("favorites_teams", "401").commit();
    List<String> rows = rows(open(Tabs.DASHBOARD));
    // Each selected sport is sent as its own sport parameter, in the preference's order, along
    // with teamID=401 taken from favorites_teams.
    assertTrue(s_api.requests.contains("http://sports-scores.example/api/headlines.json?past&future&sport=ncaab&sport=nhl&teamID=401&appID=YOUR_APP_ID&appVersion=2.4"));
    assertEquals(1, rows.size());
    assertTrue(rows.get(0), rows.get(0).startsWith("Headlines NCAAB EPIC 3Blue Devils"));
  }

  @Test
  public void myTvListsTheProvidersTelevisedGamesUnderDateHeaders() throws Exception {
    preferences().edit().putString("provider_id", "P100").commit();
    ListFragment list = open(Tabs.AIRINGS);
    List<String> rows = rows(list);
    assertEquals(4, rows.size());
    assertTrue(rows.get(0), rows.get(0).startsWith("Today NBA HOT Celtics"));
    JSONObject leafs = (JSONObject) list.getListAdapter().getItem(3);
    // The expected header is the item's date field formatted with DATE_FORMAT_SHORT_DATE, so it
    // follows the data rather than a fixed day.
    String day = Utils.DATE_FORMAT_SHORT_DATE.format(new Date(Long.parseLong(leafs.getString("date"))));
    assertTrue(rows.get(3), rows.get(3).startsWith(day + " NHL OK Maple Leafs"));
  }

  @Test
  public void myTvWithoutAProviderAsksForOne() {
    ListFragment list = open(Tabs.AIRINGS);
    // open returns as soon as the adapter is set, and the hint may come after that, so the test
    // polls for it.
    waitFor("the hint", () -> emptyMessage(list) != null);
    assertTrue(emptyMessage(list).startsWith("The My TV page shows you every televised game"));
    assertEquals(0, list.getListAdapter().getCount());
    for (String request : s_api.requests)
      assertFalse(request, request.contains("showJustTelevisedGames"));
  }
}
