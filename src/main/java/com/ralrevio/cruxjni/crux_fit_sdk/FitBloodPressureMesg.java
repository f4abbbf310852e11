/*
 * Reads and writes a blood pressure message kept natively, through the long handle that create
 * returns. Every other method, destroy included, takes that handle, and the class holds no Java
 * state.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitBloodPressureMesg {

    public static native long create();

    public static native void destroy(long handle);

    public static native int get_diastolic_pressure(long handle);

    public static native int get_heart_rate(long handle);

    public static native int get_heart_rate_type(long handle);

    public static native int get_map_3_sample_mean(long handle);

    public static native int get_map_evening_values(long handle);

    public static native int get_map_morning_values(long handle);

    public static native int get_mean_arterial_pressure(long handle);

    public static native int get_status(long handle);

    public static native int get_systolic_pressure(long handle);

    /**
     * The timestamp is the only long field in this class; every pressure, heart rate and index
     * field is an int.
     */
    public static native long get_timestamp(long handle);

    public static native int get_user_profile_index(long handle);

    /**
     * The setters mirror the getters one to one with the same Java types. Each writes a single
     * field and returns nothing, so related values such as systolic, diastolic and mean pressure
     * are never checked against each other here.
     */
    public static native void set_diastolic_pressure(long handle, int value);

    public static native void set_heart_rate(long handle, int value);

    public static native void set_heart_rate_type(long handle, int value);

    public static native void set_map_3_sample_mean(long handle, int value);

    public static native void set_map_evening_values(long handle, int value);

    public static native void set_map_morning_values(long handle, int value);

    public static native void set_mean_arterial_pressure(long handle, int value);

    public static native void set_status(long handle, int value);

    public static native void set_systolic_pressure(long handle, int value);

    public static native void set_timestamp(long handle, long value);

    public static native void set_user_profile_index(long handle, int value);
}
