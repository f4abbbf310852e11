/*
 * Static JNI entry points for a native raw BTLE packet record: create returns a long handle that
 * each getter, setter and destroy takes as instance, with all field state held natively.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * Class for interacting with the underlying CruxClmCodecRawPacketBtle C++ class
 */
public class CruxClmCodecRawPacketBtle {
    public static native long create();
    public static native boolean get_is_rx(long instance);
    public static native long get_abs_time_ms(long instance);
    public static native int get_payload_len(long instance);
    public static native byte[] get_payload(long instance);
    public static native int get_sensor_id(long instance);
    public static native int get_char_type(long instance);
    public static native void set_is_rx(long instance, boolean is_rx);
    public static native void set_abs_time_ms(long instance, long abs_time_ms);
    /**
     * set_payload_len and set_payload are passed through separately, so the Java side does not tie
     * the stored length to the array size.
     */
    public static native void set_payload_len(long instance, int payload_len);
    public static native void set_payload(long instance, byte[] payload);
    public static native void set_sensor_id(long instance, int sensor_id);
    public static native void set_char_type(long instance, int char_type);
    public static native void destroy(long instance);
}
