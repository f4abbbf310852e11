/*
 * Accumulates power samples into running normalized power, intensity factor and training stress
 * score, and recomputes all three on every add. They start at -1 so hasData can tell whether any
 * sample has arrived. The FTP is fixed at construction.
 */
package com.ralrevio.support.stdworkout;

public class StdNormalizedPowerHelper {

    public static final int NP_INTERPOLATED_PERIOD_MS = 1000;

    private final int mFtp;

    private double mNormalizedPower;

    private double mIntensityFactor;

    private double mTrainingStressScore;

    private double mNormalizedPowerCalcSum;

    private double mNormalizedPowerCalcCount;

    private long mActiveDurationMs;

    public StdNormalizedPowerHelper(int ftp) {
        this.mNormalizedPower = -1;

        this.mIntensityFactor = -1;

        this.mTrainingStressScore = -1;

        this.mNormalizedPowerCalcSum = 0;

        this.mNormalizedPowerCalcCount = 0;

        this.mActiveDurationMs = 0;

        this.mFtp = ftp;

    }

    public void add(double power, boolean isLongPeriod) {
        // Normalized power is the fourth root of the mean of the fourth powers of all samples. For
        // example, 100 W and 200 W give (1.7e9 / 2)^0.25 ≈ 170.7 W.
        mNormalizedPowerCalcSum += Math.pow(power, 4);
        mNormalizedPowerCalcCount++;

        mNormalizedPower = Math.pow((mNormalizedPowerCalcSum / mNormalizedPowerCalcCount), 0.25);

        // An ftp of 0 makes this infinite, or NaN when every power is 0.
        mIntensityFactor = mNormalizedPower / mFtp;

        if (isLongPeriod) {
            // A long period adds 30 s of duration but counts as one sample in the power mean, just
            // like a 1 s sample.
            mActiveDurationMs += 30 * 1000;
        } else {
            // Assume 1 second
            mActiveDurationMs += 1 * 1000;
        }

        // Dividing ms by 36000 equals seconds × 100 / 3600. For example, 2000 ms at an intensity
        // factor of 0.854 gives about 0.04.
        mTrainingStressScore = mActiveDurationMs * Math.pow(mIntensityFactor, 2) / 36000.0;
    }

    public long getActiveTimeMs() {
        return mActiveDurationMs;
    }

    public double getFtp() {
        return mFtp;
    }

    public double getIntensityFactor() {
        return mIntensityFactor;
    }

    public double getNormalizedPower() {
        return mNormalizedPower;
    }

    public double getTrainingStressScore() {
        return mTrainingStressScore;
    }

    boolean hasData() {
        if ((mNormalizedPower == -1) || (mIntensityFactor == -1) || (mTrainingStressScore == -1)) {
            return false;
        }

        return true;
    }

}
