/*
 * Turns incoming push messages into either a station tuning request or a game alert in the
 * notification bar. onMessage dispatches on the "type" extra. Game messages are checked against
 * the current registration id, filtered by the user's preferences (favorite teams, available
 * airings, top-25 sport selections) and enriched by fetching the game's JSON from the API. The
 * result is formatted into ticker, title and body text. showGameNotification posts the alert keyed
 * by game ID, so a later alert of the same game replaces the earlier one, and
 * playNotificationSound applies an audio setting and an optional quiet-hours window.
 */
package com.branevel.holzman.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.C2DMessaging;
import com.branevel.holzman.MainActivity;
import com.branevel.holzman.Preferences;
import com.branevel.holzman.R;
import com.branevel.holzman.ScoreboardViewActivity;
import com.branevel.holzman.adapters.PagerSetAdapter;
import com.branevel.holzman.data.DataManager;
import com.branevel.holzman.utils.ActivityHelper;
import com.branevel.holzman.utils.Points;
import com.branevel.holzman.utils.Utils;

import edu.gvsu.masl.asynchttp.HttpConnection;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;

public class C2DMReceiver extends C2DMBaseReceiver {
	
    /**
     * Passed to the base receiver's constructor as the sender this app registers with.
     */
    public static final String SENDER_ID = "push@sender.example";
    
    public C2DMReceiver() {
        super(SENDER_ID);
    }
    
	@Override
	public void onRegistered(Context context, String registrationId) {}

	@Override
	public void onUnregistered(Context context) {}

	@Override
	public void onError(Context context, String errorId) {}

