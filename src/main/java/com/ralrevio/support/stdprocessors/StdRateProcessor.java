/*
 * Smooths raw rate samples from a subclass and hands each sample's smoothed rate and deltas to the
 * subclass's onProcessedRateData. It also serves the latest smoothed rate as a StdValue for the
 * rate types the subclass supports. onRawRateData is the entry point: it feeds an exponential
 * smoother, compares the sample with the previous one held in mLastData, then replaces mLastData.
 * getValue and the getRate helpers read only mLastData. createStdValue stamps the value with time
 * 0 once no positive rate has been seen for longer than the subclass's timeout.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.avg.Exp;
import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdworkout.StdValue;

// Publishes data for the rate types and delta types
abstract public class StdRateProcessor extends StdProcessor {

    /**
     * Immutable snapshot of the last processed sample. timeMs and accumSysMs both come from the
     * same system time, and rate holds the smoothed rate, not the raw one.
     */
    private static class Data {

        final long timeMs;
        final Rate rate;
        final double accumEvents;
        final long accumSysMs;
        final long accumSensorMs;

        Data(long timeMs, Rate rate, double accumEvents, long accumSysMs, long accumSensorMs) {
            this.timeMs = timeMs;
            this.rate = rate;
            this.accumEvents = accumEvents;
            this.accumSysMs = accumSysMs;
            this.accumSensorMs = accumSensorMs;
        }
    }

    /**
     * Replaced wholesale on each sample and copied into a local by the getters, so each of those
     * calls reads a single snapshot.
     */
    private Data mLastData;

    /**
     * Starts at construction time, so the stale timeout counts from creation until the first
     * positive rate arrives.
     */
    private long mLastPositiveRateTimeMs = TimePeriod.upTimeMs();

    /**
     * Built during field initialisation through an overridable factory, so a subclass override
     * runs before the subclass constructor body.
     */
    private final Exp mRateSmoother = createExpSmoother();

    public StdRateProcessor(Parent parent, String tag) {
        super(parent, tag);
    }

    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        CruxDataType cruxDataType = cruxDefn.getCruxDataType();

        if (supportsRateType(cruxDataType)) {
            return createStdValue(cruxDefn, getRateEventsPerSec());
        } else {
            return null;
        }
    }

    protected void onRawRateData(long systemTimeMs, double rawRateEventsPerSecond, double raw_accumulatedEvents, long sensorTimeMs) {

        // A sensorTimeMs of -1 means no sensor clock, and system time is used instead.
        if (sensorTimeMs == -1) {
            sensorTimeMs = systemTimeMs;
        }

        // Zero or negative rates leave this unchanged, which lets isSuspectStale detect a rate
        // stuck at zero.
        if (rawRateEventsPerSecond > 0) {
            mLastPositiveRateTimeMs = TimePeriod.upTimeMs();
        }

        mRateSmoother.add(rawRateEventsPerSecond);

        double smoothedRateEventsPerSecondDouble = mRateSmoother.get();

        // The first sample only seeds mLastData. From the second on, deltas are taken against the
        // previous sample. Example: 100 events at sys 1000, then 103 at sys 2000, gives deltaSysMs
        // 1000 and deltaEvents 3.
        Data lastData = mLastData;
        if (lastData != null) {
            long sysDeltaMs = systemTimeMs - mLastData.accumSysMs;

            long sensorDeltaMs = sensorTimeMs - lastData.accumSensorMs;

            onProcessedRateData(systemTimeMs, sysDeltaMs, sensorDeltaMs, (float) smoothedRateEventsPerSecondDouble, (float) (raw_accumulatedEvents - mLastData.accumEvents));
        }

        Rate smoothedRateEventsPerSecond = Rate.fromEventsPerSecond(smoothedRateEventsPerSecondDouble);
        mLastData = new Data(systemTimeMs, smoothedRateEventsPerSecond, raw_accumulatedEvents, systemTimeMs, sensorTimeMs);
    }

    /**
     * Returns whether this StdRateProcessor supports this rate type.
     */
    abstract protected boolean supportsRateType(CruxDataType cruxDataType);

    abstract protected void onProcessedRateData(long systemTimeMs, long deltaSysMs, long deltaSensorMs, float smoothedRateEventsPerSec,
                                                float deltaEvents);

    abstract public static interface Parent extends StdProcessor.Parent {

        boolean isConnected();

    }

    // region Utils
    protected Exp createExpSmoother() {
        return new Exp(1);
    }

    protected StdValue createStdValue(CruxDefn cruxDefn, Double rate) {
        final long timeMs;

        // No sample yet, or a null rate, gives Waiting. Otherwise the result is Known, timed at
        // the last sample, or at 0 when isSuspectStale reports a long run without a positive rate.
        if (mLastData == null) {
            timeMs = -1;
        } else {
            if (isSuspectStale()) {
                timeMs = 0;
            } else {
                timeMs = mLastData.timeMs;
            }
        }

        if (timeMs == -1 || rate == null) {
            return StdValue.Waiting(cruxDefn);
        } else {
            return StdValue.Known(cruxDefn, timeMs, rate);
        }
    }

    protected Rate getRate() {
        Data lastData = mLastData;
        return lastData == null ? null : lastData.rate;
    }

    protected Double getRateEventsPerMin() {
        Data lastData = mLastData;
        return lastData == null ? null : lastData.rate.asEventsPerMinute();
    }

    protected Double getRateEventsPerSec() {
        Data lastData = mLastData;
        return lastData == null ? null : lastData.rate.asEventsPerSecond();
    }

    private boolean isSuspectStale() {
        // A negative timeout disables the check. Otherwise the value is stale once more than
        // timeoutMs of uptime has passed since the last positive rate.
        int timeoutMs = getZeroRateSuspicionTimeoutMs();

        if (timeoutMs < 0) {
            return false;
        } else {
            return TimePeriod.upTimeElapsedMs(mLastPositiveRateTimeMs) > timeoutMs;
        }
    }

    /**
     * Returns the number of millis with no positive rate after which the component is suspect stale.
     *
     * @return number of millis, or -1 if infinite
     */
    protected int getZeroRateSuspicionTimeoutMs() {
        return -1;
    }
    // endregion Utils
}
