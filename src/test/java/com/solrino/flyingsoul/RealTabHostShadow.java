/*
 * Shadows TabHost and TabSpec with no methods of their own, so Robolectric runs the framework
 * code; ShadowViewGroup still handles what TabHost inherits.
 */
package com.solrino.flyingsoul;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the real TabHost run (Robolectric's own shadow only records tab specs, so tabs never
 * switch). Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpecShadow {
    }
}
