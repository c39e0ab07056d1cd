/*
 * Fills one search-result row with the sport in upper case and the team's city, followed by its
 * name when one is given.
 */
package com.branevel.holzman.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branevel.holzman.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultsAdapter extends JSONAdapter {

	public SearchResultsAdapter(Context context, JSONArray searchResults, int resource) {
		super(context, searchResults, resource);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	// START: Recycle view
		View row = getRecycledView(convertView);
	// END: Recycle view
		
	// START: Sport
		TextView sport = (TextView) row.findViewById(R.id.search_results_sport);
		JSONObject result = getItem(position);
		sport.setText(result.optString("sport").toUpperCase());
	// END: Sport
		
	// START: Team
		TextView team = (TextView) row.findViewById(R.id.search_results_team);
		// City "Boston" with name "Bears" gives "Boston Bears"; with no name key, just "Boston".
		team.setText(new StringBuilder()
			.append(result.optString("city"))
			.append(result.has("name") ? " " + result.optString("name") : "")
			.toString());
	// END: Team
		
		return row;
	}
}
