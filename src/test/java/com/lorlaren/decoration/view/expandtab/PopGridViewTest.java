/*
 * Checks under Robolectric that a PopGridView with no items sends a touch that hits no item to its
 * invalid-position listener, passing along the event's action.
 */
package com.lorlaren.decoration.view.expandtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.lorlaren.decoration.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopGridViewTest {
    @Test
    public void aTouchOutsideTheItemsGoesToTheListener() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The grid comes from a layout inflated with no parent, and the test never gives it an
        // adapter, so it has no items that any touch could hit.
        PopGridView grid = LayoutInflater.from(a).inflate(R.layout.view_hot_city, null).findViewById(R.id.gridview_hot_city);
        List<Integer> actions = new ArrayList<>();
        grid.setOnTouchInvalidPositionListener(action -> actions.add(action));
        // The view is not attached, so it is laid out by hand as a 300 by 100 box. The down event
        // at (150, 50) then falls in its middle, where there is no item.
        grid.layout(0, 0, 300, 100);
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 50, 0);
        // The grid must consume the down event.
        assertTrue(grid.dispatchTouchEvent(down));
        // Exactly one callback with ACTION_DOWN is expected; a second call or a different action
        // breaks the equality.
        assertEquals(Collections.singletonList(MotionEvent.ACTION_DOWN), actions);
    }
}
