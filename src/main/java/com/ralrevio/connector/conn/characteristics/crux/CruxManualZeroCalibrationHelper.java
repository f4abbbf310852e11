/*
 * Starts a manual zero calibration on the CruxSensor and reports its outcome.
 * sendStartManualZeroCalibration triggers the run. When a MANUAL_ZERO event arrives, onCruxEvent
 * reads the torque offset, wraps it in a result only for sub-code 0, stores it under a lock and
 * notifies listeners through mCallbackHandler. getManualZeroCalibrationResult returns the last
 * stored result, which a failed run replaces with null.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.ManualZeroCalibration;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxManualZeroCalibrationHelper extends CruxHelper
        implements ManualZeroCalibration {

    /**
     * Holds the latest result and doubles as the monitor; the field is only read or written inside
     * synchronized (lock).
     */
    private static class MustLock {
        ManualZeroCalibrationResult result;
    }

    private final MustLock lock = new MustLock();

    public CruxManualZeroCalibrationHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
        super(cruxSensor, observer, "CruxManualZeroCalibrationHelper");
    }

    // PUBLIC

    @Override
    public void addListener(ManualZeroCalibration.Listener listener) {
        mManualZeroCalibrationListeners.add(listener);
    }

    @Override
    public ManualZeroCalibrationResult getManualZeroCalibrationResult() {
        synchronized (lock) {
            return lock.result;
        }
    }

    @Override
    public void removeListener(ManualZeroCalibration.Listener listener) {
        mManualZeroCalibrationListeners.remove(listener);
    }

    @Override
    public boolean sendStartManualZeroCalibration() {
        Log.v(TAG, "sendStartManualZeroCalibration");
        return getCruxSensor().manualzero_sendStartManualZeroCalibration(null);
    }

    // CruxHelper

    @Override
    protected void clearListeners() {
        mManualZeroCalibrationListeners.clear();
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        registerCapability(Capability.CapabilityType.ManualZeroCalibration);
    }

    @Override
    public void onCruxEvent(int cruxEvent, int cruxEventArg1, Object cruxEventArg2) {
        if (cruxEvent != CruxSensorEvent.MANUAL_ZERO) return;

        ManualZeroCalibrationResult result = null;

        // The offset is read for every MANUAL_ZERO event but is used only when the sub-code is 0.
        final int zeroTorque = getCruxSensor().manualzero_getTorqueOffset();
        
        // Sub-code 0 yields a result. Any other sub-code leaves result null, which clears the
        // stored result and sends success=false with no result. For example, sub-code 0 with an
        // offset of 12 stores a result whose getTorqueOffset is 12.
        switch (cruxEventArg1) {
            case 0:
                result = new MyManualZeroCalibrationResult(zeroTorque);
                break;
        }

        // The result is stored before notifying, so a listener that calls
        // getManualZeroCalibrationResult from its callback sees this run's value.
        synchronized (lock) {
            lock.result = result;
        }

        if (result != null) {
            notifyManualZeroCalibrationResult(true, result);
        } else {
            notifyManualZeroCalibrationResult(false, null);
        }
    }

    // PRIVATE

    private void notifyManualZeroCalibrationResult(final boolean success, final ManualZeroCalibrationResult result) {
        Log.v(TAG, "notifyManualZeroCalibrationResult", success, result);

        if (mManualZeroCalibrationListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {@Override public void run() {
            for (ManualZeroCalibration.Listener listener : mManualZeroCalibrationListeners) {
                listener.onManualZeroCalibrationResult(success, result);
            }
        }});
    }

    private final CopyOnWriteArraySet<ManualZeroCalibration.Listener> mManualZeroCalibrationListeners = new CopyOnWriteArraySet<>();

    /**
     * An immutable snapshot that holds only the torque offset; strain ticks and temperature always
     * return -1.
     */
    private static class MyManualZeroCalibrationResult implements ManualZeroCalibrationResult{

        private final int mTorqueOffset;

        public MyManualZeroCalibrationResult(int torqueOffset) {
            mTorqueOffset = torqueOffset;
        }
        
        @Override
        public int getTorqueOffset() {
            return mTorqueOffset;
        }

        @Override
        public String toString() {
            return "MyManualZeroCalibrationResult [torqueOffset=" + mTorqueOffset + "]";
        }

        @Override
        public int getStrainTicks() {
            return -1;
        }

        @Override
        public int getTemperatureDegC() {
            return -1;
        }
    }
}
