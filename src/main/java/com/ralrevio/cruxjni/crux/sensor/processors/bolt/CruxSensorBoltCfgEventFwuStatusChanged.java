/*
 * Exposes fwu_status on a native event handle through JNI; the Java long matches the native
 * int64_t, so no range is lost in either direction. Callers pair create with destroy.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltCfgEventFwuStatusChanged {
    
    public static native long create();
    public static native void destroy(long instance);


    /**
     * @see CruxSensorBoltCfgEventFwuStatusChanged::get_fwu_status() const
     */
    public static native long get_fwu_status(long instance);

    /**
     * @see CruxSensorBoltCfgEventFwuStatusChanged::set_fwu_status(int64_t fwu_status)
     */
    public static native void set_fwu_status(long instance, long fwuStatus);

}
