/*
 * Holds one row's card view holders in a list that starts empty; the getter returns that same list
 * for callers to fill.
 */
package com.obvinor.puss.widget.gridlistviewadapters;

import java.util.ArrayList;

class RowViewHolder<CVH> {
    private ArrayList<CVH> cardViewHolders = new ArrayList<>();

    public ArrayList<CVH> getCardViewHolders() {
        return cardViewHolders;
    }
}
