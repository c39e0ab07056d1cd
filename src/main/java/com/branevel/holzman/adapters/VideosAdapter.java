/*
 * Fills one grid cell per video JSON object with a thumbnail fetched by asset id, the sport in
 * upper case, the title and a points label.
 */
package com.branevel.holzman.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevel.holzman.R;
import com.branevel.holzman.utils.ImageDownloader;
import com.branevel.holzman.utils.Points;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideosAdapter extends JSONAdapter {

	private ImageDownloader m_imageDownloader;
	
	public VideosAdapter(Context context, JSONArray videos, int resource) {
		super(context, videos, resource);
		m_imageDownloader = new ImageDownloader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	// START: Recycle view
		View row = getRecycledView(convertView);
	// END: Recycle view
		
		JSONObject video = getItem(position);
		
	// START: Thumbnail
		ImageView thumbnail = (ImageView) row.findViewById(R.id.videos_view_grid_thumbnail);
		// The thumbnail address is built from the video's assetID with a ".jpg" suffix.
		String thumbnailURL = new StringBuilder()
			.append("http://sportsapp.example/images/assets/")
			.append(video.optString("assetID"))
			.append(".jpg")
			.toString();
		// The download is started for this row's ImageView, so a reused cell is given the current
		// video's image.
		m_imageDownloader.download(thumbnailURL, thumbnail);
	// END: Thumbnail
		
	// START: Sport
		TextView sport = (TextView) row.findViewById(R.id.videos_view_grid_sport);
		sport.setText(video.optString("sport").toUpperCase());
	// END: Sport
		
	// START: Title
		TextView title = (TextView) row.findViewById(R.id.videos_view_grid_title);
		title.setText(video.optString("title"));
	// END: Title
		
	// START: Points
		TextView pointsLevel = (TextView) row.findViewById(R.id.videos_view_grid_pointsLevel);
		// Points.get turns the pointsLevel string into the label's name and background colour.
		Points points = Points.get(video.optString("pointsLevel"));
		pointsLevel.setText(points.getName());
		pointsLevel.setBackgroundColor(points.getHexColor());
	// END: Points
		
		return row;
	}
}
