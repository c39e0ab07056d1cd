/*
 * Lists team search results and handles a row click in one of two ways: on a two-pane display it
 * moves the pager_set ViewPager to the same position, otherwise ActivityHelper opens the team with
 * the whole result array. setData stores the results and installs the adapter, and must run before
 * clicks and before the two-pane path of onActivityCreated, since both read m_searchResults. On
 * two-pane displays onActivityCreated checks and scrolls to the row of the team given in the
 * arguments.
 */
package com.branevel.holzman.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.branevel.holzman.MainActivity;
import com.branevel.holzman.R;
import com.branevel.holzman.adapters.JSONAdapter;
import com.branevel.holzman.adapters.PagerSetAdapter;
import com.branevel.holzman.adapters.SearchResultsAdapter;
import com.branevel.holzman.utils.ActivityHelper;
import com.branevel.holzman.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResults extends ListFragment {

	private JSONArray m_searchResults;

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The click position is passed on as the pager page index.
		JSONObject team = ((JSONAdapter)getListAdapter()).getItem(position);
		if(MainActivity.isTwoPaneDisplay()) {
			showTeam(team.optInt("teamID"), position);
		} else {
			ActivityHelper.showTeam(getActivity(), team, m_searchResults);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ListView listView = getListView();
		// Single choice lets setItemChecked mark the row whose team the pager shows.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setCacheColorHint(Color.TRANSPARENT);

		if(MainActivity.isTwoPaneDisplay()) {
			// Without a team argument, or with a team that is not among the results, the first row
			// is checked.
			int teamPosition = 0;

			if(getArguments() != null && getArguments().containsKey(PagerSetAdapter.BUNDLE_PAGER_SET_ITEM)) {
				try {
					JSONObject team = new JSONObject(getArguments().getString(PagerSetAdapter.BUNDLE_PAGER_SET_ITEM));
					Integer position = getTeamPosition(team.optInt("teamID"));
					if(position != null)
						teamPosition = position;
				} catch(JSONException jsone) {
					Utils.printStackTrace(jsone);
				}
			}

			listView.setItemChecked(teamPosition, true);
			listView.setSelection(teamPosition);
		}
	}

	/**
	 * From a click both values are non-null, so only the pager move runs. With a null teamID and
	 * non-empty results, the first row is checked and selected.
	 */
	private void showTeam(Integer teamID, Integer position) {
		if(teamID != null && position == null) {
			position = getTeamPosition(teamID);
		}

		if(teamID == null) {
			if((teamID == null || position == null) && m_searchResults.length() > 0) {
				position = 0;
				teamID = Integer.valueOf(m_searchResults.optJSONObject(position).optString("teamID"));
			}
			getListView().setItemChecked(position, true);
			getListView().setSelection(position);
		}

		if(position != null) {
			((ViewPager)getActivity().findViewById(R.id.pager_set)).setCurrentItem(position);
		}
	}

	/**
	 * Linear scan for the first row whose teamID, parsed from its string form, equals teamID; null
	 * when teamID is null or no row matches. Rows with IDs 12, 40, 7 and teamID 40 give 1. A
	 * non-numeric stored ID throws NumberFormatException.
	 */
	private Integer getTeamPosition(Integer teamID) {
		Integer position = null;
		if(teamID != null) {
			for(int i = 0; i < m_searchResults.length(); i++) {
				if(Integer.valueOf(m_searchResults.optJSONObject(i).optString("teamID")).equals(teamID)) {
					position = i;
					break;
				}
			}
		}
		return(position);
	}

	/**
	 * Replaces both the results and the adapter; later positions refer to this array.
	 */
	public void setData(Context context, JSONArray data) {
		m_searchResults = data;
		setListAdapter(new SearchResultsAdapter(context, m_searchResults, R.layout.search_results_list));
	}

}
