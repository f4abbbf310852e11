/*
 * Holds static JNI bindings: the long handle from create is the instance argument to get_cfg_type
 * and destroy, and no field keeps it.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltCfgEventAppCfgRcvd {
    
    public static native long create();
    public static native void destroy(long instance);


    /**
     * @see CruxSensorBoltCfgEventAppCfgRcvd::get_cfg_type() const
     */
    public static native int get_cfg_type(long instance);
}
