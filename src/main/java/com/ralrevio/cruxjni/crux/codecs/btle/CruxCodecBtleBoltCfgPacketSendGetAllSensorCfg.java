/*
 * Static native accessors for a get-all-sensor-config packet holding an int sensor id and an int
 * request id, each with a getter and setter on the long handle from create; destroy frees it.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltCfgPacketSendGetAllSensorCfg {

    //=============================================================================
    // CruxCodecBtleBoltCfgPacketSendGetAllSensorCfg
    //=============================================================================

    public static native long create();

    public static native void destroy(long instance);

    public static native int get_sensor_id(long instance);

    public static native int get_req_id( long instance);

    public static native void set_sensor_id( long instance, int sensor_id);

    public static native void set_req_id(long instance, int req_id);
}
