package com.branevel.holzman.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.branevel.holzman.R;

/**
 * Fragment that shows the game tracker page in a full-screen WebView with no scrollbars.
 */
public class GameTrackerView extends Fragment {
    private WebView m_webView;
    
    /**
     * Called when the activity is first created. This is where you should perform all of your normal static setup:
     * create views, bind data to lists, and so on. This method is passed a Bundle object containing the activity's
     * previous state, if that state was captured. Always followed by onStart().
     * 
     * @param savedInstanceState
     * Saved activity data (if there is any).
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Full screen web view
        m_webView = (WebView) getView().findViewById(R.id.tracker_view);
        
        // Prep web view
        m_webView.setBackgroundColor(Color.parseColor("#000000"));
        m_webView.setVerticalScrollBarEnabled(false);
        m_webView.setHorizontalScrollBarEnabled(false);
        // JavaScript, DOM storage and plugins are switched on before loadUrl, so the first page
        // load already runs with them.
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setDomStorageEnabled(true);
        m_webView.getSettings().setPluginsEnabled(true);
        
        // Load tracker
        m_webView.loadUrl("https://scoresapp.example/apps/gametracker/embed");
    }
    
    /**
     * Called to do initial creation of the fragment and create the view hierarchy associated with the fragment.
     * 
     * @param inflater
     * The LayoutInflater object that can be used to inflate any views in the fragment.
     * @param container
     * This is the parent view that the fragment's UI will be attached to.
     * @param savedInstanceState
     * If this fragment is being re-constructed from a previous saved state, this is the state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.tracker_view, container, false);
    }
}
