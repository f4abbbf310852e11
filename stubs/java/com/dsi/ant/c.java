/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant;

import android.content.Context;

/** This device has neither ANT hardware nor an ANT radio. */
public class c {

    public static boolean a(Context context) {
        return false;
    }

    public static boolean b(Context context) {
        return false;
    }
}
