/*
 * Static natives for a received-packet event. The handle from create is passed to the getters for
 * event code, packet and session info, to set_event_code, and to destroy.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

public class CruxSensorTickrxEventPacketReceivedEvent
{
	public static native long create();

	public static native void destroy(long instance_ptr);

	public static native int get_event_code(long instance_ptr);

	public static native long get_packet(long instance_ptr);

	public static native long get_session_info(long instance_ptr);

	public static native void set_event_code(long instance_ptr, int event_code);
}
