/*
 * Tests of team search and team pages. Searches start TeamListActivity with an ACTION_SEARCH
 * intent, and the results are read from the ListFragment in frag_primary. Picking a team on a
 * phone starts TeamViewActivity, whose pages are found by the tag android:switcher:<pager
 * id>:<position>. Favourites are toggled on the team page and listed from the Favorites menu item,
 * which opens the search field while none are saved. On an xlarge screen, a pick moves the right
 * pager instead.
 */
package com.branevel.holzman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.ToggleButton;

import com.branevel.holzman.adapters.PagerSetAdapter;
import com.branevel.holzman.data.DataManager;
import com.branevel.holzman.search.SearchHistoryProvider;
import com.branevel.holzman.utils.ActivityHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class TeamTest extends AppTestCase {

  private TeamListActivity search(String query) {
    Intent intent = new Intent(Intent.ACTION_SEARCH);
    // A null query leaves the QUERY extra out, and the activity then lists all teams under the
    // title All Teams.
    if (query != null)
      intent.putExtra(SearchManager.QUERY, query);
    return start(TeamListActivity.class, intent);
  }

  private static ListFragment results(TeamListActivity activity) {
    return (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frag_primary);
  }

  private static Fragment page(android.support.v4.app.FragmentActivity activity, int position) {
    return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_set + ":" + position);
  }

  @Test
  public void aSearchListsTheMatchingTeamsAndIsSavedAsARecentQuery() {
    // Registering SearchHistoryProvider under its authority lets the saved query be read back
    // through the content resolver, which is how the trimmed "bulldogs" is checked below.
    Robolectric.setupContentProvider(SearchHistoryProvider.class, SearchHistoryProvider.AUTHORITY);
    TeamListActivity activity = search(" bulldogs ");
    assertEquals("Search Results", activity.getActionBar().getTitle().toString());
    assertEquals(List.of("NCAAB Butler Bulldogs", "NCAAB Gonzaga Bulldogs"), rows(results(activity)));

    Cursor recent = RuntimeEnvironment.getApplication().getContentResolver().query(
        Uri.parse("content://" + SearchHistoryProvider.AUTHORITY + "/suggestions"), null, null, null, null);
    assertTrue(recent.moveToFirst());
    assertEquals("bulldogs", recent.getString(recent.getColumnIndex("query")));
  }

  @Test
  public void withoutAQueryAllTeamsAreListed() {
    TeamListActivity activity = search(null);
    assertEquals("All Teams", activity.getActionBar().getTitle().toString());
    assertEquals(12, rows(results(activity)).size());
  }

  @Test
  public void aTeamPageShowsTheTeamItsGamesAndNewsAndTogglesTheFavourite() throws Exception {
    api();
    TeamListActivity list = search("boston");
    // The rows are not checked here; reading them comes before the click on item 0, the Celtics.
    rows(results(list));
    results(list).getListView().performItemClick(null, 0, 0);
    // Robolectric records the started intent instead of launching it, so the test starts
    // TeamViewActivity from that intent.
    Intent intent = shadowOf(list).getNextStartedActivity();
    assertEquals(TeamViewActivity.class.getName(), intent.getComponent().getClassName());
    TeamViewActivity activity = start(TeamViewActivity.class, intent);
    View page = page(activity, 0).getView();
    ViewGroup games = (ViewGroup) page.findViewById(R.id.team_view_games);
    ViewGroup news = (ViewGroup) page.findViewById(R.id.team_view_news);
    // Games and news fill in after the page is built, so the test waits until both containers have
    // children.
    waitFor("games and news", () -> games.getChildCount() > 0 && news.getChildCount() > 0);
    assertEquals(List.of("NBA", "Boston", "Celtics", "Add Favorite"), texts(page).subList(0, 4));
    // Each game takes two children of team_view_games, so two children make one game, the Celtics
    // against the Nuggets.
    assertEquals(2, games.getChildCount());
    assertTrue(String.join(" ", texts(games)).startsWith("NBA HOT Celtics 88 Nuggets 90"));
    assertEquals(List.of("NBA", "HOT", "Celtics and Nuggets trade the lead"), texts(news));

    ToggleButton favourite = (ToggleButton) page.findViewById(R.id.team_view_favorite);
    favourite.performClick();
    assertEquals("Boston Celtics added to your favorites.", ShadowToast.getTextOfLatestToast());
    assertTrue(DataManager.getInstance(activity).isFavoriteTeam(101));
    assertEquals("101", preferences().getString("favorites_teams", null));
    favourite.performClick();
    assertEquals("Boston Celtics removed from your favorites.", ShadowToast.getTextOfLatestToast());
    // Removing the only favourite drops the favorites_teams key altogether rather than leaving an
    // empty value.
    assertFalse(preferences().contains("favorites_teams"));

    news.getChildAt(0).performClick();
    assertEquals(NewsViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    games.getChildAt(0).performClick();
    assertEquals(ScoreboardViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aTeamPageShowsTheThreeGamesAroundTheFirstOneNotFinal() throws Exception {
    api();
    Intent intent = new Intent().putExtra(PagerSetAdapter.BUNDLE_PAGER_SET_ITEM, "{\"teamID\":101}");
    TeamViewActivity activity = start(TeamViewActivity.class, intent);
    Fragment page = page(activity, 0);
    ViewGroup games = (ViewGroup) page.getView().findViewById(R.id.team_view_games);
    waitFor("the games", () -> games.getChildCount() > 0);
    // Four runs feed the same six games, numbered 0 to 5, whose third shown text is that number.
    // The three games shown centre on the first one that is not Final, and the window is clamped
    // at the ends. With games 0 and 1 final it shows 1, 2, 3; with none final it shows 0, 1, 2;
    // with only game 5 open, or with all games final, it shows 3, 4, 5.
    List<List<String>> expected = List.of(List.of("1", "2", "3"), List.of("0", "1", "2"), List.of("3", "4", "5"), List.of("3", "4", "5"));
    String[][] finals = { {"Final", "Final", null, null, null, null}, {null, null, null, null, null, null},
        {"Final", "Final", "Final", "Final", "Final", null}, {"Final", "Final", "Final", "Final", "Final", "Final"} };
    // The data go straight to the page's private handler, read by reflection as m_handlerGames, so
    // a renamed field or a changed message code breaks this test.
    Field field = page.getClass().getDeclaredField("m_handlerGames");
    field.setAccessible(true);
    Handler handler = (Handler) field.get(page);
    for (int c = 0; c < finals.length; c++) {
      JSONArray data = new JSONArray();
      // putOpt skips a null value, so the unfinished games carry no timeLeft key at all.
      for (int i = 0; i < 6; i++)
        data.put(new JSONObject().put("gameID", i).put("sport", "nba").put("pointsLevel", "Guarded").put("location", "" + i)
            .put("time", "0").putOpt("timeLeft", finals[c][i]));
      // Message code 2 carries the body as a {"results":[...]} string; idling the main looper then
      // lets the page lay out the games.
      handler.sendMessage(Message.obtain(handler, 2, new JSONObject().put("results", data).toString()));
      shadowOf(android.os.Looper.getMainLooper()).idle();
      List<String> shown = new ArrayList<>();
      for (int i = 0; i < games.getChildCount(); i += 2)
        shown.add(texts(games.getChildAt(i)).get(2));
      assertEquals(expected.get(c), shown);
    }
  }

  /** On a phone Favorites is in the action bar's overflow menu. */
  private static void chooseFavoritesInOverflow(SearchView searchView) {
    // The overflow button is the last child of the ActionMenuView holding the search view. Its
    // popup is read from the latest popup window, and the item whose id is menu_favorites is
    // clicked. The main looper is idled after each click so the popup and the menu action actually
    // run.
    ActionMenuView bar = (ActionMenuView) searchView.getParent();
    bar.getChildAt(bar.getChildCount() - 1).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    ListView overflow = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    for (int i = 0; i < overflow.getAdapter().getCount(); i++)
      if (((MenuItem) overflow.getAdapter().getItem(i)).getItemId() == R.id.menu_favorites)
        overflow.performItemClick(null, i, i);
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void favouritesWithNoneOpenTheSearchAndOtherwiseListTheTeams() throws Exception {
    MainActivity main = startMain();
    SearchView searchView = (SearchView) main.findViewById(R.id.menu_search);
    // search_src_text is an internal id of the platform SearchView, so it is looked up by name in
    // the android package.
    View field = searchView.findViewById(searchView.getResources().getIdentifier("search_src_text", "id", "android"));
    assertFalse(field.isShown());
    chooseFavoritesInOverflow(searchView);
    assertEquals("You haven't selected any favorites.  Search for your teams now!", ShadowToast.getTextOfLatestToast());
    assertTrue(field.isShown());

    // A search's results screen builds its own menu; back here, Favorites still opens this field.
    searchView.setQuery("bulldogs", true);
    start(TeamListActivity.class, shadowOf(main).getNextStartedActivity());
    // The field's X clears the query, then closes the field.
    View close = searchView.findViewById(searchView.getResources().getIdentifier("search_close_btn", "id", "android"));
    close.performClick();
    close.performClick();
    assertFalse(field.isShown());
    chooseFavoritesInOverflow(searchView);
    assertFalse(searchView.isIconified());
    assertTrue(field.isShown());

    // With team 302 saved, the menu action is called directly through
    // ActivityHelper.optionsItemSelected with a RoboMenuItem, and it now starts TeamListActivity
    // listing that team, the Montreal Canadiens.
    DataManager.getInstance(main).addFavoriteTeam(302);
    ActivityHelper.optionsItemSelected(main, new RoboMenuItem(R.id.menu_favorites));
    Intent intent = shadowOf(main).getNextStartedActivity();
    TeamListActivity favourites = start(TeamListActivity.class, intent);
    assertEquals("Favorite Teams", favourites.getActionBar().getTitle().toString());
    assertEquals(List.of("NHL Montreal Canadiens"), rows(results(favourites)));
  }

  @Test
  @Config(qualifiers = "xlarge-land")
  public void onALargeScreenTheTeamOpensInTheRightPager() {
    MainActivity main = startMain();
    // Favorites, in the bar, opens the search field there while there are none.
    main.findViewById(R.id.menu_favorites).performClick();
    assertTrue(main.findViewById(main.getResources().getIdentifier("search_src_text", "id", "android")).isShown());
    TeamListActivity activity = search("bulldogs");
    ListFragment results = results(activity);
    rows(results);
    // Item 1 of the bulldogs results is the second row, Gonzaga. Here the pick moves pager_set to
    // page 1, whose item data carry teamID 404.
    results.getListView().performItemClick(null, 1, 1);
    ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_set);
    assertEquals(1, pager.getCurrentItem());
    assertEquals(404, ((PagerSetAdapter) pager.getAdapter()).getItemData(1).optInt("teamID"));
  }
}
