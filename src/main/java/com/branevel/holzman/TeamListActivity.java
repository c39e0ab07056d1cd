/*
 * Builds a team list screen from one of three sources picked by the intent extras: a JSON array
 * passed under the pager-set data key (shown as favorites), a search through DataManager when a
 * non-blank "query" is given, or every team otherwise. Searches are also saved to the
 * recent-suggestions history. The chosen title goes either into an in-layout header or the action
 * bar, the list goes into a SearchResults fragment, and on two-pane displays the same list also
 * fills a pager that opens on the team passed as the item extra.
 */
package com.branevel.holzman;

import android.app.Activity;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.branevel.holzman.adapters.PagerSetAdapter;
import com.branevel.holzman.data.DataManager;
import com.branevel.holzman.fragments.SearchResults;
import com.branevel.holzman.search.SearchHistoryProvider;
import com.branevel.holzman.utils.ActivityHelper;
import com.branevel.holzman.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamListActivity extends FragmentActivity
{
    @Override
    public void onCreate( Bundle savedInstanceState ) 
    {
        super.onCreate( savedInstanceState );
        // Typing on this screen starts a local search instead of being ignored.
        setDefaultKeyMode( Activity.DEFAULT_KEYS_SEARCH_LOCAL );
        
        setContentView( R.layout.search_results );
        
        // Defaults to an empty bundle so the containsKey checks below need no null handling.
        Bundle extras = new Bundle();
        if ( getIntent().getExtras() != null )
            extras = getIntent().getExtras();
        
        // Stays null when the item extra is absent or unparsable; it is used only to pick the
        // pager's starting team.
        JSONObject team = null;
        if ( extras.containsKey( PagerSetAdapter.BUNDLE_PAGER_SET_ITEM ) )
        {
            try 
            { 
                team = new JSONObject( extras.getString( PagerSetAdapter.BUNDLE_PAGER_SET_ITEM ) ); 
            } 
            catch ( JSONException jsone ) 
            { 
                Utils.printStackTrace( jsone ); 
            }
        }
        
        JSONArray data = new JSONArray();
        String screenTitle;
        // The presence of the data key decides the favorites case, whatever "query" holds.
        if ( extras.containsKey( PagerSetAdapter.BUNDLE_PAGER_SET_DATA ) )
        {
            screenTitle = "Favorite Teams";
            try 
            { 
                // If parsing fails, data stays an empty array while the title still reads
                // "Favorite Teams".
                data = new JSONArray( extras.getString( PagerSetAdapter.BUNDLE_PAGER_SET_DATA) ); 
            } 
            catch ( JSONException jsone ) 
            { 
                Utils.printStackTrace( jsone ); 
            }
        }
        else
        {
            // Trimming makes a whitespace-only query such as "  " count as empty, so it lists all
            // teams.
            String query = extras.containsKey( "query" ) ? extras.getString( "query" ).trim() : "";
            if ( query.equals( "" ) )
            {
                data = DataManager.getInstance( this ).getAllTeams();
                screenTitle = "All Teams";
            }
            else
            {
                data = DataManager.getInstance( this ).queryTeams( query );
                screenTitle = "Search Results";
                
                // Record this search in the history.
                SearchRecentSuggestions suggestions = new SearchRecentSuggestions( this, SearchHistoryProvider.AUTHORITY, SearchHistoryProvider.MODE );
                // Only non-blank queries reach this point, so blank searches are never saved to
                // the history.
                suggestions.saveRecentQuery( query, null );
            }
        }
        
        // The header view is used before Honeycomb and on Google TV, where the action bar is
        // hidden first; otherwise the action bar carries the title and the up arrow.
        if ( !MainActivity.isHoneycomb() || MainActivity.isGoogleTV( this ) )
        {
            if ( MainActivity.isGoogleTV( this ) )
                getActionBar().hide();
            
            TextView header = (TextView)findViewById( R.id.search_results_header );
            header.setVisibility( View.VISIBLE );
            header.setText( screenTitle );
        }
        else
        {
            getActionBar().setTitle( screenTitle );
            getActionBar().setDisplayHomeAsUpEnabled( true );
        }
        
        // Add search results fragment.
        SearchResults searchResults = new SearchResults();
        // The fragment gets the raw intent extras, which may be null, and receives the chosen list
        // directly through setData.
        searchResults.setArguments( getIntent().getExtras() );
        searchResults.setData( this, data );
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add( R.id.frag_primary, searchResults );
        ft.commit();
        
        // The pager exists only in the two-pane layout; it starts at the passed team's "teamID",
        // or at null when no team was parsed.
        if ( MainActivity.isTwoPaneDisplay() )
        {
            ViewPager pager = (ViewPager)findViewById( R.id.pager_set );
            PagerSetAdapter adapter = new PagerSetAdapter( getSupportFragmentManager(), pager, PagerSetAdapter.SetType.TEAMS );
            pager.setAdapter( adapter );
            adapter.setData( data, team != null ? team.optInt( "teamID" ) : null );
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) 
    {
        // Returning true makes the menu built by ActivityHelper display.
        ActivityHelper.createOptionsMenu( this, menu );
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) 
    {
        // Shared menu items are handled by ActivityHelper; anything it declines falls through to
        // the platform.
        if ( ActivityHelper.optionsItemSelected( this, item ) )
        {
            return true;
        }
        
        return super.onOptionsItemSelected( item );
    }
}
