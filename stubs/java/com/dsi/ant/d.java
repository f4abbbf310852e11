/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant;

import android.content.Context;

/** Starting or stopping the absent radio service does nothing. */
public class d {

    public static void a(Context context) {
    }

    public static void b(Context context) {
    }
}
