/*
 * One static native call encodes workout data into a native encoder from a request id, duration,
 * flags and a values handle.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

public class CruxBoltWorkoutData {

    //=============================================================================
    // CruxBoltWorkoutData
    //=============================================================================

    public static native void encode_v2(  int req_id,  int duration_ms,  int flags, boolean encode_appended_defns, long encoder, long values);
}
