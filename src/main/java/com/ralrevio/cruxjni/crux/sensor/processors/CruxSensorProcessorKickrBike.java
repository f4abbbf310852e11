/*
 * Wraps a native bike sensor processor behind a long handle so Java callers get typed access to
 * it. A wrapper comes from one of three static factories. createWrapper makes a new native
 * instance through create and owns it, while the two createWrapperFrom... factories adopt an
 * existing handle as owned or borrowed. Each instance method forwards the stored handle and its
 * arguments to a matching static native method. Owned handles are released once, by destroy() or
 * by finalize() if destroy() was never called, and the nested classes hold the int codes for
 * events and data slots.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The native handle lives in instance and the ownership flag in instance_is_owned; only the
 * factories set them, because the constructor is private.
 */
public class CruxSensorProcessorKickrBike implements CruxJniObject {

    // +====================================================================================================+

    public static class CruxSensorKickrBikeEventType {

        public static final int CFG_VALUE_CHANGED = 0x0;
        public static final int HEALTH_CHECK_DATA = 0x1;
        public static final int DIAG_DATA_BIKE = 0x2;
        public static final int DIAG_DATA_BIKE_SHIFT = 0x3;

        /**
         * flag = false tells lint these codes are single values, not bits to combine. SOURCE
         * retention drops the annotation after compiling, so at runtime any int can still reach a
         * method declared with this type.
         */
        @IntDef(flag = false, value = {
                CFG_VALUE_CHANGED,
                HEALTH_CHECK_DATA,
                DIAG_DATA_BIKE,
                DIAG_DATA_BIKE_SHIFT,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorKickrBikeEventTypeEnum {
        }

        @NonNull
        public static String toString(@CruxSensorKickrBikeEventTypeEnum int t) {
            // Maps a known code to its constant name. Any other value falls through the switch, so
            // 7 gives "UNKNOWN_7". Every path returns a string, as @NonNull promises.
            switch (t) {
                case CFG_VALUE_CHANGED:
                    return "CFG_VALUE_CHANGED";
                case HEALTH_CHECK_DATA:
                    return "HEALTH_CHECK_DATA";
                case DIAG_DATA_BIKE:
                    return "DIAG_DATA_BIKE";
                case DIAG_DATA_BIKE_SHIFT:
                    return "DIAG_DATA_BIKE_SHIFT";
            }
            return "UNKNOWN_" + t;
        }
    }

    public static class CruxSensorKickrBikeDataType {

        /**
         * Data slots are read and written by index through getValue and setValue, and the codes
         * run from 0 to 0x14 without gaps.
         */
        public static final int BRAKE_LOCATION = 0x0;
        public static final int SHIFTING_CFG_TYPE = 0x1;
        public static final int CHAINRING_1 = 0x2;
        public static final int CHAINRING_2 = 0x3;
        public static final int CHAINRING_3 = 0x4;
        public static final int CASSETTE_SPROCKET_1 = 0x5;
        public static final int CASSETTE_SPROCKET_2 = 0x6;
        public static final int CASSETTE_SPROCKET_3 = 0x7;
        public static final int CASSETTE_SPROCKET_4 = 0x8;
        public static final int CASSETTE_SPROCKET_5 = 0x9;
        public static final int CASSETTE_SPROCKET_6 = 0xA;
        public static final int CASSETTE_SPROCKET_7 = 0xB;
        public static final int CASSETTE_SPROCKET_8 = 0xC;
        public static final int CASSETTE_SPROCKET_9 = 0xD;
        public static final int CASSETTE_SPROCKET_10 = 0xE;
        public static final int CASSETTE_SPROCKET_11 = 0xF;
        public static final int CASSETTE_SPROCKET_12 = 0x10;
        public static final int CASSETTE_SPROCKET_13 = 0x11;
        public static final int HEALTH_CHECK_PORT_1 = 0x12;
        public static final int HEALTH_CHECK_PORT_2 = 0x13;
        public static final int HEALTH_CHECK_PORT_3 = 0x14;
        /**
         * LENGTH is 0x15 = 21, one past HEALTH_CHECK_PORT_3 at 0x14, so it equals the number of
         * slots. It is also listed in the IntDef, so lint accepts it wherever a slot is expected.
         */
        public static final int LENGTH = 0x15;

        @IntDef(flag = false, value = {
                BRAKE_LOCATION,
                SHIFTING_CFG_TYPE,
                CHAINRING_1,
                CHAINRING_2,
                CHAINRING_3,
                CASSETTE_SPROCKET_1,
                CASSETTE_SPROCKET_2,
                CASSETTE_SPROCKET_3,
                CASSETTE_SPROCKET_4,
                CASSETTE_SPROCKET_5,
                CASSETTE_SPROCKET_6,
                CASSETTE_SPROCKET_7,
                CASSETTE_SPROCKET_8,
                CASSETTE_SPROCKET_9,
                CASSETTE_SPROCKET_10,
                CASSETTE_SPROCKET_11,
                CASSETTE_SPROCKET_12,
                CASSETTE_SPROCKET_13,
                HEALTH_CHECK_PORT_1,
                HEALTH_CHECK_PORT_2,
                HEALTH_CHECK_PORT_3,
                LENGTH,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorKickrBikeDataTypeEnum {
        }

        @NonNull
        public static String toString(@CruxSensorKickrBikeDataTypeEnum int t) {
            // Unknown codes fall back to "UNKNOWN_" plus the decimal value, so 0x16 gives
            // "UNKNOWN_22".
            switch (t) {
                case BRAKE_LOCATION:
                    return "BRAKE_LOCATION";
                case SHIFTING_CFG_TYPE:
                    return "SHIFTING_CFG_TYPE";
                case CHAINRING_1:
                    return "CHAINRING_1";
                case CHAINRING_2:
                    return "CHAINRING_2";
                case CHAINRING_3:
                    return "CHAINRING_3";
                case CASSETTE_SPROCKET_1:
                    return "CASSETTE_SPROCKET_1";
                case CASSETTE_SPROCKET_2:
                    return "CASSETTE_SPROCKET_2";
                case CASSETTE_SPROCKET_3:
                    return "CASSETTE_SPROCKET_3";
                case CASSETTE_SPROCKET_4:
                    return "CASSETTE_SPROCKET_4";
                case CASSETTE_SPROCKET_5:
                    return "CASSETTE_SPROCKET_5";
                case CASSETTE_SPROCKET_6:
                    return "CASSETTE_SPROCKET_6";
                case CASSETTE_SPROCKET_7:
                    return "CASSETTE_SPROCKET_7";
                case CASSETTE_SPROCKET_8:
                    return "CASSETTE_SPROCKET_8";
                case CASSETTE_SPROCKET_9:
                    return "CASSETTE_SPROCKET_9";
                case CASSETTE_SPROCKET_10:
                    return "CASSETTE_SPROCKET_10";
                case CASSETTE_SPROCKET_11:
                    return "CASSETTE_SPROCKET_11";
                case CASSETTE_SPROCKET_12:
                    return "CASSETTE_SPROCKET_12";
                case CASSETTE_SPROCKET_13:
                    return "CASSETTE_SPROCKET_13";
                case HEALTH_CHECK_PORT_1:
                    return "HEALTH_CHECK_PORT_1";
                case HEALTH_CHECK_PORT_2:
                    return "HEALTH_CHECK_PORT_2";
                case HEALTH_CHECK_PORT_3:
                    return "HEALTH_CHECK_PORT_3";
                case LENGTH:
                    return "LENGTH";
            }
            return "UNKNOWN_" + t;
        }
    }

    // +====================================================================================================+

    @Override
    public long getBorrowedInstance() {
        // Hands out the raw handle without passing on ownership, so the caller must not destroy
        // it. After an owned wrapper's destroy() this returns 0.
        return instance;
    }


    /**
     * Adopts a handle created elsewhere and takes over releasing it, so no other code may free the
     * same handle, or it would be destroyed twice.
     */
    public static CruxSensorProcessorKickrBike createWrapperFromOwnedInstance(long instance) {
        CruxSensorProcessorKickrBike wrapper = new CruxSensorProcessorKickrBike();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Wraps a handle that belongs to someone else, and destroy() and finalize() leave it
     * untouched. The owner must keep the handle alive for as long as this wrapper is used.
     */
    public static CruxSensorProcessorKickrBike createWrapperFromBorrowedInstance(long instance) {
        CruxSensorProcessorKickrBike wrapper = new CruxSensorProcessorKickrBike();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    /**
     * Private so that every wrapper gets its handle and ownership flag from a factory.
     */
    private CruxSensorProcessorKickrBike() {
        // Use factory functions
    }

    // +====================================================================================================+

    public static CruxSensorProcessorKickrBike createWrapper(long pieces) {
        // Builds a new native instance from pieces and owns it, so the caller must later call
        // destroy() or leave the release to finalize().
        CruxSensorProcessorKickrBike wrapper = new CruxSensorProcessorKickrBike();
        wrapper.instance = create(pieces);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    public void destroy() {
        // Frees only a non-zero, owned handle and then zeroes the field, so a second call, or a
        // later one from finalize(), frees nothing twice. A borrowed wrapper keeps its handle.
        if (instance != 0 && instance_is_owned) {
            // The long argument resolves this to the static native destroy(long), not to this
            // method.
            destroy(instance);
            instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Runs destroy() for an owned wrapper the caller never destroyed. Because destroy() zeroes
        // the handle, an earlier explicit call turns this into a no-op.
        destroy();
    }

    // +====================================================================================================+

    public boolean applyValues(long $values) {
        // Forwards the handle and $values unchanged and returns native code's boolean, with no
        // checks on the Java side.
        return apply_values(instance, $values);
    }

    /**
     * Reads one data slot as a float. The IntDef is source-only, so an out-of-range int such as
     * LENGTH still reaches native code.
     */
    public float getValue(@CruxSensorKickrBikeDataType.CruxSensorKickrBikeDataTypeEnum int $type) {
        return get_value(instance, $type);
    }

    public void poll(long now_ms) {
        // Calls the two-argument static native poll, not itself, and passes now_ms through as
        // given.
        poll(instance, now_ms);
    }

    public void processPacket(int sensorType, int serviceType, long timestampMs, int $packet) {
        // Passes the sensor type, service type, timestamp and $packet straight to native code
        // together with the handle, and returns nothing.
        process_packet(instance, sensorType, serviceType, timestampMs, $packet);
    }

    public void sendGetHealthCheckData() {
        send_get_health_check_data(instance);
    }

    public boolean setValue(@CruxSensorKickrBikeDataType.CruxSensorKickrBikeDataTypeEnum int $type, float $value) {
        // Writes one data slot and returns native code's boolean result unchanged.
        return set_value(instance, $type, $value);
    }

    // +====================================================================================================+

    private long instance;
    /**
     * Set once by a factory and never changed afterwards. destroy() frees instance only when this
     * is true.
     */
    private boolean instance_is_owned;

    // +================================================================================================+
    // JNI METHODS

    public static native long create(long pieces);

    /**
     * Frees the native instance behind a handle. The only caller here is destroy(), after its
     * owned and non-zero checks.
     */
    public static native void destroy(long instance);

    public static native boolean apply_values(long instance, long $values);

    public static native float get_value(long instance, int $type);

    public static native void poll(long instance, long now_ms);

    public static native void process_packet(long instance, int sensorType, int serviceType, long timestampMs, int $packet);

    public static native void send_get_health_check_data(long instance);

    public static native boolean set_value(long instance, int $type, float $value);

    // +================================================================================================+

}
