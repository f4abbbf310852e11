/*
 * Reads recommended_version as a raw long through JNI from a native event handle that the caller
 * takes from create and passes to destroy.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltSensorEventRemoteSensorFwuRequired {
    
    public static native long create();
    public static native void destroy(long instance);


    /**
     * @see CruxSensorBoltSensorEventRemoteSensorFwuRequired::get_recommended_version() const
     */
    public static native long get_recommended_version(long instance);
}
