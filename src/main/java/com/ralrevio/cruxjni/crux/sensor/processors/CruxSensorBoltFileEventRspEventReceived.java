/*
 * Native event object reached through a long handle: create returns it, the getters read its
 * packet type and packet, and destroy ends it.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

@SuppressWarnings("JniMissingFunction")
public class CruxSensorBoltFileEventRspEventReceived {

    public native static long create();

    public native static void destroy(long instance);

    public native static int get_packet_type(long instance);

    public native static long get_packet(long instance);
}
