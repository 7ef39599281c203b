/*
 * Callbacks asking a view to redraw and to show remaining seconds for a list position.
 */
package com.obvinor.puss.audio;

public interface NotifyToRefresh {
    void refresh();

    void timeReminding(int sec, int position);
}
