/*
 * Gets and sets an int cfg_type on a native event handle through JNI; the caller obtains the
 * handle from create and ends with destroy.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltCfgEventUserCfgRcvd {
    
    public static native long create();
    public static native void destroy(long instance);


    /**
     * @see CruxSensorBoltCfgEventUserCfgRcvd::get_cfg_type() const
     */
    public static native int get_cfg_type(long instance);

    // Attributes
    public static native void set_cfg_type(long instance, int cfgType);

}
