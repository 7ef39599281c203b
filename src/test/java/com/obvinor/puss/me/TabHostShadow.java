package com.obvinor.puss.me;

import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost, with Android's rule that choosing the tab already shown changes nothing
 * (MainTabActivity chooses the cathouse tab again from its own tab-change listener).
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {
    @Implementation
    @Override
    protected void setCurrentTab(int index) {
        if (index != getCurrentTab()) {
            super.setCurrentTab(index);
        }
    }
}
