/*
 * Static helpers that activities and fragments share for navigation, menus, sharing and tuning a
 * TV to a station. The show methods choose between updating a list in place, switching a
 * MainActivity tab after storing a selected id in Preferences, and starting a detail activity with
 * the item and its list as JSON strings; the choice depends on MainActivity.isTwoPaneDisplay and
 * on the activity and fragment types. Menu building removes items according to device and saved
 * settings, and optionsItemSelected handles the items that remain. Tuning goes through the
 * tuneToStation overloads: the public ones may add to the static tuneInHistory, which the tune-in
 * history menu item reads back, and the private one dispatches on the receiver type saved in
 * Preferences.
 */
package com.branevel.holzman.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.branevel.holzman.MainActivity;
import com.branevel.holzman.MainActivity.Tabs;
import com.branevel.holzman.NewsViewActivity;
import com.branevel.holzman.PagerSetViewerActivity;
import com.branevel.holzman.Preferences;
import com.branevel.holzman.R;
import com.branevel.holzman.ScoreboardViewActivity;
import com.branevel.holzman.StationsViewActivity;
import com.branevel.holzman.TeamListActivity;
import com.branevel.holzman.TeamViewActivity;
import com.branevel.holzman.adapters.PagerSetAdapter;
import com.branevel.holzman.data.DataManager;
import com.branevel.holzman.fragments.NewsList;
import com.branevel.holzman.fragments.ScoreboardList;
import com.branevel.holzman.obj.BroadcastReceiverType;

