/*
 * Reads an int delay_ms through JNI from the native handle that the caller takes from create and
 * later hands to destroy.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltFileEventDoWorkSoon {
    
    public static native long create();
    public static native void destroy(long instance);


    /**
     * @see CruxSensorBoltFileEventDoWorkSoon::get_delay_ms() const
     */
    public static native int get_delay_ms(long instance);
}
