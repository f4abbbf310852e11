package com.ralrevio.common.test.valuegenerators;

/**
 * Counts events whose rate per second another generator gives: each next(t) adds the rate at t
 * times the time since the previous call.
 */
public class RateAccumGenerator {

    private final IValueGenerator mRateGenerator;

    private double mLastTimeMs = Double.NaN;
    private double mRateEps;
    private double mDeltaEvents;
    private double mTotalEvents;

    public RateAccumGenerator(IValueGenerator rateGenerator) {
        mRateGenerator = rateGenerator;
    }

    public void next(double tMs) {
        mRateEps = mRateGenerator.get(tMs);
        double dtMs = Double.isNaN(mLastTimeMs) ? 0 : tMs - mLastTimeMs;
        mLastTimeMs = tMs;
        mDeltaEvents = mRateEps * dtMs / 1000.0;
        mTotalEvents += mDeltaEvents;
    }

    /** Events per second at the last call. */
    public double getRateEps() {
        return mRateEps;
    }

    /** Events since the call before the last. */
    public double getDeltaEvents() {
        return mDeltaEvents;
    }

    public double getTotalEvents() {
        return mTotalEvents;
    }
}
