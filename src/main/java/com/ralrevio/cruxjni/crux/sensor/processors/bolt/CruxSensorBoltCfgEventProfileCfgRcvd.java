/*
 * Reads cfg_type and profile_id as ints through JNI; the class holds nothing, so the caller passes
 * the handle from create to each getter and to destroy.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltCfgEventProfileCfgRcvd {
    
    public static native long create();
    public static native void destroy(long instance);


    /**
     * @see CruxSensorBoltCfgEventProfileCfgRcvd::get_cfg_type() const
     */
    public static native int get_cfg_type(long instance);

    /**
     * @see CruxSensorBoltCfgEventProfileCfgRcvd::get_profile_id() const
     */
    public static native int get_profile_id(long instance);
}
