package com.branevel.holzman.fragments.core;

import android.os.Handler;
import android.support.v4.app.Fragment;

/**
 * A {@link Fragment} that updates itself repeatedly as long as it is showing.
 */
public abstract class PollingFragment extends Fragment implements Runnable {

	protected final Handler m_handler = new Handler();
	
	private boolean m_isRunning = false; 

	/** Called whenever the fragment is created or re-shown. */
	@Override
	public void onResume() {
		m_isRunning = true;
		super.onResume();
		// m_isRunning is set first, so run() reads true on this first, immediate call.
		run();
	}

	/** Called when the fragment is hidden. */
	@Override
	public void onPause() {
		m_isRunning = false;
		super.onPause();
		// Drops any run() still queued on m_handler, so no update fires while hidden.
		m_handler.removeCallbacks(this);
	}

	public boolean isRunning() {
		return m_isRunning;
	}
}
