/*
 * Adds up how long the device spends at each system memory level during a workout and reports each
 * level's share as a percent bucket. Each onPoll10Sec call adds 10 seconds to the counter for the
 * level reported at that moment. onPreTrack turns the three counters into truncated percentages
 * and attaches them. It lets the event through only if the polled time totals at least 15 minutes.
 * The counters are read and written under the object's monitor.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.managers.StdApp;

import java.util.concurrent.TimeUnit;

/**
 * Tracks memory state at 10 sec intervals, then allows us to track % duration probabilities of the
 * device is in Normal, Low and or Critical memory states.
 */
public class StdAnalyticsEvent_WorkoutMemoryState extends StdAnalyticsEvent {

    private static final String TAG = StdAnalyticsEvent_WorkoutMemoryState.class.getSimpleName();

    /**
     * Time is counted rather than measured: every recognized poll adds exactly 10 seconds,
     * whatever the real gap between calls was.
     */
    private int mDurationNormalSec = 0;
    private int mDurationLowSec = 0;
    private int mDurationCriticalSec = 0;

    public StdAnalyticsEvent_WorkoutMemoryState() {
        super("WorkoutMemoryState");
    }

    public synchronized void onPoll10Sec() {
        final int memoryLevel = StdApp.getStdSystemMemoryLevel();

        // 0 = normal, 1 = low, 2 = critical
        switch (memoryLevel) {
            case 0:
                mDurationNormalSec += 10;
                break;
            case 1:
                mDurationLowSec += 10;
                break;
            case 2:
                mDurationCriticalSec += 10;
                break;
            // Unrecognized levels are logged and add no time, so they are left out of the total
            // and of every percentage.
            default:
                Log.e(TAG, "onPoll10Sec UNKNOWN StdSystemMemoryLevel", memoryLevel);
                break;
        }
        Log.v(TAG, "onPoll10Sec memory" +
                        " Normal="+getPercentNormal() +'%'+
                        " Low="+ getPercentLow() +'%'+
                        " Critical="+getPercentCritical()+'%');
    }

    @Override
    public synchronized boolean onPreTrack() {
        // Skip event if workout was shorter than 15min
        final int workoutTimeSec = mDurationNormalSec + mDurationLowSec + mDurationCriticalSec;

        boolean result = true;
        // 15 minutes is 900 seconds, which means 90 recognized polls.
        if (workoutTimeSec < TimeUnit.MINUTES.toSeconds(15)) {
            Log.v(TAG, "onPreTrack skip, workout too short");
            result = false;
        }

        // The properties are attached whether or not the event passes the duration check.
        putProperty("MemoryNormalPercent", getPercentStr(getPercentNormal()));
        putProperty("MemoryLowPercent", getPercentStr(getPercentLow()));
        putProperty("MemoryCriticalPercent", getPercentStr(getPercentCritical()));

        return result;
    }

    /**
     * All three percent methods divide in double and then cast, which truncates. For example, 600
     * s normal, 250 s low and 50 s critical (900 s in all) give 66, 27 and 5, which add up to less
     * than 100. With no polls the total is 0, 0.0/0 is NaN, and casting NaN to int gives 0.
     */
    private int getPercentCritical() {
        final int totalMemoryStateSec = mDurationNormalSec + mDurationLowSec + mDurationCriticalSec;
        final double percentCritical =100.0*mDurationCriticalSec / totalMemoryStateSec;
        return (int) percentCritical;
    }

    private int getPercentLow() {
        final int totalMemoryStateSec = mDurationNormalSec + mDurationLowSec + mDurationCriticalSec;
        final double percentLow =100.0*mDurationLowSec / totalMemoryStateSec;
        return (int) percentLow;
    }

    private int getPercentNormal() {
        final int totalMemoryStateSec = mDurationNormalSec + mDurationLowSec + mDurationCriticalSec;
        final double percentNormal =100.0*mDurationNormalSec / totalMemoryStateSec;
        return (int) percentNormal;
    }

    /**
     * Each lower bound is inclusive. 95 to 99 gives "95-100%", 1 to 9 gives "1-10%", and 0 or
     * negatives give "0%".
     */
    public static String getPercentStr(int percent) {
        if (percent >= 100)
            return "100%";
        if (percent >= 95)
            return "95-100%";
        if (percent >= 90)
            return "90-95%";
        if (percent >= 80)
            return "80-90%";
        if (percent >= 70)
            return "70-80%";
        if (percent >= 60)
            return "60-70%";
        if (percent >= 50)
            return "50-60%";
        if (percent >= 40)
            return "40-50%";
        if (percent >= 30)
            return "30-40%";
        if (percent >= 20)
            return "20-30%";
        if (percent >= 10)
            return "10-20%";
        if (percent >= 1)
            return "1-10%";
        return "0%";
    }

    @Override
    public boolean includeInWorkoutEvents() {
        return true;
    }
}
