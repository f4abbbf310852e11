/*
 * Static native create, destroy and up-time accessors for a C++ targets packet addressed by a long
 * handle.
 */
package com.ralrevio.cruxjni.crux.codecs.ant;

/**
 * CruxPacketAntRadarTargets
 */
public class CruxPacketAntRadarTargets {
    public static native long create();

    public static native void destroy(long instance);

    public static native long get_up_time_ms(long instance);

    public static native void set_up_time_ms(long instance, long up_time_ms);

}
