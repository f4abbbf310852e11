/*
 * Native event object held as a long handle: create returns it, the getters and the packet-type
 * setter act on it, and destroy ends it.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

@SuppressWarnings("JniMissingFunction")
public class CruxSensorBoltWifiEventRspEventReceived {

    public native static long create();

    public native static void destroy(long instance);

    public native static int get_packet_type(long instance);

    public native static long get_packet(long instance);

    public native static void set_packet_type(long instance, int packetType);
}
