/*
 * Shows the TV stations known for the user's saved provider in a grid and lets the user mark
 * stations as unavailable. onCreate leaves at once unless a "provider_id" preference exists;
 * otherwise it sets up the grid and its click handling, then starts an asynchronous HTTP GET as
 * its last step. The response arrives in m_handlerStations, which replaces m_stationsData with the
 * "results" array, builds a StationsAdapter over it and hides the spinner. The click listener
 * relies on grid positions matching indexes in m_stationsData, which holds because the adapter is
 * built from that same array.
 */
package com.branevel.holzman;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.branevel.holzman.adapters.StationsAdapter;
import com.branevel.holzman.data.DataManager;
import com.branevel.holzman.utils.ActivityHelper;
import com.branevel.holzman.utils.Utils;

import edu.gvsu.masl.asynchttp.HttpConnection;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class StationsViewActivity extends Activity 
{
    /**
     * Assigned in onCreate before the request starts, so the handler always finds it set.
     */
    private AdapterView m_view;
    /**
     * Replaced as a whole by each successful response; starts empty so it is never null when read.
     */
    private JSONArray m_stationsData = new JSONArray();
    /**
     * Created while the activity is constructed, so the Handler is bound to the main thread's
     * looper and may touch views directly.
     */
    private Handler m_handlerStations = new Handler()
    {
        @Override
        public void handleMessage( Message msg )
        {
            switch ( msg.what )
            {
                // Errors are only logged, so the spinner stays visible and the grid stays empty.
                case HttpConnection.DID_ERROR:
                    Exception e = (Exception)msg.obj;
                    e.printStackTrace();
                    Log.i( "RUWT", "Connection failed." );
                    break;

                case HttpConnection.DID_SUCCEED:
                    try
                    {
                        // A malformed body or a missing "results" key throws and is caught below,
                        // leaving the previous data and the spinner in place.
                        JSONObject response = new JSONObject( ((String)msg.obj) );
                        m_stationsData = response.getJSONArray( "results" );
                        m_view.setAdapter( new StationsAdapter( getBaseContext(), m_stationsData, R.layout.stations_view_grid ) );
                        findViewById( R.id.spinner ).setVisibility( View.GONE );
                        
                        // With zero stations, a message view is added to the grid's parent and
                        // registered as the empty view, so the AdapterView shows it in place of
                        // the blank grid.
                        if ( m_stationsData.length() == 0 )
                        {
                            TextView emptyMessage = new TextView( getBaseContext() );
                            emptyMessage.setTextSize( 18 );
                            emptyMessage.setPadding( 30, 20, 30, 20 );
                            emptyMessage.setText( "We don't know of any stations on your provider.  Please contact Alex at alex@mail.example so he can figure out what's wrong." );
                            ((ViewGroup)m_view.getParent()).addView( emptyMessage );
                            m_view.setEmptyView( emptyMessage );
                        }
                    }
                    catch ( Exception formatException ) 
                    { 
                        Utils.printStackTrace( formatException ); 
                    }
                    break;
            }
        }
    };
    /**
     * Field initializers run in order, so the handler above is already assigned when it is passed
     * here.
     */
    private HttpConnection m_httpStations = new HttpConnection( m_handlerStations );
    
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // With no provider there is nothing to query, so the activity finishes before a layout is
        // set or a request is sent.
        if ( !Preferences.get( this ).contains( "provider_id" ) )
        {
            Toast.makeText( this, "You need to tell us your cable or satellite provider before you can edit your station list.", Toast.LENGTH_LONG ).show();
            finish();
            return;
        }
        
        setContentView( R.layout.stations_view );
        
        m_view = (AdapterView)findViewById( R.id.stations_view_grid );
        ((AbsListView)m_view).setCacheColorHint( Color.TRANSPARENT );
        m_view.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            public void onItemClick( AdapterView<?> parent, View v, int position, long id ) 
            {
                // The position indexes m_stationsData; the station's call sign is toggled in
                // DataManager and the adapter is told to redraw so the new status shows.
                String callSign = m_stationsData.optJSONObject( position ).optString( "callSign" );
                DataManager.getInstance( StationsViewActivity.this.getApplicationContext() ).toggleUnavailableStationStatus( callSign );
                ((StationsAdapter)m_view.getAdapter()).notifyDataSetChanged();
            }
        });
        
        // Column count is width / scaledDensity / 320, truncated; for example 1280 px at a
        // scaledDensity of 2 gives 640 / 320 = 2 columns.
        if ( MainActivity.isTwoPaneDisplay() )
        {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            ((GridView)m_view).setNumColumns( (int)(metrics.widthPixels / metrics.scaledDensity / 320) );
        }
        
        // Before Honeycomb the in-layout header serves as the title; later versions use the action
        // bar below.
        if ( !MainActivity.isHoneycomb() )
        {
            TextView header = (TextView)findViewById( R.id.stations_view_header );
            header.setVisibility( View.VISIBLE );
        }
        
        // The action bar can be absent depending on the theme, so it is checked before enabling
        // the up arrow.
        if ( MainActivity.isHoneycomb() && getActionBar() != null )
            getActionBar().setDisplayHomeAsUpEnabled( true );
        
        downloadStations();
    }
    
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) 
    {
        // ActivityHelper handles the shared menu items; anything it declines falls through to the
        // platform.
        if ( ActivityHelper.optionsItemSelected( this, item ) )
        {
            return true;
        }
        
        return super.onOptionsItemSelected( item );
    }
          
    private void downloadStations()
    {
        // The provider ID is URL-encoded into the query string; onCreate only reaches this after
        // confirming the key exists.
        m_httpStations.get( Utils.getAPIURL( "/api/stations.json?providerID=" + URLEncoder.encode( Preferences.get( this ).getString( "provider_id", "" ) ) ) );
    }
}
