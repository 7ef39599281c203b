package com.obvinor.puss.widget.gridlistviewadapters;

import android.view.View;

/**
 * One card of a grid row: its view and the holder of that view's children.
 */
public class Card<CVH> {
    private final View cardView;
    private final CVH cardViewHolder;

    /**
     * The holder lives as long as the card. setCardView fills it again on every bind.
     */
    public Card(View cardView, CVH cardViewHolder) {
        this.cardView = cardView;
        this.cardViewHolder = cardViewHolder;
    }

    public View getCardView() {
        return cardView;
    }

    public CVH getCardViewHolder() {
        return cardViewHolder;
    }
}
