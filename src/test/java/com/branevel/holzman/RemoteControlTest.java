package com.branevel.holzman;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;

import com.branevel.holzman.utils.ActivityHelper;
import com.branevel.holzman.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.DirectvReceiver;
import stubs.Tivo;

public class RemoteControlTest extends AppTestCase {

  /** Google TV's channel listing, which its host provides: one channel, ESPN. */
  public static class ChannelListing extends ContentProvider {
    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      // Only a query for the channel_listing path, with that exact selection and ESPN as its
      // argument, returns a row. Any other query gets an empty cursor with the same column, which
      // the app treats as a channel it cannot find.
      MatrixCursor cursor = new MatrixCursor(new String[] {"channel_uri"});
      if (uri.getPath().equals("/channel_listing") && selection.equals("callsign = ?") && selectionArgs[0].equals("ESPN"))
        cursor.addRow(new Object[] {"tv://channel/ESPN"});
      return cursor;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      return 0;
    }
  }

  private static Context app() {
    return RuntimeEnvironment.getApplication();
  }

  private static void pair(String type, String id) {
    // Stores the pairing as the settings screen does, as a device ID and a device type.
    preferences().edit().putString("broadcast_receiver_selected_id", id).putString("broadcast_receiver_selected_type", type).commit();
  }

  private static Intent stationPush(String callSign, String channel) {
    return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.branevel.holzman")
        .putExtra("type", "station").putExtra("callSign", callSign).putExtra("channel", channel);
  }

  @Test
  public void onGoogleTvTheChannelListingTunes() {
    shadowOf(app().getPackageManager()).setSystemFeature("com.google.android.tv", true);
    // Registers the listing under the Google TV provider authority, so the app's content query
    // reaches it.
    Robolectric.setupContentProvider(ChannelListing.class, "com.google.android.tv.provider");
    ActivityHelper.tuneToStation(app(), "ESPN", "206");
    Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("tv://channel/ESPN", view.getDataString());

    // ESPN3 is not looked up in the listing; it opens a web address instead. A station the listing
    // lacks ends in an apology toast.
    ActivityHelper.tuneToStation(app(), "ESPN3", "0");
    assertEquals("http://www.espn3.com", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    ActivityHelper.tuneToStation(app(), "KXYZ", "9");
    assertEquals("We weren't able to tune to (KXYZ/9).  Our apologies.", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aStationPushTunesThePairedDirectv() throws Exception {
    pair("DIRECTV", "127.0.0.1");
    DirectvReceiver directv = DirectvReceiver.start();
    try {
      deliverPush(stationPush("ESPN", "206"));
      // The channel change reaches the receiver asynchronously, so the test waits for channel 206
      // to arrive at the stub.
      waitFor("the channel change", () -> directv.tuned.contains("206"));
    } finally {
      directv.stop();
    }
  }

  @Test
  public void aTivoGetsTheSetChannelLine() throws Exception {
    pair("TIVO", "127.0.0.1");
    Tivo tivo = Tivo.start();
    try {
      ActivityHelper.tuneToStation(app(), "ESPN", "206");
      waitFor("the line", () -> tivo.lines.size() == 1);
      // With this flag set, the TiVo command gains a trailing 1 after the channel.
      preferences().edit().putBoolean("app_modifier_ota_tivo_1", true).commit();
      ActivityHelper.tuneToStation(app(), "CBC", "5");
      waitFor("the line", () -> tivo.lines.size() == 2);
      assertEquals(List.of("SETCH 206", "SETCH 5 1"), tivo.lines);
    } finally {
      tivo.stop();
    }
  }

  @Test
  public void aPairedGoogleTvIsTunedThroughTheServer() {
    api();
    preferences().edit().putString("broadcast_receiver_account", "fan@mail.example").commit();
    String hash = Utils.hashTextWithSalt("fan@mail.example");
    // Registers device tv-9 with the fake server under the account's hash, so that it can be
    // paired.
    Utils.getURLResponseText("http://sports-scores.example/api/broadcastreceivers?add=&deviceID=tv-9&hash=" + hash + "&name=Den");
    pair("GOOGLE_TV", "tv-9");
    ActivityHelper.tuneToStation(app(), "ESPN", "206");
    // The server records each command as the device ID, call sign and channel.
    waitFor("the command", () -> s_api.sentCommands.contains("tv-9 ESPN 206"));
  }

  @Test
  public void withoutAPairingOrWifiTheUserIsTold() {
    ActivityHelper.tuneToStation(app(), "ESPN", "206");
    assertEquals("To remote control your TV, you must first connect to a device on the Options screen.", ShadowToast.getTextOfLatestToast());
    ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
    pair("TIVO", "127.0.0.1");
    ActivityHelper.tuneToStation(app(), "ESPN", "206");
    assertEquals("Wi-Fi must be enabled to remote control your TiVo.", ShadowToast.getTextOfLatestToast());
    pair("DIRECTV", "127.0.0.1");
    ActivityHelper.tuneToStation(app(), "ESPN", "206");
    assertEquals("Wi-Fi must be enabled to remote control your DIRECTV receiver.", ShadowToast.getTextOfLatestToast());
    // An unknown device type ends in a message that shows 'null' as the type, followed by the
    // station and channel.
    pair("VCR", "127.0.0.1");
    ActivityHelper.tuneToStation(app(), "ESPN", "206");
    assertEquals("Unable to control device of type 'null'. (ESPN/206)", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void theTuneInHistoryKeepsTheNewestFour() throws Exception {
    JSONObject airing = new JSONObject("{\"callSign\":\"ESPN\",\"channel\":\"206\"}");
    // B is tuned twice, and the repeat moves it to the newest place instead of adding a second
    // entry. A is dropped because only four entries are kept.
    for (String game : new String[] {"A", "B", "C", "D", "E", "B"})
      ActivityHelper.tuneToStation(app(), new JSONObject().put("location", game), airing);
    assertEquals(List.of("ESPN: C", "ESPN: D", "ESPN: E", "ESPN: B"), new ArrayList<>(ActivityHelper.getTuneInHistory().keySet()));
  }

  @Test
  public void autoFollowTunesEachGameSwipedTo() throws Exception {
    preferences().edit().putString("provider_id", "P100").commit();
    pair("DIRECTV", "127.0.0.1");
    DirectvReceiver directv = DirectvReceiver.start();
    try {
      ScoreboardViewActivity game = openGame(1);
      // Selecting the auto-follow menu item makes each page change tune to that game's station.
      game.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_auto_follow));
      ViewPager pager = (ViewPager) game.findViewById(R.id.pager_set);
      pager.setCurrentItem(3);
      waitFor("the channel change", () -> directv.tuned.contains("206"));
      pager.setCurrentItem(5);
      waitFor("the channel change", () -> directv.tuned.contains("245"));
      // Exactly two changes are expected: opening the game tuned nothing, and only the two page
      // changes did.
      assertEquals(List.of("206", "245"), directv.tuned);
    } finally {
      directv.stop();
    }
  }
}
