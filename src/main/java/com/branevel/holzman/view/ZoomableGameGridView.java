/*
 * A grid of games whose column count follows pinch gestures. It starts with one column per 160
 * units of screen width, in scaled units. Each pinch moves at most one column, within 1 and
 * width/105. m_numColumns is shared by the gesture listener and the two shouldShow checks, which
 * use the resulting tile width to decide what a game view shows.
 */
package com.branevel.holzman.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.GridView;
import android.widget.Toast;

public class ZoomableGameGridView extends GridView {

	private ScaleGestureDetector m_scaleDetector;
	private DisplayMetrics m_displayMetrics;
	private Context m_context;
	private int m_numColumns;

	public ZoomableGameGridView(Context context) {
		this(context, null);
	}

	public ZoomableGameGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
		m_displayMetrics = context.getResources().getDisplayMetrics();
		m_scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

		// A screen 360 scaled units wide starts with 2 columns.
		setNumColumns((int) (getScaledWidth() / 160));

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The grid handles scrolling and clicks first, then the detector sees the same event;
		// returning true keeps the rest of the gesture coming.
		super.onTouchEvent(ev);
		m_scaleDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public int getNumColumns() {
		return m_numColumns;
	}

	@Override
	public void setNumColumns(int numColumns) {
		m_numColumns = numColumns;
		super.setNumColumns(numColumns);
	}

	private double getScaledWidth() {
		return m_displayMetrics.widthPixels / m_displayMetrics.scaledDensity;
	}

	private double getScaledDiagonal() {
		return Math.sqrt(Math.pow(m_displayMetrics.widthPixels
				/ m_displayMetrics.scaledDensity, 2)
				+ Math.pow(m_displayMetrics.heightPixels
						/ m_displayMetrics.scaledDensity, 2));
	}

	public boolean shouldShowPointsLevel() {
		// At width 360 with 2 columns, tiles are 180 wide: points are shown, and team initials are
		// not.
		int gameViewWidth = (int) (getScaledWidth() / getNumColumns());
		return gameViewWidth > 140;
	}

	public boolean shouldShowTeamInitials() {
		int gameViewWidth = (int) (getScaledWidth() / getNumColumns());
		return gameViewWidth < 180;
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {

		private final int MINIMUM_COLUMNS = 1;
		/**
		 * Worked out once, when the listener is created: width 360 gives floor(3.43) = 3.
		 */
		private final int MAXIMUM_COLUMNS = (int) Math.floor(getScaledWidth() / 105);
		private int m_startColumns;
		private float m_startSpan;

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			m_startSpan = detector.getCurrentSpan();
			// The count at the start is kept so that a single gesture is measured against where it
			// began.
			m_startColumns = m_numColumns;
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {

			// Only a pinch whose span changes by more than 40% of the screen diagonal counts, both in
			// scaled units. Each gesture moves at most one column.
			if (Math.abs(detector.getCurrentSpan() - m_startSpan) / m_displayMetrics.scaledDensity > getScaledDiagonal() * 0.4) {

				int newColumns = m_startColumns;
				// Fingers moving together add a column, which makes tiles smaller; spreading them
				// removes one.
				if (detector.getCurrentSpan() < m_startSpan) {
					newColumns++;
				} else {
					newColumns--;
				}

				if (m_startColumns == MINIMUM_COLUMNS && newColumns < MINIMUM_COLUMNS) {
					// toast to notify user
					Toast.makeText(m_context, "We can't zoom out any more.",
							Toast.LENGTH_SHORT).show();
				} else if (m_startColumns == MAXIMUM_COLUMNS && newColumns > MAXIMUM_COLUMNS) {
					// toast to notify user
					Toast.makeText(m_context, "We can't zoom in any more.",
							Toast.LENGTH_SHORT).show();
				} else {

					// set the newValue to be within the bounds for number of columns
					newColumns = Math.min(Math.max(newColumns, MINIMUM_COLUMNS),
							MAXIMUM_COLUMNS);

					setNumColumns(newColumns);
				}
			}

		}

	}

}
