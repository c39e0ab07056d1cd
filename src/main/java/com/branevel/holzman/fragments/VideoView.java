/*
 * Shows a grid of recent videos and opens the chosen one in whatever app handles its URL.
 * onActivityCreated wires the grid, makes the fragment its item-click listener and starts one HTTP
 * request. The reply reaches m_handlerVideos, which stores the "results" array in m_videosData,
 * sets a VideosAdapter over it, hides the spinner and, for an empty result, adds a message
 * TextView as the grid's empty view. onItemClick reads the URL from that same array by position,
 * so the adapter and m_videosData must stay in step.
 */
package com.branevel.holzman.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.branevel.holzman.R;
import com.branevel.holzman.adapters.VideosAdapter;
import com.branevel.holzman.utils.Utils;

import edu.gvsu.masl.asynchttp.HttpConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoView extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Starts as an empty array and is replaced wholesale by each successful response.
	 */
	JSONArray m_videosData = new JSONArray();
	private AdapterView m_view;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
        // Held as an AdapterView and cast to AbsListView below, so the layout's grid must be an
        // AbsListView subclass.
        m_view = (AdapterView)getView().findViewById(R.id.videos_view_grid);
        
        // A transparent cache color hint lets the grid's background show through while scrolling.
        ((AbsListView)m_view).setCacheColorHint(Color.TRANSPARENT);
        m_view.setOnItemClickListener(this);
        
        downloadVideos();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init Fragment's view
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.video_view, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		m_handlerVideos.removeCallbacks(m_httpVideos);
	}
	
	private HttpConnection m_httpVideos;
    /**
     * Messages arrive on the Looper of the thread that created the fragment, so the adapter and
     * view changes run there.
     */
    private Handler m_handlerVideos = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject json;
            
            switch (msg.what) {
            case HttpConnection.DID_SUCCEED:
            	try {
                    String response = (String)msg.obj;
                    json = new JSONObject(response);

                    m_videosData = json.getJSONArray("results");
                    m_view.setAdapter(new VideosAdapter(getActivity(), m_videosData, R.layout.videos_view_grid));
                    
                    getView().findViewById(R.id.spinner).setVisibility(View.GONE);
                    
                    // Any earlier message view is taken out of the layout first, so a later
                    // response replaces it instead of stacking a second one.
                    if (m_view.getEmptyView() != null) {
                        ((ViewGroup)m_view.getParent()).removeView(m_view.getEmptyView());
                    	m_view.setEmptyView(null);
                    }
                    
                    if (m_videosData.length() == 0) {
                    	TextView newView = new TextView(getActivity());
                    	newView.setTextSize(18);
                    	newView.setPadding(30,20,30,20);
                    	newView.setText("There are no recent videos that match the sports you selected on the Options screen.");
                    	
                        ((ViewGroup)m_view.getParent()).addView(newView);
                    	m_view.setEmptyView(newView);
                    }
            	} catch (Exception e) {
		            Utils.printStackTrace(e);
            	}
                break;
            case HttpConnection.DID_ERROR:
                Exception e = (Exception) msg.obj;
                e.printStackTrace();
                Log.i("RUWT", "Connection failed.");
                break;
            }
        }
    };
    
    {
    	// Placed after the m_handlerVideos initializer so the connection is built with a non-null
    	// handler.
    	m_httpVideos = new HttpConnection(m_handlerVideos);
    }
	
	public void downloadVideos() {
		// Three fixed asset types are combined with the sports chosen in the options, which is why
		// the empty message points to the Options screen.
		String path = "/api/assets.json?type=ESPN3&type=MLB_COM&type=CBS_MMOD&" + Utils.getSelectedSportsQueryString(getActivity());
		m_httpVideos.get(Utils.getAPIURL(path));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
		String url = m_videosData.optJSONObject(index).optString("url");
		
		// Turn YouTube embed URLs into watch page URLs
		if (m_videosData.optJSONObject(index).optString("type").startsWith("YOUTUBE")) {
			url = "http://www.youtube.com/watch?v=" + url.replace("http://youtube.com/v/", "").replace(".swf", "");

		}

		// ACTION_VIEW lets the system pick the app that opens the URL.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
