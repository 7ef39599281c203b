package com.obvinor.puss;

import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost tells its listener again when the tab already shown is set, which
 * Android's does not; MainTabActivity sets the current tab from its own listener, so under the
 * stock shadow a tap on a tab never ends. This one keeps Android's rule.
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
