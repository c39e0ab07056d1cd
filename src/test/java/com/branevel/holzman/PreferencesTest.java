/*
 * Drives the app's settings screens under Robolectric and checks what each choice stores and
 * triggers. The areas covered are provider lookup by postal code, the station list, alert
 * registration and quiet time, sports selection, the FAQ and remote-control pairing. Preference
 * edits go through change, which calls the change listener first as the preference's own dialog
 * would, and row taps go through tap, so both refusals and click handlers are exercised. Results
 * are read back from the shared preferences, from dialogs and toasts recorded by Robolectric's
 * shadows, and from the requests, alerts and receivers recorded by s_api. Steps that depend on
 * background work poll with waitFor before asserting.
 */
package com.branevel.holzman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.branevel.holzman.utils.Utils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PreferencesTest extends AppTestCase {

  /** Changes a preference as its dialog or checkbox does: the listener may refuse the value. */
  private static void change(Preference preference, Object value) {
    // The listener runs before anything is stored, and a false return leaves the preference
    // untouched. That is how a test sees a refused value, such as quiet time staying unchecked
    // until its pickers finish.
    Preference.OnPreferenceChangeListener listener = preference.getOnPreferenceChangeListener();
    if (listener != null && !listener.onPreferenceChange(preference, value))
      return;
    // A preference that is neither a text nor a list preference is cast to CheckBoxPreference, so
    // any other type fails with a ClassCastException.
    if (preference instanceof EditTextPreference)
      ((EditTextPreference) preference).setText((String) value);
    else if (preference instanceof ListPreference)
      ((ListPreference) preference).setValue((String) value);
    else
      ((CheckBoxPreference) preference).setChecked((Boolean) value);
  }

  /** A tap on the preference's row, through the section's list. */
  private static void tap(PreferenceFragment section, Preference preference) {
    ListView list = (ListView) section.getView().findViewById(android.R.id.list);
    // The row's index in the root adapter is its list position, and clicking that position lets
    // the PreferenceScreen handle the tap as a user's would: checkboxes toggle and click listeners
    // run. Rows are matched by identity, so a preference that is not on the screen is never
    // clicked.
    ListAdapter rows = section.getPreferenceScreen().getRootAdapter();
    for (int i = 0; i < rows.getCount(); i++)
      if (rows.getItem(i) == preference)
        list.performItemClick(null, i, i);
  }

  private static String message(Dialog dialog) {
    return shadowOf((AlertDialog) dialog).getMessage().toString();
  }

  /**
   * Works only for AlertDialogs, because the cast fails for any other dialog.
   */
  private static String title(Dialog dialog) {
    return shadowOf((AlertDialog) dialog).getTitle().toString();
  }

  @Test
  public void aPostalCodeLoadsItsProvidersAndAChosenProviderIsKept() {
    PreferenceFragment tv = openSection("TV");
    EditTextPreference postalCode = (EditTextPreference) tv.findPreference("postal_code");
    ListPreference provider = (ListPreference) tv.findPreference("provider_id");
    // The provider list stays disabled until a postal code has produced providers.
    assertFalse(provider.isEnabled());

    change(postalCode, "02134");
    // The lookup finishes in the background, so the test waits for the list to be enabled before
    // reading its entries.
    waitFor("the providers", () -> provider.isEnabled());
    assertEquals(Arrays.asList("Metro Cable - Digital (Springfield)", "SkyDish - Satellite"), Arrays.asList(provider.getEntries()));
    assertEquals("02134", postalCode.getSummary());
    // The provider list opens by itself.
    waitFor("the provider list", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
        && "Provider".equals(title(ShadowDialog.getLatestDialog())));

    // A stored unavailable station lets the test check that choosing a provider clears it.
    preferences().edit().putString("unavailable_stations", "TNT").commit();
    change(provider, "P100");
    // Choosing a provider stores both its ID and its display name, and the name also becomes the
    // summary.
    assertEquals("P100", preferences().getString("provider_id", null));
    assertEquals("Metro Cable - Digital (Springfield)", preferences().getString("provider_name", null));
    assertEquals("Metro Cable - Digital (Springfield)", provider.getSummary());
    assertFalse(preferences().contains("unavailable_stations"));
  }

  @Test
  public void onlyAFiveCharacterCodeIsLookedUpAndACodeWithoutProvidersSaysSo() {
    PreferenceFragment tv = openSection("TV");
    EditTextPreference postalCode = (EditTextPreference) tv.findPreference("postal_code");
    ListPreference provider = (ListPreference) tv.findPreference("provider_id");
    change(postalCode, "02134");
    waitFor("the providers", () -> provider.isEnabled());

    // A five-character code with no providers shows a toast naming the code and disables the
    // provider list again.
    change(postalCode, "99999");
    waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals("We weren't able to find any cable or satellite providers for 99999.", ShadowToast.getTextOfLatestToast());
    assertFalse(provider.isEnabled());

    // The request count is taken before the four-character code is entered. An equal count after
    // settle shows that no lookup was started for it.
    int requests = s_api.requests.size();
    change(postalCode, "0213");
    assertEquals("", postalCode.getSummary());
    assertFalse(provider.isEnabled());
    settle();
    assertEquals(requests, s_api.requests.size());
  }

  @Test
  public void theStationListMarksStationsUnavailable() {
    api();
    StationsViewActivity none = start(StationsViewActivity.class, null);
    // Without a provider_id the station list finishes at once and explains why in a toast.
    assertTrue(none.isFinishing());
    assertEquals("You need to tell us your cable or satellite provider before you can edit your station list.", ShadowToast.getTextOfLatestToast());

    preferences().edit().putString("provider_id", "P100").commit();
    StationsViewActivity activity = start(StationsViewActivity.class, null);
    android.widget.GridView grid = (android.widget.GridView) activity.findViewById(R.id.stations_view_grid);
    waitFor("the stations", () -> grid.getAdapter() != null);
    assertEquals(3, grid.getAdapter().getCount());
    // Item 1 is TNT, and its view shows the call sign, the channel and the full name in that
    // order.
    assertEquals(List.of("TNT", "245", "Turner Network Television"), texts(grid.getAdapter().getView(1, null, grid)));

    // A tap adds the station to the unavailable set, and its view then hides the logo wrapper and
    // dims the name to alpha 100. A second tap removes the key entirely instead of leaving it
    // empty.
    grid.performItemClick(null, 1, 1);
    assertEquals("TNT", preferences().getString("unavailable_stations", null));
    android.view.View tnt = grid.getAdapter().getView(1, null, grid);
    assertEquals(android.view.View.INVISIBLE, tnt.findViewById(R.id.stations_view_grid_logo_wrapper).getVisibility());
    assertEquals(100, android.graphics.Color.alpha(((android.widget.TextView) tnt.findViewById(R.id.stations_view_grid_name)).getCurrentTextColor()));
    grid.performItemClick(null, 1, 1);
    assertFalse(preferences().contains("unavailable_stations"));
    // The closed list without a provider asked for no stations.
    assertTrue(s_api.requests.stream().noneMatch(request -> request.contains("stations.json?providerID=&")));
  }

  @Test
  public void alertsAskForPushRegistrationWarnWithoutFavouritesAndSetQuietTime() {
    PreferenceFragment alerts = openSection("Alerts");
    Context app = RuntimeEnvironment.getApplication();
    // Turning alerts on starts the C2DM register service with the sender as an extra.
    change(alerts.findPreference("alerts_enabled"), true);
    Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
    assertEquals("c2dm@sender.example", register.getStringExtra("sender"));
    // With alerts already on, turning on remote control asks for nothing more.
    assertTrue(preferences().getBoolean("alerts_enabled", false));
    // getNextStartedService removes what it returns, so the null below means enableC2DM started
    // nothing further.
    Preferences.enableC2DM(app);
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

    // With no favourite teams saved, turning on the favourite-team filter opens a warning dialog.
    change(alerts.findPreference("alerts_filter_by_favorite_teams"), true);
    assertEquals("No Favorite Teams", title(ShadowDialog.getLatestDialog()));

    CheckBoxPreference quietTime = (CheckBoxPreference) alerts.findPreference("alerts_filter_by_time");
    // The listener refuses the check and opens the start-time picker instead, so the box stays
    // unchecked until both times are chosen.
    change(quietTime, true);
    assertFalse(quietTime.isChecked());
    TimePickerDialog start = (TimePickerDialog) ShadowDialog.getLatestDialog();
    start.updateTime(22, 30);
    start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling the main looper runs the work posted by the button click, which opens a separate
    // end-time picker.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    TimePickerDialog end = (TimePickerDialog) ShadowDialog.getLatestDialog();
    assertTrue(end != start);
    end.updateTime(7, 0);
    end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(android.os.Looper.getMainLooper()).idle();
    // The box is checked only once the end picker is confirmed, and 22:30 and 7:00 appear in the
    // summary in 12-hour form with a and p.
    assertTrue(quietTime.isChecked());
    assertEquals("Alerts will be silent from 10:30p to 7:00a.", quietTime.getSummary());

    // Cancelling the pickers leaves quiet time off.
    change(quietTime, false);
    change(quietTime, true);
    ShadowDialog.getLatestDialog().cancel();
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertFalse(quietTime.isChecked());
  }

  @Test
  public void theSportsAreStoredSortedAndOneAlwaysStaysChecked() {
    PreferenceFragment sports = openSection("Sports");
    String[] all = {"mlb", "nba", "nfl", "nhl", "wnba", "nbdl", "cfl", "afl", "soccer", "racing", "ncaaf", "ncaab", "ncaabw", "ncaah"};
    // Every sport except nhl and nba is tapped once. The stored result shows that these all
    // started checked, while ncaabtop25, which is not in the array, started unchecked.
    for (String sport : all)
      if (!sport.equals("nhl") && !sport.equals("nba"))
        tap(sports, sports.findPreference("selected_sports_" + sport));
    // The stored value holds the checked sport keys sorted and joined by a comma and a space,
    // whatever order they were tapped in; ncaabtop25 therefore lands between nba and nhl.
    assertEquals("nba, nhl", preferences().getString("selected_sports", null));
    tap(sports, sports.findPreference("selected_sports_ncaabtop25"));
    assertEquals("nba, ncaabtop25, nhl", preferences().getString("selected_sports", null));
    tap(sports, sports.findPreference("selected_sports_ncaabtop25"));
    // Unchecking ncaabtop25 and then nba leaves nhl as the only sport.
    tap(sports, sports.findPreference("selected_sports_nba"));

    CheckBoxPreference nhl = (CheckBoxPreference) sports.findPreference("selected_sports_nhl");
    // Unchecking the last checked sport is refused: the box stays checked, a toast explains why,
    // and the stored list is unchanged.
    tap(sports, nhl);
    assertTrue(nhl.isChecked());
    assertEquals("You must choose at least one sport.", ShadowToast.getTextOfLatestToast());
    assertEquals("nhl", preferences().getString("selected_sports", null));
    assertEquals(List.of("nhl"), List.copyOf(Utils.getSelectedSports(RuntimeEnvironment.getApplication())));
  }

  @Test
  public void aboutShowsTheVersion() {
    startMain();
    assertEquals("version 2.4", openSection("About").findPreference("app_version_number").getSummary());
  }

  @Test
  public void theSettingsAreSentWithOneSubscriptionPerLevelAndSport() throws Exception {
    api();
    // Alerts are on with the elevated and severe levels (high is off) and two sports, so two
    // levels times two sports gives four subscriptions.
    preferences().edit().putBoolean("alerts_enabled", true).putBoolean("alerts_elevated", true).putBoolean("alerts_high", false)
        .putBoolean("alerts_severe", true).putString("selected_sports", "nba, nhl").commit();
    start(Preferences.class, null);
    settle();
    // Without a push registration ID, no settings are sent.
    assertTrue(s_api.alerts.isEmpty());

    registerForPush("reg-1");
    start(Preferences.class, null);
    waitFor("the subscriptions", () -> s_api.alerts.containsKey("reg-1"));
    JSONArray subscriptions = s_api.alerts.get("reg-1");
    assertEquals(4, subscriptions.length());
    List<String> pairs = new java.util.ArrayList<>();
    for (int i = 0; i < subscriptions.length(); i++) {
      JSONObject alert = subscriptions.getJSONObject(i);
      assertEquals("androidc2dm", alert.getString("deviceType"));
      pairs.add(alert.getString("alertType") + " " + alert.getString("sport"));
    }
    // The pairs are sorted so the check does not depend on the order in which subscriptions are
    // sent.
    java.util.Collections.sort(pairs);
    assertEquals(List.of("ELEVATED nba", "ELEVATED nhl", "SEVERE nba", "SEVERE nhl"), pairs);
  }

  @Test
  public void theFaqOpensTheChosenDevicesFaq() {
    PreferenceFragment tv = openSection("TV");
    tap(tv, tv.findPreference("broadcast_receiver_faq"));
    AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("What type of device are you trying to connect to?", title(types));
    // Choosing the third item of the device-type list opens the TiVo FAQ.
    shadowOf(types).clickOnItem(2);
    assertEquals("TiVo FAQ", title(ShadowDialog.getLatestDialog()));
  }

  @Test
  public void changingTheAccountClearsThePairing() {
    AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
    shadowOf(accounts).addAccount(new Account("fan@mail.example", "com.google"));
    preferences().edit().putString("broadcast_receiver_selected_id", "127.0.0.1").putString("broadcast_receiver_selected_name", "Den")
        .putString("broadcast_receiver_selected_type", "TIVO").commit();
    PreferenceFragment tv = openSection("TV");
    ListPreference account = (ListPreference) tv.findPreference("broadcast_receiver_account");
    ListPreference type = (ListPreference) tv.findPreference("broadcast_receiver_selected_type");
    // The account list defaults to the only Google account on the device.
    assertEquals("fan@mail.example", account.getValue());
    // The type summary combines the stored type's label with the stored device name.
    assertEquals("TiVo: Den", type.getSummary());
    assertEquals(Arrays.asList("DIRECTV", "Google TV", "TiVo", "None"), Arrays.asList(type.getEntries()));
    // The remote-control switch is absent because this device does not report the Google TV
    // feature.
    assertNull(tv.findPreference("broadcast_receiver_enabled"));

    // Choosing another account clears the stored pairing, and the type summary goes with it.
    change(account, "other@mail.example");
    assertFalse(preferences().contains("broadcast_receiver_selected_id"));
    assertNull(type.getSummary());
  }

  @Test
  public void onGoogleTvRemoteControlRegistersThisTvWithTheServer() throws Exception {
    // With the Google TV feature reported, the TV section drops the station list, device type and
    // FAQ entries and shows the remote-control switch instead.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("com.google.android.tv", true);
    // The Android ID becomes the device ID under which the server records this TV.
    android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
        android.provider.Settings.Secure.ANDROID_ID, "gtv-1");
    AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
    shadowOf(accounts).addAccount(new Account("fan@mail.example", "com.google"));
    registerForPush("reg-tv");
    PreferenceFragment tv = openSection("TV");
    assertNull(tv.findPreference("stations_list"));
    assertNull(tv.findPreference("broadcast_receiver_selected_type"));
    assertNull(tv.findPreference("broadcast_receiver_faq"));

    change(tv.findPreference("broadcast_receiver_enabled"), true);
    assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    // The TV is sent to the server when the settings screen starts again, so the test finishes
    // this screen and opens a new one.
    tv.getActivity().finish();
    start(Preferences.class, null);
    // Receivers are keyed by the salted hash of the account name, and each entry maps a device ID
    // to the device model.
    String hash = Utils.hashTextWithSalt("fan@mail.example");
    waitFor("the registered TV", () -> s_api.receivers.containsKey(hash) && !s_api.receivers.get(hash).isEmpty());
    assertEquals(android.os.Build.MODEL, s_api.receivers.get(hash).get("gtv-1"));

    // Turning the switch off and reopening the settings removes this TV from the server's list.
    preferences().edit().putBoolean("broadcast_receiver_enabled", false).commit();
    start(Preferences.class, null);
    waitFor("the TV removed", () -> s_api.receivers.get(hash).isEmpty());
  }
}
