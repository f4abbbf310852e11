package com.ralrevio.connector.capabilities.pioneer;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * API to Elegant / Pioneer/ Shimano pedal monitors.
 *
 */
public interface PioneerPedalMonitor extends Capability {

    /**
     * Plain int constants rather than an enum, so any int can reach these helpers. Values outside
     * the list print as "UNKNOWN_<n>".
     */
    public class SensorMode {
        public static final int ANT_PLUS_RIGHT = 0;
        public static final int ANT_PLUS_LEFT = 1;
        public static final int ANT_PLUS_DUAL_MAIN = 2;
        public static final int ANT_PLUS_DUAL_SUB = 3;
        public static final int PEDALLING_SENSOR_RIGHT = 4;
        public static final int PEDALLING_SENSOR_LEFT = 5;
        public static final int ANT_PLUS_DUAL_MAIN_NO_SUB = 6;
        public static final int PEDALLING_SENSOR_RIGHT_HIGH = 7;
        public static final int PEDALLING_SENSOR_LEFT_HIGH = 8;
        /**
         * toString(0xFF) gives "UNKNOWN", while an unlisted value such as 9 falls to the default
         * and gives "UNKNOWN_9".
         */
        public static final int UNKNOWN = 0xFF;

        public static String toString(int sensorMode) {
            switch (sensorMode) {
                case ANT_PLUS_RIGHT:
                    return "ANT_R";
                case ANT_PLUS_LEFT:
                    return "ANT_L";
                case ANT_PLUS_DUAL_MAIN:
                    return "ANT_DUAL";
                case ANT_PLUS_DUAL_SUB:
                    return "ANT_DUAL_SUB";
                case PEDALLING_SENSOR_RIGHT:
                    return "PED_MON_R";
                case PEDALLING_SENSOR_LEFT:
                    return "PED_MON_L";
                case ANT_PLUS_DUAL_MAIN_NO_SUB:
                    return "ANT_DUAL_NO_SUB";
                case PEDALLING_SENSOR_RIGHT_HIGH:
                    return "PED_MON_R_HI";
                case PEDALLING_SENSOR_LEFT_HIGH:
                    return "PED_MON_L_HI";
                case UNKNOWN:
                    return "UNKNOWN";
                default:
                    return "UNKNOWN_" + sensorMode;
            }
        }

