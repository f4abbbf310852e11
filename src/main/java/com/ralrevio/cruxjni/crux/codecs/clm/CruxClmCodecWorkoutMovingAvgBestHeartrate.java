/*
 * Static JNI accessors for a native moving-average best heart rate record: create returns a long
 * handle, each getter, setter and destroy takes it as instance, and the start time is a long while
 * the other two fields are ints.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * Class for interacting with the underlying CruxClmCodecWorkoutMovingAvgBestHeartrate C++ class
 */
public class CruxClmCodecWorkoutMovingAvgBestHeartrate {
    public static native long create();
    public static native int get_heartrate_bpm(long instance);
    public static native int get_duration_sec(long instance);
    public static native long get_start_fit_time_sec(long instance);
    public static native void set_heartrate_bpm(long instance, int heartrate_bpm);
    public static native void set_duration_sec(long instance, int duration_sec);
    public static native void set_start_fit_time_sec(long instance, long start_fit_time_sec);
    public static native void destroy(long instance);
}
