/*
 * Shows a JSON array of teams, games or news stories in a ViewPager, one fragment per array
 * element, and briefly flashes an "N of M" label after each page change. setData stores the array
 * and can jump to the element whose ID matches a given value. As the pager builds and drops pages,
 * instantiateItem and destroyItem queue adds, removes and detaches on one shared transaction,
 * which finishUpdate commits and runs at once. Selecting a page also checks the matching row of a
 * list fragment in the primary pane and, for games with auto-follow on, tunes to that game.
 */
package com.branevel.holzman.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.branevel.holzman.MainActivity;
import com.branevel.holzman.R;
import com.branevel.holzman.fragments.NewsView;
import com.branevel.holzman.fragments.ScoreboardView;
import com.branevel.holzman.fragments.TeamView;
import com.branevel.holzman.utils.ActivityHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class PagerSetAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	
	/**
	 * Each constant carries the JSON key that holds an item's numeric ID, which setData uses to
	 * find the default item to open.
	 */
	public enum SetType {
		TEAMS ("teamID"),
		GAMES ("gameID"),
		NEWS ("newsStoryID");
		
		private String m_idProperty;
		
		private SetType(String idProperty) {
			m_idProperty = idProperty;
		}
		
		public String getIDProperty() {
			return m_idProperty;
		}
	}
	
	/**
	 * getItem stores each item's JSON text under BUNDLE_PAGER_SET_ITEM in the page fragment's
	 * arguments.
	 */
	public static String BUNDLE_PAGER_SET_ITEM = "set_item", 
						 BUNDLE_PAGER_SET_DATA = "set_data";
	
	private FragmentManager m_fragmentManager;
	/**
	 * One transaction is shared by every instantiateItem and destroyItem call in an update pass;
	 * it is null between passes, and finishUpdate commits it and sets it back to null.
	 */
	private FragmentTransaction m_currentTransaction = null;
	private SetType m_setType;
	/**
	 * setData must run before the pager asks for getCount, since getCount reads this array's
	 * length.
	 */
	private JSONArray m_data = null;
	private ViewPager m_viewPager;
	private TextView m_pagerSetIndex;
	private Animation m_pagerSetIndexAnimation;
	
	public PagerSetAdapter (FragmentManager fm, ViewPager viewPager, SetType setType) {
		m_fragmentManager = fm;
		m_viewPager = viewPager;
		m_setType = setType;
		// Registering as the page-change listener is what drives the list syncing and the index
		// label in onPageSelected.
		m_viewPager.setOnPageChangeListener(this);
		
		// The label is looked up in the pager's parent view, so the layout must give the pager a
		// sibling with this id.
		m_pagerSetIndex = (TextView) ((View) m_viewPager.getParent()).findViewById(R.id.pager_set_index);
		m_pagerSetIndexAnimation = AnimationUtils.loadAnimation(m_viewPager.getContext(), R.animator.pager_set_index_in_out);
		m_pagerSetIndexAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			// Hiding the label when the animation ends, and showing it again at the next one,
			// means the index only flashes briefly after each page change.
			public void onAnimationEnd(Animation animation) {
				m_pagerSetIndex.setVisibility(TextView.GONE);
			}
		});
	}
	
	/**
	 * With at most one item the label is hidden and no page is chosen. Otherwise the first item
	 * whose ID property equals defaultItemID becomes current; optInt yields 0 when the key is
	 * missing. For example, with GAMES and defaultItemID 42, an item at index 3 with gameID 42
	 * makes page 3 current.
	 */
	public void setData(JSONArray data, Integer defaultItemID) {
		// In two-pane mode, a detach is queued for every page fragment that the manager holds for
		// the adapter already on the pager. The queued transaction is committed at the next
		// finishUpdate.
		if (MainActivity.isTwoPaneDisplay() && m_viewPager.getAdapter() != null && ((PagerSetAdapter)m_viewPager.getAdapter()).isDataSet()) {
			for (int i=0; i<m_viewPager.getAdapter().getCount(); i++) {
				Fragment frag = m_fragmentManager.findFragmentByTag(makeFragmentName(m_viewPager.getId(), i));
				if (frag != null)
					m_viewPager.getAdapter().destroyItem(null, i, frag);
			}
		}
		m_data = data;
		if (m_data.length() <= 1) {
			m_pagerSetIndex.setVisibility(TextView.GONE);
		} else {
			if (defaultItemID != null) {
				for (int i=0; i<m_data.length(); i++) {
					if (m_data.optJSONObject(i).optInt(getIDProperty()) == defaultItemID) {
						m_viewPager.setCurrentItem(i);
						// For index 0 the label is updated directly here; other indexes rely on
						// the page-change callback to update it.
						if (i==0) {
							updatePagerSetIndex(0);
						}
						break;
					}
				}
			}
		}
	}
	public void setType(SetType t) {
		m_setType = t;
	}
	public SetType getType() {
		return m_setType;
	}
	public void setData(JSONArray data) {
		setData(data, null);
	}
	/**
	 * org.json's optJSONObject returns null for an out-of-range position or for an entry that is
	 * not an object.
	 */
	public JSONObject getItemData(int position) {
		return m_data.optJSONObject(position);
	}
	public boolean isDataSet() {
		return (m_data != null);
	}
	public String getIDProperty() { return m_setType.getIDProperty(); }
	
	@Override
	public void startUpdate(View container) { }
	
	@Override
	public Object instantiateItem(View container, int position) {
		// The transaction is started lazily, so the first page touched in a pass opens it and the
		// rest reuse it.
		if (m_currentTransaction == null) {
			m_currentTransaction = m_fragmentManager.beginTransaction();
	    }
		String name = makeFragmentName(container.getId(), position);
		Fragment fragment = m_fragmentManager.findFragmentByTag(name);
		// A fragment kept under this tag holds the page's earlier data, so it makes way for the
		// new one rather than piling up in the manager.
		if (fragment != null)
			m_currentTransaction.remove(fragment);

	    // A new fragment is always built from the current data, even when one existed under this
	    // tag.
	    fragment = getItem(position);
	    
	    // Tagging by container id and position lets later lookups, such as the one in setData,
	    // find a page's fragment by index alone.
	    m_currentTransaction.add(container.getId(), fragment, name);
	    
	    return fragment;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		if (m_currentTransaction == null) {
	        m_currentTransaction = m_fragmentManager.beginTransaction();
	    }
	    // Detach keeps the fragment in the manager under its tag; instantiateItem removes it later
	    // if that position is rebuilt.
	    m_currentTransaction.detach((Fragment)object);
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager rebuild all pages from the new data
		// whenever the adapter is notified of a change.
		return PagerAdapter.POSITION_NONE;
	}
	
	@Override
	public void finishUpdate(View container) {
		if (m_currentTransaction != null) {
	        // Running the pending transaction at once attaches the fragments before the pager
	        // matches their views to pages in isViewFromObject.
	        m_currentTransaction.commit();
	        m_currentTransaction = null;
	        m_fragmentManager.executePendingTransactions();
	    }
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) { return ((Fragment)object).getView() == view; }
	
	/**
	 * No page state is saved, and restoreState ignores its input, so pages are always rebuilt from
	 * the data array.
	 */
	@Override
	public Parcelable saveState() { return null; }
	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) { }
	
	/**
	 * For a container id of 7 and index 3 this gives "android:switcher:7:3".
	 */
	private static String makeFragmentName(int viewId, int index) {
	        return "android:switcher:" + viewId + ":" + index;
	}
	
	/**
	 * The fragment class follows the set type, and the item is passed as JSON text, so the
	 * fragment must parse it back.
	 */
	public Fragment getItem(int position) {
		Fragment frag = null;
		JSONObject itemData = getItemData(position);
		if (m_setType.equals(SetType.TEAMS)) {
			frag = new TeamView();
		} else if (m_setType.equals(SetType.GAMES)) {
			frag = new ScoreboardView();
		} else if (m_setType.equals(SetType.NEWS)) {
			frag = new NewsView();
		}
		Bundle args = new Bundle();
		args.putString(PagerSetAdapter.BUNDLE_PAGER_SET_ITEM, itemData.toString());
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public int getCount() {
		return m_data.length();
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

	@Override
	public void onPageSelected(int position) {
		// The list row at the same position is checked and scrolled to, which assumes the list and
		// the pager hold items in the same order.
		if (m_fragmentManager.findFragmentById(R.id.frag_primary) != null) {
			((ListFragment) m_fragmentManager.findFragmentById(R.id.frag_primary)).getListView().setItemChecked(position, true);
			((ListFragment) m_fragmentManager.findFragmentById(R.id.frag_primary)).getListView().setSelection(position);
		}
		// Auto-follow applies only to game sets; it tunes to the selected game's data.
		if (MainActivity.isAutoFollowEnabled() && getType().equals(SetType.GAMES)) {
			ActivityHelper.tuneToGame(m_viewPager.getContext(), m_data.optJSONObject(position));
		}
		updatePagerSetIndex(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) { }

	/**
	 * With 5 items, position 2 shows "3 of 5"; the label is made visible and the animation starts,
	 * and its end listener hides it again.
	 */
	private void updatePagerSetIndex(int position) {
		if (getCount() > 1) {
			m_pagerSetIndex.setText(new StringBuilder().append(position+1).append(" of ").append(getCount()).toString());
			m_pagerSetIndex.setVisibility(TextView.VISIBLE);
			m_pagerSetIndex.startAnimation(m_pagerSetIndexAnimation);
		} else {
			m_pagerSetIndex.setVisibility(TextView.GONE);
		}
		
	}
	
}
