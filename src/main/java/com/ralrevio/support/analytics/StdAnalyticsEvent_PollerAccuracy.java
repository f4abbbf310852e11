/*
 * Measures the longest gap between successive onPoll calls over one tracking window and reports it
 * as a duration bucket, under a property named by getManufacturer(). onPoll updates the shared
 * last-time and maximum fields. onPreTrack reads the maximum, resets both fields so the next
 * window starts fresh, and stores the bucket string.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;

public class StdAnalyticsEvent_PollerAccuracy extends StdAnalyticsEvent {

    private static final String TAG = "StdAnalyticsEvent_PollerAccuracy";
    
    /**
     * Ascending bucket edges in milliseconds, passed to getDurationStr, e.g. 0.9 s becomes 900 and
     * 1 min becomes 60000.
     */
    private static final long[] DURATION_BOUNDARIES_MS = {
		sec_to_ms(0),
		sec_to_ms(0.9),
		sec_to_ms(1.1),
		sec_to_ms(2),
		sec_to_ms(5),
		sec_to_ms(10),
		sec_to_ms(30),
		min_to_ms(1),
		min_to_ms(2),
		min_to_ms(5),
		min_to_ms(10),
		min_to_ms(30),
    };

    private long mLastUpTimeMs = -1;

    private long mMaxDurationBetweenPollsMs = 0;

    public StdAnalyticsEvent_PollerAccuracy(String name) {
        super("PollerAccuracy-" + name);
    }

    public void onPoll() {
        long upTimeMs = TimePeriod.upTimeMs();

        // -1 means there was no earlier poll, so the first call records a zero gap.
        if (mLastUpTimeMs == -1) { // Ignore the first update
            mLastUpTimeMs = upTimeMs;
        }

        long durationMs = upTimeMs - mLastUpTimeMs;
        mMaxDurationBetweenPollsMs = Math.max(mMaxDurationBetweenPollsMs, durationMs);
        mLastUpTimeMs = upTimeMs;
    }

    @Override
    public boolean onPreTrack() {
        long maxDurationMs = mMaxDurationBetweenPollsMs;

        mLastUpTimeMs = -1;
        mMaxDurationBetweenPollsMs = 0;

        Log.v(TAG, "onPreTrack mMaxDurationBetweenPollsMs=" + maxDurationMs);

        String durationStr = getDurationStr(maxDurationMs, DURATION_BOUNDARIES_MS);
        putProperty(getManufacturer(), durationStr);
        return true;
    }
    
    /**
     * The cast to long truncates fractional milliseconds.
     */
    private static long sec_to_ms(double sec) {
    	return (long)(sec * 1000);
    }

    private static long min_to_ms(double min) {
    	return (long)(min * 60 * 1000);
    }
}
