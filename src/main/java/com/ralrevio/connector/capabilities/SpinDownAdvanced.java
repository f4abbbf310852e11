package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimePeriod;

/**
 * The factory spindown of a trainer: a warm up, then a spindown with the brake off and one with
 * the brake on, from which the brake strength factor is worked out.
 */
public interface SpinDownAdvanced extends Capability {

    /** How long the warm up lasts. A processor that reports no remaining time means this. */
    TimePeriod WARM_UP_DURATION = TimePeriod.fromSeconds(180);

    /** The speed to spin up to before each spindown. */
    Speed SPINUP_TARGET_SPEED = Speed.fromMph(25);

    enum State {
        READY,
        WARMING_UP,
        BRAKE_OFF_SPINUP,
        BRAKE_OFF_SPINDOWN,
        BRAKE_ON_SPINUP,
        BRAKE_ON_SPINDOWN,
        FINALIZING
    }

    enum ErrorCode {
        KICKR_NOT_PROVIDING_DATA,
        ABORTED,
        CONTINUED_SPEEDUP_DURING_SPINDOWN,
        START_WARMUP_REQUEST_FAILED,
        START_BRAKE_OFF_REQUEST_FAILED,
        START_BRAKE_ON_REQUEST_FAILED,
        SET_BRAKE_STRENGTH_REQUEST_FAILED,
        READ_BRAKE_MODEL_STRENGTH_REQUEST_FAILED,
        START_WARMUP_RSP_TIMEOUT,
        START_BRAKE_OFF_RSP_TIMEOUT,
        START_BRAKE_ON_RSP_TIMEOUT,
        SET_BRAKE_STRENGTH_RSP_TIMEOUT,
        START_WARMUP_RSP_FAILED,
        START_BRAKE_OFF_RSP_FAILED,
        START_BRAKE_ON_RSP_FAILED,
        SET_BRAKE_STRENGTH_RSP_FAILED,
        READ_BRAKE_MODEL_STRENGTH_RSP_FAILED,
        BRAKE_OFF_SPINUP_TIMEOUT,
        BRAKE_ON_SPINUP_TIMEOUT,
        BRAKE_OFF_SPINDOWN_TIMEOUT,
        BRAKE_ON_SPINDOWN_TIMEOUT
    }

    interface SpinDownResult {
        int getResultOffset();

        float getResultTemp();

        float getResultTime();

        String getSerialNumber();

        String getFirmwareVersion();
    }

    interface Listener {
        void onSpinDownStateChanged(State state);

        void onSpindownFailed(ErrorCode errorCode);

        void onBrakeOffSpindownComplete(SpinDownResult result);

        void onBrakeOnSpindownComplete(SpinDownResult result);

        void onBrakeFactorCalculated(double brakeFactor);
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    /**
     * @param enableClutch passed on to the trainer
     */
    boolean startSpindown(boolean enableClutch);

    boolean abortSpindown();

    boolean resetBreakStrengthToDefault();

    boolean isSpindownInProgress();

    State getSpindownState();

    SpinDownResult getLastBrakeOffSpinDownResult();

    SpinDownResult getLastBrakeOnSpinDownResult();

    double getLastBrakeFactor();

    /** @return the latest bike speed, or null before the first */
    Speed getCurrentBikeSpeed();

    TimePeriod getWarmupTimeRemaining();
}
