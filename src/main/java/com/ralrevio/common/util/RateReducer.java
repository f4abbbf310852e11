/*
 * Throttles callers by remembering the uptime of the last accepted call and rejecting calls that
 * come within the minimum period of it; a stored time of zero means no call has been accepted.
 */
package com.ralrevio.common.util;

import com.ralrevio.common.datatypes.TimePeriod;

// Prevents methods running too often
public class RateReducer {

    private final long mMinPeriodMs;

    private long mLastUpTimeMs;

    public RateReducer(long minPeriodMs) {
        mMinPeriodMs = minPeriodMs;
    }

    public synchronized boolean tooSoon() {
        return tooSoon(TimePeriod.upTimeMs());
    }

    public boolean tooSoon(long upTimeMs) {
        synchronized (this) {
            // A zero last time means nothing has run yet
            if (mLastUpTimeMs != 0 && (upTimeMs - mLastUpTimeMs) < mMinPeriodMs) {
                return true;
            }

            // Only an accepted call records its time, so rejected calls do not push the window
            // back.
            mLastUpTimeMs = upTimeMs;
            return false;
        }
    }

    public synchronized boolean goodToGo() {
        return !tooSoon();
    }

    public synchronized void reset(boolean tooSoonAllowed) {
        if (tooSoonAllowed)
            mLastUpTimeMs = 0;
        else
            mLastUpTimeMs = TimePeriod.upTimeMs();
    }

}
