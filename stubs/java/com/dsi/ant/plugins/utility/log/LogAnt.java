/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.plugins.utility.log;

import android.content.Context;

/** The ANT plugin log level; there is no plugin to log. */
public class LogAnt {

    public enum DebugLevel {
        NONE, ERROR, WARNING, DEBUG, VERBOSE
    }

    public static void setDebugLevel(DebugLevel level, Context context) {
    }
}
