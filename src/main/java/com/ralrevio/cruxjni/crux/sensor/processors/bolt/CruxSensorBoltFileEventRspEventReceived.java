/*
 * Reads a packet, as a raw native long, and an int packet_type through JNI. No setters and no
 * fields exist here; the caller takes the handle from create and hands it to destroy.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltFileEventRspEventReceived {
    
    public static native long create();
    public static native void destroy(long instance);


    /**
     * @see CruxSensorBoltFileEventRspEventReceived::get_packet() const
     */
    public static native long get_packet(long instance);

    /**
     * @see CruxSensorBoltFileEventRspEventReceived::get_packet_type() const
     */
    public static native int get_packet_type(long instance);
}
