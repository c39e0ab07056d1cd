/*
 * Exercises the TV section of Options. Choosing a receiver type searches the local network, lets
 * the user pick or type a device, and pairs it only after a connection test. Each test starts from
 * openTheTvSection, which sets the emulated Wi-Fi address to the loopback interface so the app's
 * search reaches receiver servers started on this machine. choose feeds values to the type
 * preference's change listener as its list dialog would, and pairing is checked through the stored
 * receiver id and the type preference's summary.
 */
package com.branevel.holzman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.EditText;

import com.branevel.holzman.obj.BroadcastReceiverType;
import com.branevel.holzman.utils.ActivityHelper;
import com.branevel.holzman.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.DirectvReceiver;
import stubs.Tivo;

public class PairingTest extends AppTestCase {
  /**
   * The activity hosting the TV section, passed to confirmConnection as its context.
   */
  private Preferences m_activity;
  /**
   * The receiver-type list; its change listener starts the searches and its summary shows the
   * paired device.
   */
  private ListPreference m_type;

  @Before
  public void openTheTvSection() throws Exception {
    api();
    // The host's Wi-Fi is this machine's loopback interface.
    WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
    shadowOf(wifi).setConnectionInfo(info);
    // With Wi-Fi enabled, a search can start; withWifiOffNoSearchRuns turns it off again.
    wifi.setWifiEnabled(true);

    PreferenceFragment tv = openSection("TV");
    m_activity = (Preferences) tv.getActivity();
    m_type = (ListPreference) tv.findPreference("broadcast_receiver_selected_type");
  }

  private void choose(String type) {
    // The value is saved only if the listener accepts it, which is how ListPreference treats a
    // choice from its dialog.
    if (m_type.getOnPreferenceChangeListener().onPreferenceChange(m_type, type))
      m_type.setValue(type);
  }

  /** Lets the search run for a while in real time, then lets its 10 seconds pass. */
  private static AlertDialog afterTheSearch(long millis) throws InterruptedException {
    // The real wait must be long enough for replies to arrive before the looper's clock jumps past
    // the search's end; the result dialog is then the latest one shown.
    Thread.sleep(millis);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private static List<String> items(AlertDialog dialog) {
    List<String> items = new ArrayList<>();
    for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++)
      items.add(dialog.getListView().getAdapter().getItem(i).toString());
    return items;
  }

  private String paired() {
    // Joins the stored id with the summary, so a missing pairing reads as null followed by the
    // summary.
    return preferences().getString("broadcast_receiver_selected_id", null) + " " + m_type.getSummary();
  }

  @Test
  public void aDirectvReceiverIsFoundOnTheNetworkTestedAndPaired() throws Exception {
    DirectvReceiver directv = DirectvReceiver.start();
    try {
      choose("DIRECTV");
      // Two seconds of real time give the search time to reach the receiver server.
      AlertDialog found = afterTheSearch(2000);
      assertEquals("Select your DIRECTV Receiver:", shadowOf(found).getTitle().toString());
      assertEquals(List.of("DIRECTV HR34 (stand-in)"), items(found));
      // Picking the found device starts the connection test, which sends a tune command to the
      // server.
      shadowOf(found).clickOnItem(0);
      waitFor("the pairing", () -> preferences().contains("broadcast_receiver_selected_id"));
      waitFor("the summary", () -> m_type.getSummary() != null);
      assertEquals("127.0.0.1 DIRECTV: DIRECTV HR34 (stand-in)", paired());
      // The connection test sent exactly one tune request, for 206.
      assertEquals(List.of("206"), directv.tuned);
      assertEquals("You have successfully connected to your DIRECTV!", ShadowToast.getTextOfLatestToast());

      // Choosing the empty value unpairs and removes the stored id.
      choose("");
      assertFalse(preferences().contains("broadcast_receiver_selected_id"));
    } finally {
      directv.stop();
    }
  }

  @Test
  public void withNoDirectvFoundItsAddressCanBeTyped() throws Exception {
    choose("DIRECTV");
    // Half a second with no server running yields the not-found dialog.
    AlertDialog none = afterTheSearch(500);
    assertEquals("No DIRECTV Receivers Found", shadowOf(none).getTitle().toString());
    // The server starts only now, so the typed address reaches it though the search could not.
    DirectvReceiver directv = DirectvReceiver.start();
    try {
      // The neutral button opens the dialog for typing an address.
      none.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      AlertDialog typed = (AlertDialog) ShadowDialog.getLatestDialog();
      ((EditText) typed.findViewById(R.id.dialog_edittext)).setText(" 127.0.0.1 ");
      typed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      waitFor("the pairing", () -> m_type.getSummary() != null);
      // A typed device has no model name, so its address also serves as the name in the summary.
      assertEquals("127.0.0.1 DIRECTV: 127.0.0.1", paired());
    } finally {
      directv.stop();
    }
  }

  @Test
  public void aTivoIsFoundOnTheNetworkTestedAndPaired() throws Exception {
    Tivo tivo = Tivo.start();
    try {
      // The announcement comes before the search starts, and the search then gets eight seconds of
      // real time to hear it.
      tivo.announce();
      // Threads alive before the search, so that only threads the search creates are checked
      // later.
      Set<Thread> before = Thread.getAllStackTraces().keySet();
      choose("TIVO");
      AlertDialog found = afterTheSearch(8000);
      assertEquals("Select your TiVo Receiver:", shadowOf(found).getTitle().toString());
      // The search has ended and freed the threads that it started.
      waitFor("the search's end", () -> Thread.getAllStackTraces().keySet().stream()
          .noneMatch(thread -> thread.getName().startsWith("JmDNS") && !before.contains(thread)));
      // The device is listed by the name it announced.
      assertEquals(List.of("TiVo Stand-in (Living Room)"), items(found));
      shadowOf(found).clickOnItem(0);
      waitFor("the summary", () -> m_type.getSummary() != null);
      assertEquals("127.0.0.1 TiVo: TiVo Stand-in (Living Room)", paired());
    } finally {
      tivo.stop();
    }
  }

