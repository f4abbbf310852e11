/*
 * Native status record for the sensor manager: battery percent and charging flag, then a
 * hardware-state int and a discovering flag for each of BTLE and ANT. Every accessor takes the
 * handle from create as its first argument, and the caller must pair create with destroy.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltSensorPacketSensorManagerStatusRsp {

    public static native long create();
    public static native void destroy(long instance);

    /**
     * No range check happens in Java; the int goes straight to native code, so any bound on the
     * percentage is enforced, if at all, on the native side.
     */
    public static native int get_battery_percent(long instance);
    public static native boolean get_is_battery_charging(long instance);
    public static native int get_btle_hardware_state(long instance);
    public static native boolean get_is_discovering_btle(long instance);
    public static native int get_ant_hardware_state(long instance);
    public static native boolean get_is_discovering_ant(long instance);

    public static native void set_battery_percent(long instance, int value);
    public static native void set_is_battery_charging(long instance, boolean value);
    public static native void set_btle_hardware_state(long instance, int value);
    public static native void set_is_discovering_btle(long instance, boolean value);
    public static native void set_ant_hardware_state(long instance, int value);
    public static native void set_is_discovering_ant(long instance, boolean value);

}
