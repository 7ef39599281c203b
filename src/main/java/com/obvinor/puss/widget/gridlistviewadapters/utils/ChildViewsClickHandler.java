package com.obvinor.puss.widget.gridlistviewadapters.utils;

import android.view.View;

/**
 * Given to ListGridAdapter.registerChildrenViewClickEvents: a child view registered here reports
 * its taps, with the event id, to the adapter's onChildViewClicked.
 */
public interface ChildViewsClickHandler {
    /**
     * Register each child once per card. Taps on an empty card do not reach onChildViewClicked.
     */
    void registerChildViewForClickEvent(View childView, int eventId);
}
