package com.obvinor.puss.widget.gridlistviewadapters.utils;

/**
 * Notified when more items should be loaded.
 */
public interface OnLoadMoreRequestListener{
    /**
     * Called when more items should be loaded; the interface itself places no limit on how often.
     */
    void onLoadMoreRequested();
}
