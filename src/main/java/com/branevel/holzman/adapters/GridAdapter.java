/*
 * Binds game JSON objects to cells of a zoomable grid. Each cell's child views are looked up once
 * and cached in a ViewHolder stored in the view's tag. Because cells are recycled, every call sets
 * both the shown and hidden state of each part it touches, so no earlier game's state survives. A
 * cell shows either two teams with scores or a single location, depending on whether both city
 * keys are present. It also shows a station logo when DataManager knows the airing, a start time
 * or "TBA", a footer holding a headline or the compact time left, a favorite icon, and a
 * points-level badge whose color also tints the cell. The grid view is asked on every bind whether
 * to use team initials and whether to show the badge, so a zoom change takes effect as cells are
 * rebound.
 */
package com.branevel.holzman.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branevel.holzman.MainActivity;
import com.branevel.holzman.R;
import com.branevel.holzman.data.DataManager;
import com.branevel.holzman.utils.ImageDownloader;
import com.branevel.holzman.utils.Points;
import com.branevel.holzman.utils.Utils;
import com.branevel.holzman.view.ZoomableGameGridView;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for displaying a collection of games in the grid view.
 */
public class GridAdapter extends JSONAdapter
{
    /**
     * Used for DataManager lookups and for styling rankings.
     */
    private Context m_context;
    private ZoomableGameGridView m_gridView;
    /**
     * Both colors are resolved once in the constructor rather than on every bind.
     */
    private int m_textColorInProgress, m_textColorFinished;
    
    /**
     * Initializes the GridAdapter.
     * @param context Context to use when laying out views.
     * @param items JSON array of game items
     * @param resource Resource to inflate
     * @param gridView Zoomable grid view used to decide whether to show team initials and points level.
     */
    public GridAdapter( Context context, JSONArray items, int resource, ZoomableGameGridView gridView )
    {
        super( context, items, resource );
        m_context = context;
        m_gridView = gridView;
        m_imageDownloader = new ImageDownloader( context );
        m_textColorInProgress = context.getResources().getColor( R.color.default_text );
        m_textColorFinished = context.getResources().getColor( R.color.finished_game );
    }
    
    /**
     * One downloader per adapter, shared by every cell.
     */
    ImageDownloader m_imageDownloader;
    /**
     * Caches a cell's child views so a recycled cell skips findViewById.
     */
    static class ViewHolder
    {
        TextView sport, team1Name, team2Name, team1Score, team2Score, 
            location, time, pointsLevel, footer;
        ImageView stationLogo, favorite;
        ViewGroup team1, team2;
    }

