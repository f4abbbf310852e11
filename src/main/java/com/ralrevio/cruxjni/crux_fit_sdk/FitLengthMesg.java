/*
 * Wraps a native length record behind the long handle returned by create. Each set_ and get_ pair
 * reads or writes one field through that handle, and destroy ends its use. No state is kept in
 * Java.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitLengthMesg {
    public static native long create();
    public static native void destroy(long p0);
    public static native void set_event(long p0,int p1);
    public static native int get_event(long p0);
    public static native void set_event_type(long p0,int p1);
    public static native int get_event_type(long p0);
    /**
     * Start time, elapsed time, timer time and timestamp use long, so values above 2147483647 stay
     * positive. The remaining fields use int.
     */
    public static native void set_start_time(long p0,long p1);
    public static native long get_start_time(long p0);
    public static native void set_total_elapsed_time(long p0,long p1);
    public static native long get_total_elapsed_time(long p0);
    public static native void set_total_timer_time(long p0,long p1);
    public static native long get_total_timer_time(long p0);
    public static native void set_total_strokes(long p0,int p1);
    public static native int get_total_strokes(long p0);
    public static native void set_avg_speed(long p0,int p1);
    public static native int get_avg_speed(long p0);
    public static native void set_swim_stroke(long p0,int p1);
    public static native int get_swim_stroke(long p0);
    public static native void set_avg_swimming_cadence(long p0,int p1);
    public static native int get_avg_swimming_cadence(long p0);
    public static native void set_event_group(long p0,int p1);
    public static native int get_event_group(long p0);
    public static native void set_total_calories(long p0,int p1);
    public static native int get_total_calories(long p0);
    /**
     * length_type, like swim_stroke and the event codes, is a raw int. No constants are defined in
     * this class.
     */
    public static native void set_length_type(long p0,int p1);
    public static native int get_length_type(long p0);
    public static native void set_message_index(long p0,int p1);
    public static native int get_message_index(long p0);
    public static native void set_timestamp(long p0,long p1);
    public static native long get_timestamp(long p0);
    /**
     * The player and opponent scores are independent pairs, and Java does not compare or total
     * them.
     */
    public static native void set_player_score(long p0,int p1);
    public static native int get_player_score(long p0);
    public static native void set_opponent_score(long p0,int p1);
    public static native int get_opponent_score(long p0);
}
