package com.branevel.holzman.fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.branevel.holzman.Preferences;
import com.branevel.holzman.R;
import com.branevel.holzman.adapters.GridAdapter;
import com.branevel.holzman.adapters.JSONAdapter;
import com.branevel.holzman.fragments.core.PollingFragment;
import com.branevel.holzman.utils.ActivityHelper;
import com.branevel.holzman.utils.Utils;
import com.branevel.holzman.view.ZoomableGameGridView;

import edu.gvsu.masl.asynchttp.HttpConnection;

import java.net.URLEncoder;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that polls game scores every 30 seconds and shows the filtered games in a zoomable
 * grid. It is also the grid's item click listener.
 */
public class GameGridView extends PollingFragment implements AdapterView.OnItemClickListener {
    /**
     * Holds the games currently bound to the grid, and is replaced whole on each successful
     * download. Click and context menu positions index into it. It starts empty, so a lookup
     * before the first response returns null instead of throwing.
     */
    JSONArray m_gamesData = new JSONArray();
    
    private ZoomableGameGridView m_gridView;
    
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
        
        // Grid view
        m_gridView = (ZoomableGameGridView) getView().findViewById(R.id.grid_view_grid);
        m_gridView.setOnItemClickListener(this);
        // With a transparent cache hint, scrolled cells are not drawn over a solid colour, so the
        // layout background shows through.
        m_gridView.setCacheColorHint(Color.TRANSPARENT);
        // Registering the grid sends long presses to onCreateContextMenu below.
        registerForContextMenu(m_gridView);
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
        return inflater.inflate(R.layout.grid_view, container, false);
    }
    
    /**
     * Called when the user calls up the context menu for a game grid view.
     * 
     * @param menu
     * The context menu that is being built.
     * @param v
     * The view for which the context menu is being built.
     * @param menuInfo
     * Extra information about the item for which the context menu should be shown.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Get selected item
        JSONObject game = ((JSONAdapter) m_gridView.getAdapter()).getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        
        // Create game context menu
        ActivityHelper.createGameContextMenu(this, game, menu, menuInfo);
    }
    
    /**
     * Called when an item from the game grid view's context menu is selected.
     * 
     * @param item
	 * The item the user selected from the context menu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context item selections reach every fragment. Only items whose group ID equals this
        // fragment's hashCode are handled here; the rest return false so another fragment can take
        // them.
        if (item.getGroupId() != hashCode())
            return false;
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        JSONObject game = m_gamesData.optJSONObject(info.position);
        
        // The action is picked by title prefix, so renaming a menu title changes which branch
        // runs. Unmatched titles are still consumed.
        if (item.getTitle().toString().startsWith("View")) {
            ActivityHelper.showGame(getActivity(), this, game, info.position, m_gamesData);
        } else if (item.getTitle().toString().startsWith("Tune")) {
            ActivityHelper.tuneToGame(getActivity(), game);
        } else if (item.getTitle().toString().startsWith("Share")) {
            ActivityHelper.shareItem(getActivity(), game);
        }
        
        return true; // Dismiss
    }
    
    /**
     * Called as part of the activity lifecycle when an activity is going into the background, but has not (yet) been
     * killed. Always followed by onStop() or onResume().
     */
    @Override
    public void onPause() {
        super.onPause();
        // Removes any pending posts of m_httpScores from the score handler's queue.
        m_handlerScores.removeCallbacks(m_httpScores);
    }
    
    /**
     * Periodically update game scores.
     */
    @Override
    public void run() {
        // Download scores
        downloadScores();
        // Reschedules itself on m_handler every 30000 ms (30 s), so polling continues until this
        // callback is removed. Each pass starts a download before queuing the next.
        m_handler.postDelayed(this, 30000);
    }
    
    /**
     * Download latest game scores from the API; the response handler refreshes the game grid.
     */
    public void downloadScores() {
        // This is a relative path; Utils.getAPIURL builds the full address.
        String url = "/api/games.json";
        
        SharedPreferences preferences = Preferences.get(getActivity());
        if (preferences.contains("provider_id")) {
            // The provider filter is added only when the preference exists. The value is
            // URL-encoded with the single-argument form, which uses the platform default charset.
            url += "?providerID=" + URLEncoder.encode(preferences.getString("provider_id", ""));
        }
        
        m_httpScores.get(Utils.getAPIURL(url));
    }
    
    /**
     * Bound to the looper of the thread that constructs the fragment, so connection callbacks run
     * there and can touch views.
     */
    private Handler m_handlerScores = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpConnection.DID_START:
                    break;
                case HttpConnection.DID_SUCCEED:
                    try {
                        // Ignore the response if the fragment is no longer running or has no view
                        if (!isRunning() || getView() == null)
                            break;
                        
                        // Parse data
                        String response = (String) msg.obj;
                        // A parse error or a missing "results" array throws into the catch below
                        // before m_gamesData is replaced, leaving the grid unchanged.
                        JSONObject rootObject = new JSONObject(response);
                        JSONArray gamesData = rootObject.getJSONArray("results");
                        
                        // Prep data
                        m_gamesData = new JSONArray();
                        // The selected set holds both sport codes and "top25" flags, and both are
                        // looked up per game below.
                        Collection<String> selectedSports = Utils.getSelectedSports(getActivity());
                        
                        // Filter games by selected sports
                        for (int i = 0; i < gamesData.length(); i++) {
                            JSONObject game = gamesData.getJSONObject(i);
                            
                            // Skip game if its sport isn't selected
                            if (!selectedSports.contains(game.optString("sport"))) {
                                // Games whose sport is missing or not selected are dropped.
                                continue;
                            // Filter out unranked NCAA games if top 25 setting is enabled
                            } else if ((game.optString("sport").equals("ncaab") && selectedSports.contains("ncaabtop25")) || 
                                (game.optString("sport").equals("ncaaf") && selectedSports.contains("ncaaftop25")) || 
                                (game.optString("sport").equals("ncaabw") && selectedSports.contains("ncaabwtop25"))) {
                                
                                // When a sport's top 25 flag is on, a game stays only if at least
                                // one team has a ranking key. For example, an ncaaf game with only
                                // team2Ranking is kept.
                                if (!game.has("team1Ranking") && !game.has("team2Ranking"))
                                    continue;
                            }
                            
                            // Kept games stay in server order.
                            m_gamesData.put(game);
                        }
                        
                        // Update grid view
                        if (m_gridView.getAdapter() == null) {
                            // The first response creates the adapter; later ones swap the items on
                            // the same adapter.
                            m_gridView.setAdapter(new GridAdapter(getActivity(), m_gamesData, R.layout.grid_view_grid, m_gridView));
                        } else {
                            ((JSONAdapter) m_gridView.getAdapter()).updateItems(m_gamesData);
                            ((JSONAdapter) m_gridView.getAdapter()).notifyDataSetChanged();
                        }
                        
                        // Hide spinner
                        getView().findViewById(R.id.spinner).setVisibility(View.GONE);
                        
                        // Show empty message if there are no games
                        if (m_gridView.getEmptyView() != null) {
                            ((ViewGroup) m_gridView.getParent()).removeView(m_gridView.getEmptyView());
                            // The old empty message is removed first so repeated empty responses
                            // do not stack TextViews in the parent.
                            m_gridView.setEmptyView(null);
                        }
                        if (m_gamesData.length() == 0) {
                            TextView text = new TextView(getActivity());
                            text.setTextSize(18);
                            text.setPadding(30, 20, 30, 20);
                            text.setText("There are no games today in the sports you have selected.");
                            
                            ((ViewGroup) m_gridView.getParent()).addView(text);
                            // While the adapter is empty, the grid hides itself and shows this
                            // view instead.
                            m_gridView.setEmptyView(text);
                        }
                    } catch (Exception e) {
                        // Failures are only logged. If the failure comes before the spinner is
                        // hidden, the spinner stays visible.
                        Utils.printStackTrace(e);
                    }
                
                    break;
                case HttpConnection.DID_ERROR:
                    // On error msg.obj holds the exception. The grid keeps its previous data and
                    // polling carries on.
                    Exception e = (Exception) msg.obj;
                    e.printStackTrace();
                    Log.i("SCORES", "Connection failed.");
                    break;
            }
        }
    };
    
    HttpConnection m_httpScores = new HttpConnection(m_handlerScores);
    
    /**
     * Called when a game is selected from the game grid.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // optJSONObject returns null for a position past the current data.
        JSONObject game = m_gamesData.optJSONObject(position);
        ActivityHelper.showGame(getActivity(), this, game, position, m_gamesData);
    }
}