	/**
	 * Messages without a "type" extra, or with a type other than "station" or "game", are ignored.
	 */
	@Override
	public void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		
    	if (extras.containsKey("type")) {
    		if (extras.getString("type").equals("station"))
    			handleStationRequest(context, extras);
    		else if (extras.getString("type").equals("game"))
    			handleGameNotification(context, extras);
    	}
	}
	
	private void handleStationRequest(Context context, Bundle extras) {
		// The call sign and channel come straight from the message extras.
		ActivityHelper.tuneToStation(context, extras.getString("callSign"), extras.getString("channel"));
	}
	
	private void handleGameNotification(Context context, Bundle extras) {
		// When the message carries a device token other than this device's current registration
		// id, no alert is shown; the API's alert registration endpoint is called with the received
		// token instead.
		if (! C2DMessaging.getRegistrationId(context).equals(extras.getString("deviceToken"))) {
			HttpConnection httpConn = new HttpConnection();
			httpConn.get(Utils.getAPIURL("/api/alerts?register&deviceToken=" + URLEncoder.encode(extras.getString("deviceToken"))));
		}
		else {
			Integer gameID = Integer.valueOf(extras.getString("gameID"));
			
			SharedPreferences prefs = Preferences.get(context);
			
			boolean useShortAlerts = prefs.getBoolean("alerts_hide_details", false);
			boolean filterByStation = prefs.getBoolean("alerts_filter_by_station", false);
			boolean filterByTeams = prefs.getBoolean("alerts_filter_by_favorite_teams", false);
	
			// With the favorite-team filter on, a message lacking either team ID is dropped, and
			// otherwise it passes if either team is a favorite.
			if (!filterByTeams || (extras.containsKey("team1ID") && extras.containsKey("team2ID") &&
				(DataManager.getInstance(context).isFavoriteTeam(Integer.valueOf(extras.getString("team1ID"))) ||
				 DataManager.getInstance(context).isFavoriteTeam(Integer.valueOf(extras.getString("team2ID")))))
			) {
	
				JSONObject game;
				JSONObject activeAiring;
				try {
					String apiURL = Utils.getAPIURL("/api/games.json?gameID=" + gameID);
					// The provider ID is appended only when one is stored, so the API answers
					// without provider-specific data otherwise.
					if (prefs.contains("provider_id"))
						apiURL += "&providerID=" + URLEncoder.encode(prefs.getString("provider_id", ""));
					
					// An empty results array yields a null game, which makes getAiringForGame
					// throw; that failure and any fetch or parse failure end the method without a
					// notification.
					game = new JSONObject(Utils.getURLResponseText(apiURL)).getJSONArray("results").optJSONObject(0);
	
					activeAiring = DataManager.getInstance(context).getAiringForGame(game);
				}
				catch (Exception e) {
					Utils.printStackTrace(e);
					return;
				}
				// activeAiring is null when the game has no airing on a station the user left
				// available.
				boolean isAiringAvailable = (activeAiring != null);
				
				if (!filterByStation || isAiringAvailable) {
					
					// For each of the three college sports, when its top-25 variant is selected, a
					// game where neither team is ranked is skipped; for example, an ncaaf game
					// with "ncaaftop25" selected and no team1Ranking or team2Ranking produces no
					// alert, while one ranked team lets it through.
					if (!(game.optString("sport").equals("ncaab") && Utils.getSelectedSports(context).contains("ncaabtop25") && !game.has("team1Ranking") && !(game.has("team2Ranking"))) &&
						!(game.optString("sport").equals("ncaabw") && Utils.getSelectedSports(context).contains("ncaabwtop25") && !game.has("team1Ranking") && !game.has("team2Ranking")) &&
						!(game.optString("sport").equals("ncaaf") && Utils.getSelectedSports(context).contains("ncaaftop25") && !game.has("team1Ranking") && !game.has("team2Ranking"))
					) {
						String league = game.optString("sport");
						// Falls back to the city when the game has no team name, and is null when
						// neither exists.
						String team1Name = game.has("team1Name") ? game.optString("team1Name") : game.optString("team1City", null);
						String team2Name = game.has("team2Name") ? game.optString("team2Name") : game.optString("team2City", null);
						String score1 = game.optString("team1Score", null);
						String score2 = game.optString("team2Score", null);
						Points points = Points.get(game.optString("pointsLevel"));
						String location = game.optString("location", null);
						String timeLeft = game.optString("timeLeft", null);
						String rationale = game.optString("rationale", null);
						
						StringBuilder notificationBody = new StringBuilder();

						if (team1Name != null && team2Name != null) {
							// Gives "A 98, B 95" with both scores and full alerts, otherwise "A
							// vs. B".
							if (score1 != null && score2 != null && !useShortAlerts)
								notificationBody.append(team1Name).append(" ").append(score1).append(", ").append(team2Name).append(" ").append(score2);
							else
								notificationBody.append(team1Name).append(" vs. ").append(team2Name);
						}
						else {
							// Used when either team is missing; a null location appends the text
							// "null".
							notificationBody.append(location);
						}
						
						if (!useShortAlerts && timeLeft != null) {
							notificationBody.append("   ").append(timeLeft);
						}
						
						// The ticker reads like "NCAAF (<points name>): A 21, B 17   <time left>".
						StringBuilder fullNotificationText = new StringBuilder(league.toUpperCase()).append(" (")
							.append(points.getName()).append("): ").append(notificationBody);
						
						StringBuilder notificationTitle = new StringBuilder(league.toUpperCase()).append(": ").append(notificationBody);

						// Body text is the points name, then " - rationale" for full alerts, then
						// "  (callSign/channel)" when an airing was found.
						StringBuilder notificationText = new StringBuilder(points.getName());
						if (rationale != null && !useShortAlerts)
							notificationText.append(" - ").append(rationale);
						if (isAiringAvailable) {
							notificationText.append("  (").append(activeAiring.optString("callSign")).append("/").append(activeAiring.optString("channel")).append(")");
						}
						
						showGameNotification(context, game, points, fullNotificationText.toString(), notificationTitle.toString(), notificationText.toString());
					}
				}
			}
		}
	}
	
	/**
	 * The tap target depends on the layout: MainActivity on two-pane displays,
	 * ScoreboardViewActivity otherwise, with the game handed over as a JSON string extra.
	 */
	public void showGameNotification(Context context, JSONObject game, Points points, String fullNotificationText, String notificationTitle, String notificationText) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = null;
		int icon = R.drawable.icon;

		Intent intent = null;
		if (MainActivity.isTwoPaneDisplay())
			intent = new Intent(this, MainActivity.class);
		else
			intent = new Intent(this, ScoreboardViewActivity.class);
		
		if (game != null)
			intent.putExtra(PagerSetAdapter.BUNDLE_PAGER_SET_ITEM, game.toString());

		// The intents of game alerts differ only in extras, so the game's ID is the request code:
		// FLAG_CANCEL_CURRENT then cancels only the one held by an earlier alert of the same game.
		PendingIntent contentIntent = PendingIntent.getActivity(context, game.optInt("gameID"), intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		// Both paths make the notification clear itself when tapped; the older one shows the title
		// as ticker instead of the full text.
		if (MainActivity.isHoneycomb()) {
			Notification.Builder notificationBuilder = new Notification.Builder(context);
			notificationBuilder.setSmallIcon(icon);
			notificationBuilder.setTicker(fullNotificationText);
			notificationBuilder.setContentTitle(notificationTitle);
			notificationBuilder.setAutoCancel(true);
	
			if (notificationText != null)
				notificationBuilder.setContentText(notificationText);
			
			notificationBuilder.setContentIntent(contentIntent);
			
			notification = notificationBuilder.getNotification();
		}
		else {
			notification = new Notification(icon, notificationTitle, System.currentTimeMillis());
			notification.setLatestEventInfo(context, notificationTitle, notificationText, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}
		
		// We use the GameID so that alerts can replace each other
		notificationManager.notify(game.optInt("gameID"), notification);
		
		// The sound is played separately from the notification itself, under the app's own audio
		// and quiet-hours settings.
		playNotificationSound(context);
	}
	
	/**
	 * Nothing plays unless the audio preference is on.
	 */
	public static void playNotificationSound(Context context) {
		if (Preferences.get(context).getBoolean("alerts_notification_audio_enabled", false)) {
			boolean playSound = true;

			if (Preferences.get(context).getBoolean("alerts_filter_by_time", false)) {
				GregorianCalendar cal = new GregorianCalendar();
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				int minute = cal.get(Calendar.MINUTE);
				// Start and end are stored as milliseconds since midnight; for example 79,200,000
				// gives 22 hours and 0 minutes.
				int startHour = (int) Math.floor(Preferences.get(context).getLong("alerts_filter_by_time_start", 0) / (60 * 60 * 1000));
				int startMinute = (int) ((Preferences.get(context).getLong("alerts_filter_by_time_start", 0) / (60 * 1000)) % 60);
				int endHour = (int) Math.floor(Preferences.get(context).getLong("alerts_filter_by_time_end", 0) / (60 * 60 * 1000));
				int endMinute = (int) ((Preferences.get(context).getLong("alerts_filter_by_time_end", 0) / (60 * 1000)) % 60);
				
				// A window whose end precedes its start spans midnight: with 22:00 to 07:00, 23:30
				// and 06:59 are silent and 12:00 plays. A non-wrapping window silences times from
				// start up to but not including end, so equal start and end never silence
				// anything.
				boolean wrapTime = (endHour < startHour || (endHour == startHour && endMinute < startMinute));
				if (wrapTime) {
					if (hour > startHour || (hour == startHour && minute >= startMinute) || 
						hour < endHour || (hour == endHour && minute < endMinute))
						playSound = false;
				}
				else {
					if ((hour > startHour || (hour == startHour && minute >= startMinute)) && 
						(hour < endHour || (hour == endHour && minute < endMinute)))
						playSound = false;
				}
			}
			
			if (playSound) {
				// Plays the default notification tone on the notification stream, and nothing when
				// no tone can be resolved or loaded.
				Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				if (notificationUri != null) {
					Ringtone notificationSound = RingtoneManager.getRingtone(context, notificationUri);
					if (notificationSound != null) {
						notificationSound.setStreamType(AudioManager.STREAM_NOTIFICATION);
						notificationSound.play();
					}
				}
			}
		}
	}
}
