/*
 * Static JNI accessors for a native record of an int packet type and a long packet handle.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltWifiEventRspEventReceived {

	public static native long create();

	public static native void destroy(long instance);

	public static native int get_packet_type(long instance);
	
	public static native void set_packet_type(long instance, int pack_type);
	
	/**
	 * No setter exists, so Java only reads this value.
	 */
	public static native long get_packet(long instance);
}
