/*
 * Binds a native start-push event through JNI, with job and rsp each crossing as raw longs and
 * each having a getter and a setter. The caller owns the handle from create and its destroy call.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltFileEventStartPush {
    
    public static native long create();
    public static native void destroy(long instance);


    /**
     * @see CruxSensorBoltFileEventStartPush::get_job() const
     */
    public static native long get_job(long instance);

    /**
     * @see CruxSensorBoltFileEventStartPush::get_rsp() const
     */
    public static native long get_rsp(long instance);

    // Attributes
    public static native void set_job(long instance, long job);

    /**
     * The long rsp is passed through unchanged.
     */
    public static native void set_rsp(long instance, long rsp);

}
