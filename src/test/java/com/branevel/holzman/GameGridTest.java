/*
 * Drives the grid tab of MainActivity. It checks the cells that the adapter builds from ApiServer
 * data, zooms the grid with synthetic pinch gestures and opens a game by clicking a cell. pinch
 * builds its gesture from event, which places two finger pointers symmetrically about a fixed
 * point, so only the distance between them changes.
 */
package com.branevel.holzman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.branevel.holzman.MainActivity.Tabs;
import com.branevel.holzman.adapters.PagerSetAdapter;
import com.branevel.holzman.utils.Points;
import com.branevel.holzman.view.ZoomableGameGridView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GameGridTest extends AppTestCase {

  /** Two fingers that start spanStart pixels apart and end spanEnd apart. */
  private static void pinch(View view, float spanStart, float spanEnd) {
    // Every event shares this down time and steps its event time from it, so the gesture detector
    // sees one continuous gesture.
    long down = SystemClock.uptimeMillis();
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
    for (int i = 0; i < 2; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
    }
    int steps = 10;
    view.onTouchEvent(event(down, MotionEvent.ACTION_DOWN, 1, properties, spanStart));
    // The second finger goes down with pointer index 1 shifted into the action's index bits, as
    // multi-touch actions encode it.
    view.onTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, spanStart));
    // Ten moves spread the change evenly; for 600 to 200 the span goes 560, 520 and so on down to
    // 200.
    for (int step = 1; step <= steps; step++)
      view.onTouchEvent(event(down + step * 10, MotionEvent.ACTION_MOVE, 2, properties, spanStart + (spanEnd - spanStart) * step / steps));
    // The second finger is lifted before the first, ending the gesture as a real two-finger
    // release does.
    view.onTouchEvent(event(down + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, spanEnd));
    view.onTouchEvent(event(down + 210, MotionEvent.ACTION_UP, 1, properties, spanEnd));
  }

  private static MotionEvent event(long time, int action, int count, MotionEvent.PointerProperties[] properties, float span) {
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
    for (int i = 0; i < count; i++) {
      coords[i] = new MotionEvent.PointerCoords();
      // Pointer 0 lies span/2 left of x 400 and pointer 1 span/2 right of it, at the same y; with
      // span 600 they sit at 100 and 700.
      coords[i].x = 400 + (i == 0 ? -span / 2 : span / 2);
      coords[i].y = 300;
      coords[i].pressure = 1;
      coords[i].size = 1;
    }
    // The arguments after the coords are meta state, button state, x and y precision, device id,
    // edge flags, source and flags.
    return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  @Test
  public void theGridShowsTintedCellsZoomsWithinBoundsAndOpensTheGame() throws Exception {
    MainActivity activity = startMain();
    // Tab 4 must show the grid; the wait covers both the fragment's view and the adapter, which is
    // set only after the data loads.
    activity.getActionBar().selectTab(activity.getActionBar().getTabAt(4));
    waitFor("the grid", () -> Tabs.GRID.getPrimaryFragment().getView() != null
        && ((ZoomableGameGridView) Tabs.GRID.getPrimaryFragment().getView().findViewById(R.id.grid_view_grid)).getAdapter() != null);
    ZoomableGameGridView grid = (ZoomableGameGridView) Tabs.GRID.getPrimaryFragment().getView().findViewById(R.id.grid_view_grid);
    ListAdapter cells = grid.getAdapter();
    assertEquals(8, cells.getCount());

    // The final NFL game: initials at two columns, its points badge and tint, faded.
    View packers = cells.getView(0, null, grid);
    assertEquals("NFL GOOD GRE 24 DAL 17 Packers hold off the Cowboys", String.join(" ", texts(packers)));
    // A final game's cell is drawn at 0.7 alpha, while the race at index 2 stays at full alpha.
    assertEquals(0.7f, packers.getAlpha(), 0);
    int elevated = Points.ELEVATED.getHexColor();
    // The tint is the points colour with its alpha replaced by 100 out of 255.
    assertEquals(Color.argb(100, Color.red(elevated), Color.green(elevated), Color.blue(elevated)),
        ((ColorDrawable) packers.getBackground()).getColor());
    View race = cells.getView(2, null, grid);
    assertEquals("RACING GOOD Daytona International Speedway Lap 150 of 200", String.join(" ", texts(race)));
    assertEquals(1f, race.getAlpha(), 0);
    // The race's cell, reused for a team game, shows the teams again and no location.
    View reused = cells.getView(0, race, grid);
    assertEquals("NFL GOOD GRE 24 DAL 17 Packers hold off the Cowboys", String.join(" ", texts(reused)));
    // The footer's layout rule is checked as well as the text, so a rule left over from the racing
    // layout would fail on reuse.
    assertEquals(R.id.grid_view_grid_team2, ((RelativeLayout.LayoutParams) reused.findViewById(R.id.grid_view_grid_footer).getLayoutParams()).getRule(RelativeLayout.BELOW));

    assertEquals(2, grid.getNumColumns());
    // Pinching in from 600 to 200 adds a column, so 2 becomes 3; 3 is the upper limit, and a
    // second pinch only shows a toast.
    pinch(grid, 600, 200);
    assertEquals(3, grid.getNumColumns());
    pinch(grid, 600, 200);
    assertEquals(3, grid.getNumColumns());
    assertEquals("We can't zoom in any more.", ShadowToast.getTextOfLatestToast());
    // Spreading the fingers removes one column per pinch, 3 to 2 to 1; 1 is the lower limit.
    pinch(grid, 200, 600);
    pinch(grid, 200, 600);
    assertEquals(1, grid.getNumColumns());
    pinch(grid, 200, 600);
    assertEquals(1, grid.getNumColumns());
    assertEquals("We can't zoom out any more.", ShadowToast.getTextOfLatestToast());
    // A pinch shorter than 40% of the screen's diagonal changes nothing.
    pinch(grid, 200, 300);
    assertEquals(1, grid.getNumColumns());

    // The cell at position 1 holds game 1001, which the intent carries as JSON together with the
    // whole set for paging.
    grid.performItemClick(cells.getView(1, null, grid), 1, 1);
    Intent game = shadowOf(activity).getNextStartedActivity();
    assertEquals(ScoreboardViewActivity.class.getName(), game.getComponent().getClassName());
    assertEquals(1001, new JSONObject(game.getStringExtra(PagerSetAdapter.BUNDLE_PAGER_SET_ITEM)).getInt("gameID"));
    assertTrue(game.hasExtra(PagerSetAdapter.BUNDLE_PAGER_SET_DATA));
  }
}
