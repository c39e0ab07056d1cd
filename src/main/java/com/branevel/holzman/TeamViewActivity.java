/*
 * Shows one team inside a swipeable pager of teams. The team comes from the required item extra,
 * and its "teamID" picks the starting page. The pager uses the passed team list when one parses,
 * and otherwise falls back to a single-entry list holding just this team.
 */
package com.branevel.holzman;

import android.os.Bundle;

import com.branevel.holzman.adapters.PagerSetAdapter;
import com.branevel.holzman.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamViewActivity extends PagerSetViewerActivity
{
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.pager_set_view );
        
        JSONObject team = null;
        try {
            team = new JSONObject( getIntent().getExtras().getString( PagerSetAdapter.BUNDLE_PAGER_SET_ITEM ) );
        } catch ( JSONException jsone ) {
            Utils.printStackTrace( jsone );
        }
        // optInt yields 0 when "teamID" is missing.
        Integer teamID = team.optInt( "teamID" );
        
        initializePagerSet( PagerSetAdapter.SetType.TEAMS );
        
        // See if a list of teams was passed in the extras.
        if ( getIntent().getExtras().containsKey( PagerSetAdapter.BUNDLE_PAGER_SET_DATA ) )
        {
            try {
                JSONArray teamSet = new JSONArray( getIntent().getExtras().getString( PagerSetAdapter.BUNDLE_PAGER_SET_DATA ) );
                // Any failure while parsing or setting the list is silently ignored, which leaves
                // the fallback below to run.
                getPagerSetAdapter().setData( teamSet, teamID );
            } catch ( Exception e ) { }
        }
        
        // Runs when no list was passed or the passed one failed, so the pager always gets at least
        // this team.
        if ( !getPagerSetAdapter().isDataSet() )
        {
            JSONArray teams = new JSONArray();
            teams.put( team );
            getPagerSetAdapter().setData( teams, teamID );
        }
    }
}
