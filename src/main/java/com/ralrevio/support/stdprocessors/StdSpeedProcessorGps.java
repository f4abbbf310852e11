/*
 * Feeds GPS speed into the rate pipeline. Construction and each poll take the capability's latest
 * fix and, when checkTime accepts it against the stored mData, pass its time, speed, accumulated
 * distance and duration to onRawRateData. The processed results come back through
 * onProcessedRateData and are notified under both SPEED and SPEED_GPS. getSpeedMps reads the live
 * fix directly rather than the stored one.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.connector.capabilities.Gps;
import com.ralrevio.crux.track.CruxDataType;

/**
 * Abstracts a Gps.
 */
public class StdSpeedProcessorGps extends StdSpeedProcessor {

    private final Gps mCap;

    private Gps.Data mData;

    public StdSpeedProcessorGps(Parent parent, Gps cap) {
        super(parent, "StdSpeedProcessorGps");
        mCap = cap;
        // Checks for a fix straight away so a value can exist before the first poll.
        checkNewRateData();
    }

    @Override
    protected boolean supportsRateType(CruxDataType type) {
        return (type == CruxDataType.SPEED || type == CruxDataType.SPEED_GPS);
    }

    @Override
    public Double getSpeedMps() {
        // Reads the current fix on each call, giving null whenever the capability has none.
        Gps.Data data = mCap.getGpsData();
        if (data == null) return null;

        return data.getSpeedMps();
    }

    @Override
    public void onPoll(long timeMs) {
        super.onPoll(timeMs);
        checkNewRateData();
    }

    @Override
    protected void onProcessedRateData(long timeMs, long distanceM, long durationMs, float speedMps,
                    float avgSpeedMps) {
        // One processed result is published under both the general and the GPS-specific speed
        // type, matching supportsRateType.
        checkNotifyRateData(CruxDataType.SPEED, timeMs, distanceM, durationMs, speedMps, avgSpeedMps);
        checkNotifyRateData(CruxDataType.SPEED_GPS, timeMs, distanceM, durationMs, speedMps, avgSpeedMps);
    }

    private void checkNewRateData() {
        Gps.Data data = mCap.getGpsData();
        if (data == null) return;

        // An unchanged or rejected fix is skipped without touching mData.
        if (!checkTime(data, mData)) return;

        long timeMs = data.getTimeMs();

        double speedMps = data.getSpeedMps();

        // Seconds are converted to whole milliseconds, with any fraction dropped by the cast; 12.5
        // s gives 12500 ms.
        long durationMs = (long) (data.getAccumulatedDurationSec() * 1000);

        onRawRateData(timeMs, speedMps, data.getAccumulatedDistanceM(), durationMs);

        mData = data;
    }

}
