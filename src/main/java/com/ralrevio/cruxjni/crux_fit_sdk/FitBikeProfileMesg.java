/*
 * Exposes a bike profile message kept on the native side, with one getter and one setter per field
 * and no Java state. create returns a long handle; every other method takes it first, and the Java
 * side only forwards the call. Nothing here validates a value before it crosses into native code,
 * and no setter returns a status. destroy takes the same handle, and since the class has no
 * finalizer or close method, each create must be matched by an explicit destroy from the caller.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitBikeProfileMesg {

    public static native long create();

    public static native void destroy(long handle);

    /**
     * Flag-style fields such as this one travel as int rather than boolean, so a setter accepts
     * any int, not only 0 or 1, and the getter may return any int the native side holds.
     */
    public static native int get_auto_power_zero(long handle);

    public static native int get_auto_wheel_cal(long handle);

    public static native int get_auto_wheelsize(long handle);

    public static native int get_bike_cad_ant_id(long handle);

    /**
     * Under default JNI linking this binds to
     * Java_com_ralrevio_cruxjni_crux_1fit_1sdk_FitBikeProfileMesg_get_1bike_1cad_1ant_1id_1trans_1type,
     * because each underscore in the package or method name is written as _1. Renaming the method
     * or package without renaming the native symbol makes the first call throw
     * UnsatisfiedLinkError.
     */
    public static native int get_bike_cad_ant_id_trans_type(long handle);

    public static native int get_bike_power_ant_id(long handle);

    public static native int get_bike_power_ant_id_trans_type(long handle);

    public static native int get_bike_spd_ant_id(long handle);

    public static native int get_bike_spd_ant_id_trans_type(long handle);

    public static native int get_bike_spdcad_ant_id(long handle);

    public static native int get_bike_spdcad_ant_id_trans_type(long handle);

    public static native int get_bike_weight(long handle);

    public static native int get_cad_enabled(long handle);

    public static native int get_crank_length(long handle);

    public static native int get_custom_wheelsize(long handle);

    public static native int get_enabled(long handle);

    public static native int get_front_gear_num(long handle);

    public static native int get_id(long handle);

    public static native int get_message_index(long handle);

    /**
     * The odometer is the only field in this class passed as long in both its getter and setter,
     * so a value such as 3000000000, beyond Integer.MAX_VALUE, passes through without wrapping
     * negative.
     */
    public static native long get_odometer(long handle);

    /**
     * The rollover count is a separate int field; nothing on the Java side combines it with the
     * odometer, so any total built from the two has to be computed by the caller.
     */
    public static native int get_odometer_rollover(long handle);

    public static native int get_power_cal_factor(long handle);

    public static native int get_power_enabled(long handle);

    public static native int get_rear_gear_num(long handle);

    public static native int get_shimano_di2_enabled(long handle);

    public static native int get_spd_enabled(long handle);

    public static native int get_spdcad_enabled(long handle);

    public static native int get_sport(long handle);

    public static native int get_sub_sport(long handle);

    /**
     * Setters return void and throw no checked exception, so a Java caller gets no result back to
     * confirm that the native side stored the value.
     */
    public static native void set_auto_power_zero(long handle, int value);

    public static native void set_auto_wheel_cal(long handle, int value);

    public static native void set_auto_wheelsize(long handle, int value);

    public static native void set_bike_cad_ant_id(long handle, int value);

    public static native void set_bike_cad_ant_id_trans_type(long handle, int value);

    public static native void set_bike_power_ant_id(long handle, int value);

    public static native void set_bike_power_ant_id_trans_type(long handle, int value);

    public static native void set_bike_spd_ant_id(long handle, int value);

    public static native void set_bike_spd_ant_id_trans_type(long handle, int value);

    public static native void set_bike_spdcad_ant_id(long handle, int value);

    public static native void set_bike_spdcad_ant_id_trans_type(long handle, int value);

    public static native void set_bike_weight(long handle, int value);

    public static native void set_cad_enabled(long handle, int value);

    public static native void set_crank_length(long handle, int value);

    public static native void set_custom_wheelsize(long handle, int value);

    public static native void set_enabled(long handle, int value);

    public static native void set_front_gear_num(long handle, int value);

    public static native void set_id(long handle, int value);

    public static native void set_message_index(long handle, int value);

    public static native void set_odometer(long handle, long value);

    public static native void set_odometer_rollover(long handle, int value);

    public static native void set_power_cal_factor(long handle, int value);

    public static native void set_power_enabled(long handle, int value);

    public static native void set_rear_gear_num(long handle, int value);

    public static native void set_shimano_di2_enabled(long handle, int value);

    public static native void set_spd_enabled(long handle, int value);

    public static native void set_spdcad_enabled(long handle, int value);

    public static native void set_sport(long handle, int value);

    public static native void set_sub_sport(long handle, int value);
}
