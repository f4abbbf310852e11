package com.ralrevio.support.stdworkout;

import com.ralrevio.common.datatypes.TimePeriod;

/**
 * Adds up active time from its creation on, leaving out the stretches between pause and resume.
 * Times are uptime milliseconds; the total counts up to the last update, pause or resume.
 */
public class StdDurationAccumulator {

    private boolean mActive;
    private long mLastTimeMs;
    private long mDurationActiveMs = 0;

    /**
     * @param active true to count from now, false to wait for resume
     */
    public StdDurationAccumulator(boolean active) {
        mActive = active;
        mLastTimeMs = TimePeriod.upTimeMs();
    }

    public synchronized void update(long nowMs) {
        if (mActive && nowMs > mLastTimeMs) {
            mDurationActiveMs += nowMs - mLastTimeMs;
        }
        mLastTimeMs = nowMs;
    }

    public synchronized void pause(long nowMs) {
        update(nowMs);
        mActive = false;
    }

    public synchronized void resume(long nowMs) {
        if (!mActive) {
            mActive = true;
            mLastTimeMs = nowMs;
        }
    }

    public synchronized long getDurationActiveMs() {
        return mDurationActiveMs;
    }
}
