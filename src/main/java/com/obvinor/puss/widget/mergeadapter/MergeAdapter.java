/*
 * Flattens an ordered list of pieces into one row sequence for a list view, where each piece is
 * either one fixed view or a wrapped ListAdapter. Every position-based call goes through find.
 * find walks the pieces and subtracts each active piece's row count until the position falls
 * inside one. The call is then answered with the fixed view, or passed to that sub-adapter with
 * the local position. View types of sub-adapters are stacked by offsetting each one by the type
 * counts of the sub-adapters before it. One shared observer turns any sub-adapter change into a
 * change of this adapter.
 */
package com.obvinor.puss.widget.mergeadapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One ListAdapter over single views and sub-adapters, listed in the order they were added. A
 * single view is one row whose item is the view itself; it is not recycled and not clickable as a
 * list item. Inactive parts are skipped. Sub-adapters' view types follow one another, so all
 * sub-adapters must be added before the list gets this adapter.
 */
public class MergeAdapter extends BaseAdapter {

    /**
     * List order is row order; pieces are added but never removed, only switched inactive.
     */
    private final List<Piece> pieces = new ArrayList<Piece>();
    /**
     * Registered on every sub-adapter, so a change in any of them makes the list re-read this
     * adapter's counts and rows.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    private static class Piece {
        final View view;
        final ListAdapter adapter;
        boolean active = true;

        Piece(View view, ListAdapter adapter) {
            this.view = view;
            this.adapter = adapter;
        }

        /**
         * An inactive piece yields no rows, so find skips it and the rows after it move up.
         */
        int count() {
            if (!active) {
                return 0;
            }
            return view != null ? 1 : adapter.getCount();
        }
    }

    public void addView(View view) {
        pieces.add(new Piece(view, null));
        notifyDataSetChanged();
    }

    public void addAdapter(ListAdapter adapter) {
        pieces.add(new Piece(null, adapter));
        // Without this registration, a sub-adapter's own notifyDataSetChanged would never reach
        // the list.
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    /**
     * Matches by identity and changes every piece holding this view; an unknown view changes
     * nothing but still notifies.
     */
    public void setActive(View view, boolean active) {
        for (Piece piece : pieces) {
            if (piece.view == view) {
                piece.active = active;
            }
        }
        notifyDataSetChanged();
    }

    public void setActive(ListAdapter adapter, boolean active) {
        for (Piece piece : pieces) {
            if (piece.adapter == adapter) {
                piece.active = active;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Sum of active piece counts, e.g. a view, a 5-row adapter and an inactive view give 1 + 5
        // + 0 = 6.
        int count = 0;
        for (Piece piece : pieces) {
            count += piece.count();
        }
        return count;
    }

    /**
     * The piece holding the row, with the row's position inside it in local[0].
     */
    private Piece find(int position, int[] local) {
        // Trace for pieces [view, 5-row adapter] and position 3: the view has size 1 and 3 >= 1,
        // so position becomes 2; then 2 < 5, so the adapter is returned with local[0] = 2.
        for (Piece piece : pieces) {
            int size = piece.count();
            if (position < size) {
                local[0] = position;
                return piece;
            }
            position -= size;
        }
        // Reached for any position at or past getCount; the message shows what is left after
        // subtracting every count.
        throw new IndexOutOfBoundsException("no row " + position);
    }

    @Override
    public Object getItem(int position) {
        int[] local = new int[1];
        Piece piece = find(position, local);
        return piece.view != null ? piece.view : piece.adapter.getItem(local[0]);
    }

    @Override
    public long getItemId(int position) {
        int[] local = new int[1];
        Piece piece = find(position, local);
        // A view row's id is its merged position, while adapter rows keep their sub-adapter's own
        // ids.
        return piece.view != null ? position : piece.adapter.getItemId(local[0]);
    }

    @Override
    public int getViewTypeCount() {
        // Inactive sub-adapters still count, so offsets stay fixed across setActive; view pieces
        // add nothing. The minimum of 1 is kept because ListView rejects a type count below one.
        int count = 0;
        for (Piece piece : pieces) {
            if (piece.adapter != null) {
                count += piece.adapter.getViewTypeCount();
            }
        }
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Offset example: adapters A with 2 types and B with 3; B's type 1 becomes 2 + 1 = 3.
        int offset = 0;
        int[] local = new int[1];
        Piece target = find(position, local);
        if (target.view != null) {
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }
        for (Piece piece : pieces) {
            if (piece == target) {
                int type = piece.adapter.getItemViewType(local[0]);
                // Negative types, such as ITEM_VIEW_TYPE_IGNORE, pass through without an offset.
                return type < 0 ? type : offset + type;
            }
            if (piece.adapter != null) {
                offset += piece.adapter.getViewTypeCount();
            }
        }
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] local = new int[1];
        Piece piece = find(position, local);
        // A view piece returns the same view object each time and ignores convertView, since its
        // row type is ITEM_VIEW_TYPE_IGNORE.
        return piece.view != null ? piece.view : piece.adapter.getView(local[0], convertView, parent);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Always false, because view rows are disabled, so the list must ask isEnabled row by row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] local = new int[1];
        Piece piece = find(position, local);
        // View rows are never enabled; adapter rows take their sub-adapter's answer.
        return piece.view == null && piece.adapter.isEnabled(local[0]);
    }
}
