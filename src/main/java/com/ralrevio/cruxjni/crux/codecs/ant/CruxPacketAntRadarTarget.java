/*
 * Static native functions over one C++ radar target held as a long handle, with get/set pairs for
 * side, threat level, range and relative speed; CruxCodecAntRadar.init_target also takes such a
 * handle.
 */
package com.ralrevio.cruxjni.crux.codecs.ant;

/**
 * CruxPacketAntRadarTarget
 */
public class CruxPacketAntRadarTarget {
    public static native long create();

    public static native void destroy(long instance);

    /**
     * CruxCodecAntRadarTargetThreatSide.toString names the side int, e.g. 1 gives RIGHT and 3
     * gives UNKNOWN_3.
     */
    public static native int get_side(long instance);

    public static native void set_side(long instance, int side);

    public static native int get_threat_level(long instance);

    public static native void set_threat_level(long instance, int threat_level);

    /**
     * Range and relative speed cross JNI as floats, while side and threat level are ints.
     */
    public static native float get_range_m(long instance);

    public static native void set_range_m(long instance, float range_m);

    public static native float get_rel_speed_mps(long instance);

    public static native void set_rel_speed_mps(long instance, float rel_speed_mps);

}
