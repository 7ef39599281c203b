/*
 * Checks that XListView with auto-load on calls onLoadMore when the list is scrolled to its
 * footer, and not again while that load is running. After stopLoadMore, a footer click starts the
 * next load; when load-more is off, neither scrolling nor clicking loads. Each test gets a fresh
 * list of 60 rows laid out in an activity, with a listener that counts refreshes and loads.
 */
package com.obvinor.puss.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;

import com.obvinor.puss.R;
import com.obvinor.puss.widget.pulltorefresh.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
// The app's own Application class is not built yet; these views need none of it.
@Config(application = android.app.Application.class)
public class XListViewTest {

    /**
     * JUnit creates a new instance for each test, so the list and both counters start fresh every
     * time.
     */
    private XListView list;
    /**
     * Bumped only by the listener set in setUp.
     */
    private int loads;
    private int refreshes;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new XListView(activity);
        ArrayList<String> items = new ArrayList<>();
        // Sixty rows keep the footer off screen after the first layout, as the zero-load check in
        // the first test expects.
        for (int i = 0; i < 60; i++) {
            items.add("row " + i);
        }
        list.setPullRefreshEnable(true);
        list.setPullLoadEnable(true);
        list.setAutoLoadEnable(true);
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        activity.setContentView(list);
        // Runs pending main-looper work so the list is laid out before any test starts.
        ShadowLooper.idleMainLooper();
    }

    private void scrollToEnd() {
        // The last data row: the footer row itself cannot be selected.
        list.setSelection(list.getCount() - 2);
        // Lays the list out at its new position, as the next frame would.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    @Test
    public void reachingTheFooterLoadsOnceUntilStopped() {
        assertEquals(0, loads);
        scrollToEnd();
        // Reaching the footer with auto-load on starts the first load.
        assertEquals(1, loads);
        scrollToEnd();
        // Reaching the footer again while a load is running must not start another.
        assertEquals(1, loads);

        // Ends the running load so that the footer accepts a click again.
        list.stopLoadMore();
        list.findViewById(R.id.footer_layout).performClick();
        assertEquals(2, loads);
        // Loading more never counts as a refresh.
        assertEquals(0, refreshes);
    }

    @Test
    public void noLoadWhenLoadMoreIsOff() {
        // Turns off what setUp enabled, so neither the scroll nor the click below may load.
        list.setPullLoadEnable(false);
        scrollToEnd();
        list.findViewById(R.id.footer_layout).performClick();
        assertEquals(0, loads);
    }
}
