/*
 * Static native accessors for a workout status object addressed by the long handle from create and
 * freed by destroy. It holds five int fields, workout state, workout number, session index, lap
 * index and gps_enabled, each with a getter and a setter; gps_enabled is typed int rather than
 * boolean.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxBoltWorkoutStatus {

    //=============================================================================
    // CruxBoltWorkoutStatus
    //=============================================================================

    public static native long create();
    public static native void destroy(long instance);
    public static native int get_workout_state(long instance);
    public static native void set_workout_state( long instance, int workout_state);
    public static native int get_workout_num(long instance);
    public static native void set_workout_num( long instance, int workout_num);
    public static native int get_session_idx(long instance);
    public static native void set_session_idx( long instance, int session_idx);
    public static native int get_lap_idx(long instance);
    public static native void set_lap_idx( long instance, int lap_idx);
    public static native int get_gps_enabled(long instance);
    public static native void set_gps_enabled( long instance, int gps_enabled);

}
