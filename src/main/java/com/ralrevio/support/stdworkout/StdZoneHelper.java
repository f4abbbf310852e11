package com.ralrevio.support.stdworkout;

import com.ralrevio.common.avg.ZoneDefn;
import com.ralrevio.common.log.Log;

/**
 * Handle zone tracking for a value that samples at regular intervals in time.
 */
public class StdZoneHelper {

    private static final String TAG = "StdZoneHelper";

    private final ZoneDefn[] mZoneDefns;

    private final boolean mIntegerBasedZones;

    private final long[] mZoneTimesMs;

    /**
     * -1 means there is no previous sample. The next sample only sets the baseline and counts no
     * time.
     */
    private long mLastTimeMs = -1;

    public StdZoneHelper(boolean integerBasedZones, ZoneDefn[] zoneDefns) {
        mZoneDefns = zoneDefns;
        mZoneTimesMs = new long[zoneDefns.length];
        mIntegerBasedZones = integerBasedZones;
    }

    public synchronized void addValue(int param, long timeMs, double value) {
        if (mLastTimeMs == -1) {
            mLastTimeMs = timeMs;
            return;
        }

        long deltaTimeMs = timeMs - mLastTimeMs;
        mLastTimeMs = timeMs;

        // Non-increasing times and gaps of 30 s or more are dropped, so a stall is never credited
        // to a zone. The baseline still moves to this sample.
        if (deltaTimeMs <= 0 || deltaTimeMs >= 30000) {
            Log.v(TAG, "addValue +30s since last sample ignore", deltaTimeMs);
            return;
        }

        // A value inside several zones credits the delta to each of them.
        for (int z = 0; z < mZoneDefns.length; z++) {
            if (mZoneDefns[z].isInZone(value, mIntegerBasedZones)) {
                mZoneTimesMs[z] += deltaTimeMs;
                onDeltaZoneTimeMs(param, z, timeMs, deltaTimeMs, deltaTimeMs);
                onZoneIndex(param, timeMs, z);
            } else {
                onDeltaZoneTimeMs(param, z, timeMs, deltaTimeMs, 0);
            }
        }
    }

    public synchronized int getZone(double value) {
        for (int z = 0; z < mZoneDefns.length; z++) {
            if (mZoneDefns[z].isInZone(value, mIntegerBasedZones)) {
                return z;
            }
        }
        // A value in no zone reports zone 0.
        return 0;
    }

    public synchronized long getZoneTimeMs(int zone) {
        return mZoneTimesMs[zone];
    }

    public synchronized void pause() {
        // After a pause, the first sample only rebuilds the baseline, so paused time is never
        // counted.
        mLastTimeMs = -1;
    }

    @SuppressWarnings("unused")
    protected void onDeltaZoneTimeMs(int param, int zone, long timeMs, long totalDeltaMs, long deltaMs) {
        // called for each zone on every counted sample, deltaMs is 0 when the value is not in the zone
    }

    @SuppressWarnings("unused")
    protected void onZoneIndex(int param, long timeMs, int newZone) {
        // called for each zone the value is in on every counted sample
    }

}
