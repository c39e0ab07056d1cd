/*
 * Shows one team's page: a header with logo, sport, city, name and a favorite toggle, then a short
 * scoreboard of games and a list of news stories. The team ID comes from a JSON string in the
 * fragment arguments. showTeam fills the header at once from DataManager and starts two HTTP
 * requests, whose replies arrive as Messages on m_handlerGames and m_handlerNews. Each handler
 * parses the "results" array into an adapter, builds row views into a LinearLayout and tags each
 * row with its adapter index, so the shared click listeners can open the matching game or story.
 */
package com.branevel.holzman.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.branevel.holzman.MainActivity;
import com.branevel.holzman.Preferences;
import com.branevel.holzman.R;
import com.branevel.holzman.adapters.NewsAdapter;
import com.branevel.holzman.adapters.PagerSetAdapter;
import com.branevel.holzman.adapters.ScoreboardAdapter;
import com.branevel.holzman.data.DataManager;
import com.branevel.holzman.utils.ActivityHelper;
import com.branevel.holzman.utils.ImageDownloader;
import com.branevel.holzman.utils.Utils;

import edu.gvsu.masl.asynchttp.HttpConnection;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamView extends Fragment {
	/**
	 * Both adapters are kept after rendering so the click listeners can look rows up by index;
	 * each is replaced on every successful response.
	 */
	private ScoreboardAdapter m_scoreboardAdapter;
	private NewsAdapter m_newsAdapter;
	ImageDownloader m_imageDownloader;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
        // Created here rather than at construction because it needs the activity, and it must
        // exist before showTeam calls downloadTeamData.
        m_imageDownloader = new ImageDownloader(getActivity());
        
        // Without this argument nothing is loaded and the inflated layout keeps its defaults.
        if (getArguments() != null && getArguments().containsKey(PagerSetAdapter.BUNDLE_PAGER_SET_ITEM)) {
	        try {
	        	JSONObject item = new JSONObject(getArguments().getString(PagerSetAdapter.BUNDLE_PAGER_SET_ITEM));
				// optInt yields 0 when "teamID" is absent, so a malformed item still requests team
				// 0 rather than throwing.
				showTeam(item.optInt("teamID"));
			} catch (JSONException jsone) {
				Utils.printStackTrace(jsone);
			}
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.team_view, container, false);
	}
	
	// Pause any old AsyncHandlers, esp. HTTPHandlers which may still download data, when pausing the fragment
	@Override
	public void onPause() {
		super.onPause();
		
		// Handler.removeCallbacks drops only posts of these connection objects that are still
		// queued on each handler.
		m_handlerGames.removeCallbacks(m_httpGames);
		m_handlerNews.removeCallbacks(m_httpNews);
	}
	
	/**
	 * Must run after the view exists, since downloadTeamData and both handlers find their views
	 * through getView().
	 */
	public void showTeam(int teamID) {
        downloadTeamData(teamID);
        downloadGames(teamID);
        downloadNewsStories(teamID);
	}
	
	@SuppressWarnings("deprecation")
	public void downloadTeamData(int teamID) {
		// The team record is read synchronously from DataManager; only the logo and the two lists
		// are fetched over the network.
		final JSONObject team = DataManager.getInstance(getActivity()).getTeam(teamID);
		
		ImageView logo = (ImageView)getView().findViewById(R.id.team_view_logo);
		m_imageDownloader.download("http://teamlogos.example/images/teams/80x80/" + teamID + ".gif", logo);
        
        // On screens of density 1.1 or lower the logo wrapper drops its layout size and wraps the
        // image instead.
        if (MainActivity.getScreenDensity() <= 1.1) {
        	ViewGroup.LayoutParams layoutParams = getView().findViewById(R.id.team_view_logo_wrapper).getLayoutParams();
        	layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        	layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        
        TextView sport = (TextView)getView().findViewById(R.id.team_view_sport);
        sport.setText(team.optString("sport").toUpperCase());
        
        TextView city = (TextView)getView().findViewById(R.id.team_view_city);
        city.setText(team.optString("city"));
        
        TextView name = (TextView)getView().findViewById(R.id.team_view_name);
        name.setText(team.optString("name"));
        
        ToggleButton button = (ToggleButton)getView().findViewById(R.id.team_view_favorite);
        // The state is set before the listener is attached below, so restoring it does not add or
        // remove a favorite or show a toast.
        button.setChecked(DataManager.getInstance(getActivity()).isFavoriteTeam(team.optInt("teamID")));
        
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					DataManager.getInstance(getActivity()).addFavoriteTeam(team.optInt("teamID"));
				} else {
					DataManager.getInstance(getActivity()).removeFavoriteTeam(team.optInt("teamID"));
				}
				
				// trim removes the stray space when city is empty, e.g. city "" and name "Rovers"
				// gives "Rovers added to your favorites."
				Toast.makeText(getActivity(), (team.optString("city") + " " + team.optString("name")).trim() + " " + (isChecked ? "added to" : "removed from") + " your favorites.", Toast.LENGTH_SHORT).show();
			}
        });
	}
	
	HttpConnection m_httpNews;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * message handling and view changes run on that thread.
     */
    private Handler m_handlerNews = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject json;
            
            switch (msg.what) {
            case HttpConnection.DID_SUCCEED:
            	try {
                    // A reply can arrive after the view is gone, so rendering is skipped when
                    // getView() is null.
                    if (getView() != null) {
                        String response = (String)msg.obj;
                        json = new JSONObject(response);
                        
                        JSONArray data = json.getJSONArray("results");
                        
                        LinearLayout newsList = (LinearLayout)getView().findViewById(R.id.team_view_news);
                        newsList.removeAllViews();
                        
                        m_newsAdapter = new NewsAdapter(getActivity(), data, R.layout.news_list);
                        
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        
                        // Shows at most eight stories, each followed by a divider view; a 20-item
                        // response still yields 8 rows and 8 dividers.
                        for (int i = 0; i < Math.min(data.length(), 8); i++) {
                        	View story = m_newsAdapter.getView(i, null, newsList);
                        	// The tag carries the adapter position that m_onNewsStoryClick reads
                        	// back.
                        	story.setTag(i);
                        	story.setFocusable(true);
                        	story.setOnClickListener(m_onNewsStoryClick);
                        	story.setBackgroundDrawable(getResources().getDrawable(R.drawable.hc_item_background));
                        	newsList.addView(story);
                        	newsList.addView(inflater.inflate(R.layout.divider, null));
                        }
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
    	// Runs after the m_handlerNews field initializer because initializers run in source order,
    	// so the connection receives a non-null handler.
    	m_httpNews = new HttpConnection(m_handlerNews);
    }

	private View.OnClickListener m_onNewsStoryClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			JSONObject story = m_newsAdapter.getItem(index);
			
			// The full item list goes along with the chosen index so the news screen receives
			// every story, not only the tapped one.
			ActivityHelper.showNews(getActivity(), null, story, index, m_newsAdapter.getAllItems());
		};
	};
    
	public void downloadNewsStories(int teamID) {
		m_httpNews.get(Utils.getAPIURL("/api/news.json?teamID=" + teamID));        
	}
	
    private Handler m_handlerGames = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject json;
            
            switch (msg.what) {
            case HttpConnection.DID_SUCCEED:
            	try {
                    String response = (String)msg.obj;
                    json = new JSONObject(response);
                 
                    JSONArray data = json.getJSONArray("results");
                    
                    // Chooses three games to show: all of them when there are three or fewer,
                    // otherwise a window around the first unfinished game, or the last three when
                    // every game is final.
                    Collection<Integer> expectedGameIndeces = new ArrayList<Integer>();
                    
                    if (data.length() <= 3) {
                        for (int i = 0; i < data.length(); i++) {
                        	expectedGameIndeces.add(i);
                        }
                    } else {
	                    for (int i = 0; i < data.length(); i++) {
	                    	JSONObject game = data.getJSONObject(i);
	                    	
	                    	if (!Utils.isGameFinal(game)) {
	                    		// An unfinished first game shows indices 0, 1, 2.
	                    		if (i == 0) {
	                    			expectedGameIndeces.add(i);
	                    			expectedGameIndeces.add(i+1);
	                    			expectedGameIndeces.add(i+2);
	                    			
	                    			break;
	                    		} else if (i == data.length() - 1) {
	                    			expectedGameIndeces.add(i-2);
	                    			expectedGameIndeces.add(i-1);
	                    			expectedGameIndeces.add(i);
	                    			
	                    			break;
	                    		} else {
				    				// Otherwise the unfinished game is centered, e.g. first
				    				// unfinished at index 4 gives 3, 4, 5.
				    				expectedGameIndeces.add(i-1);
				    				expectedGameIndeces.add(i);
				    				expectedGameIndeces.add(i+1);
				    				
				    				break;
	                    		}
	                    	} else {
	                    		// Reached only when every game is final: with 10 games the loop
	                    		// ends at index 9 and adds 7, 8, 9.
	                    		if (i == data.length() - 1) {
	                    			expectedGameIndeces.add(i-2);
	                    			expectedGameIndeces.add(i-1);
	                    			expectedGameIndeces.add(i);
	                    			
	                    			break;
	                    		}
	                    	}
	                    }
                    }
                    
                    LinearLayout scoreboard = (LinearLayout)getView().findViewById(R.id.team_view_games);
                    scoreboard.removeAllViews();
                    
                    // The adapter receives the full array, so each selected index is a position in
                    // it and the row tags stay valid for m_onScoreboardClick.
                    m_scoreboardAdapter = new ScoreboardAdapter(getActivity(), ScoreboardList.Mode.DAILY_SCOREBOARD, data, R.layout.scoreboard_list);
                    // Rows are not grouped under one day here, so each score shows its full date.
                    m_scoreboardAdapter.setIsDateImplicit(false); // Add full date to scores
                    
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    
                    for (int i : expectedGameIndeces) {
                    	View game = m_scoreboardAdapter.getView(i, null, scoreboard);
                    	game.setTag(i);
                    	game.setFocusable(true);
                    	game.setOnClickListener(m_onScoreboardClick);
	                	game.setBackgroundDrawable(getResources().getDrawable(R.drawable.hc_item_background));
                    	scoreboard.addView(game);
                    	scoreboard.addView(inflater.inflate(R.layout.divider, null));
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
    
    /**
     * Declared after m_handlerGames so that field is already set when this initializer runs.
     */
    private HttpConnection m_httpGames = new HttpConnection(m_handlerGames);
    
	private View.OnClickListener m_onScoreboardClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			JSONObject game = m_scoreboardAdapter.getItem(index);
			
			ActivityHelper.showGame(getActivity(), null, game, index, m_scoreboardAdapter.getAllItems());
		};
	};
    
	public void downloadGames(int teamID) {
		// Asks for games near the team's current one, ten at a time, from which the handler keeps
		// three.
		String path = "/api/games.json?teamID=" + teamID + "&nearbyCount=10";
		
		// When a provider_id preference is set, it is URL-encoded into the query along with the
		// "full" flag; an empty preference leaves both off.
		if (!Preferences.get(getActivity()).getString("provider_id", "").equals("")) {
			path += "&providerID=" + URLEncoder.encode(Preferences.get(getActivity()).getString("provider_id", "")) + "&full";
		}
		
		m_httpGames.get(Utils.getAPIURL(path));
	}
}