    public View getView( int position, View convertView, ViewGroup parent ) 
    {
        View vi;
        ViewHolder holder;
        // A new cell is inflated and its children are looked up once; the holder is attached as
        // the tag for later reuse.
        if ( convertView == null )
        {
            vi = getLayoutInflater().inflate( getViewLayout(), null );
            holder = new ViewHolder();
            holder.sport = (TextView)vi.findViewById( R.id.grid_view_grid_sport );
            holder.team1 = (ViewGroup)vi.findViewById( R.id.grid_view_grid_team1 );
            holder.team2 = (ViewGroup)vi.findViewById( R.id.grid_view_grid_team2 );
            holder.team1Name = (TextView)vi.findViewById( R.id.grid_view_grid_team_name1 );
            holder.team2Name = (TextView)vi.findViewById( R.id.grid_view_grid_team_name2 );
            holder.team1Score = (TextView)vi.findViewById( R.id.grid_view_grid_team_score1 );
            holder.team2Score = (TextView)vi.findViewById( R.id.grid_view_grid_team_score2 );
            holder.location = (TextView)vi.findViewById( R.id.grid_view_grid_location );
            holder.stationLogo = (ImageView)vi.findViewById( R.id.grid_view_grid_station_logo );
            holder.time = (TextView)vi.findViewById( R.id.grid_view_grid_time );
            holder.footer = (TextView)vi.findViewById( R.id.grid_view_grid_footer );
            holder.pointsLevel = (TextView)vi.findViewById( R.id.grid_view_grid_pointsLevel );
            holder.favorite = (ImageView)vi.findViewById( R.id.grid_view_grid_favorite );
            vi.setTag( holder );
        }
        else
        {
            // A recycled cell reuses the holder stored when it was first inflated.
            vi = convertView;
            holder = (ViewHolder)convertView.getTag();
        }
        
        JSONObject game = getItem( position );
        
        // Every bind starts from the in-progress color, so a recycled cell never keeps the
        // finished color.
        int textColor = m_textColorInProgress;
        
        // From Honeycomb on, finished games dim the whole cell to alpha 0.7 and unfinished ones
        // reset it to 1 for recycled cells; earlier versions change the text color instead.
        if ( Utils.isGameFinal( game ) )
        {
            if ( MainActivity.isHoneycomb() )
                vi.setAlpha( 0.7f );
            else
                textColor = m_textColorFinished;
        }
        else if ( MainActivity.isHoneycomb() )
            vi.setAlpha( 1f );
        
        holder.sport.setText( game.optString( "sport" ).toUpperCase() );
        holder.sport.setTextColor( textColor );
        
        // A game counts as a team game only when both city keys exist; otherwise the cell shows
        // the location.
        if ( game.has( "team1City" ) && game.has( "team2City" ) )
        {
            // Set team one name and ranking.
            holder.team1Name.setText( game.optString( "team1Ranking" ) + (m_gridView.shouldShowTeamInitials() ? game.optString( "team1Initials" ) : game.optString( "team1City" )), TextView.BufferType.SPANNABLE );
            // The name text is the ranking (empty when absent) followed by the initials or city,
            // for example "5" + "ABC" gives "5ABC". It is set as spannable so superscriptRanking
            // can then work on it with the same ranking string.
            holder.team1Name.setTextColor( textColor );
            
            if ( game.has( "team1Ranking" ) )
            {                
                Utils.superscriptRanking( m_context, holder.team1Name, game.optString( "team1Ranking" ), Utils.isGameFinal( game ) );
            }
            
            // Set team two name and ranking.
            holder.team2Name.setText( game.optString( "team2Ranking" ) + (m_gridView.shouldShowTeamInitials() ? game.optString( "team2Initials" ) : game.optString( "team2City" )), TextView.BufferType.SPANNABLE );
            holder.team2Name.setTextColor( textColor );
            
            if ( game.has( "team2Ranking" ) )
            {           
                Utils.superscriptRanking( m_context, holder.team2Name, game.optString( "team2Ranking" ), Utils.isGameFinal( game ) );
            }
            
            // Missing scores are set to "" so a recycled cell does not keep the previous game's
            // score.
            holder.team1Score.setText( game.has( "team1Score" ) ? game.optString( "team1Score" ) : "" );
            holder.team1Score.setTextColor( textColor );
            holder.team2Score.setText( game.has( "team2Score" ) ? game.optString( "team2Score" ) : "" );
            holder.team2Score.setTextColor( textColor );
            holder.team1.setVisibility( View.VISIBLE );
            holder.team2.setVisibility( View.VISIBLE );
            // The footer's BELOW rule is set again on every bind because a recycled cell may come
            // from the other layout.
            holder.location.setVisibility( View.GONE );
            // Move the footer back under the teams.
            ((RelativeLayout.LayoutParams)holder.footer.getLayoutParams()).addRule( RelativeLayout.BELOW, R.id.grid_view_grid_team2 );
        }
        else
        {
            holder.location.setText( game.optString( "location" ) );
            holder.location.setTextColor( textColor );
            holder.team1.setVisibility( View.GONE );
            holder.team2.setVisibility( View.GONE );
            // In the location layout the team rows are hidden and the footer is anchored under the
            // location instead.
            holder.location.setVisibility( View.VISIBLE );
            
            // Move the footer under the location.
            ((RelativeLayout.LayoutParams)holder.footer.getLayoutParams()).addRule( RelativeLayout.BELOW, R.id.grid_view_grid_location );
        }
        
        // See if we know what channel this game is on.
        JSONObject airing = DataManager.getInstance( m_context ).getAiringForGame( game );
        // When no airing is known, INVISIBLE hides the logo but keeps its space, so the layout
        // does not shift.
        if ( airing != null ) 
        {
            // The logo is fetched by the airing's imageID into this cell's ImageView through the
            // shared downloader.
            m_imageDownloader.download( "http://static.areyouwatchingthis.com/images/stations/"+ airing.optInt( "imageID" ) +"_sm.gif", holder.stationLogo );
            holder.stationLogo.setVisibility( View.VISIBLE );
        }
        else
            holder.stationLogo.setVisibility( View.INVISIBLE );
            
        // Set the start time of the game.
        holder.time.setTextColor( textColor );
        // Without "timeLeft" the start time or "TBA" is shown; with it the time line is blanked.
        if ( !game.has( "timeLeft" ) )
        {
            if ( !game.has( "time" ) )
            {
                holder.time.setText( "TBA" );
            }
            else
            {
                // "time" is read as milliseconds since the epoch.
                Date start = new Date( Long.valueOf( game.optString( "time" ) ) );
                holder.time.setText( Utils.formatShortTime( start ) );
            }
        }
        else
        {
            holder.time.setText( "" );
        }
        
        // Set the footer text of the grid view. Either the time left or information about the game.
        holder.footer.setTextColor( textColor );
        // A started game shows its headline when final and one exists, and the compact time left
        // otherwise. A game not yet started shows its headline, which is empty when the key is
        // absent.
        if ( Utils.hasGameStarted( game ) )
        {
            if ( Utils.isGameFinal( game ) && game.has( "headline" ) )
            {
                holder.footer.setText( game.optString( "headline" ) );
            }
            else
            {
                holder.footer.setText( Utils.getTimeLeftCompact( game.optString( "sport" ), game.optString( "timeLeft" ) ));
            }
        }
        else
        {
            holder.footer.setText( game.optString( "headline" ) );
        }
        
        // Show an icon if one of the teams is a favorite.
        if ( DataManager.getInstance( m_context ).isFavoriteTeam( game.optInt( "team1ID" ) ) || DataManager.getInstance( m_context ).isFavoriteTeam( game.optInt( "team2ID" ) ) )
            holder.favorite.setVisibility( View.VISIBLE );
        else
            holder.favorite.setVisibility( View.GONE );
            
        // Display the points level
        Points points = Points.get( game.optString( "pointsLevel" ) );
            
        // Display the badge for points level.
        holder.pointsLevel.setText( points.getName() );
        // The badge and the cell tint share the points level's color; the badge's visibility
        // follows the grid's zoom setting.
        holder.pointsLevel.setBackgroundColor( points.getHexColor() );
        holder.pointsLevel.setVisibility( m_gridView.shouldShowPointsLevel() ? View.VISIBLE : View.GONE );
            
        // Tint the background of the game box to denote points level.
        int baseColor = points.getHexColor();
        // Keeps the points color's RGB at alpha 100 of 255; for example 0xFFFF0000 becomes
        // argb(100, 255, 0, 0), a light red wash.
        vi.setBackgroundColor( Color.argb( 100, Color.red( baseColor ), Color.green( baseColor ), Color.blue( baseColor ) ) );
        
        return vi;
    }
}
