/*
 * Declares a treadmill control surface. Getters report pace units, safety and mode flags, tilt and
 * speed, while setters issue commands for speed, tilt, terrain mode and shipping unlock. Listeners
 * hear about value changes and about each stage of a user speed confirmation. Results are boxed
 * types, so null is a possible return value distinct from true or false.
 */
package com.ralrevio.connector.capabilities;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Treadmill {

    /**
     * Treadmill terrain mode values.
     */
    public static class CruxCodecBtleWahooTreadmillCpTerrainMode {

        /**
         * Source-retention marker annotation that tags int parameters, such as the one in
         * setTerrainMode, which take one of the constants below; it has no runtime effect.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleWahooTreadmillCpTerrainModeEnum {
        }

        /**
         * Default operating mode
         */
        public static final int NONE = 0;
        /**
         * Supports commands to set vertical and lateral positions
         */
        public static final int VERTICAL_LATERAL = 1;
        /**
         * Supports commands to set lateral position only
         */
        public static final int LATERAL_ONLY = 2;
        /**
         * This state is no longer used in this version of the FTMS specification.
         */
        public static final int UNKNOWN = 255;
    }

    /**
     * These callbacks carry no arguments, so after onValueChanged a listener must query the
     * getters to learn the new values.
     */
    public interface Listener {

        public void onValueChanged();

        public void onUserSpeedConfirmationPending();

        public void onUserSpeedConfirmationFailed();

        public void onUserSpeedConfirmationTimeout();

        public void onUserSpeedConfirmationAccepted();
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    // Returns metric/imperial
    public Boolean isCurrentPaceUnitMetric();

    public Boolean setCurrentPaceUnitMetric(boolean isMetric);

    public Boolean isEStopState();

    public Boolean isShippingMode();

    public Boolean isRunFreeMode();

    public Boolean unlockShippingMode();

    public Boolean setBumpTilt(boolean up, boolean treadmillVerifies);

    public Boolean setBumpTargetSpeed(boolean faster, boolean treadmillVerifies);

    public Boolean isTerrainMode();

    public Boolean setTerrainMode(@CruxCodecBtleWahooTreadmillCpTerrainMode.CruxCodecBtleWahooTreadmillCpTerrainModeEnum int terrainMode);

    public Boolean setCoarseLateralTilt(float targetTiltPercent);

    public Float getTiltPercent();

    public Float getLateralTiltPercent();

    public Boolean setTiltPercent(float targetTiltPercent);

    public Float getSpeedMps();

    public Boolean setSpeedMps(float speedMps);

    public Boolean queueSetTargetSpeedMps(float speedMps, int mesgAfterCounter);

    public Boolean queueExecuteTargetSpeed();

}
