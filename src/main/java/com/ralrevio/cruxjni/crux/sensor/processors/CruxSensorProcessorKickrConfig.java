/*
 * Wraps a native configuration processor behind a long handle, using the same ownership scheme as
 * the other processor wrappers. createWrapper creates and owns a native instance, the two adopt
 * factories wrap an existing handle as owned or borrowed, and destroy() or finalize() releases
 * owned handles once. Instance methods forward the handle and their arguments to static native
 * methods for value reads and writes, packet input, polling, connection state and outgoing get and
 * set requests. The nested classes define int codes for events, three status scales and the data
 * slots, using lint-only IntDef annotations and, for events and slots, a name lookup.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The native handle is kept in instance and the decision whether to free it in instance_is_owned.
 * Only the factories set them, because the constructor is private.
 */
public class CruxSensorProcessorKickrConfig implements CruxJniObject {

    // +====================================================================================================+

    public static class CruxSensorKickrConfigEventType {

        /**
         * Only one event code exists, so toString below maps 0 to its name and any other value to
         * "UNKNOWN_" plus the number.
         */
        public static final int CFG_VALUE_CHANGED = 0;

        @IntDef(flag = false, value = {
                CFG_VALUE_CHANGED,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorKickrConfigEventTypeEnum {
        }

        @NonNull
        public static String toString(@CruxSensorKickrConfigEventTypeEnum int eventType) {
            // A switch with a single case: 0 returns "CFG_VALUE_CHANGED", while 1 falls through
            // and gives "UNKNOWN_1".
            switch (eventType) {
                case CFG_VALUE_CHANGED:
                    return "CFG_VALUE_CHANGED";
            }
            return "UNKNOWN_" + eventType;
        }
    }

    public static class CruxSensorKickrConfigCalibrationSupportedStatus {

        /**
         * The status scales put UNKNOWN at 0, so an int left at Java's default of 0 reads as
         * unknown rather than as a definite answer.
         */
        public static final int UNKNOWN = 0;
        public static final int SUPPORTED = 1;
        public static final int NOT_SUPPORTED = 2;

        /**
         * flag = false marks these as exclusive values, not bits. With SOURCE retention the check
         * exists only for lint and is gone after compiling.
         */
        @IntDef(flag = false, value = {
                UNKNOWN,
                SUPPORTED,
                NOT_SUPPORTED,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorKickrConfigCalibrationSupportedStatusEnum {
        }
    }

    public static class CruxSensorKickrConfigCalibrationRequiredStatus {

        /**
         * Same 0/1/2 layout as the supported status, with UNKNOWN again at 0.
         */
        public static final int UNKNOWN = 0;
        public static final int REQUIRED = 1;
        public static final int NOT_REQUIRED = 2;

        @IntDef(flag = false, value = {
                UNKNOWN,
                REQUIRED,
                NOT_REQUIRED,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorKickrConfigCalibrationRequiredStatusEnum {
        }
    }

    public static class CruxSensorKickrConfigFeatureEnabledStatus {

        /**
         * This scale has four states instead of three, keeping NOT_SUPPORTED at 3 apart from
         * NOT_ENABLED at 2.
         */
        public static final int UNKNOWN = 0;
        public static final int ENABLED = 1;
        public static final int NOT_ENABLED = 2;
        public static final int NOT_SUPPORTED = 3;

        @IntDef(flag = false, value = {
                UNKNOWN,
                ENABLED,
                NOT_ENABLED,
                NOT_SUPPORTED,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorKickrConfigFeatureEnabledStatusEnum {
        }
    }

    public static class CruxSensorKickrConfigDataType {

        /**
         * Slots fall into runs by prefix: IS_SUPPORTED_* at 0 to 6, IS_REQUIRED_* at 7 to 13,
         * FEATURE_ENABLED_* at 14 to 20, then two single values at 21 and 22. The first two runs
         * list their subjects in the same order, so each required code is its supported code plus
         * 7, e.g. IS_SUPPORTED_SLOPE 5 and IS_REQUIRED_SLOPE 12.
         */
        public static final int IS_SUPPORTED_WHEEL_CIRCUMFERENCE = 0;
        public static final int IS_SUPPORTED_SYSTEM_DRAG_SPINDOWN = 1;
        public static final int IS_SUPPORTED_BRAKE_STRENGTH_SPINDOWN = 2;
        public static final int IS_SUPPORTED_MANUAL_ZERO = 3;
        public static final int IS_SUPPORTED_FACTORY_CALIBRATION = 4;
        public static final int IS_SUPPORTED_SLOPE = 5;
        public static final int IS_SUPPORTED_TEMPERATURE_SLOPE = 6;
        public static final int IS_REQUIRED_WHEEL_CIRCUMFERENCE = 7;
        public static final int IS_REQUIRED_SYSTEM_DRAG_SPINDOWN = 8;
        public static final int IS_REQUIRED_BRAKE_STRENGTH_SPINDOWN = 9;
        public static final int IS_REQUIRED_MANUAL_ZERO = 10;
        public static final int IS_REQUIRED_FACTORY_CALIBRATION = 11;
        public static final int IS_REQUIRED_SLOPE = 12;
        public static final int IS_REQUIRED_TEMPERATURE_SLOPE = 13;
        public static final int FEATURE_ENABLED_CONSUME_ANT_CADENCE = 14;
        public static final int FEATURE_ENABLED_REGULATE_POWER_FROM_ANT = 15;
        public static final int FEATURE_ENABLED_ERG_MODE_SPEED_SIMULATION = 16;
        public static final int FEATURE_ENABLED_SIMULATE_SPEED_FROM_DOWNHILL = 17;
        public static final int FEATURE_ENABLED_POWER_FROM_STRAIN_GAUGE = 18;
        public static final int FEATURE_ENABLED_ERG_MODE_POWER_SMOOTHING = 19;
        public static final int FEATURE_ENABLED_HIGH_SPEED_DATA = 20;
        public static final int EXTERNAL_ANT_DEVICE_ID = 21;
        public static final int BRAKE_STRENGTH_FACTOR = 22;
        /**
         * LENGTH is 23, one past BRAKE_STRENGTH_FACTOR at 22, so it counts the slots from 0. Lint
         * still accepts it where a slot is expected, because it is in the IntDef.
         */
        public static final int LENGTH = 23;

        @IntDef(flag = false, value = {
                IS_SUPPORTED_WHEEL_CIRCUMFERENCE,
                IS_SUPPORTED_SYSTEM_DRAG_SPINDOWN,
                IS_SUPPORTED_BRAKE_STRENGTH_SPINDOWN,
                IS_SUPPORTED_MANUAL_ZERO,
                IS_SUPPORTED_FACTORY_CALIBRATION,
                IS_SUPPORTED_SLOPE,
                IS_SUPPORTED_TEMPERATURE_SLOPE,
                IS_REQUIRED_WHEEL_CIRCUMFERENCE,
                IS_REQUIRED_SYSTEM_DRAG_SPINDOWN,
                IS_REQUIRED_BRAKE_STRENGTH_SPINDOWN,
                IS_REQUIRED_MANUAL_ZERO,
                IS_REQUIRED_FACTORY_CALIBRATION,
                IS_REQUIRED_SLOPE,
                IS_REQUIRED_TEMPERATURE_SLOPE,
                FEATURE_ENABLED_CONSUME_ANT_CADENCE,
                FEATURE_ENABLED_REGULATE_POWER_FROM_ANT,
                FEATURE_ENABLED_ERG_MODE_SPEED_SIMULATION,
                FEATURE_ENABLED_SIMULATE_SPEED_FROM_DOWNHILL,
                FEATURE_ENABLED_POWER_FROM_STRAIN_GAUGE,
                FEATURE_ENABLED_ERG_MODE_POWER_SMOOTHING,
                FEATURE_ENABLED_HIGH_SPEED_DATA,
                EXTERNAL_ANT_DEVICE_ID,
                BRAKE_STRENGTH_FACTOR,
                LENGTH,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorKickrConfigDataTypeEnum {
        }

        @NonNull
        public static String toString(@CruxSensorKickrConfigDataTypeEnum int t) {
            // Unknown inputs fall back to "UNKNOWN_" plus the value, so 24 gives "UNKNOWN_24".
            // Every path returns a string, matching @NonNull.
            switch (t) {
                case IS_SUPPORTED_WHEEL_CIRCUMFERENCE:
                    return "IS_SUPPORTED_WHEEL_CIRCUMFERENCE";
                case IS_SUPPORTED_SYSTEM_DRAG_SPINDOWN:
                    return "IS_SUPPORTED_SYSTEM_DRAG_SPINDOWN";
                case IS_SUPPORTED_BRAKE_STRENGTH_SPINDOWN:
                    return "IS_SUPPORTED_BRAKE_STRENGTH_SPINDOWN";
                case IS_SUPPORTED_MANUAL_ZERO:
                    return "IS_SUPPORTED_MANUAL_ZERO";
                case IS_SUPPORTED_FACTORY_CALIBRATION:
                    return "IS_SUPPORTED_FACTORY_CALIBRATION";
                case IS_SUPPORTED_SLOPE:
                    return "IS_SUPPORTED_SLOPE";
                case IS_SUPPORTED_TEMPERATURE_SLOPE:
                    return "IS_SUPPORTED_TEMPERATURE_SLOPE";
                case IS_REQUIRED_WHEEL_CIRCUMFERENCE:
                    return "IS_REQUIRED_WHEEL_CIRCUMFERENCE";
                case IS_REQUIRED_SYSTEM_DRAG_SPINDOWN:
                    return "IS_REQUIRED_SYSTEM_DRAG_SPINDOWN";
                case IS_REQUIRED_BRAKE_STRENGTH_SPINDOWN:
                    return "IS_REQUIRED_BRAKE_STRENGTH_SPINDOWN";
                case IS_REQUIRED_MANUAL_ZERO:
                    return "IS_REQUIRED_MANUAL_ZERO";
                case IS_REQUIRED_FACTORY_CALIBRATION:
                    return "IS_REQUIRED_FACTORY_CALIBRATION";
                case IS_REQUIRED_SLOPE:
                    return "IS_REQUIRED_SLOPE";
                case IS_REQUIRED_TEMPERATURE_SLOPE:
                    return "IS_REQUIRED_TEMPERATURE_SLOPE";
                case FEATURE_ENABLED_CONSUME_ANT_CADENCE:
                    return "FEATURE_ENABLED_CONSUME_ANT_CADENCE";
                case FEATURE_ENABLED_REGULATE_POWER_FROM_ANT:
                    return "FEATURE_ENABLED_REGULATE_POWER_FROM_ANT";
                case FEATURE_ENABLED_ERG_MODE_SPEED_SIMULATION:
                    return "FEATURE_ENABLED_ERG_MODE_SPEED_SIMULATION";
                case FEATURE_ENABLED_SIMULATE_SPEED_FROM_DOWNHILL:
                    return "FEATURE_ENABLED_SIMULATE_SPEED_FROM_DOWNHILL";
                case FEATURE_ENABLED_POWER_FROM_STRAIN_GAUGE:
                    return "FEATURE_ENABLED_POWER_FROM_STRAIN_GAUGE";
                case FEATURE_ENABLED_ERG_MODE_POWER_SMOOTHING:
                    return "FEATURE_ENABLED_ERG_MODE_POWER_SMOOTHING";
                case FEATURE_ENABLED_HIGH_SPEED_DATA:
                    return "FEATURE_ENABLED_HIGH_SPEED_DATA";
                case EXTERNAL_ANT_DEVICE_ID:
                    return "EXTERNAL_ANT_DEVICE_ID";
                case BRAKE_STRENGTH_FACTOR:
                    return "BRAKE_STRENGTH_FACTOR";
                case LENGTH:
                    return "LENGTH";
            }
            return "UNKNOWN_" + t;
        }
    }

    // +====================================================================================================+

    @Override
    public long getBorrowedInstance() {
        // Lends the raw handle without transferring ownership, so the caller must not destroy it.
        // It reads 0 once an owned wrapper has been destroyed.
        return instance;
    }

    /**
     * Takes over an existing handle and frees it on destroy(), so no other code may free it as
     * well.
     */
    public static CruxSensorProcessorKickrConfig createWrapperFromOwnedInstance(long instance) {
        CruxSensorProcessorKickrConfig wrapper = new CruxSensorProcessorKickrConfig();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Wraps a handle that stays with its owner. This wrapper never frees it, and the owner must
     * keep it valid while the wrapper is in use.
     */
    public static CruxSensorProcessorKickrConfig createWrapperFromBorrowedInstance(long instance) {
        CruxSensorProcessorKickrConfig wrapper = new CruxSensorProcessorKickrConfig();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    private CruxSensorProcessorKickrConfig() {
        // Use factory functions
    }

    // +====================================================================================================+

    public static CruxSensorProcessorKickrConfig createWrapper(long pieces, int publisher) {
        CruxSensorProcessorKickrConfig wrapper = new CruxSensorProcessorKickrConfig();
        // publisher goes to native create as its second argument, which that declaration names
        // sensorType. pieces is passed through unchanged.
        wrapper.instance = create(pieces, publisher);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    public void destroy() {
        // Frees only a non-zero, owned handle and then sets it to 0, so repeat calls and the later
        // finalize() do nothing.
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Releases an owned wrapper that was never destroyed explicitly. After an explicit
        // destroy() this does nothing, because the handle is already 0.
        destroy();
    }

    // +====================================================================================================+

    public boolean applyValues(long values) {
        // Passes values straight through with the handle and returns native code's boolean, with
        // no validation on the Java side.
        return apply_values(instance, values);
    }

    public int getActiveBtleCharType() {
        // Returns the int that native code reports for the handle, with no mapping on the Java
        // side.
        return get_active_btle_char_type(instance);
    }

    public float getValue(@CruxSensorKickrConfigDataType.CruxSensorKickrConfigDataTypeEnum int type) {
        // Reads one slot as a float. The IntDef is source-only, so any int, LENGTH included,
        // reaches native code.
        return get_value(instance, type);
    }

    public void poll(long now_ms) {
        // Resolves by argument count to the static poll(long, long), not to itself, and passes
        // now_ms through unchanged.
        poll(instance, now_ms);
    }

    public void processPacket(int sriSensorType, int trType,
                              long now_ms,
                              int packet) {
        // Forwards sriSensorType, trType, now_ms and packet in that order after the handle, and
        // native code receives them as given.
        process_packet(instance, sriSensorType, trType, now_ms, packet);
    }

    public void sendGetBrakeStrengthFactor() {
        // Like the other send* methods this returns void, so the Java side sees no result or error
        // from the request.
        send_get_brake_strength_factor(instance);
    }

    public void sendGetCalibrationStatus() {
        send_get_calibration_status(instance);
    }

    public void sendSetBrakeStrengthFactor(int factor) {
        // factor is an int here, while getValue returns BRAKE_STRENGTH_FACTOR as a float, and no
        // conversion happens on the Java side.
        send_set_brake_strength_factor(instance, factor);
    }

    public void setConnectionState(long subscriber, int state) {
        // subscriber and state pass through with the handle as given, and neither is checked here.
        set_connection_state(instance, subscriber, state);
    }

    public boolean setValue(@CruxSensorKickrConfigDataType.CruxSensorKickrConfigDataTypeEnum int type, float value) {
        // Writes one slot and returns native code's boolean result.
        return set_value(instance, type, value);
    }

    // +====================================================================================================+

    private long instance;
    /**
     * Set once by a factory. destroy() hands instance to native destroy only when this is true.
     */
    private boolean instance_is_owned;

    // +================================================================================================+
    // JNI METHODS

    public static native long create(long pieces, int sensorType);

    /**
     * The static natives take the handle as their first argument, and the instance methods above
     * only supply it.
     */
    public static native void destroy(long instance);

    public static native boolean apply_values(long instance, long values);

    public static native int get_active_btle_char_type(long instance);

    public static native float get_value(long instance, int type);

    public static native void poll(long instance, long now_ms);

    public static native void process_packet(long instance, int sriSensorType, int trType, long now_ms, int packet);

    public static native void send_get_brake_strength_factor(long instance);

    public static native void send_get_calibration_status(long instance);

    public static native void send_set_brake_strength_factor(long instance, int factor);

    public static native void set_connection_state(long instance, long subscriber, int state);

    public static native boolean set_value(long instance, int type, float value);

    // +================================================================================================+

}
