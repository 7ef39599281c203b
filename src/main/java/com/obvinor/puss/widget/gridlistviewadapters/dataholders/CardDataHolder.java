/*
 * Immutable wrapper, passed to setCardView, around the item a card shows.
 */
package com.obvinor.puss.widget.gridlistviewadapters.dataholders;

/**
 * The item one card shows.
 */
public final class CardDataHolder<T> {
    private final T data;

    public CardDataHolder(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
