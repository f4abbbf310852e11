/*
 * Static native accessors for a workout data value: create returns a long handle that every other
 * call takes first, and destroy frees it. Each value holds an up_time_ms long, a defn32 long, a
 * double value and an int value_state, each with a getter and a setter.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

public class CruxBoltWorkoutDataValue {

    //=============================================================================
    // CruxBoltWorkoutDataValue
    //=============================================================================

    public static native long create();
    public static native void destroy(long instance);
    public static native long get_up_time_ms(long instance);
    public static native void set_up_time_ms(long instance, long up_time_ms);
    public static native long get_defn32(long instance);
    public static native void set_defn32(long instance, long defn32);
    public static native double get_value(long instance);
    public static native void set_value(long instance, double value);
    public static native int get_value_state(long instance);
    public static native void set_value_state(long instance, int value_state);

}
