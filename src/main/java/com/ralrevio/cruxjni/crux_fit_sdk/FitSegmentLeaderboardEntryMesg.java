/*
 * Wraps a native leaderboard-entry record behind a long handle from create. Each accessor takes
 * that handle, field values cross as int or long, and destroy ends use of the handle.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitSegmentLeaderboardEntryMesg {
    public native static long create();
    public native static void destroy(long mesg);

    /**
     * segment_time, activity_id and group_primary_key are long both ways; type and message_index
     * are int.
     */
    public native static long get_segment_time(long mesg);
    public native static void set_activity_id(long mesg, long activity_id);
    public native static void set_group_primary_key(long mesg, long group_primary_key);
    public native static void set_segment_time(long mesg, long segment_time);
    public native static void set_type(long mesg, int type);
    public native static int get_type(long mesg);
    public native static int get_message_index(long mesg);
    public native static void set_message_index(long mesg, int message_index);
    public native static long get_activity_id(long mesg);
    public native static long get_group_primary_key(long mesg);
}
