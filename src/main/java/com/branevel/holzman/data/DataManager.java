/*
 * Process-wide store for the user's favorite teams and the stations they marked unavailable, both
 * persisted in shared preferences as comma-separated strings, plus bundled team tables loaded
 * lazily from raw JSON resources. Every change to either set writes the whole set back
 * immediately. Airing lookups skip unavailable stations, and stored favorites whose team is
 * missing from the bundled table are pruned when the instance is built.
 */
package com.branevel.holzman.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.branevel.holzman.Preferences;
import com.branevel.holzman.R;
import com.branevel.holzman.utils.Utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
	/**
	 * Built by the first getInstance call with that call's context; contexts passed later are
	 * ignored.
	 */
	private static DataManager m_instance = null;
	
	private Context m_context;
	private Set<String> m_unavailableStations;
	private JSONArray m_teamsByName = null;
	private JSONObject m_teamsByID = null;
	/**
	 * Team IDs are kept as decimal strings, so lookups convert with toString.
	 */
	private Set<String> m_favoriteTeamIDs;
	
	private DataManager(Context context) {
		m_context = context;
		
		// Load favorite teams and unavailable stations
		SharedPreferences prefs = Preferences.get(m_context);
		
		if (prefs.contains("favorites_teams")) {
			// Splitting on commas with optional surrounding spaces reads back the "12, 34" form
			// that the save methods write.
			m_favoriteTeamIDs = new HashSet<String>(Arrays.asList(prefs.getString("favorites_teams", "").split("\\s*,\\s*")));
			HashSet<String> teamsToRemove = new HashSet<String>();
			for (String teamID : m_favoriteTeamIDs) {
				if (getTeam(Integer.valueOf(teamID)) == null)
					teamsToRemove.add(teamID);
			}
			// Preferences are rewritten only if at least one stale team was removed.
			if (m_favoriteTeamIDs.removeAll(teamsToRemove))
				saveFavoriteTeamIDs();
		}
		else
			m_favoriteTeamIDs = new HashSet<String>();
		
		if (prefs.contains("unavailable_stations"))
			m_unavailableStations = new HashSet<String>(Arrays.asList(prefs.getString("unavailable_stations", "").split("\\s*,\\s*")));
		else
			m_unavailableStations = new HashSet<String>();
	}

	public static DataManager getInstance(Context context) {
		if (m_instance == null) 
			m_instance = new DataManager(context);
		return m_instance;
	}
	
	public Collection<String> getUnavailableStations() {
		return m_unavailableStations;
	}
	
	public boolean toggleUnavailableStationStatus(String callSign) {
		if (m_unavailableStations.contains(callSign))
			m_unavailableStations.remove(callSign);
		else
			m_unavailableStations.add(callSign);
		
		SharedPreferences.Editor editor = Preferences.get(m_context).edit();
		if (m_unavailableStations.isEmpty())
			editor.remove("unavailable_stations");
		else
			editor.putString("unavailable_stations", m_unavailableStations.toString().replaceAll("[\\[|\\]]", ""));
		editor.commit();
		
		// Returns the new status: true means the station is now marked unavailable.
		return m_unavailableStations.contains(callSign);
	}
	
	public boolean isUnavailableStation(String callSign) {
		return m_unavailableStations.contains(callSign);
	}
	
	public void clearUnavailableStations() {
		m_unavailableStations.clear();
		
		SharedPreferences.Editor editor = Preferences.get(m_context).edit();
		editor.remove("unavailable_stations");
		editor.commit();
	}
	
	/**
	 * Prefers the first available airing with an imageID, then the first available one; for
	 * airings [A without image, B with image but unavailable, C with image] it returns C, and A if
	 * C were absent.
	 */
	public JSONObject getAiringForGame(JSONObject game) {
		JSONArray airings;
		if (game.has("airings") && game.optJSONArray("airings").length() != 0) {
			airings = game.optJSONArray("airings");
		}
		else {
			return null;
		}
		
		// Return first airing with an image
		for (int i = 0; i < airings.length(); i++) {
			JSONObject airing = airings.optJSONObject(i);
			if (airing.has("imageID") && ! isUnavailableStation(airing.optString("callSign")))
				return airing;
		}
		
		// No airings with images, so just return first available one
		for (int i = 0; i < airings.length(); i++) {
			JSONObject airing = airings.optJSONObject(i);
			if (! getUnavailableStations().contains(airing.optString("callSign")))
				return airing;
		}

		// No airings available
		return null;
	}
	
	/**
	 * Returns a new array of the available airings in their original order, empty when there are
	 * none.
	 */
	public JSONArray getAiringsForGame(JSONObject game) {
		JSONArray airings = new JSONArray();
		
		if (game.has("airings") && game.optJSONArray("airings").length() != 0) {
			JSONArray rawAirings = game.optJSONArray("airings");
			
			for (int i = 0; i < rawAirings.length(); i++) {
				JSONObject airing = rawAirings.optJSONObject(i);
				if (! getUnavailableStations().contains(airing.optString("callSign")))
					airings.put(airing);
			}
		}
		
		return airings;
	}
	
	public boolean doesGameHaveAirings(JSONObject game) {
		return getAiringsForGame(game).length() > 0;
	}
	
	private JSONArray getTeamsByName() {
		// Loaded on demand
		if (m_teamsByName == null) {
			try {
				m_teamsByName = new JSONArray(
					Utils.getRawResource(m_context, R.raw.teams_by_name));
			} catch (JSONException jsone) {
				Utils.printStackTrace(jsone);
			}
		}
		
		return m_teamsByName;
	}
	
	private JSONObject getTeamsByID() {
		// Loaded on demand
		if (m_teamsByID == null) {
			try {
				m_teamsByID = new JSONObject(Utils.getRawResource(m_context, R.raw.teams_by_id));
			} catch (JSONException jsone) {
				Utils.printStackTrace(jsone);
			}
		}
		
		return m_teamsByID;
	}
	
	public JSONArray getAllTeams() {
		return getTeamsByName();
	}

	public JSONObject getTeam(Integer teamID) {
		JSONObject team = getTeamsByID().optJSONObject(teamID.toString());
		if (team != null) {
			try {
				// Stores the ID into the cached team object itself, so every later caller sees it
				// too.
				team.put("teamID", teamID);
			} catch (JSONException jsone) {
				Utils.printStackTrace(jsone);
			}
		}
		return team;
	}
	/**
	 * Matches the trimmed query case-insensitively as a literal substring of the city or name; a
	 * null or blank query gives an empty array, and for example "hawk" matches a name containing
	 * "Hawks".
	 */
	public JSONArray queryTeams(String query) {
		JSONArray results = new JSONArray();
		
		if (query == null || query.trim().equals(""))
			return results;

		try {
			JSONArray allTeams = getTeamsByName();
			Pattern pattern = Pattern.compile(".*" + Pattern.quote(query.trim()) + ".*", Pattern.CASE_INSENSITIVE);
			for (int i = 0; i < allTeams.length(); i++) {
				JSONObject team = allTeams.getJSONObject(i);
				if (pattern.matcher(team.optString("city")).matches() || pattern.matcher(team.optString("name")).matches())
					results.put(team);
			}
		} catch (JSONException jsone) {
			Utils.printStackTrace(jsone);
		}
		
		return results;
	}
	
	public void addFavoriteTeam(Integer teamID) {
		// Adding an ID already present leaves the set unchanged, yet it is still saved.
		getFavoriteTeamIDs().add(teamID.toString());
		saveFavoriteTeamIDs();
	}
	
	public void removeFavoriteTeam(Integer teamID) {
		getFavoriteTeamIDs().remove(teamID.toString());
		saveFavoriteTeamIDs();
	}
	
	public boolean isFavoriteTeam(Integer teamID) {
		return getFavoriteTeamIDs().contains(teamID.toString());
	}
	
	public JSONArray getFavoriteTeams() {
		JSONArray teams = new JSONArray();
		Set<String> teamIDs = getFavoriteTeamIDs();
		// Order follows the hash set's iteration, not names or insertion.
		for (String teamID : teamIDs)
			teams.put(getTeam(Integer.valueOf(teamID)));
		return teams;
	}
	
	private Set<String> getFavoriteTeamIDs() {
		return m_favoriteTeamIDs;
	}
	
	private void saveFavoriteTeamIDs() {
		SharedPreferences.Editor editor = Preferences.get(m_context).edit();
		// An empty set removes the key, so the next load takes the empty-set branch rather than
		// splitting an empty string.
		if (m_favoriteTeamIDs.isEmpty())
			editor.remove("favorites_teams");
		else
			editor.putString("favorites_teams", m_favoriteTeamIDs.toString().replaceAll("[\\[|\\]]", ""));
		editor.commit();
	}
}
