package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.avg.MovAvg;

/**
 * The std pressure sensor has many sources of calibration data - this class manages these 
 */
class StdBaromCalibHelperInWorkout {

    private static final double MIN_CORR_COEFF = 0.80;
    private static final int MIN_SAMPLE_COUNT = 600;
    private static final double FORGET_FACTOR = 1 / (60.0 * 10.0);

    private final MovAvg mElevationGpsMA_30min = new MovAvg(1000L * 60 * 30); // 30mins
    private final MovAvg mElevationPressureMA_30min = new MovAvg(1000L * 60 * 30); // 30mins

    private boolean mLastIsMoving = true;
    private double mCumulativeElevationDriftStopped = 0.0;
    private double mLastDeltaElevation = 0;
    private Double mLastStandardElevationM;
    private boolean mInitialGpsElevationOffsetSet = false;

    private long mStopTime = 0;
    private long mStoppedTimeOffset = 0;
    private long mLastGpsTimeMs = 0;
    private long mLastPressureTimeMs = 0;

    private double mCovariance = 0.0;
    private double mStdevPressure = 0.0;
    private double mStdevGps = 0.0;
    private double mCmaPressure = 0.0;
    private double mCmaGps = 0.0;
    private double mLastCorrCoeff = 1.0;

    private long mSampleCount = 0; // Total number of samples used in corr coeff line

    /**
     * Decides whether to send a new elevation offset.
     * 
     * The methods takes into account that our baro sensors sufer from drift, so it modifies the 
     * recovered standard pressure elevation to take away a cumulative amount monitored from a
     * stationary state. While moving, the corrected pressure elevation is correlated with the GPS
     * elevation, and once the correlation is good enough the change in their difference is
     * returned as an offset.
     */
    public synchronized StdBaromCalibResult checkCalibration(
            Boolean isMoving, long gpsEpochTimeMs, double elevationGpsM,
            long pressureEpochTimeMs, double calibPressure, double pressureAltStandardM,
            double offsetPressureElevM) {
        double elevationOffset = 0.0;
        double driftAmount = 0;

        if (isMoving != null && !isMoving) {
            // .. we assume we've stopped so we start measuring the drift
            if (mLastIsMoving) {
                // ..the user has just stopped. we take note of the time
                mStopTime = pressureEpochTimeMs;
                mLastIsMoving = false;
            } else {
                // ..we create a cumulative drift elevation reading that will be used to create an
                // offset for the drift.
                if (mLastStandardElevationM != null) {
                    driftAmount = pressureAltStandardM - mLastStandardElevationM;
                    mCumulativeElevationDriftStopped += driftAmount;
                }
            }
        } else {
            if (!mLastIsMoving) {
                // ..the user has just started moving. we increase the time offset for any future
                // movement time
                mStoppedTimeOffset += pressureEpochTimeMs - mStopTime;
                mLastIsMoving = true;
            }

            if (pressureEpochTimeMs != mLastPressureTimeMs && gpsEpochTimeMs != mLastGpsTimeMs) {

                final long durationMs = mStoppedTimeOffset;

                final double correctedElevationM = pressureAltStandardM - mCumulativeElevationDriftStopped;

                mElevationPressureMA_30min.add(pressureEpochTimeMs - durationMs, correctedElevationM);
                mElevationGpsMA_30min.add(gpsEpochTimeMs - durationMs, elevationGpsM);

                // a. Calculate the means of data for the elevation for either sensor
                mCmaPressure = (mCmaPressure * mSampleCount + correctedElevationM) / (mSampleCount + 1);

                mCmaGps = (mCmaGps * mSampleCount + elevationGpsM) / (mSampleCount + 1);

                // b. Calculate the weighted covariance and std devs using the forgetting factor
                mStdevPressure = (1 - FORGET_FACTOR) * mStdevPressure
                        + FORGET_FACTOR * Math.pow(correctedElevationM - mCmaPressure, 2);

                mStdevGps = (1 - FORGET_FACTOR) * mStdevGps
                        + FORGET_FACTOR * Math.pow(elevationGpsM - mCmaGps, 2);

                mCovariance = (1 - FORGET_FACTOR) * mCovariance + FORGET_FACTOR
                        * (correctedElevationM - mCmaPressure) * (elevationGpsM - mCmaGps);

                // c. Calculate the correlation coefficient for the data
                final double corrCoeff = mCovariance / (Math.sqrt(mStdevPressure) * Math.sqrt(mStdevGps));

                if (++mSampleCount > MIN_SAMPLE_COUNT) {

                    // ..enough samples collected before we send an offset
                    if (corrCoeff >= MIN_CORR_COEFF) {

                        // ..good enough correlation for us to send the offset (+- GPS error)

                        final double elevationPressureAvgM = mElevationPressureMA_30min.avg(100000);
                        final double elevationGpsAvgM = mElevationGpsMA_30min.avg(100000);

                        if (elevationPressureAvgM < 10000.0 && elevationGpsAvgM < 10000.0) {
                            // ..valid
                            final double newOffsetElevation = elevationPressureAvgM - elevationGpsAvgM;

                            if (!mInitialGpsElevationOffsetSet || mLastCorrCoeff < MIN_CORR_COEFF) {
                                // ..first time with our offset so do nothing
                                mInitialGpsElevationOffsetSet = true;
                            } else {
                                elevationOffset = newOffsetElevation - mLastDeltaElevation;
                            }

                            mLastDeltaElevation = newOffsetElevation;

                        }
                    }
                    mLastCorrCoeff = corrCoeff;
                }

                mLastPressureTimeMs = pressureEpochTimeMs;
                mLastGpsTimeMs = gpsEpochTimeMs;
            }
        }

        mLastStandardElevationM = pressureAltStandardM;

        StdBaromCalibResult calibInfo = null;
        if (driftAmount != 0.0 || elevationOffset != 0.0) {
            return new StdBaromCalibResult(offsetPressureElevM - driftAmount - elevationOffset,
                    calibPressure);
        }

        return calibInfo;
    }

}
