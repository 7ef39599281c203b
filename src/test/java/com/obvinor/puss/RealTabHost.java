package com.obvinor.puss;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow tells the tab listener on every setCurrentTab, even for the tab
 * already shown, where Android returns early; MainTabActivity's listener sets the tab again, so
 * under that shadow it never ends. This empty shadow takes its place and lets Android's TabHost run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    /** The same for its tab specs, which Robolectric's shadow keeps from TabHost. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
