/*
 * Polls the games or headlines API for a scoreboard list and shows the result in a ListView, in
 * one of three modes. run() calls downloadScores() and re-posts itself every 60 seconds. The JSON
 * reply comes back to m_handlerScores, which filters it by selected sports, rankings and airings,
 * rebuilds m_gamesData and pushes it into the list adapter. On a two-pane display it also pushes
 * the data into the R.id.pager_set ViewPager, then picks a game through showGame(). The chosen
 * game id is kept in preferences so it survives pause and restart.
 */
package com.branevel.holzman.fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.holzman.MainActivity;
import com.branevel.holzman.Preferences;
import com.branevel.holzman.R;
import com.branevel.holzman.adapters.JSONAdapter;
import com.branevel.holzman.adapters.PagerSetAdapter;
import com.branevel.holzman.adapters.ScoreboardAdapter;
import com.branevel.holzman.data.DataManager;
import com.branevel.holzman.fragments.core.PollingListFragment;
import com.branevel.holzman.utils.ActivityHelper;
import com.branevel.holzman.utils.Utils;

import edu.gvsu.masl.asynchttp.HttpConnection;

import java.net.URLEncoder;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreboardList extends PollingListFragment {

	public static final String BUNDLE_MODE = "mode";

	/**
	 * Replaced with a new array on each successful response; the list adapter and pager both
	 * receive this same array, so a list position is also a pager page index.
	 */
	private JSONArray m_gamesData = new JSONArray();

	/**
	 * Mirrors the "selected_game_id" preference: it is read in onActivityCreated and written in
	 * onPause and showGame.
	 */
	private Integer m_selectedGameID = null;

	/**
	 * Also saved to the instance bundle, so a fragment recreated through the no-arg constructor
	 * gets its mode back in onActivityCreated.
	 */
	private Mode m_mode = Mode.DAILY_SCOREBOARD;

	private Handler m_handlerScores = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On success msg.obj carries the response body as a String, and on error an Exception.
			case HttpConnection.DID_SUCCEED:
				try {
					// A reply that arrives after the fragment stopped running or lost its view is
					// dropped.
					if (!isRunning() || getView() == null)
						break;

					JSONObject rootObject = new JSONObject((String) msg.obj);

					JSONArray gamesData = rootObject.getJSONArray("results");
					m_gamesData = new JSONArray();

					Collection<String> selectedSports = Utils
							.getSelectedSports(getActivity());
					for (int i = 0; i < gamesData.length(); i++) {
						JSONObject game = gamesData.getJSONObject(i);

						// A game is kept only if its sport is among the user's selected sports.
						if (!selectedSports.contains(game.optString("sport")))
							continue;

						// With a "top 25" selection, only games with a ranked team are shown
						if (game.optString("sport").equals("ncaab")
								&& selectedSports.contains("ncaabtop25")) {
							if (!game.has("team1Ranking")
									&& !game.has("team2Ranking"))
								continue;
						} else if (game.optString("sport").equals("ncaaf")
								&& selectedSports.contains("ncaaftop25")) {
							if (!game.has("team1Ranking")
									&& !game.has("team2Ranking"))
								continue;
						} else if (game.optString("sport").equals("ncaabw")
								&& selectedSports.contains("ncaabwtop25")) {
							if (!game.has("team1Ranking")
									&& !game.has("team2Ranking"))
								continue;
						}

						// In TV_AIRINGS mode, a game also needs airings known to DataManager.
						if (m_mode.equals(Mode.TV_AIRINGS)
								&& !DataManager.getInstance(getActivity())
										.doesGameHaveAirings(game))
							continue;

						m_gamesData.put(game);
					}

					// The old empty-message view is removed from the parent first, so repeated
					// polls do not stack messages.
					if (getListView().getEmptyView() != null) {
						((ViewGroup) getListView().getParent())
								.removeView(getListView().getEmptyView());
						getListView().setEmptyView(null);
					}

					if (m_gamesData.length() == 0) {
						TextView message = new TextView(getActivity());
						message.setTextSize(18);
						message.setPadding(30, 20, 30, 20);

						// An empty "provider_id" means no lineup is set, so that case gets its own
						// message. DASHBOARD mode sets no text at all.
						if (m_mode.equals(Mode.TV_AIRINGS)
								&& Preferences.get(getActivity())
										.getString("provider_id",
												"").equals(""))
							message.setText("The My TV page shows you every televised game on your cable or satellite provider for the next two weeks.  Head to the Options screen to set your channel lineup.");
						else if (m_mode.equals(Mode.TV_AIRINGS))
							message.setText("There are no upcoming televised games on your cable or satellite provider in the sports you have selected.");
						else if (m_mode.equals(Mode.DAILY_SCOREBOARD))
							message.setText("There are no games today in the sports you have selected.");

						((ViewGroup) getListView().getParent())
								.addView(message);
						getListView().setEmptyView(message);
					}

					// The adapter is created once; later polls hand it the new array and notify
					// it.
					if (getListAdapter() == null) {
						setListAdapter(new ScoreboardAdapter(getActivity(),
								m_mode, m_gamesData, R.layout.scoreboard_list));
					} else {
						((JSONAdapter) getListAdapter())
								.updateItems(m_gamesData);
						((JSONAdapter) getListAdapter()).notifyDataSetChanged();
					}

					// The pager is only synced while the Scoreboard, Airings or Dashboard tab is
					// selected.
					if (MainActivity.isTwoPaneDisplay()
							&& (((MainActivity) getActivity()).getSelectedTab()
									.equals(MainActivity.Tabs.SCOREBOARD)
									|| ((MainActivity) getActivity())
											.getSelectedTab().equals(
													MainActivity.Tabs.AIRINGS) || ((MainActivity) getActivity())
									.getSelectedTab().equals(MainActivity.Tabs.DASHBOARD))) {
						ViewPager pager = (ViewPager) getActivity()
								.findViewById(R.id.pager_set);

						if (pager.getAdapter() == null) {
							PagerSetAdapter adapter = new PagerSetAdapter(
									getActivity()
											.getSupportFragmentManager(),
									pager, PagerSetAdapter.SetType.GAMES);
							adapter.setData(m_gamesData);
							pager.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} else {
							((PagerSetAdapter) pager.getAdapter())
									.setType(PagerSetAdapter.SetType.GAMES);
							((PagerSetAdapter) pager.getAdapter())
									.setData(m_gamesData);
							((PagerSetAdapter) pager.getAdapter())
									.notifyDataSetChanged();
						}
					}

					// Re-selects a game after each refresh, because positions may have shifted.
					if (MainActivity.isTwoPaneDisplay())
						showGame();
				} catch (Exception e) {
					Utils.printStackTrace(e);
				}
				break;
			case HttpConnection.DID_ERROR:
				// On failure the list keeps showing the previous data until the next poll.
				Exception e = (Exception) msg.obj;
				e.printStackTrace();
				Log.i("RUWT", "Connection failed.");
				break;
			}
		}
	};

	public enum Mode {
		DAILY_SCOREBOARD, DASHBOARD, TV_AIRINGS
	};

	private HttpConnection m_httpScores = new HttpConnection(m_handlerScores);

	public ScoreboardList() {
		super();
	}

	/**
	 * Sets the mode only for this instance. After recreation, the mode comes from the saved bundle
	 * instead.
	 */
	public ScoreboardList(Mode mode) {
		super();

		m_mode = mode;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ListView listView = getListView();

		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setCacheColorHint(Color.TRANSPARENT);

		registerForContextMenu(listView);

		SharedPreferences preferences = Preferences.get(getActivity());
		// The saved selection is restored before any data arrives, so the first showGame() can
		// find it.
		if (preferences.contains("selected_game_id"))
			m_selectedGameID = preferences.getInt("selected_game_id",
					0);

		if (savedInstanceState != null
				&& savedInstanceState.containsKey(BUNDLE_MODE)) {
			m_mode = Mode.valueOf(Mode.class,
					savedInstanceState.getString(BUNDLE_MODE));
		}

		if (m_mode.equals(Mode.TV_AIRINGS))
			listView.setFastScrollEnabled(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(BUNDLE_MODE, m_mode.name());

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The menu position indexes the adapter's items, which are the filtered games.
		JSONObject game = ((JSONAdapter) getListAdapter())
				.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);

		ActivityHelper.createGameContextMenu(this, game, menu, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Returns false for items outside this fragment's group, so the selection can reach other
		// fragments.
		if (item.getGroupId() != hashCode())
			return false;

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		JSONObject game = m_gamesData.optJSONObject(info.position);

		// The action is chosen by the title prefix "View", "Tune" or "Share"; other titles are
		// consumed but do nothing.
		if (item.getTitle().toString().startsWith("View"))
			ActivityHelper.showGame(getActivity(), this, game, info.position,
					m_gamesData);
		else if (item.getTitle().toString().startsWith("Tune"))
			ActivityHelper.tuneToGame(getActivity(), game);
		else if (item.getTitle().toString().startsWith("Share"))
			ActivityHelper.shareItem(getActivity(), game);

		return true;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		JSONObject game = ((JSONAdapter) getListAdapter())
				.getItem(position);

		// The gameID string is parsed to Integer to match how getGamePosition compares ids.
		m_selectedGameID = Integer.valueOf(game.optString("gameID"));

		ActivityHelper.showGame(getActivity(), this, game, position, m_gamesData);
	}

	public void onPause() {
		super.onPause();

		// The preference is written only once a game has been chosen.
		if (m_selectedGameID != null) {
			SharedPreferences.Editor editor = Preferences.get(getActivity()).edit();
			editor.putInt("selected_game_id", m_selectedGameID);
			editor.commit();
		}

		m_handlerScores.removeCallbacks(m_httpScores);
	}

	public void run() {
		downloadScores();

		// Schedules the next poll on the inherited handler, 60000 ms from now.
		m_handler.postDelayed(this, 60000);
	}

	private void showGame() {
		showGame(null, null);
	}

	public void showGame(Integer gameID) {
		showGame(gameID, getGamePosition(gameID));
	}

	/**
	 * A lookup that fails clears gameID, so the code falls through to the stored or first game.
	 * For example, a request for id 7 when 7 is absent takes the same path as showGame().
	 */
	public void showGame(Integer gameID, Integer gamePosition) {
		if (gameID != null && gamePosition == null) {
			gamePosition = getGamePosition(gameID);
			if (gamePosition == null)
				gameID = null;
		}

		// Only the no-argument path (refresh) checks and scrolls the list row. Explicit calls move
		// just the pager.
		if (gameID == null) {
			if (m_selectedGameID != null) {
				gameID = m_selectedGameID;
				gamePosition = getGamePosition(gameID);
			}

			// If the stored id is no longer in the list, position 0 is used. For example, a stored
			// id of 12 against three games without 12 selects the first game and takes its gameID.
			if ((gameID == null || gamePosition == null)
					&& m_gamesData.length() > 0) {
				gamePosition = 0;

				gameID = Integer.valueOf(m_gamesData
						.optJSONObject(gamePosition).optString("gameID"));
			}

			// With no games there is nothing to select, and the stored selection stays.
			if (gamePosition == null)
				return;

			getListView().setItemChecked(gamePosition, true);
			getListView().setSelection(gamePosition);
		}

		// The same index works for the pager because it holds the same m_gamesData array.
		if (gamePosition != null)
			((ViewPager) getActivity().findViewById(R.id.pager_set))
					.setCurrentItem(gamePosition);

		m_selectedGameID = gameID;

		SharedPreferences.Editor editor = Preferences.get(getActivity()).edit();
		editor.putInt("selected_game_id", m_selectedGameID);
		editor.commit();
	}

	/**
	 * Returns the index of the first game whose parsed "gameID" equals gameID. It returns null for
	 * a null id or when no game matches.
	 */
	private Integer getGamePosition(Integer gameID) {
		if (gameID == null)
			return null;

		for (int i = 0; i < m_gamesData.length(); i++) {
			JSONObject game = m_gamesData.optJSONObject(i);

			if (Integer.valueOf(game.optString("gameID")).equals(gameID))
				return i;
		}

		return null;
	}

	public void downloadScores() {
		String url = "/api/games.json";

		String providerID = Preferences.get(getActivity()).getString(
				"provider_id", "");

		// TV_AIRINGS with no provider never reaches the games API.
		if (m_mode.equals(Mode.TV_AIRINGS) && providerID.equals(""))
			url = "url_empty_json_array_request";
		else if (m_mode.equals(Mode.DASHBOARD)) {
			url = "/api/headlines.json?past&future";
			url += "&" + Utils.getSelectedSportsQueryString(getActivity());
			if (DataManager.getInstance(getActivity()).getFavoriteTeams()
					.length() > 0)
				url += "&" + Utils.getFavoriteTeamQueryString(getActivity());
			if (!providerID.equals("")) {
				url += "&providerID=" + URLEncoder.encode(providerID);
			}
		} else {
			// Here the provider parameter is added with "?" as the first query separator. For
			// example, provider "abc" in DAILY_SCOREBOARD mode gives
			// "/api/games.json?providerID=abc".
			if (!providerID.equals("")) {
				url += "?providerID=" + URLEncoder.encode(providerID);
			}
			// TV_AIRINGS only gets here with a non-empty provider, so "?" is already present. For
			// example, provider "abc" gives
			// "/api/games.json?providerID=abc&full&showJustTelevisedGames".
			if (m_mode.equals(Mode.TV_AIRINGS)) {
				url += "&full&showJustTelevisedGames";
			}
		}

		m_httpScores.get(Utils.getAPIURL(url));
	}

}
