package com.ralrevio.common.threading;

import android.os.Looper;

import com.ralrevio.common.log.Log;

/** Checks that work meant for a worker thread does not run on the main thread. */
public class ThreadChecker {

    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Asserts (see {@link Log#assert_(Object...)}) when called on the main thread. */
    public static void assertWorker() {
        if (isOnMainThread()) {
            Log.assert_("ThreadChecker", "must not run on the main thread");
        }
    }

    public static void check() {
        assertWorker();
    }

    public static void checkThread() {
        assertWorker();
    }

    /** Logs a warning when called on the main thread. */
    public static void warnWorker(String tag, String operation) {
        if (isOnMainThread()) {
            Log.w(tag, operation, "runs on the main thread");
        }
    }
}
