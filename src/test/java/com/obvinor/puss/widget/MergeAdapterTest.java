/*
 * Robolectric test of MergeAdapter, which joins standalone views and whole adapters into one list.
 * It checks how merged positions map to each piece's items and views, and how view types are
 * offset adapter by adapter. It also checks that deactivated pieces drop out of the positions, and
 * that a change in a contained adapter reaches observers of the merged one.
 */
package com.obvinor.puss.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.obvinor.puss.widget.mergeadapter.MergeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
// The app's own Application class is not built yet; these views need none of it.
@Config(application = android.app.Application.class)
public class MergeAdapterTest {

    /** Two view types: even items 0, odd items 1. */
    private static class TwoTypes extends BaseAdapter {
        /**
         * Mutable and package-visible so the test can append a row and then call
         * notifyDataSetChanged on this adapter.
         */
        final ArrayList<String> items = new ArrayList<>(Arrays.asList("x", "y", "z"));

        @Override public int getCount() { return items.size(); }
        @Override public Object getItem(int position) { return items.get(position); }
        @Override public long getItemId(int position) { return position; }
        @Override public int getViewTypeCount() { return 2; }
        @Override public int getItemViewType(int position) { return position % 2; }
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new view on every call and ignores convertView; the test only reads items
            // and types, never recycles views.
            return new TextView(parent.getContext());
        }
    }

    @Test
    public void positionsTypesAndActiveParts() {
        Context context = RuntimeEnvironment.getApplication();
        View label = new View(context);
        View label2 = new View(context);
        ArrayAdapter<String> first = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                new ArrayList<>(Arrays.asList("a", "b")));
        TwoTypes second = new TwoTypes();
        MergeAdapter merge = new MergeAdapter();
        merge.addView(label);
        merge.addAdapter(first);
        merge.addView(label2);
        merge.addAdapter(second);

        // label, a, b, label2, x, y, z
        assertEquals(7, merge.getCount());
        assertSame(label, merge.getItem(0));
        // A standalone view is returned as its own row view, even with a null convertView and
        // parent.
        assertSame(label, merge.getView(0, null, null));
        // Position 2 minus the one label before it is index 1 of the ArrayAdapter.
        assertEquals("b", merge.getItem(2));
        assertSame(label2, merge.getItem(3));
        // Position 5 minus label, a, b and label2 (4 rows) is TwoTypes index 1.
        assertEquals("y", merge.getItem(5));
        // The view added with addView reports itself disabled here, while the ArrayAdapter row at
        // position 1 reports enabled.
        assertFalse(merge.isEnabled(0));
        assertTrue(merge.isEnabled(1));

        // The second adapter's types come after the first's; single views are never recycled.
        assertEquals(3, merge.getViewTypeCount());
        assertEquals(AdapterView.ITEM_VIEW_TYPE_IGNORE, merge.getItemViewType(3));
        // Position 1 is the ArrayAdapter's type 0, unshifted because that adapter comes first.
        assertEquals(0, merge.getItemViewType(1));
        // Position 4 is x, TwoTypes type 0, shifted by the first adapter's single type to 1.
        assertEquals(1, merge.getItemViewType(4));
        // Position 5 is y, TwoTypes type 1, so 1 + 1 = 2.
        assertEquals(2, merge.getItemViewType(5));

        // Inactive pieces are skipped when positions are counted, but they stay in the adapter.
        merge.setActive(label2, false);
        merge.setActive(first, false);
        // label, x, y, z
        assertEquals(4, merge.getCount());
        assertEquals("x", merge.getItem(1));
        // x keeps type 1 although the first adapter is inactive, so the type offset follows the
        // order of the adapters, not which of them are active.
        assertEquals(1, merge.getItemViewType(1));

        // An array so the anonymous observer can change the count.
        final int[] changes = {0};
        merge.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        second.items.add("w");
        // The merged adapter must relay this to its own observers exactly once.
        second.notifyDataSetChanged();
        assertEquals(1, changes[0]);
        // The 4 active rows plus the new w give 5, with w last at position 4.
        assertEquals(5, merge.getCount());
        assertEquals("w", merge.getItem(4));
    }
}
