package com.ralrevio.cruxjni.crux_fit_sdk;

/**
 * Wraps a native schedule record behind the long handle from create, released with destroy. Fields
 * that can exceed a signed int's range use long.
 */
public class FitScheduleMesg {
    public static native long create();
    public static native void destroy(long p0);
    public static native void set_manufacturer(long p0,int p1);
    public static native int get_manufacturer(long p0);
    public static native void set_product(long p0,int p1);
    public static native int get_product(long p0);
    /**
     * The serial number, creation time and scheduled time are carried as long, so a value such as
     * 3000000000 is not wrapped to -1294967296 as an int would wrap it.
     */
    public static native void set_serial_number(long p0,long p1);
    public static native long get_serial_number(long p0);
    public static native void set_time_created(long p0,long p1);
    public static native long get_time_created(long p0);
    public static native void set_completed(long p0,int p1);
    public static native int get_completed(long p0);
    public static native void set_type(long p0,int p1);
    public static native int get_type(long p0);
    public static native void set_scheduled_time(long p0,long p1);
    public static native long get_scheduled_time(long p0);
}
