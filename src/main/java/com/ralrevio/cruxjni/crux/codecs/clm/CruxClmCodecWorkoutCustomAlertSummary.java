/*
 * Static JNI accessors for a native workout custom alert summary: create returns a long handle
 * that every getter, setter and destroy takes as instance, and each call reads or writes one
 * native field.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * Class for interacting with the underlying CruxClmCodecWorkoutCustomAlertSummary C++ class
 */
public class CruxClmCodecWorkoutCustomAlertSummary {
    public static native long create();
    public static native boolean get_enabled(long instance);
    public static native boolean get_repeating(long instance);
    public static native int get_title_length(long instance);
    public static native long get_distance_cm(long instance);
    public static native int get_calories_kcal(long instance);
    public static native int get_duration_secs(long instance);
    public static native void set_enabled(long instance, boolean enabled);
    public static native void set_repeating(long instance, boolean repeating);
    /**
     * Only a title length crosses this interface; no title text is read or written here.
     */
    public static native void set_title_length(long instance, int title_length);
    public static native void set_distance_cm(long instance, long distance_cm);
    public static native void set_calories_kcal(long instance, int calories_kcal);
    public static native void set_duration_secs(long instance, int duration_secs);
    public static native void destroy(long instance);
}
