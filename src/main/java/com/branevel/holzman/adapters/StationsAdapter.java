/*
 * Fills one grid cell per station JSON object with its logo or call sign, channel and name.
 * Stations that DataManager marks unavailable by call sign have their logo hidden and their text
 * faded.
 */
package com.branevel.holzman.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevel.holzman.R;
import com.branevel.holzman.data.DataManager;
import com.branevel.holzman.utils.ImageDownloader;

import org.json.JSONArray;
import org.json.JSONObject;

public class StationsAdapter extends JSONAdapter {

	private ImageDownloader m_imageDownloader;
	private Context m_context;

	public StationsAdapter(Context context, JSONArray stations, int resource) {
		super(context, stations, resource);
		m_imageDownloader = new ImageDownloader(context);
		m_context = context;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	// START: Recycle view
		View row = getRecycledView(convertView);
	// END: Recycle view
		
		row.setBackgroundColor(m_context.getResources().getColor(R.color.white));
		
	// START: Determine if station is available
		JSONObject station = getItem(position);
		// An unavailable station's text is drawn at alpha 100 of 255; an available one is fully
		// opaque.
		boolean isAvailable = !DataManager.getInstance(m_context).isUnavailableStation(station.optString("callSign"));
		int rowTextColorAlpha = isAvailable ? 255 : 100;
	// END: Determine if station is available
		
	// START: Logo
		ImageView stationLogo = (ImageView) row.findViewById(R.id.stations_view_grid_logo);
		TextView stationCallSign = (TextView) row.findViewById(R.id.stations_view_grid_callsign);
		// With an image id, the downloaded logo is shown and the call sign is cleared. Without
		// one, the logo is emptied and the call sign text stands in for it.
		if (station.has("imageID")) {
			String stationLogoURL = new StringBuilder()
				.append("http://static.sportsapp.example/images/stations/")
				.append(station.optInt("imageID"))
				.append("_c.gif")
				.toString();
			m_imageDownloader.download(stationLogoURL, stationLogo);
			stationCallSign.setText("");
		} else {
			stationLogo.setImageDrawable(null);
			stationCallSign.setText(station.optString("callSign"));
		}
		// INVISIBLE rather than GONE keeps the logo's space, so unavailable cells keep the same
		// layout.
		row.findViewById(R.id.stations_view_grid_logo_wrapper).setVisibility(isAvailable ? View.VISIBLE : View.INVISIBLE);
	// END: Logo
		
	// START: Channel
		TextView channel = ((TextView) row.findViewById(R.id.stations_view_grid_channel));
		channel.setText(station.optString("channel"));
		// withAlpha changes only the alpha of the current colours, so the channel keeps its colour
		// but fades for unavailable stations.
		channel.setTextColor(channel.getTextColors().withAlpha(rowTextColorAlpha));
	// END: Channel
		
	// START: Name
		TextView name = ((TextView) row.findViewById(R.id.stations_view_grid_name));
		name.setText(station.optString("name"));
		name.setTextColor(name.getTextColors().getDefaultColor());
		name.setTextColor(name.getTextColors().withAlpha(rowTextColorAlpha));
	// END: Name
		
		return row;
	}
}
