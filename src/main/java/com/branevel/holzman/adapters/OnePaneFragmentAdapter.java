/*
 * Feeds the one-pane ViewPager its tab fragments and titles, in the order given by
 * MainActivity.Tabs.getOnePaneOrdering().
 */
package com.branevel.holzman.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.branevel.holzman.MainActivity;
import com.viewpagerindicator.TitleProvider;

public class OnePaneFragmentAdapter extends FragmentPagerAdapter implements TitleProvider
{
    /**
     * Fixed at construction; positions index into this array for both titles and fragments.
     */
    private MainActivity.Tabs[] m_tabOrdering = MainActivity.Tabs.getOnePaneOrdering();
    
    public OnePaneFragmentAdapter( FragmentManager fm )
    {
        super( fm );
    }
    
    public String getTitle( int position )
    {
        return m_tabOrdering[position].getText();
    }

    /**
     * FragmentPagerAdapter calls this only when no fragment exists yet for the position, then
     * keeps the returned one.
     */
    public Fragment getItem( int position ) 
    {
        return m_tabOrdering[position].getPrimaryFragment();
    }

    public int getCount() 
    {
        return MainActivity.Tabs.values().length;
    }
}
