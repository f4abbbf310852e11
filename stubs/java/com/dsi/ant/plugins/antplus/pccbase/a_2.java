/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.plugins.antplus.pccbase;

import android.content.Context;

/** The ANT+ plugin service is not installed: it has no version. */
public class a_2 {

    public static String b(Context context) {
        return null;
    }
}
