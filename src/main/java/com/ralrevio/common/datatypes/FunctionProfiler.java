/*
 * Measures how much wall time one function takes. Callers bracket each call with start() then
 * end(). The first start() anchors a total window, and end() adds the time since the latest
 * start(). At most once every 30 seconds, and only when verbose logging is on, it logs the average
 * call time, the share of the window spent inside calls, and the average interval between calls.
 * All methods are synchronized on the instance, so several threads can share one profiler.
 */
package com.ralrevio.common.datatypes;

import com.ralrevio.common.log.Log;

import java.text.DecimalFormat;

@SuppressWarnings("unused")
public class FunctionProfiler {
    private final static String TAG = "FunctionProfiler";

    private final static DecimalFormat DF2 = new DecimalFormat("0.00");

    private final String mName;

    private long mLastStartUs = 0;
    private long mFirstStartUs = 0;
    private long mFuncDurationUs = 0;

    private long mLastLogUs = 0;
    private int mCallCount = 0;

    public FunctionProfiler(String name) {
        mName = name;
    }

    synchronized public void end() {
        // A zero first-start time means start() has not run since construction or reset(), so such
        // a call is ignored.
        if (mFirstStartUs == 0) {
            return;
        }

        long elapsedUs = upTimeUs();

        mFuncDurationUs += (elapsedUs - mLastStartUs);
        // This is the whole window from the first start() to now, used both for the percentage and
        // for the average interval between calls.
        long dur = elapsedUs - mFirstStartUs;
        ++mCallCount;

        // The log clock starts at the first end(), so the first report comes more than 30 seconds
        // after that call.
        if (mLastLogUs == 0) {
            mLastLogUs = elapsedUs;
        }

        // Log the averages at most every 30 seconds
        if (Log.isv() && (elapsedUs - mLastLogUs) > (30 * 1000 * 1000)) {
            long sumTimeUs = mFuncDurationUs;
            int callCount = mCallCount;
            String str_avgMs;
            String str_percent;
            String str_total_sec;
            synchronized (DF2) {
                // For example, 10 calls totalling 80,000 µs in a 40 s window give "8.00" ms per
                // call, "0.20" percent, and "every 4.00" s.
                str_avgMs = DF2.format(((double) sumTimeUs / (double) callCount) / 1000.0);
                str_percent = DF2.format((100.0 * (double) sumTimeUs / (double) dur));
                str_total_sec = DF2.format(((double) dur / (double) callCount) / 1000000.0);
            }

            Log.v(TAG, mName, "avgs", str_avgMs + "ms (" + str_percent + "%) every", str_total_sec + "s");

            mLastLogUs = elapsedUs;
        }
    }

    /**
     * Clearing the first-start time makes the next start() open a new window, and it makes end() a
     * no-op until then.
     */
    synchronized public void reset() {
        mFirstStartUs = 0;
        mLastStartUs = 0;
        mFuncDurationUs = 0;
        mCallCount = 0;
        mLastLogUs = 0;
    }

    synchronized public void start() {
        long startTimeUs = upTimeUs();

        if (mFirstStartUs == 0) {
            mFirstStartUs = startTimeUs;
        }

        mLastStartUs = startTimeUs;
    }

    /**
     * nanoTime is monotonic, so wall-clock changes cannot produce negative durations. It is
     * reduced to microseconds.
     */
    private static long upTimeUs() {
        return System.nanoTime() / 1000;
    }
}
