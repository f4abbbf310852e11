/*
 * Wraps a native light processor behind a long handle, using the same owned and borrowed scheme as
 * the other processor wrappers. createWrapper builds and owns a native instance for a given light
 * type, the adopt factories wrap an existing handle, and destroy() or finalize() frees an owned
 * handle once. Instance methods pass the handle to static natives for connecting, polling, packet
 * input, mode reads and changes, the auto-off duration and a radar-target flag. The nested classes
 * define int codes for events, light types and light modes, and four static natives at the end
 * take only an int code and no handle.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Holds the native handle and the ownership flag, both set only by the factories because the
 * constructor is private.
 */
public class CruxSensorProcessorLight implements CruxJniObject {

    // +====================================================================================================+

    public static class CruxSensorLightEvent {

        /**
         * Two event codes, 0 and 1, with no name lookup, unlike the mode class below.
         */
        public static final int STATES_CHANGED = 0;
        public static final int CAPABILITIES_CHANGED = 1;

        @IntDef(flag = false, value = {
                STATES_CHANGED,
                CAPABILITIES_CHANGED,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorLightEventEnum {
        }
    }

    public static class CruxSensorLightType {

        /**
         * Types use 0x00 to 0x03, and UNKNOWN sits at 0xFF, well apart from them.
         */
        public static final int HEADLIGHT = 0x00;
        public static final int TAILLIGHT = 0x01;
        public static final int SIGNAL_LEFT = 0x02;
        public static final int SIGNAL_RIGHT = 0x03;
        public static final int UNKNOWN = 0xFF;

        @IntDef(flag = false, value = {
                HEADLIGHT,
                TAILLIGHT,
                SIGNAL_LEFT,
                SIGNAL_RIGHT,
                UNKNOWN,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorLightTypeEnum {
        }
    }

    public static class CruxSensorLightMode {

        /**
         * Modes 0x00 to 0x0E are contiguous. The CUSTOM_* codes sit apart at 0x3C to 0x3F and are
         * numbered in reverse, so CUSTOM_1 is the highest at 0x3F, and UNKNOWN is 0xFF.
         */
        public static final int OFF = 0x00;
        public static final int STEADY_81_100 = 0x01;
        public static final int STEADY_61_80 = 0x02;
        public static final int STEADY_41_60 = 0x03;
        public static final int STEADY_21_40 = 0x04;
        public static final int STEADY_0_20 = 0x05;
        public static final int SLOW_FLASH = 0x06;
        public static final int FAST_FLASH = 0x07;
        public static final int RANDOM_FLASH = 0x08;
        public static final int AUTO = 0x09;
        public static final int TURN_LEFT_SELF_CANCEL = 0x0A;
        public static final int TURN_LEFT_ONGOING = 0x0B;
        public static final int TURN_RIGHT_SELF_CANCEL = 0x0C;
        public static final int TURN_RIGHT_ONGOING = 0x0D;
        public static final int HAZARD = 0x0E;
        public static final int CUSTOM_4 = 0x3C;
        public static final int CUSTOM_3 = 0x3D;
        public static final int CUSTOM_2 = 0x3E;
        public static final int CUSTOM_1 = 0x3F;
        public static final int UNKNOWN = 0xFF;

        @NonNull
        public static String toString(@CruxSensorLightModeEnum int lightMode) {
            // UNKNOWN (0xFF) has its own case and returns "UNKNOWN". An unlisted value falls
            // through to "UNKNOWN_" plus its decimal form, so 0x10 gives "UNKNOWN_16".
            switch (lightMode) {
                case OFF:
                    return "OFF";
                case STEADY_81_100:
                    return "STEADY_81_100";
                case STEADY_61_80:
                    return "STEADY_61_80";
                case STEADY_41_60:
                    return "STEADY_41_60";
                case STEADY_21_40:
                    return "STEADY_21_40";
                case STEADY_0_20:
                    return "STEADY_0_20";
                case SLOW_FLASH:
                    return "SLOW_FLASH";
                case FAST_FLASH:
                    return "FAST_FLASH";
                case RANDOM_FLASH:
                    return "RANDOM_FLASH";
                case AUTO:
                    return "AUTO";
                case TURN_LEFT_SELF_CANCEL:
                    return "TURN_LEFT_SELF_CANCEL";
                case TURN_LEFT_ONGOING:
                    return "TURN_LEFT_ONGOING";
                case TURN_RIGHT_SELF_CANCEL:
                    return "TURN_RIGHT_SELF_CANCEL";
                case TURN_RIGHT_ONGOING:
                    return "TURN_RIGHT_ONGOING";
                case HAZARD:
                    return "HAZARD";
                case CUSTOM_4:
                    return "CUSTOM_4";
                case CUSTOM_3:
                    return "CUSTOM_3";
                case CUSTOM_2:
                    return "CUSTOM_2";
                case CUSTOM_1:
                    return "CUSTOM_1";
                case UNKNOWN:
                    return "UNKNOWN";
            }
            return "UNKNOWN_" + lightMode;
        }

        /**
         * Lint checks this IntDef even though it is declared after toString. With SOURCE retention
         * nothing enforces it at runtime.
         */
        @IntDef(flag = false, value = {
                OFF,
                STEADY_81_100,
                STEADY_61_80,
                STEADY_41_60,
                STEADY_21_40,
                STEADY_0_20,
                SLOW_FLASH,
                FAST_FLASH,
                RANDOM_FLASH,
                AUTO,
                TURN_LEFT_SELF_CANCEL,
                TURN_LEFT_ONGOING,
                TURN_RIGHT_SELF_CANCEL,
                TURN_RIGHT_ONGOING,
                HAZARD,
                CUSTOM_4,
                CUSTOM_3,
                CUSTOM_2,
                CUSTOM_1,
                UNKNOWN,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorLightModeEnum {
        }
    }

    // +====================================================================================================+

    @Override
    public long getBorrowedInstance() {
        // Returns the raw handle for other native calls without giving up ownership. It is 0 after
        // an owned wrapper's destroy().
        return instance;
    }


    /**
     * Takes responsibility for freeing an existing handle, so no one else may also free it.
     */
    public static CruxSensorProcessorLight createWrapperFromOwnedInstance(long instance) {
        CruxSensorProcessorLight wrapper = new CruxSensorProcessorLight();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Leaves freeing to the handle's owner, who must keep the handle alive while this wrapper is
     * used.
     */
    public static CruxSensorProcessorLight createWrapperFromBorrowedInstance(long instance) {
        CruxSensorProcessorLight wrapper = new CruxSensorProcessorLight();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    private CruxSensorProcessorLight() {
        // Use factory functions
    }

    // +====================================================================================================+

    public static CruxSensorProcessorLight createWrapper(@CruxSensorLightType.CruxSensorLightTypeEnum int type, long pieces) {
        // Creates and owns a native instance for the given light type and pieces. The caller must
        // later call destroy() or leave the release to finalize().
        CruxSensorProcessorLight wrapper = new CruxSensorProcessorLight();
        wrapper.instance = create(type, pieces);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    public void destroy() {
        // Only a non-zero, owned handle is freed, and zeroing it afterwards stops a second call or
        // finalize() from freeing it again.
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Frees an owned handle that was never destroyed explicitly, and does nothing after an
        // explicit destroy().
        destroy();
    }

    // +================================================================================================+

    public void connect(int subscriber) {
        // Forwards to the static connect(long, int), passing the int subscriber through unchanged.
        connect(instance, subscriber);
    }

    public void disconnect() {
        // Overload resolution picks the static disconnect(long), not this method.
        disconnect(instance);
    }

    public long getAutoOffDurationMs() {
        // Returns the long value that native code reports for the handle, unconverted.
        return get_auto_off_duration_ms(instance);
    }

    public int getLightIndex() {
        return get_light_index(instance);
    }

    @CruxSensorLightMode.CruxSensorLightModeEnum
    public int getLightMode() {
        // The return annotation lets lint check comparisons against CruxSensorLightMode constants.
        // Nothing on the Java side limits the int to the listed modes.
        return get_light_mode(instance);
    }

    @CruxSensorLightType.CruxSensorLightTypeEnum
    public int getLightType() {
        return get_light_type(instance);
    }

    @CruxSensorLightMode.CruxSensorLightModeEnum
    public int getNextLightMode() {
        // Takes no mode argument, unlike getNextLightModeFromMode below, and returns native code's
        // int unchecked.
        return get_next_light_mode(instance);
    }

    @CruxSensorLightMode.CruxSensorLightModeEnum
    public int getNextLightModeFromMode(@CruxSensorLightMode.CruxSensorLightModeEnum int light_mode) {
        // light_mode is passed as given, because the source-only annotation does not stop an
        // unlisted value from reaching native code.
        return get_next_light_mode_from_mode(instance, light_mode);
    }

    public void poll(long now_ms) {
        // Calls the static poll(long, long) by argument count and passes now_ms through unchanged.
        poll(instance, now_ms);
    }

    public void processPacket(int processor_type, int ble_service_type, long now_ms) {
        // Forwards processor_type, ble_service_type and now_ms after the handle, and this overload
        // takes no packet argument.
        process_packet(instance, processor_type, ble_service_type, now_ms);
    }

    public void sendSetLightMode(@CruxSensorLightMode.CruxSensorLightModeEnum int light_mode) {
        // sendSetLightMode and setLightMode call different natives with the same light_mode, and
        // the Java side does not link the two.
        send_set_light_mode(instance, light_mode);
    }

    public void setAutoOffDurationMs(long duration_ms) {
        set_auto_off_duration_ms(instance, duration_ms);
    }

    public void setHasRadarTargets(boolean value) {
        // Passes the boolean straight through with the handle.
        set_has_radar_targets(instance, value);
    }

    public void setLightMode(@CruxSensorLightMode.CruxSensorLightModeEnum int light_mode) {
        set_light_mode(instance, light_mode);
    }

    // +====================================================================================================+

    private long instance;
    /**
     * Set once by a factory. destroy() frees instance only when this is true.
     */
    private boolean instance_is_owned;

    // +================================================================================================+
    // JNI METHODS

    public static native long create(int type, long pieces);

    /**
     * The static natives take the handle first, and the instance methods above only add it.
     */
    public static native void destroy(long instance);

    public static native void connect(long instance, int subscriber);

    public static native void disconnect(long instance);

    public static native long get_auto_off_duration_ms(long instance);

    public static native int get_light_index(long instance);

    public static native int get_light_mode(long instance);

    public static native int get_light_type(long instance);

    public static native int get_next_light_mode(long instance);

    public static native int get_next_light_mode_from_mode(long instance, int light_mode);

    public static native void poll(long instance, long now_ms);

    public static native void process_packet(long instance, int processor_type, int ble_service_type, long now_ms);

    public static native void send_set_light_mode(long instance, int light_mode);

    public static native void set_auto_off_duration_ms(long instance, long duration_ms);

    public static native void set_has_radar_targets(long instance, boolean value);

    public static native void set_light_mode(long instance, int light_mode);

    // +================================================================================================+
    // NON-MEMBER JNI METHODS

    public static native int convert_to_ant_light_type(int crux_light_type);

    /**
     * Like convert_to_ant_light_type above, these static natives take no handle, so they can be
     * called without any wrapper or native instance.
     */
    public static native int convert_to_light_type(int ant_light_type);

    public static native int convert_to_ant_light_mode(int crux_light_mode);

    public static native int convert_to_light_mode(int ant_light_mode);

    // +================================================================================================+

}
