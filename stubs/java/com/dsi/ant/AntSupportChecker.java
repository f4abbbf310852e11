/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant;

import android.content.Context;

/** This device has no ANT radio. */
public class AntSupportChecker {

    public static boolean hasAntFeature(Context context) {
        return false;
    }

    public static boolean hasAntAddOn(Context context) {
        return false;
    }
}
