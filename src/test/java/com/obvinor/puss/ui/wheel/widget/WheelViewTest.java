/*
 * Checks WheelView's current-item rules and dragging. The wheel shows 5 visible rows over 6 text
 * items, "item 0" to "item 5", and its changing listener records each move as "old>new". The first
 * test sets items directly, with and without cyclic mode. The second measures and lays out the
 * wheel, then drags it by whole fractions of a row.
 */
package com.obvinor.puss.ui.wheel.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obvinor.puss.ui.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The province and city picker (J23) reads its choice from the wheels' current items. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {

    private WheelView wheel;
    private final List<String> changes = new ArrayList<String>();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        wheel = new WheelView(context);
        wheel.setVisibleItems(5);
        wheel.setViewAdapter(new AbstractWheelTextAdapter(context) {
            @Override
            public int getItemsCount() {
                return 6;
            }

            @Override
            protected CharSequence getItemText(int index) {
                return "item " + index;
            }
        });
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                // Each recorded entry has the form "old>new".
                changes.add(oldValue + ">" + newValue);
            }
        });
    }

    @Test
    public void currentItemStaysInsideTheItemsUnlessCyclic() {
        wheel.setCyclic(false);
        wheel.setCurrentItem(4);
        // Setting the same item again records no change, and out-of-range values 6 and -1 are
        // ignored while the wheel is not cyclic.
        wheel.setCurrentItem(4);
        wheel.setCurrentItem(6);
        wheel.setCurrentItem(-1);
        assertEquals(4, wheel.getCurrentItem());
        assertEquals("[0>4]", changes.toString());

        wheel.setCyclic(true);
        // In cyclic mode, out-of-range values wrap: 7 becomes 1 (7 - 6), and -1 becomes 5.
        wheel.setCurrentItem(7);
        wheel.setCurrentItem(-1);
        assertEquals(5, wheel.getCurrentItem());
        assertEquals("[0>4, 4>1, 1>5]", changes.toString());
    }

    @Test
    public void draggingMovesOneItemPerRowAndStopsAtTheEnds() {
        // The exact width and unspecified height let the wheel choose its own height for 5 visible
        // rows, so one row is that height divided by 5.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
        float row = wheel.getMeasuredHeight() / 5f;

        // Dragging up 2.4 rows from the bottom edge moves two items, from 0 to 1 and then to 2,
        // and reports each step.
        drag(wheel.getMeasuredHeight() - 1, -2.4f * row);
        assertEquals(2, wheel.getCurrentItem());

        // Dragging down 5.2 rows from the top passes 1 and stops at 0 instead of going below the
        // first item.
        drag(1, 5.2f * row);
        assertEquals(0, wheel.getCurrentItem());
        assertEquals("[0>1, 1>2, 2>1, 1>0]", changes.toString());
    }

    /** Presses at y and moves the finger by dy in small steps, then lifts it. */
    private void drag(float y, float dy) {
        // All the events share this down time.
        long down = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, y, 0));
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            // Ten moves, each 500 ms after the previous one, together cover exactly dy.
            wheel.onTouchEvent(MotionEvent.obtain(down, down + 500 * i, MotionEvent.ACTION_MOVE,
                    100, y + dy * i / steps, 0));
        }
        // The lift comes 500 ms after the last move, at the same final position.
        wheel.onTouchEvent(MotionEvent.obtain(down, down + 500 * steps + 500, MotionEvent.ACTION_UP,
                100, y + dy, 0));
    }
}
