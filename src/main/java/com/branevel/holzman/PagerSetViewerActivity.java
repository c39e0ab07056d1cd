/*
 * Base for activities that page through a set of JSON items. A subclass sets a layout containing
 * pager_set, calls initializePagerSet, then fills the adapter through getPagerSetAdapter.
 * getCurrentItem returns the data of the page the pager shows. Menus are handled by
 * ActivityHelper, and back navigation plays a fade transition.
 */
package com.branevel.holzman;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.branevel.holzman.adapters.PagerSetAdapter;
import com.branevel.holzman.utils.ActivityHelper;
import com.branevel.holzman.utils.Utils;

import org.json.JSONObject;

abstract public class PagerSetViewerActivity extends FragmentActivity {

	/** The View Pager Adapter */
  private PagerSetAdapter m_pagerSetAdapter = null;
  
  private ViewPager       m_viewPager = null;

  public void initializePagerSet(PagerSetAdapter.SetType setType) {
    m_viewPager = (ViewPager)findViewById(R.id.pager_set);
    Utils.setViewPagerMargin(this, m_viewPager);
    m_pagerSetAdapter = new PagerSetAdapter(getSupportFragmentManager(), m_viewPager, setType);
    m_viewPager.setAdapter(m_pagerSetAdapter);
  }

  public PagerSetAdapter getPagerSetAdapter() {
    return m_pagerSetAdapter;
  }
  
  /**
   * Needs initializePagerSet to have run first, since both fields are null before it.
   */
  public JSONObject getCurrentItem() {
    return m_pagerSetAdapter.getItemData(m_viewPager.getCurrentItem());
  }
	
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    ActivityHelper.createOptionsMenu(this, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (ActivityHelper.optionsItemSelected(this, item))
      return true;
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Called after the base back handling so the fade and hold animations replace the default
    // exit.
    overridePendingTransition(R.animator.fade, R.animator.hold);
  }
}
