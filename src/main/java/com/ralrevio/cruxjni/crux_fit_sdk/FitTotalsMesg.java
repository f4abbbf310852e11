/*
 * Exposes a native totals record through a long handle from create. Every accessor takes that
 * handle, and destroy ends its use.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

/**
 * Instances carry nothing; all calls go through the static native methods.
 */
public class FitTotalsMesg {
    public native static long create();
    public native static void destroy(long mesg);

    /**
     * calories, timer_time, timestamp, active_time, distance and elapsed_time are long both ways;
     * message_index, sessions and sport are int. Here calories is long, whereas FitSessionMesg's
     * total_calories is int, so the same number can fail to fit when copied from this record into
     * a session record.
     */
    public native static long get_calories(long mesg);
    public native static int get_message_index(long mesg);
    public native static int get_sessions(long mesg);
    public native static int get_sport(long mesg);
    public native static long get_timer_time(long mesg);
    public native static long get_timestamp(long mesg);
    public native static void set_active_time(long mesg, long active_time);
    public native static void set_calories(long mesg, long calories);
    public native static void set_distance(long mesg, long distance);
    public native static void set_elapsed_time(long mesg, long elapsed_time);
    public native static void set_message_index(long mesg, int message_index);
    public native static void set_sessions(long mesg, int sessions);
    public native static void set_sport(long mesg, int sport);
    public native static void set_timer_time(long mesg, long timer_time);
    public native static void set_timestamp(long mesg, long timestamp);
    public native static long get_active_time(long mesg);
    public native static long get_distance(long mesg);
    public native static long get_elapsed_time(long mesg);
}
