/*
 * Delivers C2DM intents through deliverPush and checks what the app does with them. The
 * registration is kept or dropped, game alerts become notifications filtered by the user's
 * settings, a stale token is re-registered, and the alert sound plays only outside quiet time.
 * Notifications are read from Robolectric's shadow NotificationManager, where each game alert is
 * posted under its game ID, so a later alert for the same game replaces the earlier one. Settings
 * are written straight to the shared preferences before each push, but favourite teams take effect
 * only after restartDataManager.
 */
package com.branevel.holzman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;

import com.branevel.holzman.adapters.PagerSetAdapter;
import com.branevel.holzman.c2dm.C2DMReceiver;
import com.google.android.c2dm.C2DMessaging;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

public class PushTest extends AppTestCase {

  /**
   * Builds a game alert in the form the C2DM service delivers it, with the numeric IDs sent as
   * strings. A token that differs from the current registration makes the app re-register that
   * token instead of showing a notification.
   */
  private static Intent gamePush(String token, int gameID, int team1ID, int team2ID) {
    return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.branevel.holzman")
        .putExtra("type", "game").putExtra("deviceToken", token).putExtra("gameID", "" + gameID)
        .putExtra("team1ID", "" + team1ID).putExtra("team2ID", "" + team2ID);
  }

  private static List<Notification> notifications() {
    NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    return shadowOf(manager).getAllNotifications();
  }

  private static String ticker(int gameID) {
    NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    // Looks up the notification posted under this game's ID.
    return shadowOf(manager).getNotification(gameID).tickerText.toString();
  }

  @Test
  public void aRegistrationIsKeptAndSentWithTheSettingsUntilUnregistered() {
    api();
    registerForPush("reg-7");
    start(Preferences.class, null);
    waitFor("the registration sent", () -> s_api.alerts.containsKey("reg-7"));

    deliverPush(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory("com.branevel.holzman")
        .putExtra("unregistered", "com.branevel.holzman"));
    // An unregistered reply clears the stored registration ID to an empty string.
    assertEquals("", C2DMessaging.getRegistrationId(RuntimeEnvironment.getApplication()));
  }

