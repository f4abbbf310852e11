package com.ralrevio.common.avg;

import com.ralrevio.crux.track.CruxAvgType;

/**
 * Moving averages of one input over several periods: every value goes into each of them, and a
 * result is read by its period.
 */
public class MovAvgSet {

    private final long[] mPeriodsMs;

    private final MovAvg[] mMovAvgs;

    private MovAvgSet(long[] periodsMs) {
        mPeriodsMs = periodsMs;
        mMovAvgs = new MovAvg[periodsMs.length];
        for (int i = 0; i < periodsMs.length; i++) {
            mMovAvgs[i] = new MovAvg(periodsMs[i]);
        }
    }

    public static MovAvgSet fromMs(int... periodsMs) {
        long[] ms = new long[periodsMs.length];
        for (int i = 0; i < periodsMs.length; i++) {
            ms[i] = periodsMs[i];
        }
        return new MovAvgSet(ms);
    }

    public static MovAvgSet fromSeconds(int... periodsSec) {
        long[] ms = new long[periodsSec.length];
        for (int i = 0; i < periodsSec.length; i++) {
            ms[i] = periodsSec[i] * 1000L;
        }
        return new MovAvgSet(ms);
    }

    public synchronized void add(long timeMs, double value) {
        for (MovAvg movAvg : mMovAvgs) {
            movAvg.add(timeMs, value);
        }
    }

    /** See {@link MovAvg#add_Dt_Dy(long, double)}. */
    public synchronized void add_Dt_Dy(long deltaTimeMs, double deltaValue) {
        for (MovAvg movAvg : mMovAvgs) {
            movAvg.add_Dt_Dy(deltaTimeMs, deltaValue);
        }
    }

    /** See {@link MovAvg#add_Dy(long, double)}. */
    public synchronized void add_Dy(long timeMs, double deltaValue) {
        for (MovAvg movAvg : mMovAvgs) {
            movAvg.add_Dy(timeMs, deltaValue);
        }
    }

    /** The result of the average over periodMs; ifNotSet if the set has no such period. */
    public synchronized double get(CruxAvgType type, long periodMs, double ifNotSet) {
        MovAvg movAvg = find(periodMs);
        return movAvg != null ? movAvg.get(type, ifNotSet) : ifNotSet;
    }

    public synchronized double getIfFull(CruxAvgType type, long periodMs, double ifNotSet) {
        MovAvg movAvg = find(periodMs);
        return movAvg != null ? movAvg.getIfFull(type, ifNotSet) : ifNotSet;
    }

    /** True once a value has been added since the set was made or reset. */
    public synchronized boolean isInitialised() {
        return mMovAvgs.length > 0 && mMovAvgs[0].count() > 0;
    }

    public synchronized void reset() {
        for (MovAvg movAvg : mMovAvgs) {
            movAvg.reset();
        }
    }

    private MovAvg find(long periodMs) {
        for (int i = 0; i < mPeriodsMs.length; i++) {
            if (mPeriodsMs[i] == periodMs) return mMovAvgs[i];
        }
        return null;
    }
}
