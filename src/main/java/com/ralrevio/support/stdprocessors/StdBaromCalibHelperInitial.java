package com.ralrevio.support.stdprocessors;

import android.location.Location;

import com.ralrevio.common.avg.MovAvg;
import com.ralrevio.common.datatypes.Pressure;

/**
 * The barom estimator probably does not know what pressure to start with.
 *
 * This helper looks for a stable SPEED signal and a stable altitude signal over roughly the
 * last 60s.
 */
class StdBaromCalibHelperInitial {

    private final MovAvg mGpsElevationMA = new MovAvg(1000 * 60); // 60s
    private final MovAvg mGpsSpeedMA = new MovAvg(1000 * 60); // 60s
    private final MovAvg mLocSpeedMA = new MovAvg(1000 * 60); // 60s
    private final MovAvg mPressureMA = new MovAvg(1000 * 60); // 60s
    private final MovAvg mHorAccMA = new MovAvg(1000 * 60); // 60s

    private Location mLastLocation;

    private boolean mCalibrated = false;
    private double mLastHorAccM = 30.0;

    /**
     * Determines whether (over the last minute) the user has a stable speed signal with a stable
     * altitude signal. While the user is measured to be stationary, the pressure we read from
     * their sensors aligns with their elevation. So we can equate this pressure value to the mean
     * elevation from their GPS.
     * 
     * @param newLocation
     * @param pressureMb
     * @return the mean GPS elevation and the pressure if the user is parked up, else null.
     */
    public StdBaromCalibResult checkCalibration(
            Location newLocation, double pressureMb) {
        synchronized (this) {

            if (mLastLocation == null) {
                mLastLocation = newLocation; // first time through
                return null;
            } else {
                final long newLocationEpochTimeMs = newLocation.getTime();
                final long lastLocationEpochTimeMs = mLastLocation.getTime();

                final double gpsTimeDiffS = (newLocationEpochTimeMs - lastLocationEpochTimeMs) / 1000.0;
                final double distance = newLocation.distanceTo(mLastLocation);

                final double calcSpeedM = distance / gpsTimeDiffS;

                mLastLocation = newLocation;

                // If we have no GPS for > 5 secs this gives rubbish
                if (gpsTimeDiffS > 5) {
                    mGpsElevationMA.reset();
                    mGpsSpeedMA.reset();
                    mLocSpeedMA.reset();
                    mPressureMA.reset();
                    mHorAccMA.reset();

                    mLastLocation = null; // reset!
                    return null;
                } else if (gpsTimeDiffS == 0) {
                    return null; // no point adding data if no change in time
                } else if (gpsTimeDiffS < 0) {
                    return null; // this can happen
                }

                mGpsElevationMA.add(newLocationEpochTimeMs, newLocation.getAltitude());
                mGpsSpeedMA.add(newLocationEpochTimeMs, newLocation.getSpeed());
                mLocSpeedMA.add(newLocationEpochTimeMs, calcSpeedM);
                mHorAccMA.add(newLocationEpochTimeMs, newLocation.getAccuracy());
                mPressureMA.add(newLocationEpochTimeMs, pressureMb);

                // ------------
                // Calibration
                // ------------

                // Stage 1: Check we have a big enough time period to take from the rolling window.
                // Limit is set to 55 secs since it might take a few secs for the first speed value
                // to
                // appear at the start of the rolling window.

                final double intervalS = mGpsElevationMA.timeRangeMs() / 1000.0;

                if (intervalS < 55) {
                    return null;
                }

                // Stage 2: Get the mean gps, speed, and local calculated speed. If any are invalid,
                // throw it away.

                double maxGpsElevationM = mGpsElevationMA.max(100000);
                double minGpsElevationM = mGpsElevationMA.min(100000);
                double avgGpsElevationM = mGpsElevationMA.avg(100000);

                if (maxGpsElevationM > 10000.0 || minGpsElevationM > 10000.0 || avgGpsElevationM > 10000.0) {
                    // invalid
                    return null;
                }

                final double avgGpsSpeedM = mGpsSpeedMA.avg(-1);
                if (avgGpsSpeedM < 0) {
                    return null;
                }

                final double avglocSpeedM = mLocSpeedMA.avg(-1);
                if (avglocSpeedM < 0) {
                    return null;
                }

                final double avgHorAccM = mHorAccMA.avg(-1);
                if (avgHorAccM < 0) { // eek
                    return null;
                }

                final double avgPressureMb = mPressureMA.avg(-1);
                if (avgPressureMb < 0) { // this should never happen
                    return null;
                }

                final double avgSpeedDistM = avgGpsSpeedM * intervalS;
                final double avgLocSpeedDistM = avglocSpeedM * intervalS;
                final double elevDiff = maxGpsElevationM - minGpsElevationM;

                // Stage 3: Check that the speed signal has moved within acceptable bounds around
                // the local calculation.
                if (mCalibrated && avgHorAccM > mLastHorAccM) {
                    // ..only recalibrate if the accuracy is no worse than last time
                    return null;
                }

                // We don't know where the elevation sensor started 60s ago. Better make
                // sure it's stable...
                if (elevDiff > 50) {
                    return null;
                }

                if (avgSpeedDistM > 10 || elevDiff > 10) {
                    if (elevDiff > 0.3 * avgSpeedDistM) { // ..noisy elev sensor
                        return null;
                    }
                }
                if (avgSpeedDistM > 10 || avgLocSpeedDistM > 10) {
                    if (avgLocSpeedDistM < 0.7 * avgSpeedDistM
                            || avgLocSpeedDistM > avgSpeedDistM * 1.3) {
                        return null; // speed sensor is rubbish - don't use it
                    }
                }

                // Convert the average pressure from millibar to N/m2
                final double pressureNpM2 = Pressure.millibar_to_NpM2(avgPressureMb);

                mCalibrated = true;
                mLastHorAccM = avgHorAccM;

                return new StdBaromCalibResult(avgGpsElevationM, pressureNpM2);
            }
        }
    }

    public synchronized boolean isCalibrated() {
        return mCalibrated;
    }
}
