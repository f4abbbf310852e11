/*
 * Subclasses the Android Handler so that each instance has a log tag built from a caller-given
 * name and counts every message it dispatches through a LogCounter. It adds `reset`, which drops
 * everything this handler has queued, and `resetAndPostDelayed`, which builds on `reset`. The
 * static `main` factory returns one of these bound to the main looper.
 */
package com.ralrevio.common.threading;

import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.LogCounter;

/**
 * Very much like the Android SDK Handler class.
 * Provides TAG that is useful for debugging and also counts the number of calls to dispatchMessage
 */
public class Handler extends android.os.Handler {

    private final String TAG;
    private final LogCounter mLogCounter;

    public Handler(String name) {
        super();
        TAG = name + "-Handler";
        mLogCounter = new LogCounter(TAG, 50);
    }

    public Handler(android.os.Handler.Callback callback, String name) {
        super(callback);
        TAG = name + "-Handler";
        mLogCounter = new LogCounter(TAG, 50);
    }

    public Handler(Looper looper, android.os.Handler.Callback callback, String name) {
        super(looper, callback);
        TAG = name + "-Handler";
        mLogCounter = new LogCounter(TAG, 50);
    }

    public Handler(Looper looper, String name) {
        super(looper);
        TAG = name + "-Handler";
        mLogCounter = new LogCounter(TAG, 50);
    }

    @Override
    public void dispatchMessage(Message msg) {
        // The count is taken before delegating, so a message is counted even if its handling
        // throws.
        mLogCounter.increment();
        super.dispatchMessage(msg);
    }

    @NonNull
    public String getLogTag() {
        return TAG;
    }

    public void reset() {
        // A null token matches every callback and message queued by this handler, so all of its
        // pending posts are dropped.
        removeCallbacksAndMessages(null);
    }

    public final boolean resetAndPostDelayed(Runnable r, long delayMillis) {
        // Clearing first leaves `r` as the only pending item. Two calls 300 ms apart with a 1000
        // ms delay run `r` once, 1000 ms after the second call.
        reset();
        return postDelayed(r, delayMillis);
    }

    //
    // main
    //

    @NonNull
    public static Handler main(@NonNull String name) {
        // Runnables posted through the returned handler run on the main thread, whichever thread
        // posts them.
        Looper main = Looper.getMainLooper();
        return new Handler(main, name);
    }
}
