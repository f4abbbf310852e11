/*
 * Exposes a native AMS playback info record as static functions on a raw long handle. create and
 * destroy manage the handle, and paired getters and setters cover state, elapsed seconds, rate and
 * up time in milliseconds.
 */
package com.ralrevio.cruxjni.crux.codecs.ams;

/**
 * Java interface to crux_ams_playback_info_handle.
 */
public class CruxAmsPlaybackInfo {

    /**
     * No fields; every call takes the handle explicitly.
     */
    public CruxAmsPlaybackInfo() {
    }

    /**
     * Declare JNI methods based on crux_ams_playback_info_handle_functions (except where redundant per java language).
     */
    // ================================================================================
    // crux_ams_playback_info_handle_functions
    // ================================================================================
    public static native long create();

    public static native void destroy(long instance);

    // ================================================================================
    // crux_ams_playback_info_handle_attributes
    // ================================================================================

    public static native     int get_state(long instance);

    public static native   float get_elapsed_seconds(long instance);

    public static native   float get_rate(long instance);

    /**
     * Up time is a long, unlike the float elapsed seconds and rate, so whole milliseconds are kept
     * exactly without float rounding.
     */
    public static native    long get_up_time_ms(long instance);

    public static native    void set_state(long instance, int value);

    public static native    void set_elapsed_seconds(long instance, float value);

    public static native    void set_rate(long instance, float value);

    public static native    void set_up_time_ms(long instance, long value);

}
