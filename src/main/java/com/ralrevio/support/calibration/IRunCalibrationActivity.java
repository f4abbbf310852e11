/*
 * Contract for an activity that runs a run calibration. It holds the indoor or outdoor mode,
 * exposes the RunCalibration and Connection it works with, and keeps a settable listener for
 * calibration events.
 */
package com.ralrevio.support.calibration;

import android.support.annotation.NonNull;

import com.ralrevio.connector.capabilities.RunCalibration;
import com.ralrevio.connector.capabilities.RunCalibrationListener;
import com.ralrevio.connector.conn.connections.Connection;

/**
 * Interface for an Activity capable of run calibration.
 */
public interface IRunCalibrationActivity {

    public enum CalibrationType {
        INDOOR, OUTDOOR
    }

    void setCalibrationType(@NonNull CalibrationType calibrationType);

    RunCalibration getRunCalibration();

    Connection getConnection();

    void setCalibrationListener(RunCalibrationListener calibrationListener);

    RunCalibrationListener getCalibrationListener();
}
