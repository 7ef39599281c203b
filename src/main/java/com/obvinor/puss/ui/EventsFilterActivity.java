/*
 * Opens the event-tag filter screen from its layout and keeps a reference to the tag list view.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.obvinor.puss.R;

/**
 * 活动标签
 */
public class EventsFilterActivity extends PussRootActivity {
    private ListView filterListView;
    private View headerView;
    /**
     * Takes no extras; the screen needs no input from the caller.
     */
    public static Intent newIntent(Context context) {
        Intent i = new Intent(context, EventsFilterActivity.class);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_filter);
        setUpViews();
    }

    private void setUpViews() {
        // Only looks up the list view; the layout supplies the rest of the screen.
        filterListView=(ListView)findViewById(R.id.filter_tag_list_view);
    }
}