        /**
         * @return true iff {@link #ANT_PLUS_RIGHT} or {@link #ANT_PLUS_LEFT}
         */
        public static boolean isSingle(int sensorMode) {
            // The PEDALLING_SENSOR modes and ANT_PLUS_DUAL_MAIN_NO_SUB are neither single nor
            // dual, so isSingle and isDual can both return false.
            switch (sensorMode) {
                case ANT_PLUS_RIGHT:
                case ANT_PLUS_LEFT:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * @return true iff {@link #ANT_PLUS_DUAL_MAIN} or {@link #ANT_PLUS_DUAL_SUB}
         */
        public static boolean isDual(int sensorMode) {
            // ANT_PLUS_DUAL_MAIN_NO_SUB is not listed here, so it does not count as dual.
            switch (sensorMode) {
                case ANT_PLUS_DUAL_MAIN:
                case ANT_PLUS_DUAL_SUB:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * SOURCE retention drops the annotation after compilation. It marks which constants belong
         * in an int parameter, but nothing checks the value at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface SensorModeEnum {
        }
    }

    /**
     * Numbering is separate from SensorMode: 0 here is UNKNOWN, while 0 there is ANT_PLUS_RIGHT,
     * so the two sets must not be mixed.
     */
    public class ConnectionMode {
        public static final int UNKNOWN = 0;

        public static final int PEDAL_MONITOR = 1;

        public static final int ANTPLUS_SINGLE = 2;

        public static final int ANTPLUS_DUAL = 3;

        public static final int INVALID = 4;

        public static String toString(int connectionMode) {
            switch (connectionMode) {
                case PEDAL_MONITOR:
                    return "PED_MON";
                case UNKNOWN:
                    return "UNKNOWN";
                case ANTPLUS_SINGLE:
                    return "SINGLE";
                case ANTPLUS_DUAL:
                    return "DUAL";
                case INVALID:
                    return "INVALID";
                default:
                    return "UNKNOWN_" + connectionMode;
            }
        }

        /**
         * True only for PEDAL_MONITOR, ANTPLUS_SINGLE and ANTPLUS_DUAL.
         */
        public static boolean isKnown(int connectionMode) {
            switch (connectionMode) {
                case UNKNOWN:
                    return false;
                case PEDAL_MONITOR:
                    return true;
                case ANTPLUS_SINGLE:
                    return true;
                case ANTPLUS_DUAL:
                    return true;
                case INVALID:
                    return false;
                default:
                    // Only values outside 0 to 4 reach Log.assert_. UNKNOWN and INVALID return
                    // false without it.
                    Log.assert_(connectionMode);
                    return false;
            }
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface ConnectionModeEnum {
        }
    }

    /**
     * Here UNKNOWN is 2, not 0xFF as in SensorMode and MagnetCalibMode, so an unknown check cannot
     * be shared across these classes.
     */
    public class MagnetStatus {
        public static final int NOT_PRESENT = 0;
        public static final int PRESENT = 1;
        public static final int UNKNOWN = 2;

        public static String toString(int magnetStatus) {
            switch (magnetStatus) {
                case NOT_PRESENT:
                    return "NOT_PRESENT";
                case PRESENT:
                    return "PRESENT";
                case UNKNOWN:
                    return "UNKNOWN";
                default:
                    return "UNKNOWN_" + magnetStatus;
            }
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface MagnetStatusEnum {
        }
    }

    /**
     * READY to EXITING run 0 to 5. 0xFF prints as "UNKNOWN" rather than "UNKNOWN_255".
     */
    public class MagnetCalibMode {
        public static final int READY = 0;
        public static final int ENTERING = 1;
        public static final int CALIBRATING = 2;
        public static final int CALIBRATED = 3;
        public static final int SAVING = 4;
        public static final int EXITING = 5;
        public static final int UNKNOWN = 0xFF;

        public static String toString(int magnetCalibMode) {
            switch (magnetCalibMode) {
                case READY:
                    return "READY";
                case ENTERING:
                    return "ENTERING";
                case CALIBRATING:
                    return "CALIBRATING";
                case CALIBRATED:
                    return "CALIBRATED";
                case SAVING:
                    return "SAVING";
                case EXITING:
                    return "EXITING";
                case UNKNOWN:
                    return "UNKNOWN";
                default:
                    return "UNKNOWN_" + magnetCalibMode;
            }
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface MagnetCalibModeEnum {
        }
    }

    public interface Data extends Capability.Data {

        @SuppressWarnings("unused")
        public int getAntSensorType();

        public boolean isLeft();

        public double getTorqueNm();

        public double getForceMagnitude(int idx);

        public double getForceAngleRad(int idx);

        public short getCadenceRpm();

        public short getEfficiencyPercent();

        public float getForceTangentialComponent(int idx);

        public float getForceNormalComponent(int idx);

        public short[] getTangentialBytes();

        public short[] getNormalBytes();
    }

    /**
     * Extends JsonWriter.IJsonWriter, so a result can be written out as JSON along with its
     * success flag and the tangential and radial values.
     */
    public interface ManualZeroCalibrationResult extends JsonWriter.IJsonWriter {

        public boolean isSuccess();

        public int getTangentialValue();

        public int getRadialValue();
    }

    /**
     * No method has a default body, so an implementer must override all nine, and adding a method
     * here breaks every implementer.
     */
    public interface Listener {

        public void onPioneerPedalMonitorData(int antSensorType, Data data);

        public void onConnectionStateChanged(boolean connected);

        public void onMagnetCalibrationMode(int antSensorType, @MagnetCalibMode.MagnetCalibModeEnum int calibrationMode);

        public void onAutoZeroMode(boolean enabled, boolean success);

        public void onSensorMode(int antSensorType, @SensorMode.SensorModeEnum int sensorMode);

        public void onMagnetStatus(int antSensorType, @MagnetStatus.MagnetStatusEnum int magnetStatus);

        public void onCrankLength(int antSensorType, double crankLength);

        public void onManualZeroCalibrationResult(int antSensorType, ManualZeroCalibrationResult result);

        /**
         * antSensorType comes first, as in the other per-sensor callbacks, so data from either
         * pedal can be told apart.
         */
        public void onPowerValues(
                int antSensorType,
                long updateEventCount,
                long eventTime,
                double powerWatts,
                double instantaneousCadenceRpm,
                double averageTorqueNm,
                int flags);
    }

    public abstract void addListener(Listener listener);

    public abstract void removeListener(Listener listener);

    public abstract boolean isConnected();

    public abstract int getAntSensorType();

    public abstract Data getData();

    public abstract boolean sendForcePreview(double value);

    public abstract boolean sendSetAtmosphericPressure(double value);



    /**
     * Send a request for the current magnet calibration mode
     *
     * @return false if cannot send the command; otherwise {@link Listener#onMagnetCalibrationMode(int, int)} will be called
     */
    public abstract boolean sendGetMagnetCalibMode();

    /**
     * The most recently requested magnet calibration mode
     *
     * @return one of {@link MagnetCalibMode}
     */
    public abstract int getMagnetCalibMode();

    /**
     * Send a request to enter the magnet calibration mode
     *
     * @return false if cannot send the command; otherwise {@link Listener#onMagnetCalibrationMode(int, int)} will be called
     */
    public abstract boolean sendEnterMagnetCalibMode();

    /**
     * Send a request to exit the magnet calibration mode
     *
     * @return false if cannot send the command; otherwise {@link Listener#onMagnetCalibrationMode(int, int)} will be called
     */
    public abstract boolean sendExitMagnetCalibMode(boolean exit);

    /**
     * The number of magnet calibration turns obtained during the calibration process, otherwise returns 0
     *
     * @return the number of calibration turns.
     */
    public abstract int getMagnetCalibTurns();

    /**
     * The most recently requested magnet status
     *
     * @return the status of the magnet
     */
    public abstract int getMagnetStatus();


    /**
     * requests the magnet status {@link Listener#onMagnetStatus(int, int)}.
     *
     * @return false if a request cannot be sent, otherwise returns true
     */
    public abstract boolean sendGetMagnetStatus();

    /**
     * The most recent queried Auto Zero mode.
     *
     * @return true if in auto zero mode, otherwise false.
     */
    public abstract Boolean isInAutoZeroMode();

    /**
     * Query if the auto zero mode is supported on the sensor.
     *
     * @return true if supported, otherwise false.
     */
    public abstract Boolean isAutoZeroModeSupported();

    /**
     * Requests the Auto Zero Mode {@link Listener#onAutoZeroMode(boolean, boolean)}.
     *
     * @return false if a request cannot be sent otherwise true.
     */
    public abstract boolean sendGetAutoZeroMode();

    /**
     * Sets the Auto Zero Mode {@link #isInAutoZeroMode()}.
     *
     * @return false if a request cannot be sent otherwise true.
     */
    public abstract boolean sendSetAutoZeroMode(boolean enabled);

    /**
     * The cached sensor mode.
     *
     * @return one of {@link SensorMode}
     */
    public abstract int getSensorMode();

    /**
     * When the new mode is requested via {@link #sendEnterConnectionMode(int, int)}
     * a reply will be received via {@link Listener#onSensorMode(int, int)}
     *
     * @return false if a request cannot be sent otherwise true.
     */
    public abstract boolean sendGetSensorMode();

    /**
     * sensorMode and connectionMode are both plain ints, so the compiler will not catch a
     * SensorMode constant passed where a ConnectionMode constant belongs, or the arguments being
     * swapped.
     */
    public abstract boolean sendEnterConnectionMode(int sensorMode, int connectionMode);

    /**
     * The cached manufacturer.
     *
     * @return the manufacturer
     */
    public abstract int getManufacturer();

    /**
     * Sends the request to get the FW version from the sensor
     *
     * @return false if a request cannot be sent otherwise true.
     */
    public abstract boolean sendGetFirmwareVersion();

    public abstract boolean sendStartManualZeroCalibration();

    public abstract boolean sendGetCrankLength();

    public abstract ManualZeroCalibrationResult getManualZeroCalibrationResult();

}
