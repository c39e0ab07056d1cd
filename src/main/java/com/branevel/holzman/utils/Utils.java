/*
 * Static helpers for the scores screens: they shorten game-clock text, format times, build query
 * strings from saved preferences and favorite teams, compose share text with links, read raw
 * resources and HTTP bodies into strings, hash text with a salt, and log stack traces.
 * createShareText relies on hasGameStarted and getTimeLeftCompact to describe a game. The
 * formatting, reading and fetching helpers catch their own exceptions, pass them to
 * printStackTrace and return a fallback value instead of throwing.
 */
package com.branevel.holzman.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.widget.TextView;

import com.branevel.holzman.MainActivity;
import com.branevel.holzman.Preferences;
import com.branevel.holzman.R;
import com.branevel.holzman.data.DataManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {
	
	/**
	 * Base host put in front of every share link, and in front of API paths that begin with "/".
	 */
	private static final String RUWT_API_HOST = "http://sports-scores.example";
	private static final String HASH_SALT = "ENCRYPTION_SALT_PLACEHOLDER";

	public final static SimpleDateFormat DATE_FORMAT_EEE = new SimpleDateFormat("EEE");
	public final static SimpleDateFormat DATE_FORMAT_SHORT_DATE = new SimpleDateFormat("MMM d");
	public final static SimpleDateFormat DATE_FORMAT_SHORT_DATE_TIME = new SimpleDateFormat("MMM d, h:mm a");
	public final static SimpleDateFormat DATE_FORMAT_TIME = new SimpleDateFormat("h:mm a");
	public final static SimpleDateFormat DATE_FORMAT_FULL_DATE_TIME = new SimpleDateFormat("MMM d, yyyy - h:mm a");
	
	/**
	 * Finds the space plus "AM" or "PM" that DATE_FORMAT_TIME writes; group 1 captures the A or P.
	 */
	private static Pattern s_shortTimeAMPM;
	
	static {
		s_shortTimeAMPM = Pattern.compile(" (A|P)M");
	}
	
	/**
	 * A null timeLeft is returned unchanged; otherwise sport must be non-null. Racing keeps only
	 * the text before the first comma, and other sports drop period words, so "2nd Quarter"
	 * becomes "2nd" and "Halftime" becomes "Half".
	 */
	public static String getTimeLeftCompact(String sport, String timeLeft) {
		if (timeLeft != null) {
			if (sport.equals("racing")) {
				if (timeLeft.indexOf(",") != -1) {
					timeLeft = timeLeft.substring(0, timeLeft.indexOf(","));
				}
			}
			else {
				timeLeft = timeLeft
						.replace(" Quarter", "")
						.replace(" Period", "")
						.replace(" Half", "")
						.replace("Htime", "Half")
						.replace("Halftime", "Half")
						.replace("End of Regulation", "End of Reg.")
						.replace("Extra Time", "Extra");
			}
		}
		return timeLeft;
	}
	
	public static String formatShortTime(Date date) {
		
		String formatted;
		if (date == null) {
			formatted = "TBA";
		}
		else {
			try {
				// "7:05 PM" matches " PM", and replaceFirst swaps it for "p", giving "7:05p".
				Matcher matcher = s_shortTimeAMPM.matcher(DATE_FORMAT_TIME.format(date));
				matcher.find();
				formatted = matcher.replaceFirst(matcher.group(1).toLowerCase());
			}
			catch (Exception e) {
				printStackTrace(e);
				formatted = DATE_FORMAT_TIME.format(date);
			}
		}
		return formatted;
	}
	
	public static String formatShortDateTime(Date date) {
		
		String formatted;
		if (date == null) {
			formatted = "TBA";
		}
		else {
			try {
				Matcher matcher = s_shortTimeAMPM.matcher(DATE_FORMAT_TIME.format(date));
				matcher.find();
				// Gives, for example, "Mar 4, 7:05p"; the fallback below keeps the "PM" form.
				formatted = DATE_FORMAT_SHORT_DATE.format(date) + ", " + matcher.replaceFirst(matcher.group(1).toLowerCase());
			}
			catch (Exception e) {
				printStackTrace(e);
				formatted = DATE_FORMAT_SHORT_DATE_TIME.format(date);
			}
		}
		return formatted;
	}
	
	public static Collection<String> getSelectedSports(Context context) {
		
		Collection<String> sports;
		// Saved as a comma-plus-whitespace list, so "nba, nhl" splits to [nba, nhl]; "nba,nhl"
		// would stay a single item.
		String selectedSports = Preferences.get(context).getString("selected_sports", null);
		if (selectedSports != null) {
			// Arrays.asList gives a fixed-size list, so callers can't add or remove sports.
			sports = Arrays.asList(selectedSports.split(",\\s"));
		}
		else {
			// we need a default list just in case the array hasn't been saved in shared preferences yet
			final String[] defaultSports = new String[] {"afl", "racing", "cfl", "ncaaf", "ncaah", "mlb", "ncaab", "nba", "nbdl", "nfl", "nhl", "soccer", "wnba", "ncaabw"};
			sports = Arrays.asList(defaultSports);
		}
		return sports;
	}
	
	public static String getSelectedSportsQueryString(Context context) {
		Collection<String> sports = getSelectedSports(context);
		
		// List text "[nba, nhl]" loses its brackets, then each ", " becomes "&sport=", giving
		// "sport=nba&sport=nhl"; an empty list gives just "sport=".
		return "sport=" + sports.toString().replaceAll("[\\[\\]]", "").replaceAll(",\\s", "&sport=");
	}
	
	public static String getFavoriteTeamQueryString(Context context) {
		JSONArray favoriteTeams = DataManager.getInstance(context).getFavoriteTeams();
		Collection<Integer> teamIDs = new ArrayList<Integer>();
		// Each entry is read as an object, and a missing teamID becomes 0 through optInt.
		for (int i = 0; i < favoriteTeams.length(); i++) {
			JSONObject team = favoriteTeams.optJSONObject(i);
			teamIDs.add(team.optInt("teamID"));
		}
		// IDs [12, 40] become "teamID=12&teamID=40", the same way the sport string is built.
		return "teamID=" + teamIDs.toString().replaceAll("[\\[\\]]", "").replaceAll(",\\s", "&teamID=");
	}
	
	
	
	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * A game counts as started once the data carries timeLeft at all.
	 */
	public static boolean hasGameStarted(JSONObject data) {
		return data.has("timeLeft");
	}
	
	public static boolean isGameInProgress(JSONObject data) {
		// Started, and the clock text doesn't begin with "Final".
		return data.has("timeLeft") && !data.optString("timeLeft").startsWith("Final");
	}
	
	public static boolean isGameFinal(JSONObject data) {
		// optString returns "" for a missing key, so a game with no timeLeft is not final.
		return data.optString("timeLeft").startsWith("Final");
	}
	
	
    // the ranking is expected at the start of the TextView's text
    public final static void superscriptRanking(Context context, TextView textView, String rank, boolean isGameFinal) {
        ((Spannable) textView.getText()).setSpan(new SuperscriptSpan(), 0, rank.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((Spannable) textView.getText()).setSpan(new TextAppearanceSpan(context, isGameFinal ? R.style.teamRankingFinal : R.style.teamRanking), 0, rank.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  	
    }
    
	/**
	 * Team, game and news data each get a one-line summary, two spaces, then a link built from
	 * sport and ID; data that fits none of the three shapes gives an empty string.
	 */
	public static String createShareText(JSONObject data) {    	
		StringBuilder builder = new StringBuilder();
		
		if (data.has("teamID")) {
			builder.append(data.optString("city"));
			if (data.has("name")) {
				builder.append(" ").append(data.optString("name"));
			}
			builder.append(" (" + data.optString("sport") + ")");
			builder.append("  ");
			builder.append(RUWT_API_HOST + "/" + data.optString("sport") + "/teams/" + data.optString("teamID"));
		}
		else if (data.has("gameID") && ((data.has("team1ID") && data.has("team2ID")) || data.has("location"))) {
			if (data.has("team1ID") && data.has("team2ID")) {
				// Before the start only the matchup is shown; afterwards it reads like "Boston 3,
				// Toronto 2 - 3rd".
				if (!Utils.hasGameStarted(data)) {
					builder.append(data.optString("team1City")).append(" vs. ").append(data.optString("team2City"));
				}
				else {
					builder.append(data.optString("team1City")).append(" ").append(data.optString("team1Score")).append(", ");
					builder.append(data.optString("team2City")).append(" ").append(data.optString("team2Score"));
					builder.append(" - ");
					builder.append(Utils.getTimeLeftCompact(data.optString("sport"), data.optString("timeLeft")));
				}
			}
			else if (data.has("location")) {
				// Games with a location instead of two teams show the location, plus the compact
				// clock once started.
				builder.append(data.optString("location"));
				if (Utils.hasGameStarted(data)) {
					builder.append(" - ");
					builder.append(Utils.getTimeLeftCompact(data.optString("sport"), data.optString("timeLeft")));
				}
			}
			builder.append("  ");
			builder.append(RUWT_API_HOST + "/" + data.optString("sport") + "/games/" + data.optString("gameID"));
		}
		else if (data.has("newsStoryID") && data.has("title") && data.has("date")) {
			builder.append(data.optString("title")).append("  ").append(RUWT_API_HOST + "/" + data.optString("sport") + "/news/" + data.optString("newsStoryID"));
		}
		
		return builder.toString();
	}
	
    public static void setViewPagerMargin(Activity activity, ViewPager viewPager) {
        // Newer platforms get a 1px gap painted in the separator color; older ones get a bare 15px
        // gap.
        if (MainActivity.isHoneycomb()) {
        	viewPager.setPageMargin(1);
        	viewPager.setPageMarginDrawable(new ColorDrawable(activity.getResources().getColor(R.color.view_pager_separator)));
        }
        else {
        	viewPager.setPageMargin(15); // 15px
        }
    }
	
	public static String getRawResource(Context context, int resource) {
	    // Decoded as UTF-8 in 1024-char chunks; a read error is logged and whatever was read up to
	    // that point is returned.
	    InputStream inputStream = context.getResources().openRawResource(resource);
	    
	    Writer writer = new StringWriter();
	    char[] buffer = new char[1024];

	    try {
	        Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
	        int n;
	        while ((n = reader.read(buffer)) != -1) {
	            writer.write(buffer, 0, n);
	        }
	    }
	    catch (Exception e) {
	    	printStackTrace(e);
	    }
		finally {
		    try {
		        // Closing the underlying stream in finally releases it whether reading worked or
		        // not.
		        inputStream.close();
		    }
		    catch (IOException e) {
		    	printStackTrace(e);
		    }
		}

	    return writer.toString();
	}
	
	
	public static String getAPIURL(String queryText) {
		String url = "";
		// Only paths beginning with "/" get the host; full URLs are used as given.
		if (queryText.startsWith("/")) {
			url += RUWT_API_HOST;
		}
		url += queryText;
		// Picks "?" or "&" depending on whether a query is already present, so "/nba/games" ends
		// as host + "/nba/games?appID=...&appVersion=...".
		url += (queryText.indexOf("?") == -1) ? "?" : "&";
		url += "appID=YOUR_APP_ID";
		url += "&appVersion=" + MainActivity.getApplicationVersion();
		
		return url;
	}
	
	/**
	 * Issues a blocking GET and joins the body lines without newlines; any failure is logged and
	 * null is returned.
	 */
	public static String getURLResponseText(String urlText) {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet request = new HttpGet(urlText);
			HttpResponse response = client.execute(request);
			
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = "";
			StringBuilder builder = new StringBuilder();
			while ((line = in.readLine()) != null) {
				builder.append(line);
			}

			return builder.toString();
		} 
		catch (Exception e) {
			printStackTrace(e);
		}
		finally {
			// Shutting the client down also closes the response stream and its connection.
			client.getConnectionManager().shutdown();
		}
		return null;
	}
	
	public static String hashTextWithSalt(String securityText) {
		if (securityText == null) {
			return null;
		}

        // Hashes the salt and the text separately, joins the two hex digests, and hashes that
        // joined string again.
        return md5(md5(HASH_SALT) + md5(securityText));
	}
	
	// MD5 hash of the text as a lowercase hex string
	private static String md5(String text) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} 
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// Uses the platform's default charset to turn the text into bytes.
		md.update(text.getBytes());
		byte[] bytes = md.digest();

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking turns the signed byte into 0–255, and values under 16 get a leading zero, so
			// 0x0a becomes "0a" and every digest is 32 characters.
			int bt = bytes[i] & 0xff;
			if (bt < 16) {
				builder.append('0');
			}
			builder.append(Integer.toHexString(bt));
		}

		return builder.toString();
	}
	

	
    /**
     * Sends the trace to the log at info level under the tag "RUWT" instead of standard error.
     */
    public static void printStackTrace(Exception exception) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        exception.printStackTrace(printWriter);
        String stacktrace = writer.toString();
        Log.i("RUWT", stacktrace);    	
    }

}
