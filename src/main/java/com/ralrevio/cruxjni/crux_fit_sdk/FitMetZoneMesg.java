/*
 * Wraps a native zone record of four int fields behind the long handle from create, released with
 * destroy.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitMetZoneMesg {
    public static native long create();
    public static native void destroy(long p0);
    public static native void set_high_bpm(long p0,int p1);
    public static native int get_high_bpm(long p0);
    /**
     * calories and fat_calories are stored separately, and Java does not check one against the
     * other.
     */
    public static native void set_calories(long p0,int p1);
    public static native int get_calories(long p0);
    public static native void set_fat_calories(long p0,int p1);
    public static native int get_fat_calories(long p0);
    public static native void set_message_index(long p0,int p1);
    public static native int get_message_index(long p0);
}
