/*
 * Splits a flat item list into rows of totalCardsInRow card slots. getItem maps a row to item
 * indices; newRow builds a horizontal LinearLayout with one card per slot and attaches the click
 * listeners once; getView fills a new or recycled row, putting each card's current item in its
 * view tag, where the listeners read it, and hiding unused slots.
 */
package com.obvinor.puss.widget.gridlistviewadapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.obvinor.puss.widget.gridlistviewadapters.dataholders.CardDataHolder;
import com.obvinor.puss.widget.gridlistviewadapters.dataholders.CardPositionInfo;
import com.obvinor.puss.widget.gridlistviewadapters.dataholders.RowDataHolder;
import com.obvinor.puss.widget.gridlistviewadapters.utils.ChildViewsClickHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that shows its items as cards, totalCardsInRow to a row. A row's list position is
 * the row index, so getCount counts rows. Subclasses make the cards and fill them.
 */
public abstract class ListGridAdapter<T, CVH> extends BaseAdapter {

    private final Context context;
    private final int totalCardsInRow;
    private final List<T> items = new ArrayList<T>();

    public ListGridAdapter(Context context, int totalCardsInRow) {
        this.context = context;
        // Clamped to at least 1 so the row arithmetic never divides by zero.
        this.totalCardsInRow = Math.max(totalCardsInRow, 1);
    }

    /**
     * Called once per slot when a row is first built, with the computed card width; the cards are
     * reused after that.
     */
    protected abstract Card<CVH> getNewCard(int cardwidth);

    protected abstract void setCardView(CardDataHolder<T> cardDataHolder, CVH cardViewHolder);

    protected abstract void registerChildrenViewClickEvents(CVH cardViewHolder, ChildViewsClickHandler childViewsClickHandler);

    protected abstract void onChildViewClicked(View clickedChildView, T cardData, int eventId);

    protected abstract void onCardClicked(T cardData);

    protected abstract void setRowView(View rowView, int rowIndex);

    public int getCardSpacing() {
        return 0;
    }

    public int getRowSpacing() {
        return 0;
    }

    public void addItemsInGrid(List<T> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clearList() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rounds up: 7 items at 3 per row give 3 rows, the last holding one card.
        return (items.size() + totalCardsInRow - 1) / totalCardsInRow;
    }

    @Override
    public RowDataHolder getItem(int position) {
        RowDataHolder row = new RowDataHolder();
        // Row 2 with 7 items at 3 per row covers index 6 only; the min stops at the end of the
        // list.
        int first = position * totalCardsInRow;
        for (int i = first; i < Math.min(first + totalCardsInRow, items.size()); i++) {
            row.getCardPositionInfos().add(new CardPositionInfo(i));
        }
        return row;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is taken to be a row built by newRow, with its RowViewHolder in the tag.
        LinearLayout rowView = (LinearLayout) convertView;
        if (rowView == null) {
            rowView = newRow(parent);
        }
        RowViewHolder<Card<CVH>> holder = (RowViewHolder<Card<CVH>>) rowView.getTag();
        RowDataHolder row = getItem(position);
        for (int i = 0; i < totalCardsInRow; i++) {
            final Card<CVH> card = holder.getCardViewHolders().get(i);
            if (i < row.getCardPositionInfos().size()) {
                final T data = items.get(row.getCardPositionInfos().get(i).getItemPosition());
                // The item is stored on the card view so the click listeners, attached once in
                // newRow, report whatever the card shows now.
                card.getCardView().setTag(data);
                card.getCardView().setVisibility(View.VISIBLE);
                setCardView(new CardDataHolder<T>(data), card.getCardViewHolder());
            } else {
                card.getCardView().setTag(null);
                // INVISIBLE rather than GONE keeps the empty slot's space, so the cards of a short
                // last row keep their width and place.
                card.getCardView().setVisibility(View.INVISIBLE);
            }
        }
        setRowView(rowView, position);
        return rowView;
    }

    private LinearLayout newRow(ViewGroup parent) {
        LinearLayout rowView = new LinearLayout(context);
        rowView.setOrientation(LinearLayout.HORIZONTAL);
        int spacing = getCardSpacing();
        // Side padding plus the left margins below put spacing at both ends and between cards;
        // rows are separated by top padding only.
        rowView.setPadding(spacing, getRowSpacing(), spacing, 0);
        // Before the list is laid out its width is 0, so the screen width is used instead.
        int width = parent.getWidth() > 0 ? parent.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        // Width minus a gap at each side and between cards, split evenly: 1080px, 3 cards and 10px
        // spacing give (1080 - 40) / 3 = 346px.
        int cardWidth = (width - spacing * (totalCardsInRow + 1)) / totalCardsInRow;
        RowViewHolder<Card<CVH>> holder = new RowViewHolder<Card<CVH>>();
        for (int i = 0; i < totalCardsInRow; i++) {
            final Card<CVH> card = getNewCard(cardWidth);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                params.leftMargin = spacing;
            }
            rowView.addView(card.getCardView(), params);
            card.getCardView().setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressWarnings("unchecked")
                public void onClick(View v) {
                    // A null tag marks an empty slot, whose clicks are ignored.
                    if (v.getTag() != null) {
                        onCardClicked((T) v.getTag());
                    }
                }
            });
            registerChildrenViewClickEvents(card.getCardViewHolder(), new ChildViewsClickHandler() {
                @Override
                public void registerChildViewForClickEvent(View childView, final int eventId) {
                    childView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public void onClick(View v) {
                            // Reads the card's tag, not the child's, so every child reports the
                            // item the whole card shows.
                            Object data = card.getCardView().getTag();
                            if (data != null) {
                                onChildViewClicked(v, (T) data, eventId);
                            }
                        }
                    });
                }
            });
            holder.getCardViewHolders().add(card);
        }
        rowView.setTag(holder);
        return rowView;
    }
}
