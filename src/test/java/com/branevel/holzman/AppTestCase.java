/*
 * Base class for Robolectric tests that drive the app's activities. One ApiServer is started
 * lazily per test class and stopped after it. Before each test, reflection clears static fields of
 * DataManager and MainActivity, along with the tune-in history and the server's recorded requests,
 * so cached state cannot leak between tests. Activities opened through start are tracked and torn
 * down after each test. The waiting helpers pump the main looper in real time because the app does
 * its fetching on its own threads.
 */
package com.branevel.holzman;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.branevel.holzman.c2dm.C2DMReceiver;
import com.branevel.holzman.data.DataManager;
import com.branevel.holzman.utils.ActivityHelper;
import com.google.android.c2dm.C2DMessaging;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.ApiServer;

/**
 * Runs the app under Robolectric against the stand-in API server, and resets the state that the
 * app keeps for the whole process between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
  /**
   * Null until api is first called, and again after stopApi; static so one server serves every
   * test method of a class.
   */
  protected static ApiServer s_api;

  /** Starts the stand-in API server for the rest of this test class. */
  protected static ApiServer api() {
    try {
      if (s_api == null)
        s_api = ApiServer.start();
    } catch (Exception e) {
      // Turns a failure to start the server into a test failure, so callers need not handle a
      // checked exception.
      throw new AssertionError(e);
    }
    return s_api;
  }

  @AfterClass
  public static void stopApi() {
    if (s_api != null)
      s_api.stop();
    s_api = null;
  }

  @Before
  public void resetProcessState() throws Exception {
    // Sets these statics back to null, false and 0 so values computed in one test are not seen by
    // the next; a renamed field makes setStatic throw NoSuchFieldException and fails every test.
    setStatic(DataManager.class, "m_instance", null);
    setStatic(MainActivity.class, "s_isGoogleTV", null);
    setStatic(MainActivity.class, "s_isAutoFollowEnabled", false);
    setStatic(MainActivity.class, "s_screenSize", 0);
    ActivityHelper.getTuneInHistory().clear();
    // Skipped before the first api call of a class, when no server exists yet.
    if (s_api != null)
      s_api.requests.clear();
  }

  protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
    Field field = type.getDeclaredField(name);
    // Needed because the fields are private; a null target is accepted by set only because these
    // fields are static.
    field.setAccessible(true);
    field.set(null, value);
  }

  /** Runs the main looper until the condition holds, while the app's threads do their work. */
  protected static void waitFor(String what, BooleanSupplier condition) {
    // Fifteen seconds leaves room for replies that the app's background threads wait on.
    if (!runLooper(15000, condition))
      fail("timed out waiting for " + what);
  }

  /** Lets pending work and replies arrive for a while, for checks that something did not happen. */
  protected static void settle() {
    // The condition never holds, so this always runs for the full 1.5 seconds.
    runLooper(1500, () -> false);
  }

  /** Runs the main looper for at most the given time; true as soon as the condition holds. */
  private static boolean runLooper(long millis, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end) {
      // Runs every task already queued on the main looper, such as results that background threads
      // have posted.
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean())
        return true;
      try {
        // The real sleep gives other threads time to make progress between idles; the deadline is
        // wall-clock time, so it is checked only about every 20 ms plus the cost of each idle.
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    return false;
  }

  /** The text of every visible TextView under the view, in layout order. */
  protected static List<String> texts(View view) {
    List<String> texts = new ArrayList<>();
    collect(view, texts);
    return texts;
  }

  private static void collect(View view, List<String> texts) {
    // A view that is not visible skips its whole subtree, so text under a hidden parent is left
    // out too.
    if (view.getVisibility() != View.VISIBLE)
      return;
    // Empty TextViews are dropped, so the lists that tests compare hold only words that are shown.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0)
      texts.add(((TextView) view).getText().toString());
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
        collect(((ViewGroup) view).getChildAt(i), texts);
  }

  /**
   * Controllers of the activities started in the current test, in start order.
   */
  private final List<ActivityController<?>> m_started = new ArrayList<>();

  /** Starts an activity; it is closed at the end of the test, as the app's host would. */
  protected <T extends Activity> T start(Class<T> type, Intent intent) {
    // setup takes the activity through create, start, post-create, resume and visible before it is
    // returned.
    ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
    m_started.add(controller);
    return controller.get();
  }

  @After
  public void closeActivities() {
    for (ActivityController<?> controller : m_started)
      if (!controller.get().isDestroyed())
        controller.pause().stop().destroy();
    m_started.clear();
    // Runs any work that the teardown queued, before the next test begins.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Starts the app as its launcher does, closes What's New and waits for the stage. Any app
   * already running is closed first. */
  protected MainActivity startMain() {
    api();
    // Closing earlier activities first leaves this MainActivity as the only live one when
    // startMain follows other starts.
    closeActivities();
    MainActivity activity = start(MainActivity.class, null);
    // Every dialog shown so far is dismissed, not only What's New, so no dialog from startup stays
    // on top.
    for (Dialog dialog : ShadowDialog.getShownDialogs())
      dialog.dismiss();
    waitFor("the stage", () -> activity.findViewById(R.id.stage).getVisibility() == View.VISIBLE);
    return activity;
  }

  /** Delivers the push service's registration to the app, as the push service would. */
  protected static void registerForPush(String registrationId) {
    // The category is the app's package name, so the broadcast matches the app's own registration
    // receiver.
    Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION")
        .addCategory("com.branevel.holzman").putExtra("registration_id", registrationId);
    deliverPush(registration);
    // Completes once C2DMessaging reports the stored id, which is written by the service that
    // deliverPush runs.
    waitFor("the registration", () -> registrationId.equals(C2DMessaging.getRegistrationId(RuntimeEnvironment.getApplication())));
  }

  /** Broadcasts a push service intent to the app's receiver, then runs the service it starts. */
  protected static void deliverPush(Intent intent) {
    android.app.Application app = RuntimeEnvironment.getApplication();
    app.sendBroadcast(intent);
    // The broadcast is only queued until the looper runs; the receiver's service starts then land
    // in the shadow application's started-service queue.
    shadowOf(Looper.getMainLooper()).idle();
    Intent service;
    // Drains every started-service intent; only those aimed at C2DMReceiver are run, and the
    // others are discarded.
    while ((service = shadowOf(app).getNextStartedService()) != null)
      if (service.getComponent() != null && service.getComponent().getClassName().equals(C2DMReceiver.class.getName())) {
        // startCommand with flags 0 and start id 1 runs onStartCommand; the wait below lasts until
        // the service stops itself.
        C2DMReceiver receiver = Robolectric.buildService(C2DMReceiver.class, service).create().startCommand(0, 1).get();
        waitFor("the push to be handled", () -> shadowOf(receiver).isStoppedBySelf());
      }
  }

  /** Opens Options and the section's header, as a tap on a phone does. */
  protected PreferenceFragment openSection(String section) {
    api();
    Preferences headers = start(Preferences.class, null);
    ListAdapter list = headers.getListAdapter();
    for (int i = 0; i < list.getCount(); i++) {
      PreferenceActivity.Header header = (PreferenceActivity.Header) list.getItem(i);
      // '$' marks a nested class, so this matches the header whose fragment class has the section
      // as its simple name; every matching header is clicked, not just the first.
      if (header.fragment.endsWith("$" + section))
        headers.onHeaderClick(header, i);
    }
    // Commits the fragment that the header click scheduled, before the manager is searched.
    headers.getFragmentManager().executePendingTransactions();
    // Returns the first PreferenceFragment found, which relies on a single section being shown.
    for (Fragment fragment : headers.getFragmentManager().getFragments())
      if (fragment instanceof PreferenceFragment)
        return (PreferenceFragment) fragment;
    throw new AssertionError("no " + section + " section");
  }

  /** Opens the game in the given scoreboard row as a tap does on a phone. */
  protected ScoreboardViewActivity openGame(int row) {
    MainActivity main = startMain();
    // Selecting tab 2 must make the scoreboard fragment current, because the next line casts it.
    main.getActionBar().selectTab(main.getActionBar().getTabAt(2));
    ListFragment list = (ListFragment) MainActivity.Tabs.SCOREBOARD.getPrimaryFragment();
    // Called only for its wait, so the clicked row exists.
    rows(list);
    // The row number serves as both position and id; Robolectric only records the started
    // activity, so it is launched by hand below.
    list.getListView().performItemClick(null, row, row);
    return start(ScoreboardViewActivity.class, shadowOf(main).getNextStartedActivity());
  }

  /** Waits for the list fragment's first rows and gives each row's text. */
  protected static List<String> rows(ListFragment list) {
    // Rows are read from the adapter with a null convertView, not from laid-out children, so rows
    // off screen are included.
    waitFor("rows", () -> list.getListAdapter() != null);
    List<String> rows = new ArrayList<>();
    ListAdapter adapter = list.getListAdapter();
    for (int i = 0; i < adapter.getCount(); i++)
      rows.add(String.join(" ", texts(adapter.getView(i, null, list.getListView()))));
    return rows;
  }

  protected static android.content.SharedPreferences preferences() {
    return Preferences.get(RuntimeEnvironment.getApplication());
  }
}
