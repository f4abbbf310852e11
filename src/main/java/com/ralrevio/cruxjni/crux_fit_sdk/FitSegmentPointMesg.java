/*
 * Wraps a native segment-point record behind a long handle from create. Accessors read and write
 * its fields through that handle, and destroy ends its use.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitSegmentPointMesg {
    public native static long create();
    public native static void destroy(long mesg);

    /**
     * distance is the only long field in this class. position_lat, position_long and altitude are
     * signed ints.
     */
    public native static void set_distance(long mesg, long distance);
    public native static int get_position_lat(long mesg);
    public native static int get_position_long(long mesg);
    public native static void set_altitude(long mesg, int altitude);
    public native static void set_position_long(long mesg, int position_long);
    public native static void set_position_lat(long mesg, int position_lat);
    public native static long get_distance(long mesg);
    public native static void set_message_index(long mesg, int message_index);
    public native static int get_altitude(long mesg);
    public native static int get_message_index(long mesg);
}
