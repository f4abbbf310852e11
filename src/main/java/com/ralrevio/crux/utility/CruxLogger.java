package com.ralrevio.crux.utility;

import com.ralrevio.crux.CruxObject;

/** The log level of the native Crux library. */
public class CruxLogger {

    /** Takes the levels of com.ralrevio.common.log.Log; does nothing when the library is not loaded. */
    public static void setLogLevel(int level) {
        if (CruxObject.checkLoadCrux()) {
            set_log_level(level);
        }
    }

    private static native void set_log_level(int level);
}
