package com.ralrevio.support.stdworkout;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.NumberUtils;

/**
 * Represents an interval within a session that has an active/paused duration.
 */
/* package */
class StdSessionInterval {

    private static final String TAG = "StdSessionInterval";

    /**
     * While current, the interval's end is the parent's current time. After endInterval it is
     * fixed.
     */
    private boolean mIsCurrent = true;

    private final boolean mIsActive;

    private long mEndTimeMs; // Final interval end time - do not access directly use getEndTimeMs

    private final long mStartTimeMs;

    private final Parent mParentLap;

    StdSessionInterval(@NonNull Parent parentLap, boolean isActive, long timeMs) {

        // set interval start time, rounded down to the second
        timeMs = NumberUtils.roundDownTo(timeMs, 1000L);

        mParentLap = parentLap;
        mIsActive = isActive;
        mStartTimeMs = timeMs;
    }

    public long getActiveDurationMs() { return mIsActive ? getDurationMs() : 0L; }

    public long getPausedDurationMs() { return mIsActive ? 0L : getDurationMs(); }

    public long getStartTimeMs() {
        return mStartTimeMs;
    }

    public long getTotalDurationMs() { return getDurationMs(); }

    @Override
    public String toString() {
        return "StdSessionInterval [" +
               "]";
    }

    /**
     * Marks this interval as no longer current; from then on its end time is the last one set
     * via setEndTimeMs instead of the parent's current time.
     */
    void endInterval() {
        mIsCurrent = false;
    }

    long getDurationMs() {
        return getEndTimeMs() - getStartTimeMs();
    }

    long getEndTimeMs() {
        // While current, the end is the parent's current time. A value stored by setEndTimeMs is
        // used only after endInterval.
        return mIsCurrent ? mParentLap.getTimeMs() : mEndTimeMs;
    }

    void setEndTimeMs(long timeMs) {

        // The end time can only be set while the interval is current. After endInterval it is
        // frozen, and attempts are logged and ignored.
        if (mIsCurrent) {
            mEndTimeMs = timeMs;
        } else {
            Log.e(TAG, "setEndTimeMs try to set end time of historical interval");
        }
    }

    boolean isActive() {
        return mIsActive;
    }

    public interface Parent extends StdDataAvgMinMaxSet.Parent, StdSessionWorkoutTimeProvider {}
}
