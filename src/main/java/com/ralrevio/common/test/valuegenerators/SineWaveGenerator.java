package com.ralrevio.common.test.valuegenerators;

/** Swings between min and max and back once per period, starting half way up. */
public class SineWaveGenerator implements IValueGenerator {

    private final double mMin;
    private final double mMax;
    private final double mPeriodMs;

    public SineWaveGenerator(double min, double max, double periodMs) {
        mMin = min;
        mMax = max;
        mPeriodMs = periodMs;
    }

    @Override
    public double get(double tMs) {
        double phase = 2 * Math.PI * tMs / mPeriodMs;
        return mMin + (mMax - mMin) * (1 + Math.sin(phase)) / 2;
    }
}
