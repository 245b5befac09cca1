package com.raltalor.maintenance.business;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Takes the place of Robolectric's own TabHost shadow, which keeps tabs out of the TabWidget, so
 * that the real TabHost runs (see robolectric.properties).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Likewise for the tab specs, whose indicators the real TabHost adds. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
