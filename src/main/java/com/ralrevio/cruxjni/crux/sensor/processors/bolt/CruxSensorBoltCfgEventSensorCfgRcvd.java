/*
 * Reads cfg_type and sensor_id as ints through JNI; with no fields here, the caller passes the
 * handle from create to each getter and to destroy.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltCfgEventSensorCfgRcvd {
    
    public static native long create();
    public static native void destroy(long instance);


    /**
     * @see CruxSensorBoltCfgEventSensorCfgRcvd::get_cfg_type() const
     */
    public static native int get_cfg_type(long instance);

    /**
     * @see CruxSensorBoltCfgEventSensorCfgRcvd::get_sensor_id() const
     */
    public static native int get_sensor_id(long instance);

}
