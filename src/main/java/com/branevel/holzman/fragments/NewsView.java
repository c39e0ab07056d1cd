package com.branevel.holzman.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branevel.holzman.R;
import com.branevel.holzman.adapters.PagerSetAdapter;
import com.branevel.holzman.utils.Utils;

import edu.gvsu.masl.asynchttp.HttpConnection;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages current news story and displaying it in a window.
 */
public class NewsView extends Fragment {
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
        
        // Show news story if pager item argument is set
        if (getArguments() != null && getArguments().containsKey(PagerSetAdapter.BUNDLE_PAGER_SET_ITEM)) {
            // The story arrives as a JSON string under the pager item key. Malformed JSON is
            // logged and the view stays unfilled.
            try {
                JSONObject story = new JSONObject(getArguments().getString(PagerSetAdapter.BUNDLE_PAGER_SET_ITEM));
                downloadStory(story);
            } catch (JSONException jsone) {
                Utils.printStackTrace(jsone);
            }
        }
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
        return inflater.inflate(R.layout.news_view, container, false);
    }
    
    /**
     * Called to ask the fragment to save its current dynamic state, so it can later be reconstructed in a new instance
     * if its process is restarted. If a new instance of the fragment later needs to be created, the data you place in
     * the Bundle here will be available in the Bundle given to onCreate (Bundle), onCreateView, and onActivityCreated.
     * 
     * @param outState
     * Bundle in which to place your saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Called as part of the activity lifecycle when an activity is going into the background, but has not (yet) been
     * killed. Always followed by onStop() or onResume().
     */
    @Override
    public void onPause() {
        super.onPause();
        // Removes any pending posts of m_httpNews from the handler's queue.
        m_handlerNews.removeCallbacks(m_httpNews);
    }
    
    /**
     * Download full text for news story and show it in window.
     * 
     * @param newsStory
     * Basic news story data (not including body).
     */
    public void downloadStory(JSONObject newsStory) {
        // Show info for selected story (short version)
        TextView title = (TextView) getView().findViewById(R.id.news_view_title);
        // The header is filled from the summary at once, so it shows before the body download
        // completes.
        title.setText(newsStory.optString("title"));
        
        TextView sport = (TextView) getView().findViewById(R.id.news_view_sport);
        sport.setText(newsStory.optString("sport").toUpperCase());
        
        TextView date = (TextView) getView().findViewById(R.id.news_view_date);
        // "date" holds epoch milliseconds as a string. A non-numeric value throws
        // NumberFormatException before the body request is sent.
        date.setText(Utils.formatShortDateTime(new Date(Long.valueOf(newsStory.optString("date")))));
        
        // Download full text of selected story
        m_httpNews.get(Utils.getAPIURL("http://static.api.scoresapp.example/api/news/" + newsStory.optInt("newsStoryID") + ".json"));
    }
    
    /**
     * Bound to the looper of the thread that constructs the fragment, so callbacks can touch
     * views.
     */
    private Handler m_handlerNews = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpConnection.DID_START:
                    break;
                case HttpConnection.DID_SUCCEED:
                    try {
                        // Ignore the response if the fragment has no view
                        if (getView() == null)
                            break;
                        
                        // Parse data
                        JSONObject rootObject = new JSONObject((String) msg.obj);
                        // A missing "results" array throws into the catch, leaving the spinner
                        // visible.
                        JSONArray newsStoryData = rootObject.getJSONArray("results");
                        
                        // Hide spinner
                        getView().findViewById(R.id.spinner).setVisibility(View.GONE);
                        
                        // Display news story body with hard breaks converted to soft
                        TextView body = (TextView) getView().findViewById(R.id.news_view_body);
                        // Only the first result is shown; an empty array throws and is logged.
                        String text = newsStoryData.getJSONObject(0).getString("body");
                        // For example, "One\nline\n\n  Two" becomes "One line\n\nTwo": paragraph
                        // breaks survive, while single line breaks and runs of whitespace collapse
                        // to one space.
                        text = text.replaceAll("\n\n\\s*", "++++"); // Save paragraph breaks
                        text = text.replaceAll("\n", " "); // Convert soft breaks to spaces
                        // This must run while paragraph breaks are still swapped out, or \s+ would
                        // collapse them to a space.
                        text = text.replaceAll("\\s+", " "); // Condense extra spaces
                        text = text.replaceAll("[+]{4}", "\n\n"); // Put paragraph breaks back
                        body.setText(text);
                    } catch (Exception e) {
                        Utils.printStackTrace(e);
                    }
                
                    break;
                    
                case HttpConnection.DID_ERROR: {
                    // On error msg.obj holds the exception, and the view keeps the summary and
                    // spinner.
                    Exception e = (Exception) msg.obj;
                    e.printStackTrace();
                    Log.i("SCORES", "Connection failed.");
                    break;
                }
            }
        }
    };
        
    /**
     * Connection used to download the full news story.
     */
    private HttpConnection m_httpNews = new HttpConnection(m_handlerNews);
    
}
