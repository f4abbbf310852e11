/*
 * Builds a "RadarErrors" analytics event in one of two modes. The no-argument form counts nonzero
 * error states reported through onErrorStateChanged, starting at construction, and attaches a
 * bucketed count in onPreTrack once at least 15 minutes of uptime have passed. The two-argument
 * form carries one error code and level as text and has no counter, so onPreTrack lets it through
 * at once. The counter, guarded by the object's monitor, also marks the mode: null means nothing
 * is being counted.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.codecs.ant.CruxCodecAntRadar;

import java.util.concurrent.TimeUnit;

public class StdAnalyticsEvent_RadarErrors extends StdAnalyticsEvent {

    private static final String TAG = StdAnalyticsEvent_RadarErrors.class.getSimpleName();

    /**
     * Non-null only in the counting mode. onPreTrack sets it back to null once the event passes,
     * and after that onErrorStateChanged stops counting.
     */
    private Integer mErrorCountOverWorkout = null;
    private int mWorkoutStartUpTimeSec = 0;

    public StdAnalyticsEvent_RadarErrors() {
        super("RadarErrors");
        mErrorCountOverWorkout = 0;
        // Uptime in whole seconds at construction, which is the reference point for the 15-minute
        // check in onPreTrack.
        mWorkoutStartUpTimeSec = (int) (TimePeriod.upTimeMs() / 1000);
    }

    public StdAnalyticsEvent_RadarErrors(int errorCode, int errorLevel) {
        super("RadarErrors");
        putProperty("ErrorCode", CruxCodecAntRadar.CruxCodecAntRadarErrorCode.toString(errorCode));
        putProperty("ErrorLevel", CruxCodecAntRadar.CruxCodecAntRadarErrorLevel.toString(errorLevel));
    }

    public synchronized void onErrorStateChanged(int errorState) {
        // 0 means no error
        if (errorState == 0) {
            return;
        }
        if (mErrorCountOverWorkout != null) {
            // Each call with a nonzero state adds one, so repeated reports of the same error state
            // are each counted.
            mErrorCountOverWorkout += 1;
        }
    }

    @Override
    public boolean onPreTrack() {
        synchronized (this) {
            if (mErrorCountOverWorkout != null) {
                // Skip event if workout was shorter than 15min
                final int uptimeSec = (int) (TimePeriod.upTimeMs() / 1000);
                final int workoutTimeSec = uptimeSec - mWorkoutStartUpTimeSec;

                // For example, a start at 1000 s and a call at 1800 s give 800 s, which is below
                // 900 s. The method returns false and leaves the counter in place for a later
                // attempt.
                if (workoutTimeSec < TimeUnit.MINUTES.toSeconds(15)) {
                    Log.v(TAG, "onPreTrack skip, workout too short");
                    return false;
                }

                putProperty("ErrorCountOverWorkout", getErrorBucketString(mErrorCountOverWorkout));
            }
            // Runs for both modes when the event passes, so the count is attached at most once.
            mErrorCountOverWorkout = null;
            return true;
        }
    }

    /**
     * Counts 0 to 9 get their own label. 10 to 14 give "10-15", 15 to 20 give "15-20", and 21 or
     * more give "20+", so 20 lands in "15-20". Negative values fall through to "0".
     */
    private String getErrorBucketString(int errorCount) {
        if (errorCount > 20) {
            return "20+";
        } else if (errorCount >= 15) {
            return "15-20";
        } else if (errorCount >= 10) {
            return "10-15";
        } else if (errorCount == 9) {
            return "9";
        } else if (errorCount == 8) {
            return "8";
        } else if (errorCount == 7) {
            return "7";
        } else if (errorCount == 6) {
            return "6";
        } else if (errorCount == 5) {
            return "5";
        } else if (errorCount == 4) {
            return "4";
        } else if (errorCount == 3) {
            return "3";
        } else if (errorCount == 2) {
            return "2";
        } else if (errorCount == 1) {
            return "1";
        } else {
            return "0";
        }
    }
}
