/*
 * Checks the options menu that ActivityHelper builds, the long-press context menus of the
 * scoreboard and news lists, and the share text that Utils composes. menu fills a RoboMenu outside
 * the activity's own menu handling, and the tests pass its items back to onOptionsItemSelected.
 * Shares and launches are read from the intents Robolectric records, since those activities are
 * never actually started.
 */
package com.branevel.holzman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.branevel.holzman.MainActivity.Tabs;
import com.branevel.holzman.utils.ActivityHelper;
import com.branevel.holzman.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppTestCase {

  private static RoboMenu menu(android.app.Activity activity) {
    RoboMenu menu = new RoboMenu(activity);
    // Builds the menu as the activity would, so which items exist depends on the activity's type
    // and the preferences at that moment.
    ActivityHelper.createOptionsMenu(activity, menu);
    return menu;
  }

  private static String sharedText(android.app.Activity activity) {
    // Sharing goes through a chooser, and the actual send intent sits in its EXTRA_INTENT.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    return share.getStringExtra(Intent.EXTRA_TEXT);
  }

  /** The items of the context menu that a long press on the list's row shows. */
  private static List<String> longPress(ListView list, int position) {
    // getChildAt counts from the first visible row, so the position is shifted; a row off screen
    // gives null.
    View row = list.getChildAt(position - list.getFirstVisiblePosition());
    list.showContextMenuForChild(row);
    // The context menu appears as an AlertDialog whose list items are the MenuItems.
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    List<String> items = new ArrayList<>();
    for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++)
      items.add(((MenuItem) dialog.getListView().getAdapter().getItem(i)).getTitle().toString());
    return items;
  }

  private static void choose(String item) {
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++)
      if (((MenuItem) dialog.getListView().getAdapter().getItem(i)).getTitle().toString().equals(item))
        shadowOf(dialog).clickOnItem(i);
  }

  @Test
  public void aPhonesGamePageSharesTheGameAndTheOptionsOpenTheSettings() {
    ScoreboardViewActivity game = openGame(1);
    RoboMenu menu = menu(game);
    game.onOptionsItemSelected(menu.findItem(R.id.menu_share));
    // Two spaces separate the score text from the game link.
    assertEquals("Boston 88, Denver 90 - Q4 2:10  http://sports-scores.example/nba/games/1001", sharedText(game));
    game.onOptionsItemSelected(menu.findItem(R.id.menu_options));
    assertEquals(Preferences.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    // Sharing is offered on the pages only, and the tune-in history once a receiver is paired.
    RoboMenu main = menu(startMain());
    assertNull(main.findItem(R.id.menu_share));
    assertNull(main.findItem(R.id.menu_tune_in_history));
    assertNotNull(main.findItem(R.id.menu_auto_follow));
  }

  @Test
  public void autoFollowNeedsAPairedReceiverAndThenToggles() {
    MainActivity main = startMain();
    RoboMenuItem autoFollow = new RoboMenuItem(R.id.menu_auto_follow);
    // Only the id is set on this item; the outcome is read from the toast and MainActivity's
    // static flag.
    main.onOptionsItemSelected(autoFollow);
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Want your TV to change channels as you swipe?"));
    // With no receiver stored, the flag stays off and a toast explains why.
    assertTrue(!MainActivity.isAutoFollowEnabled());

    // Storing a selected receiver id and type is enough for auto-follow to be accepted.
    preferences().edit().putString("broadcast_receiver_selected_id", "127.0.0.1").putString("broadcast_receiver_selected_type", "TIVO").commit();
    main.onOptionsItemSelected(autoFollow);
    assertTrue(MainActivity.isAutoFollowEnabled());
    // The same item object becomes checked, so the app updates the item it was handed.
    assertTrue(autoFollow.isChecked());
    assertEquals("Auto-Follow Enabled", ShadowToast.getTextOfLatestToast());
    main.onOptionsItemSelected(autoFollow);
    assertEquals("Auto-Follow Disabled", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void theTuneInHistoryListsTheRecentTuneIns() throws Exception {
    MainActivity main = startMain();
    // With an empty history, a toast is shown instead of a dialog.
    main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_tune_in_history));
    assertEquals("You haven't tuned in to any games recently.", ShadowToast.getTextOfLatestToast());

    JSONObject game = new JSONObject("{\"team1Initials\":\"BOS\",\"team2Initials\":\"DEN\"}");
    // tuneToStation records the tune-in even though nothing is paired; the entry combines the call
    // sign with both team initials.
    ActivityHelper.tuneToStation(main, game, new JSONObject("{\"callSign\":\"ESPN\",\"channel\":\"206\"}"));
    main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_tune_in_history));
    AlertDialog history = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Recent Tune-Ins:", shadowOf(history).getTitle().toString());
    // Each list item is a plain string: the call sign, a colon, then the initials joined by a
    // slash.
    assertEquals("ESPN: BOS/DEN", history.getListView().getAdapter().getItem(0));
  }

  @Test
  public void longPressMenusOfGamesAndStoriesViewTuneAndShare() throws Exception {
    // Stored before startMain so the scoreboard loads with it.
    preferences().edit().putString("provider_id", "P100").commit();
    MainActivity main = startMain();
    main.getActionBar().selectTab(main.getActionBar().getTabAt(2));
    ListFragment scoreboard = (ListFragment) Tabs.SCOREBOARD.getPrimaryFragment();
    rows(scoreboard);
    // The tune item's label carries both the call sign and the channel.
    assertEquals(List.of("View Game", "Tune to ESPN (206)", "Share"), longPress(scoreboard.getListView(), 1));
    choose("Share");
    assertEquals("Boston 88, Denver 90 - Q4 2:10  http://sports-scores.example/nba/games/1001", sharedText(main));
    // The long press is repeated so that each choice is made on a newly shown menu.
    longPress(scoreboard.getListView(), 1);
    choose("Tune to ESPN (206)");
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("To remote control your TV"));
    longPress(scoreboard.getListView(), 1);
    choose("View Game");
    assertEquals(ScoreboardViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

    main.getActionBar().selectTab(main.getActionBar().getTabAt(1));
    ListFragment news = (ListFragment) Tabs.NEWS.getPrimaryFragment();
    rows(news);
    // Stories offer no tune item, only viewing and sharing.
    assertEquals(List.of("View Story", "Share"), longPress(news.getListView(), 0));
    choose("Share");
    assertEquals("Packers hold off the Cowboys  http://sports-scores.example/nfl/news/5001", sharedText(main));
  }

  @Test
  public void theShareTextFollowsTheItemsShape() throws Exception {
    // A team gives city, name and its sport in parentheses; a game gives the two cities joined by
    // vs.; a racing game gives its location.
    assertEquals("Boston Celtics (nba)  http://sports-scores.example/nba/teams/101",
        Utils.createShareText(new JSONObject("{\"teamID\":101,\"city\":\"Boston\",\"name\":\"Celtics\",\"sport\":\"nba\"}")));
    assertEquals("Chicago vs. Miami  http://sports-scores.example/nba/games/1002", Utils.createShareText(new JSONObject(
        "{\"gameID\":1002,\"sport\":\"nba\",\"team1ID\":103,\"team2ID\":104,\"team1City\":\"Chicago\",\"team2City\":\"Miami\"}")));
    assertEquals("Talladega  http://sports-scores.example/racing/games/1008",
        Utils.createShareText(new JSONObject("{\"gameID\":1008,\"sport\":\"racing\",\"location\":\"Talladega\"}")));
    // For racing, the time left is cut at its first comma, so Lap 40 of 110, Caution shows as Lap
    // 40 of 110.
    assertEquals("Talladega - Lap 40 of 110  http://sports-scores.example/racing/games/1008", Utils.createShareText(new JSONObject(
        "{\"gameID\":1008,\"sport\":\"racing\",\"location\":\"Talladega\",\"timeLeft\":\"Lap 40 of 110, Caution\"}")));
    // A racing game without a location yields an empty string, not a bare link.
    assertEquals("", Utils.createShareText(new JSONObject("{\"gameID\":1008,\"sport\":\"racing\"}")));
  }
}
