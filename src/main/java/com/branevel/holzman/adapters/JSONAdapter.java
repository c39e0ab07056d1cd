package com.branevel.holzman.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base adapter backed by a JSONArray of objects, optionally sorted by one string property.
 */
public abstract class JSONAdapter extends BaseAdapter
{
    private LayoutInflater m_inflater;
    private int m_viewLayout;
    private JSONArray m_items;
    
    public JSONAdapter( Context context, JSONArray items, int viewLayout, final String sortProperty )
    {
        m_inflater = LayoutInflater.from( context );
        m_viewLayout = viewLayout;
        
        // With no sort property, the given array is used as-is, not copied.
        if ( sortProperty == null || sortProperty.equals( "" ) )
        {
            m_items = items;
            return;
        }

        // Sorts by comparing strings, so "10" comes before "9". The sort is stable: items whose
        // property strings are equal, including items that all lack it, keep their given order.
        List<JSONObject> sortedItems = new ArrayList<JSONObject>();
        Comparator<JSONObject> comparator = new Comparator<JSONObject>() {
            
            public int compare( JSONObject item1, JSONObject item2 )
            {
                return item1.optString( sortProperty ).compareTo( item2.optString( sortProperty ) );
            }
        };
        
        for ( int i = 0; i < items.length(); i++ )
        {
            sortedItems.add( items.optJSONObject( i ) );
        }
        Collections.sort( sortedItems, comparator );
        
        JSONArray newItems = new JSONArray();
        for ( JSONObject sortedItem : sortedItems )
            newItems.put( sortedItem );
        
        m_items = newItems;
    }
    
    public JSONAdapter( Context context, JSONArray items, int viewLayout )
    {
        this( context, items, viewLayout, null );
    }
    
    public View getRecycledView( View convertView )
    {
        if ( convertView == null )
        {
            // Inflated with no parent, so the layout's root layout params are not applied.
            return getLayoutInflater().inflate( getViewLayout(), null );
        }
        else
        {
            return convertView;
        }
    }
    
    /**
     * Update the items contained in the adapter.
     * @param newItems The new array of items that should be displayed.
     */
    public void updateItems( JSONArray newItems )
    {
        // Does not notify observers; callers must call notifyDataSetChanged themselves.
        m_items = newItems;
    }
    
    public int getCount() 
    {
        return m_items.length();
    }

    public JSONObject getItem( int position ) 
    {
        JSONObject object = null;
        try
        {
            // Returns null for an out-of-range position or a non-object entry.
            object = m_items.getJSONObject( position );
        }
        catch ( JSONException e ) { }
        return object;
    }
    
    /**
     * Retrieve a list of all items contained in the adapter.
     * @return the items in the holder.
     */
    public JSONArray getAllItems()
    {
        return m_items;
    }
    
    public long getItemId( int position ) 
    {
        // IDs are positions, so they change whenever items are replaced or reordered.
        return position;
    }

    public LayoutInflater getLayoutInflater()
    {
        return m_inflater;
    }
    
    public int getViewLayout()
    {
        return m_viewLayout;
    }
}
