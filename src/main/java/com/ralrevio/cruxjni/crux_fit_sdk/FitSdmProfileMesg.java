package com.ralrevio.cruxjni.crux_fit_sdk;

/**
 * Wraps a native sensor-profile record behind the long handle from create, released with destroy,
 * mostly through int pairs.
 */
public class FitSdmProfileMesg {
    public static native long create();
    public static native void destroy(long p0);
    public static native void set_enabled(long p0,int p1);
    public static native int get_enabled(long p0);
    public static native void set_sdm_ant_id(long p0,int p1);
    public static native int get_sdm_ant_id(long p0);
    public static native void set_sdm_cal_factor(long p0,int p1);
    public static native int get_sdm_cal_factor(long p0);
    /**
     * odometer is a long, while odometer_rollover is a separate int. Java neither combines them
     * nor advances the rollover when the odometer changes.
     */
    public static native void set_odometer(long p0,long p1);
    public static native long get_odometer(long p0);
    public static native void set_speed_source(long p0,int p1);
    public static native int get_speed_source(long p0);
    public static native void set_sdm_ant_id_trans_type(long p0,int p1);
    public static native int get_sdm_ant_id_trans_type(long p0);
    public static native void set_odometer_rollover(long p0,int p1);
    public static native int get_odometer_rollover(long p0);
    public static native void set_message_index(long p0,int p1);
    public static native int get_message_index(long p0);
}
