/*
 * Immutable pair of an elevation and a pressure: both fields are final, set once in the
 * constructor and returned unchanged by the getters, and toString prints them side by side for
 * logging.
 */
package com.ralrevio.support.stdprocessors;

/**
 * A barometer calibration point: the elevation that the given pressure stands for.
 */
public class StdBaromCalibResult {

    private final double mElevationM;
    private final double mPressureNpM2;

    public StdBaromCalibResult(double elevationM, double pressureNpM2) {
        mElevationM = elevationM;
        mPressureNpM2 = pressureNpM2;
    }

    public double getElevationM() {
        return mElevationM;
    }

    public double getPressureNpM2() {
        return mPressureNpM2;
    }

    @Override
    public String toString() {
        return "StdBaromCalibResult [elevationM=" + mElevationM + " pressureNpM2=" + mPressureNpM2 + "]";
    }
}
