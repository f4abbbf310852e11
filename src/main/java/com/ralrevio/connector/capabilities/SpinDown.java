package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.Speed;

/**
 * Runs a spindown on a trainer: the rider spins up to the target speed and stops pedalling, and
 * the trainer measures how long the wheel takes to slow down.
 */
public interface SpinDown extends Capability {

    enum ErrorCode {
        NONE,
        ERROR,
        CONNECTION_ERROR,
        WAIT_TARGET_SPEED_TIMEOUT,
        SPIN_UP_TIMEOUT,
        SPIN_DOWN_TIMEOUT,
        CONTINUED_SPEEDUP_DURING_SPINDOWN,
        MISCONFIGURED,
        INCOMPATIBLE_FAILED,
        BLUETOOTH_CONNECTIVITY_ERROR
    }

    interface SpinDownResult {
        String getFirmwareVersion();

        int getResultOffset();

        float getResultTemp();

        float getResultTime();

        String getSerialNumber();
    }

    interface Listener {
        void onSpindownComplete(SpinDownResult result);

        void onSpindownFailed(ErrorCode errorCode);

        void onSpindownStarted();

        void onSpindownStateChanged();
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    boolean sendStartSpinDown();

    boolean abortSpindown();

    boolean isSpindownInProgress();

    /** @return the result of the last spindown, or null if there was none */
    SpinDownResult getLastSpinDownResult();

    /** @return the current wheel speed, or null if not known */
    Speed getSpindownSpeed();

    /** @return the speed to spin up to, or null if not known */
    Speed getSpindownTargetSpeed();
}
