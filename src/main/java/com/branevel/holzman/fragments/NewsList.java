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
import com.branevel.holzman.adapters.NewsAdapter;
import com.branevel.holzman.adapters.PagerSetAdapter;
import com.branevel.holzman.fragments.core.PollingListFragment;
import com.branevel.holzman.utils.ActivityHelper;
import com.branevel.holzman.utils.Utils;

import edu.gvsu.masl.asynchttp.HttpConnection;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manages retrieving latest news and displaying it in a list.
 */
public class NewsList extends PollingListFragment {
    /**
     * Holds the filtered stories, capped at 50, and is replaced on each download. List positions,
     * context menu positions and, in two-pane mode, pager pages index into it.
     */
    private JSONArray m_newsStoryData = new JSONArray();
    
    /**
     * Null means no story has been chosen yet. The ID is persisted under "selected_news_story_id"
     * so the choice survives restarts.
     */
    private Integer m_selectedNewsStoryID = null; // Selected news story's ID
    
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
        
        // Prep list view
        ListView listView = getListView();
        // Single choice mode lets setItemChecked highlight one story at a time.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setCacheColorHint(Color.TRANSPARENT);
        registerForContextMenu(listView);
        
        // Get selected news story ID
        SharedPreferences preferences = Preferences.get(getActivity());
        if (preferences.contains("selected_news_story_id")) {
            // The default of 0 is never returned because contains() was checked first.
            m_selectedNewsStoryID = preferences.getInt("selected_news_story_id", 0);
        }
    }
    
    /**
     * Called when an news story is selected from the news list.
     * 
     * @param l
     * The ListView where the click happened.
     * @param v
     * The view that was clicked within the ListView.
     * @param position
     * The position of the view in the list.
     * @param id
     * The row id of the item that was clicked.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Get selected item
        JSONObject newsStory = ((JSONAdapter) getListAdapter()).getItem(position);
        // optInt yields 0 for a story without an ID.
        m_selectedNewsStoryID = newsStory.optInt("newsStoryID");
        
        ActivityHelper.showNews(getActivity(), this, newsStory, position, m_newsStoryData);
    }
    
    /**
     * Called when the user calls up the context menu for a news list item.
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
        JSONObject newsStory = ((JSONAdapter) getListAdapter()).getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        
        // Create news context menu
        ActivityHelper.createNewsContextMenu(this, newsStory, menu, menuInfo);
    }
    
    /**
     * Called when an item from news list's context menu is selected.
     * 
     * @param item
	 * The item the user selected from the context menu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only items whose group ID equals this fragment's hashCode are handled; the rest return
        // false so another fragment can take them.
        if (item.getGroupId() != hashCode())
            return false;
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        JSONObject newsStory = m_newsStoryData.optJSONObject(info.position);
        
        // The action is picked by title prefix. Unmatched titles are still consumed.
        if (item.getTitle().toString().startsWith("View")) {
            ActivityHelper.showNews(getActivity(), this, newsStory, info.position, m_newsStoryData);
        } else if (item.getTitle().toString().startsWith("Share")) {
            ActivityHelper.shareItem(getActivity(), newsStory);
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
        
        // Save selected news story ID
        if (m_selectedNewsStoryID != null) {
            // Writes only when a story has been chosen, so an earlier saved ID is kept otherwise.
            SharedPreferences.Editor editor = Preferences.get(getActivity()).edit();
            editor.putInt("selected_news_story_id", m_selectedNewsStoryID);
            editor.commit();
        }

        m_handlerNews.removeCallbacks(m_httpNews);
    }
    
    /**
     * Periodically update news stories.
     */
    @Override
    public void run() {
        downloadNews();
        // Reschedules every 300000 ms (5 minutes) on m_handler until the callback is removed.
        m_handler.postDelayed(this, 300000);
    }
    
    /**
     * Selects current item in list view and scrolls to it.
     */
    private void showNewsStory() {
        // Passing nulls falls back to the remembered ID, or else to the first story.
        showNewsStory(null, null);
    }
    
    /**
     * Selects news story in list view, scrolls to it and saves its ID as the default story.
     */
    public void showNewsStory(Integer selectedNewsStoryID, Integer position) {
        // If no position is specified, use ID
        if (selectedNewsStoryID != null && position == null) {
            // An ID no longer in the list is discarded so the fallbacks below apply.
            position = getNewsStoryPosition(selectedNewsStoryID);
            if (position == null)
                selectedNewsStoryID = null;
        }
        
        // If no ID is specified, use last selected ID or 1st position
        if (selectedNewsStoryID == null) {
            // Only this branch highlights and scrolls the list. When a valid ID was passed in, the
            // list row is left as it is.
            if (m_selectedNewsStoryID != null) {
                selectedNewsStoryID = m_selectedNewsStoryID;
                position = getNewsStoryPosition(selectedNewsStoryID);
            }
            
            // Position 0 is used when the remembered ID is unset or no longer listed, provided the
            // list is not empty.
            if ((selectedNewsStoryID == null || position == null) && m_newsStoryData.length() > 0) {
                position = 0;
                // The ID is read as a string and parsed. Non-numeric text throws
                // NumberFormatException.
                selectedNewsStoryID = Integer.valueOf(m_newsStoryData.optJSONObject(position).optString("newsStoryID"));
            }
            
            // With no stories there is nothing to select, and the stored selection stays.
            if (position == null)
                return;
            
            // Highlight and scroll to news story in list
            getListView().setItemChecked(position, true);
            getListView().setSelection(position);
        }
        
        // Show in view pager
        if (position != null) {
            // In two-pane mode the pager is fed this same array, so the list position doubles as
            // the page index.
            ViewPager pager = (ViewPager) getActivity().findViewById(R.id.pager_set);
            pager.setCurrentItem(position);
        }
        
        // Update selected number
        m_selectedNewsStoryID = selectedNewsStoryID;
        
        // Save selected story number
        SharedPreferences.Editor editor = Preferences.get(getActivity()).edit();
        // Saved immediately, not only in onPause.
        editor.putInt("selected_news_story_id", m_selectedNewsStoryID);
        editor.commit();
    }
    
    /**
     * Get position of a news story in news list by ID.
     * 
     * @param newsStoryID
     * News story ID.
     * @return Position
     * Position of news story in news list (null if story is not in list).
     */
    private Integer getNewsStoryPosition(Integer newsStoryID) {
        if (newsStoryID == null)
            return null;
        
        for (int i = 0; i < m_newsStoryData.length(); i++) {
            // IDs are parsed from their string form and compared by value, so "007" matches 7.
            Integer id = Integer.valueOf(m_newsStoryData.optJSONObject(i).optString("newsStoryID"));
            if (id.equals(newsStoryID))
                return i;
        }
        
        // Returns null when the ID is absent or the list is empty.
        return null;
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
                        // Ignore the response if the fragment is no longer running or has no view
                        if (!isRunning() || getView() == null)
                            break;
                        
                        // Parse data
                        JSONObject rootObject = new JSONObject((String) msg.obj);
                        JSONArray newsStoryData = rootObject.getJSONArray("results");
                        Collection<String> selectedSports = Utils.getSelectedSports(getActivity());
                        
                        // Filter news stories by sport
                        m_newsStoryData = new JSONArray();
                        for (int i = 0; i < newsStoryData.length(); i++) {
                            // Only stories of selected sports are kept, in server order.
                            if (selectedSports.contains(newsStoryData.getJSONObject(i).optString("sport"))) {
                                m_newsStoryData.put(newsStoryData.getJSONObject(i));
                                
                                // Stops at 50 kept stories; the remaining results are not
                                // examined.
                                if (m_newsStoryData.length() >= 50)
                                    break;
                            }
                        }
                        
                        // Show empty message if there are no news stories
                        if (getListView().getEmptyView() != null) {
                            ((ViewGroup) getListView().getParent()).removeView(getListView().getEmptyView());
                            // The old empty message is removed first so repeated empty responses
                            // do not stack views.
                            getListView().setEmptyView(null);
                        }
                        if (m_newsStoryData.length() == 0) {
                            TextView text = new TextView(getActivity());
                            text.setTextSize(18);
                            text.setPadding(30, 20, 30, 20);
                            text.setText("There are no recent news stories about the sports you have selected.");
                            
                            ((ViewGroup) getListView().getParent()).addView(text);
                            getListView().setEmptyView(text);
                        }
                        
                        // Update list adapter
                        if (getListAdapter() == null) {
                            // The first response creates the adapter; later ones swap the items on
                            // the same adapter.
                            setListAdapter(new NewsAdapter(getActivity(), m_newsStoryData, R.layout.news_list));
                        } else {
                            ((JSONAdapter) getListAdapter()).updateItems(m_newsStoryData);
                            ((JSONAdapter) getListAdapter()).notifyDataSetChanged();
                        }
                        
                        // Update pager set adapter if news tab is currently selected
                        if (MainActivity.isTwoPaneDisplay() && ((MainActivity) getActivity()).getSelectedTab().equals(MainActivity.Tabs.NEWS)) {
                            // Reached only in two-pane mode with the news tab showing. The pager
                            // may hold another set, so an existing adapter is switched back to
                            // NEWS before its data is replaced.
                            ViewPager pager = (ViewPager) getActivity().findViewById(R.id.pager_set);
                            if (pager.getAdapter() == null) {
                                PagerSetAdapter adapter = new PagerSetAdapter(getActivity().getSupportFragmentManager(), pager, PagerSetAdapter.SetType.NEWS);
                                adapter.setData(m_newsStoryData);
                                pager.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            } else {
                                ((PagerSetAdapter) pager.getAdapter()).setType(PagerSetAdapter.SetType.NEWS);
                                ((PagerSetAdapter) pager.getAdapter()).setData(m_newsStoryData);
                                ((PagerSetAdapter) pager.getAdapter()).notifyDataSetChanged();
                            }
                        }
                        
                        // Select 1st or last story (if multi-paned display is active)
                        if (MainActivity.isTwoPaneDisplay())
                            showNewsStory();
                    } catch (Exception e) {
                        // Failures are only logged, and the list keeps whatever it last showed.
                        Utils.printStackTrace(e);
                    }
                
                    break;
                case HttpConnection.DID_ERROR:
                    // On error msg.obj holds the exception. The list keeps its previous data and
                    // polling carries on.
                    Exception e = (Exception) msg.obj;
                    e.printStackTrace();
                    Log.i("SCORES", "Connection failed.");
                    break;
            }
        }
    };
    
    /**
     * Download latest news stories from the API.
     */
    private HttpConnection m_httpNews = new HttpConnection(m_handlerNews);
    public void downloadNews() {
        m_httpNews.get(Utils.getAPIURL("http://static.api.scoresapp.example/api/news.json"));
    }
}