  @Test
  public void aGameAlertBecomesANotificationThatOpensTheGame() throws Exception {
    api();
    preferences().edit().putString("provider_id", "P100").commit();
    registerForPush("reg-7");
    deliverPush(gamePush("reg-7", 1001, 101, 102));
    assertEquals(1, notifications().size());
    Notification alert = notifications().get(0);
    // The full alert puts the sport, level, teams, score and period in the ticker. The text holds
    // the level's description followed by the station and channel.
    assertEquals("NBA (HOT): Celtics 88, Nuggets 90   Q4 2:10", alert.tickerText.toString());
    assertEquals("NBA: Celtics 88, Nuggets 90   Q4 2:10", alert.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("HOT - Two points apart late in the 4th  (ESPN/206)", alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    // The content intent opens the single-game screen and passes the game as JSON under the
    // pager-set item key.
    Intent tap = shadowOf(alert.contentIntent).getSavedIntent();
    assertEquals(ScoreboardViewActivity.class.getName(), tap.getComponent().getClassName());
    assertEquals(1001, new JSONObject(tap.getStringExtra(PagerSetAdapter.BUNDLE_PAGER_SET_ITEM)).getInt("gameID"));

    // A later alert of the same game replaces it, and one of another game leaves its tap working.
    deliverPush(gamePush("reg-7", 1001, 101, 102));
    assertEquals(1, notifications().size());
    deliverPush(gamePush("reg-7", 1003, 201, 202));
    assertEquals(2, notifications().size());
    NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    // Posting the other game's notification leaves the first game's pending intent uncancelled, so
    // tapping the first notification still works.
    assertFalse(shadowOf(shadowOf(manager).getNotification(1001).contentIntent).isCanceled());
  }

  @Test
  @Config(qualifiers = "xlarge-land")
  public void onALargeScreenTheAlertOpensTheScoreboardAtTheGame() throws Exception {
    startMain();
    registerForPush("reg-7");
    deliverPush(gamePush("reg-7", 1005, 401, 402));
    NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    Intent tap = shadowOf(shadowOf(manager).getNotification(1005).contentIntent).getSavedIntent();
    assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

    closeActivities();
    // Starting MainActivity with the tap's intent selects the scoreboard tab and pages to the
    // game, which the fake data places on page 3.
    MainActivity main = start(MainActivity.class, tap);
    assertEquals(MainActivity.Tabs.SCOREBOARD, main.getSelectedTab());
    rows((ListFragment) MainActivity.Tabs.SCOREBOARD.getPrimaryFragment());
    ViewPager pager = (ViewPager) main.findViewById(R.id.pager_set);
    waitFor("the game's page", () -> pager.getAdapter() != null && pager.getCurrentItem() == 3);
    assertEquals(1005, ((PagerSetAdapter) pager.getAdapter()).getItemData(3).getInt("gameID"));
  }

  @Test
  public void theAlertFiltersAndShortAlerts() {
    api();
    registerForPush("reg-7");
    preferences().edit().putBoolean("alerts_hide_details", true).commit();
    deliverPush(gamePush("reg-7", 1001, 101, 102));
    // With details hidden, the ticker drops the score and period, and the text is reduced to the
    // level.
    assertEquals("NBA (HOT): Celtics vs. Nuggets", ticker(1001));
    assertEquals("HOT", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

    preferences().edit().putBoolean("alerts_filter_by_favorite_teams", true).putString("favorites_teams", "103").commit();
    restartDataManager();
    deliverPush(gamePush("reg-7", 1003, 201, 202));
    // Team 103 is neither 201 nor 202, so game 1003 is filtered and the count stays at one.
    assertEquals(1, notifications().size());
    preferences().edit().putString("favorites_teams", "202").commit();
    restartDataManager();
    deliverPush(gamePush("reg-7", 1003, 201, 202));
    // Once 202 is a favourite, the same game passes the filter.
    assertEquals("NFL (GOOD): Packers vs. Cowboys", ticker(1003));

    preferences().edit().putBoolean("alerts_filter_by_favorite_teams", false).putBoolean("alerts_filter_by_station", true).commit();
    deliverPush(gamePush("reg-7", 1002, 103, 104));
    // With the station filter on and no provider set, game 1002 is blocked; after provider P100 is
    // stored it passes.
    assertEquals(2, notifications().size());
    preferences().edit().putString("provider_id", "P100").commit();
    deliverPush(gamePush("reg-7", 1002, 103, 104));
    assertEquals("NBA (OK): Bulls vs. Heat", ticker(1002));

    // With only college basketball selected, game 1006 is filtered and game 1005 is shown.
    preferences().edit().putBoolean("alerts_filter_by_station", false).putString("selected_sports", "ncaab, ncaabtop25").commit();
    deliverPush(gamePush("reg-7", 1006, 403, 404));
    assertEquals(3, notifications().size());
    deliverPush(gamePush("reg-7", 1005, 401, 402));
    assertEquals("NCAAB (EPIC): Blue Devils vs. Jayhawks", ticker(1005));

    // A push for another token re-registers that token instead.
    deliverPush(gamePush("old-token", 1004, 301, 302));
    // The stale-token push posts nothing, so the count stays at four while the register request
    // goes out.
    assertEquals(4, notifications().size());
    waitFor("the register request", () -> s_api.requests.stream().anyMatch(
        request -> request.startsWith("http://sports-scores.example/api/alerts?register&deviceToken=old-token&appID=")));
  }

  /** The favourite teams are read when the app's data manager starts. */
  private static void restartDataManager() {
    try {
      // Clearing the singleton by reflection makes the next access build a new data manager. Any
      // reflection failure fails the test.
      setStatic(com.branevel.holzman.data.DataManager.class, "m_instance", null);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  private static int sounds(Runnable alert) {
    List<Object> players = new ArrayList<>();
    // Robolectric calls the create listener for every MediaPlayer built, so the result is the
    // number of players created while the alert ran.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    alert.run();
    return players.size();
  }

  private static void quietTime(int startHour, int endHour) {
    // Quiet-time bounds are stored as milliseconds since midnight; for example, 22 hours is
    // 79200000.
    preferences().edit().putBoolean("alerts_filter_by_time", true).putLong("alerts_filter_by_time_start", startHour * 3600000L)
        .putLong("alerts_filter_by_time_end", endHour * 3600000L).commit();
  }

  @Test
  public void theSoundPlaysOnlyWhenOnAndOutsideQuietTime() {
    Context app = RuntimeEnvironment.getApplication();
    Runnable alert = () -> C2DMReceiver.playNotificationSound(app);
    TimeZone zone = TimeZone.getDefault();
    try {
      // This machine's clock reads a little after noon.
      Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      int minutes = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
      // The offset is chosen so that local time reads noon, wrapped into minus 720 to 719 minutes.
      // The added 1440 keeps the dividend positive for Java's remainder. For example, at 15:30 UTC
      // minutes is 930, so 720 - 930 + 2160 = 1950, 1950 % 1440 = 510, and 510 - 720 = -210,
      // giving UTC minus 3:30.
      int offset = ((12 * 60 - minutes + 1440 + 720) % 1440) - 720;
      TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "noon"));

      // Sound is off by default, so nothing plays.
      assertEquals(0, sounds(alert));
      preferences().edit().putBoolean("alerts_notification_audio_enabled", true).commit();
      assertEquals(1, sounds(alert));
      // Noon lies inside 11 to 13 and inside 11 to 3, which wraps past midnight, so both silence
      // the sound. Noon lies outside 13 to 14 and 22 to 7, and 12 to 12 is an empty window, so
      // those let the sound play.
      quietTime(11, 13);
      assertEquals(0, sounds(alert));
      quietTime(13, 14);
      assertEquals(1, sounds(alert));
      quietTime(11, 3);
      assertEquals(0, sounds(alert));
      quietTime(22, 7);
      assertEquals(1, sounds(alert));
      quietTime(12, 12);
      assertEquals(1, sounds(alert));
    } finally {
      // The default zone is restored even when an assertion fails, because later tests run with
      // the same default.
      TimeZone.setDefault(zone);
    }
  }
}