import edu.gvsu.masl.asynchttp.HttpConnection;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.net.telnet.TelnetClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityHelper
{
	//////////////////////////
	// PRIVATE MEMBERS
	//////////////////////////
	
	// the (local) list of recently tuned-in stations, keeping only the newest four
	private static HashMap<String, JSONObject> tuneInHistory = new LinkedHashMap<String, JSONObject>()
	{
		// The map is insertion-ordered, and after each put the eldest entry is dropped once size
		// exceeds 4. For example, tuning to five different titles A, B, C, D, E in that order
		// leaves B to E.
		@Override
		protected boolean removeEldestEntry (Map.Entry<String, JSONObject> eldest)
		{
			return  size() > 4; 
		}
	};

	//////////////////////////
	// METHODS
	//////////////////////////
	
	public static Map<String, JSONObject> getTuneInHistory()
	{
		// Returns the live map rather than a copy, so callers that change it change the history
		// that the menu shows.
		return ActivityHelper.tuneInHistory;
	}
	
	/**
	 * The first branch lets a two-pane ScoreboardList show the game in place. The second stores
	 * the game id so that it is in Preferences before the scoreboard tab is selected. Otherwise a
	 * ScoreboardViewActivity is started with the game and the whole list, so games must be
	 * non-null only in that last branch.
	 */
	public static void showGame (Activity activity, Fragment fragment, JSONObject game, Integer gameIndex, JSONArray games)
	{
		if	(
				MainActivity.isTwoPaneDisplay() &&
				fragment != null && 
				fragment instanceof ScoreboardList
			)
		{
			((ScoreboardList)fragment).showGame(game.optInt("gameID"), gameIndex);
		}

		else if
			(
				MainActivity.isTwoPaneDisplay() &&
				fragment != null &&
				activity instanceof MainActivity
			)
		{
			SharedPreferences.Editor editor = Preferences.get(activity).edit();
			editor.putInt("selected_game_id", game.optInt("gameID"));
			// commit writes synchronously, so the id is saved before selectTab runs on the next
			// line.
			editor.commit();
			
			((MainActivity) activity).selectTab(Tabs.SCOREBOARD);
		}
		
		else
		{
			Intent intent = new Intent(activity, ScoreboardViewActivity.class);
			intent.putExtra(PagerSetAdapter.BUNDLE_PAGER_SET_ITEM, game.toString());
			intent.putExtra(PagerSetAdapter.BUNDLE_PAGER_SET_DATA, games.toString());
			activity.startActivity(intent);
			// Sets the animation for the startActivity just above and has to come after it.
			activity.overridePendingTransition(R.animator.fade, R.animator.hold);
		}
	}
	
	public static void showTeam (Activity activity, JSONObject team)
	{
		// Passes no list, so the opened screen receives only the item extra.
		showTeam(activity, team, null);
	}
	
	public static void showTeam (Activity activity, JSONObject team, JSONArray teams)
	{
		// A null team means there is no page to open, so a toast is shown in place of navigation.
		if (team == null)
		{
			Toast.makeText
			(
				activity,
				"This team doesn't have an individual page, yet.  Our apologies.",
				Toast.LENGTH_LONG
			)
			.show();
		}
		
		else
		{
			// Two-pane displays open the team list activity, and single-pane displays open the
			// single team view.
			Intent intent = new Intent
			(
				activity,
				MainActivity.isTwoPaneDisplay() ? TeamListActivity.class : TeamViewActivity.class
			);
			intent.putExtra(PagerSetAdapter.BUNDLE_PAGER_SET_ITEM, team.toString());
			
			// The list extra is added only when a list was given, so the receiving screen has to
			// handle its absence.
			if (teams != null)
			{
				intent.putExtra(PagerSetAdapter.BUNDLE_PAGER_SET_DATA, teams.toString());
			}
			
			activity.startActivity(intent);
			activity.overridePendingTransition(R.animator.fade, R.animator.hold);
		}
	}
	
	/**
	 * Mirrors showGame, except that the in-place branch also requires a MainActivity. A NewsList
	 * inside another activity therefore falls through to the new-activity branch.
	 */
	public static void showNews (FragmentActivity activity, Fragment fragment, JSONObject newsStory, Integer newsStoryIndex, JSONArray newsStories)
	{
		if	(
				MainActivity.isTwoPaneDisplay() &&
				activity instanceof MainActivity &&
				fragment != null &&
				fragment instanceof NewsList
			)
		{
			((NewsList)fragment).showNewsStory(newsStory.optInt("newsStoryID"), newsStoryIndex);
		}

		else if
			(
				MainActivity.isTwoPaneDisplay() &&
				fragment != null &&
				activity instanceof MainActivity
			)
		{
			SharedPreferences.Editor editor = Preferences.get(activity).edit();
			editor.putInt("selected_news_story_id", newsStory.optInt("newsStoryID"));
			editor.commit();
			
			((MainActivity) activity).selectTab(Tabs.NEWS);
		}
		
		else
		{
			Intent intent = new Intent(activity, NewsViewActivity.class);
			intent.putExtra(PagerSetAdapter.BUNDLE_PAGER_SET_ITEM, newsStory.toString());
			intent.putExtra(PagerSetAdapter.BUNDLE_PAGER_SET_DATA, newsStories.toString());
			activity.startActivity(intent);
			activity.overridePendingTransition(R.animator.fade, R.animator.hold);
		}
	}
	
	public static void showFavoriteTeams (Activity activity)
	{
		Intent intent = new Intent(activity, TeamListActivity.class);
		// Only the data extra is set, using the favorite teams from DataManager serialized to a
		// JSON string, and no item is preselected.
		intent.putExtra(PagerSetAdapter.BUNDLE_PAGER_SET_DATA, DataManager.getInstance(activity).getFavoriteTeams().toString());
		activity.startActivity(intent);
		activity.overridePendingTransition(R.animator.fade, R.animator.hold);
	}
	
	/**
	 * Inflates the options menu and then removes items that do not apply to this device, activity
	 * or saved settings. On honeycomb the action-bar search view is bound to this activity's
	 * searchable info.
	 */
	public static Menu createOptionsMenu (Activity activity, Menu menu)
	{
		// inflate menu
		activity.getMenuInflater().inflate(R.menu.options, menu);
		
		// if on honeycomb
		if (MainActivity.isHoneycomb())
		{
			// The menu gives the search view the id R.id.menu_search, by which the favorites
			// handler finds the one in its own activity's action bar.
			View searchView = menu.findItem(R.id.menu_search).getActionView();

			// set searchable info via reflection
			try
			{
				// SearchView is looked up by name at runtime. Any failure is logged and the menu
				// is still returned without searchable info.
				Method mSetSearchableInfo = Class.forName("android.widget.SearchView").getMethod("setSearchableInfo", SearchableInfo.class);
				mSetSearchableInfo.invoke(searchView, ((SearchManager)activity.getSystemService(Context.SEARCH_SERVICE)).getSearchableInfo(activity.getComponentName()));
			}
			catch (Exception e) { Utils.printStackTrace(e); }
		}
		
		// remove auto-follow
		if	(MainActivity.isGoogleTV(activity))
		{
			// Auto-follow is removed whenever isGoogleTV is true.
			menu.removeItem(R.id.menu_auto_follow);
		}
		
		// remove tune-in history
		if	(
				!MainActivity.isGoogleTV(activity) && 
				!Preferences.get(activity).contains("broadcast_receiver_selected_id")
			)
		{
			// Tune-in history stays when isGoogleTV is true or a broadcast receiver id has been
			// saved, and is removed otherwise.
			menu.removeItem(R.id.menu_tune_in_history);
		}
		
		// remove sharing
		if	(
				MainActivity.isTwoPaneDisplay() || 
				!(activity instanceof PagerSetViewerActivity)
			)
		{
			// Share is kept only on single-pane displays inside a PagerSetViewerActivity.
			menu.removeItem(R.id.menu_share);
		}
		return menu;
	}
	
	/**
	 * Returns true when the item was handled here and false otherwise, including the home button
	 * in activities not listed below.
	 */
	public static boolean optionsItemSelected (final Activity activity, MenuItem rawItem)
	{
		switch (rawItem.getItemId())
		{
			// if "home" button clicked
			case android.R.id.home:
				if	(activity instanceof MainActivity)
				{
					((MainActivity)activity).selectTab(Tabs.DASHBOARD);
					return true;
				}
				if	(
						activity instanceof PagerSetViewerActivity ||
						activity instanceof TeamListActivity ||
						activity instanceof Preferences ||
						activity instanceof StationsViewActivity		
					)
				{
					activity.finish();
					return true;
				}
				// Falls through to the false return at the end of the method.
				break;

			// if "favorite teams" clicked
			case R.id.menu_favorites:
				// if the user doesn't have any favorite teams
				if (DataManager.getInstance(activity).getFavoriteTeams().length() == 0)
				{
					Toast.makeText
					(
						activity,
						"You haven't selected any favorites.  Search for your teams now!",
						Toast.LENGTH_SHORT
					)
					.show();
					
					// With an action bar, this activity's search view is expanded. Otherwise the
					// search dialog opens.
					if (MainActivity.isHoneycomb() && !MainActivity.isGoogleTV(activity))
					{
						try
						{
							Method mSetIconified = Class.forName("android.widget.SearchView").getMethod("setIconified", boolean.class);
							// Finds this activity's own menu_search view and calls
							// setIconified(false) through reflection to expand it.
							mSetIconified.invoke(activity.findViewById(R.id.menu_search), false);
						}
						catch (Exception e) { Utils.printStackTrace(e); }
					}
					else
					{
						activity.onSearchRequested();
					}
				}
				
				else
				{
					showFavoriteTeams(activity);
				}
				return true;

			// if "tune-in history" clicked
			case R.id.menu_tune_in_history:
				// Empty history only shows a toast, so the dialog is never built with zero items.
				if (getTuneInHistory().isEmpty())
				{
					Toast.makeText(activity, "You haven't tuned in to any games recently.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					new AlertDialog.Builder(activity)
					.setTitle("Recent Tune-Ins:")
					.setItems
					(
						getTuneInHistory().keySet().toArray(new String[0]),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick (DialogInterface dialog, int whichButton)
							{
								// keySet and values of the LinkedHashMap iterate in the same
								// order, so index whichButton picks the airing for the title that
								// was tapped. Passing a null game skips the history update, so
								// replaying an entry does not reorder the list.
								ActivityHelper.tuneToStation(activity, null, getTuneInHistory().values().toArray(new JSONObject[0])[whichButton]);
							}
						}
					)
					.create()
					.show();
				}
				
				return true;

			// if "auto-follow" clicked
			case R.id.menu_auto_follow:
				// Auto-follow can be toggled only after a broadcast receiver id has been saved.
				if
				(
					Preferences
						.get(activity)
						.getString("broadcast_receiver_selected_id", null) ==
							null
				)
				{
					Toast.makeText
					(
						activity,
						"Want your TV to change channels as you swipe?  Connect to your TV on the options page.",
						Toast.LENGTH_LONG
					)
					.show();
				}
				
				else
				{
					MainActivity.toggleAutoFollow();
					// Reads the state after the toggle, so the checkmark and the toast both show
					// the new value.
					rawItem.setChecked(MainActivity.isAutoFollowEnabled());
					Toast.makeText(activity,  "Auto-Follow " + (MainActivity.isAutoFollowEnabled() ? "Enabled" : "Disabled"), Toast.LENGTH_SHORT).show();
				}
				
				return true;

			// if "search" clicked
			case R.id.menu_search:
				activity.onSearchRequested();
				return true;
		
			// if "share" clicked
			case R.id.menu_share:
				// getClass().equals matches only these exact classes and not their subclasses. The
				// item is reported as handled even when nothing is shared.
				if
					(
						!MainActivity.isTwoPaneDisplay() && 
						(
							activity.getClass().equals(NewsViewActivity.class) || 
							activity.getClass().equals(ScoreboardViewActivity.class) ||
							activity.getClass().equals(TeamViewActivity.class)
						)
					)
				{
					shareItem(activity, ((PagerSetViewerActivity)activity).getCurrentItem());
				}
				
				return true;
				
			// if "options" clicked
			case R.id.menu_options:
				Intent intent = new Intent(activity, Preferences.class);
				activity.startActivity(intent);
				return true;
				
			default:
				// Unknown ids return false, so the caller can pass the item on to other handlers.
				return false;
		}
		
		return false;
	}
	
	/**
	 * The header uses both team cities when both are present, and otherwise the location. Every
	 * item gets the fragment's hashCode as its group id, with item id 0 and order 0.
	 */
	public static void createGameContextMenu (Fragment fragment, JSONObject game, ContextMenu menu, ContextMenu.ContextMenuInfo menuInfo)
	{
		if (game.has("team1City") && game.has("team2City"))
		{
			menu.setHeaderTitle(game.optString("team1City") + " vs. " + game.optString("team2City"));
		}
		else
		{
			menu.setHeaderTitle(game.optString("location"));
		}

		// View Game is left out only when a two-pane ScoreboardList is already showing games.
		if	(
				!MainActivity.isTwoPaneDisplay() ||
				!(fragment instanceof ScoreboardList)
			)
		{
			menu.add(fragment.hashCode(), 0, 0, "View Game");
		}
		// Adds a tune item only for games that have airings, labelled with the call sign and the
		// channel in parentheses.
		if (DataManager.getInstance(fragment.getActivity()).doesGameHaveAirings(game))
		{
			JSONObject airing = DataManager.getInstance(fragment.getActivity()).getAiringForGame(game);
			menu.add(fragment.hashCode(), 0, 0, "Tune to " + airing.optString("callSign") + " (" + airing.optString("channel") + ")");
		}
		
		menu.add(fragment.hashCode(), 0, 0, "Share");
	}

	public static void createNewsContextMenu (Fragment fragment, JSONObject newsStory, ContextMenu menu, ContextMenu.ContextMenuInfo menuInfo)
	{
		menu.setHeaderTitle(newsStory.optString("title"));
		
		// View Story is left out only when a two-pane NewsList is already showing stories.
		if	(
				!MainActivity.isTwoPaneDisplay() ||
				!(fragment instanceof NewsList)
			)
		{
			menu.add(fragment.hashCode(), 0, 0, "View Story");
		}
		menu.add(fragment.hashCode(), 0, 0, "Share");
	}
	
	public static void shareItem (Activity activity, JSONObject item)
	{
		// Sends plain text built by Utils.createShareText through a chooser, so the user picks the
		// target app.
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, Utils.createShareText(item));
		activity.startActivity(Intent.createChooser(shareIntent, "Share"));
	}
	
	public static void tuneToGame (Context context, JSONObject game)
	{
		// A game with no airing is ignored without any message.
		JSONObject airing = DataManager.getInstance(context).getAiringForGame(game);
		
		if (airing != null)
		{
			tuneToStation(context, game, airing);
		}
	}
	
	/**
	 * A non-null game adds a history entry titled with the call sign and then either both team
	 * initials or the location. For example, call sign XYZ with initials AA and BB gives "XYZ:
	 * AA/BB", with the airing as its value.
	 */
	public static void tuneToStation (Context context, JSONObject game, JSONObject airing)
	{
		if (game != null)
		{
			String title = (airing.optString("callSign") + ": ");
			
			if (game.has("team1Initials") && game.has("team2Initials"))
			{
				title += game.optString("team1Initials") + "/" + game.optString("team2Initials");
			}
			
			else title += game.optString("location");
			
			// Re-putting an existing key keeps its old position in an insertion-ordered map.
			// Removing it first moves it to the newest end, so eviction drops the entry tuned
			// least recently.
			tuneInHistory.remove(title);
			tuneInHistory.put(title,  airing);
		}
		
		tuneToStation(context, game, airing.optString("callSign"), airing.optString("channel"));
	}

	public static void tuneToStation (Context context, String callSign, String channel)
	{
		// Tunes without a game, so no history entry is added.
		tuneToStation(context, null, callSign, channel);
	}

	/**
	 * On devices where isGoogleTV is true, the station is opened through an intent. Other devices
	 * use the receiver saved in Preferences, dispatched on its stored type name.
	 */
	private static void tuneToStation (final Context context, final JSONObject game, final String callSign, final String channel)
	{
		// if google tv
		if (MainActivity.isGoogleTV(context))
		{
			// if special (non-tv) channel
			if	(callSign.equals("ESPN3"))
			{
				// FLAG_ACTIVITY_NEW_TASK is added because context may not be an Activity, and
				// starting an activity from such a context needs a new task.
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse("http://www.espn3.com"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			else
			{
				// Looks up the channel_uri of rows whose callsign equals the given call sign in
				// the channel listing provider.
				ContentResolver resolver = context.getContentResolver();
				
				// query the tv channel listing
				Cursor cursor = resolver.query
				(
					Uri.parse("content://com.google.android.tv.provider").buildUpon().appendPath("channel_listing").build(),
					new String[]{"channel_uri"},
					"callsign = ?",
					new String[]{callSign},
					null
				);
				
				// if no result
				if (cursor.isAfterLast())
				{
					Toast.makeText
					(
						context,
						"We weren't able to tune to (" + callSign + "/" + channel + ").  Our apologies.",
						Toast.LENGTH_LONG
					)
					.show();
				}
				
				else
				{
					// A new cursor is positioned before its first row, so it has to be moved
					// before column 0, which is the only projected column, can be read.
					cursor.moveToFirst();
					
					// if a result, take the first
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(cursor.getString(0)));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		}
		
		// not google tv
		else
		{
			SharedPreferences shPref = Preferences.get(context);
			
			if	(shPref.contains("broadcast_receiver_selected_id"))
			{
				// The saved id is used as the host for the TIVO and DIRECTV branches and as a
				// query parameter for the GOOGLE_TV type.
				final String id = shPref.getString("broadcast_receiver_selected_id", null);
				
				BroadcastReceiverType type;
				// A missing or unknown type name makes valueOf throw, so type becomes null and the
				// final else shows a toast.
				try { type = Enum.valueOf(BroadcastReceiverType.class, shPref.getString("broadcast_receiver_selected_type", null)); }
				catch (Exception e) { type = null; }
				
				if (type == BroadcastReceiverType.GOOGLE_TV)
				{
					HttpConnection connection = new HttpConnection();
					
					// The query carries the receiver id, a salted hash of the saved account (an
					// empty string when none is saved), the call sign and the channel.
					String url = Utils.getAPIURL
					(
						"/api/broadcastreceivers.json?send=&broadcastReceiverID=" +
						id +
						"&hash=" +
							Utils.hashTextWithSalt(shPref.getString("broadcast_receiver_account", "")) +
						"&callSign=" + callSign + "&channel=" + channel
					);
					
					connection.get(url);
				}
				
				else if (type == BroadcastReceiverType.TIVO)
				{
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					
					if (!wifiManager.isWifiEnabled())
					{
						Toast.makeText
						(
							context,
							"Wi-Fi must be enabled to remote control your TiVo.",
							Toast.LENGTH_LONG
						)
						.show();
					}
					
					else
					{
						// The blocking telnet connect and write run on a new thread so that the
						// caller does not wait on the network.
						Runnable runnable = new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									TelnetClient client = new TelnetClient();
									// Connects to port 31339 on the host named by the saved
									// receiver id.
									client.connect(InetAddress.getByName(id), 31339);
									
									// Autoflush is on, so println pushes the command out before
									// disconnect closes the connection.
									PrintWriter out = new PrintWriter(client.getOutputStream(), true);
									// For example, channel 7 sends "SETCH 7", or "SETCH 7 1" when
									// the app_modifier_ota_tivo_1 preference is true.
									out.println("SETCH " + channel + (Preferences.get(context).getBoolean("app_modifier_ota_tivo_1", false) ? " 1" : ""));
									
									client.disconnect();
								}
								catch (Exception e) { Utils.printStackTrace(e); }
							}
						};
						(new Thread(runnable)).start();
					}
				}
				
				else if (type == BroadcastReceiverType.DIRECTV)
				{
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					
					if (!wifiManager.isWifiEnabled())
					{
						Toast.makeText
						(
							context,
							"Wi-Fi must be enabled to remote control your DIRECTV receiver.",
							Toast.LENGTH_LONG
						)
						.show();
					}
					
					else
					{
						HttpConnection connection = new HttpConnection();
						
						// For example, channel 206 requests /tv/tune?major=206 on port 8080 of the
						// saved receiver host.
						String url = "http://" + id + ":8080/tv/tune?major=" + channel;
						connection.get(url);
					}
				}
				
				else
				{
					// Also reached when type is null, in which case the message shows "null" as
					// the type.
					Toast.makeText(context, "Unable to control device of type '" + type + "'. (" + callSign + "/" + channel + ")", Toast.LENGTH_LONG).show();
				}
			}
			
			else
			{
				// No receiver id has been saved, so there is nothing to control.
				Toast.makeText
				(
					context,
					"To remote control your TV, you must first connect to a device on the Options screen.",
					Toast.LENGTH_LONG
				)
				.show();
			}
		}
	}
}
