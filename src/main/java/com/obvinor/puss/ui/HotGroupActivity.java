/*
 * Shows the activity_hot_group layout and nothing more.
 */
package com.obvinor.puss.ui;

import android.os.Bundle;

import com.obvinor.puss.R;

public class HotGroupActivity extends PussRootActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_group);
    }
}
