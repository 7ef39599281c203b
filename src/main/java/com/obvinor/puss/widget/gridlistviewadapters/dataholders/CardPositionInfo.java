package com.obvinor.puss.widget.gridlistviewadapters.dataholders;

/**
 * Where a card of a row takes its item from: the item's index in the adapter's list.
 */
public final class CardPositionInfo {
    private final int itemPosition;

    /**
     * An index into the adapter's whole list, not into the row: row 1 at 3 per row starts at 3.
     */
    public CardPositionInfo(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public int getItemPosition() {
        return itemPosition;
    }
}
