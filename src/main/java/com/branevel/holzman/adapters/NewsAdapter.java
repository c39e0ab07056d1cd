/*
 * Binds news-story JSON objects to list rows showing the title, the sport in upper case and an
 * optional points-level badge. Rows are reused through getRecycledView, and each bind looks up the
 * children by ID without a holder cache.
 */
package com.branevel.holzman.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branevel.holzman.R;
import com.branevel.holzman.utils.Points;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsAdapter extends JSONAdapter
{
    public NewsAdapter( Context context, JSONArray items, int resource )
    {
        super( context, items, resource );
    }

    public View getView( int position, View convertView, ViewGroup parent ) 
    {
        // Reuses the recycled row when one is given, otherwise inflates a new one.
        View vi = getRecycledView( convertView );
        
        JSONObject newsStory = getItem( position );
        
        TextView title = (TextView)vi.findViewById( R.id.news_title );
        title.setText( newsStory.optString( "title" ) );
        
        TextView sport = (TextView)vi.findViewById( R.id.news_sport );
        sport.setText( newsStory.optString( "sport" ).toUpperCase() );
        
        TextView pointsLevel = (TextView)vi.findViewById( R.id.news_pointsLevel );
        // The badge appears only when the story has a "pointsLevel" key. It is hidden otherwise so
        // a recycled row never shows a stale badge.
        if ( newsStory.has( "pointsLevel" ) )
        {
            Points points = Points.get( newsStory.optString( "pointsLevel" ) );
            pointsLevel.setText( points.getName() );
            pointsLevel.setBackgroundColor( points.getHexColor() );
            pointsLevel.setVisibility( View.VISIBLE );
        }
        else
        {
            pointsLevel.setVisibility( View.GONE );
        }

        return vi;
    }
}