  @Test
  public void choosingAnotherTypeThatFindsNoneKeepsThePairedTivo() throws Exception {
    Tivo tivo = Tivo.start();
    try {
      // Pairs directly, without a search, using the same value as both id and name.
      BroadcastReceiverType.confirmConnection(m_activity, m_type, BroadcastReceiverType.TIVO, "127.0.0.1", "127.0.0.1");
      waitFor("the pairing", () -> m_type.getSummary() != null);
      choose("DIRECTV");
      AlertDialog none = afterTheSearch(500);
      assertEquals("No DIRECTV Receivers Found", shadowOf(none).getTitle().toString());
      // Closing the not-found dialog with the positive button leaves the earlier pairing and its
      // summary unchanged.
      none.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      assertEquals("127.0.0.1 TiVo: 127.0.0.1", paired());
      // Tuning goes to the still-paired device, which receives the channel command as a text line.
      ActivityHelper.tuneToStation(m_activity, "ESPN", "206");
      waitFor("the channel change", () -> tivo.lines.contains("SETCH 206"));
    } finally {
      tivo.stop();
    }
  }

  @Test
  public void googleTvDevicesComeFromTheServerForTheAccount() throws Exception {
    // An account of this type must exist before the section opens, so it is added and the section
    // is reopened.
    shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("fan@mail.example", "com.google"));
    closeActivities();
    openTheTvSection();
    // What a Google TV with remote control allowed has told the server.
    Utils.getURLResponseText("http://sports-scores.example/api/broadcastreceivers?add=&deviceID=tv-9&hash="
        + Utils.hashTextWithSalt("fan@mail.example") + "&name=Den%20TV");
    // The device list is fetched from ApiServer for the account's salted hash, so the wait is on
    // the dialog's title rather than a fixed time.
    choose("GOOGLE_TV");
    waitFor("the devices", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
        && "Select your Google TV device:".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
    AlertDialog devices = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(List.of("Den TV"), items(devices));
    shadowOf(devices).clickOnItem(0);
    // Here the stored id is the device id, not an address.
    assertEquals("tv-9 Google TV: Den TV", paired());
  }

  @Test
  public void withWifiOffNoSearchRuns() {
    ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
    // With Wi-Fi off, each type that searches the network only shows a toast and opens no dialog.
    choose("DIRECTV");
    assertEquals("WiFi must be enabled to connect to your DIRECTV.", ShadowToast.getTextOfLatestToast());
    choose("TIVO");
    assertEquals("WiFi must be enabled to connect to your TiVo.", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void theConnectionTestStoresOnlyAReceiverThatTakesTheTuneCommand() throws Exception {
    // No answer at all.
    BroadcastReceiverType.confirmConnection(m_activity, m_type, BroadcastReceiverType.DIRECTV, "127.0.0.1", "Den");
    // Nothing listens, so the test fails and a toast reports it.
    waitFor("the failure", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("We weren't able to connect to your DIRECTV"));

    DirectvReceiver directv = DirectvReceiver.start();
    try {
      // A 403 answer leads to a hint dialog rather than a pairing, and no id is stored.
      directv.statusCode = 403;
      BroadcastReceiverType.confirmConnection(m_activity, m_type, BroadcastReceiverType.DIRECTV, "127.0.0.1", "Den");
      waitFor("the hint", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
          && "You're almost there!".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
      assertFalse(preferences().contains("broadcast_receiver_selected_id"));
    } finally {
      directv.stop();
    }

    // A plain HTTP server on the port the app connects to answers every path with 200 and a
    // five-byte body.
    HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
    other.createContext("/", exchange -> {
      // The declared length 5 matches the body written next.
      exchange.sendResponseHeaders(200, 5);
      exchange.getResponseBody().write("hello".getBytes());
      exchange.close();
    });
    other.start();
    try {
      BroadcastReceiverType.confirmConnection(m_activity, m_type, BroadcastReceiverType.DIRECTV, "127.0.0.1", "Den");
      waitFor("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("doesn't seem to be a DIRECTV receiver"));
      assertFalse(preferences().contains("broadcast_receiver_selected_id"));
    } finally {
      other.stop(0);
    }

    // With no server listening, this receiver type's test fails with its own message.
    BroadcastReceiverType.confirmConnection(m_activity, m_type, BroadcastReceiverType.TIVO, "127.0.0.1", "127.0.0.1");
    waitFor("the failure", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("We were unable to connect to your TiVo"));
    Tivo tivo = Tivo.start();
    try {
      // Once its server runs, the same call pairs and sets the summary.
      BroadcastReceiverType.confirmConnection(m_activity, m_type, BroadcastReceiverType.TIVO, "127.0.0.1", "127.0.0.1");
      waitFor("the pairing", () -> m_type.getSummary() != null);
      assertEquals("127.0.0.1 TiVo: 127.0.0.1", paired());
    } finally {
      tivo.stop();
    }
  }
}
