/*
 * Static natives for a received response. The handle from create is passed to the opcode, packet,
 * response code and session info getters, to the two setters, and to destroy.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

public class CruxSensorTickrxEventPacketReceivedRsp
{
	public static native long create();

	public static native void destroy(long instance_ptr);

	public static native int get_opcode(long instance_ptr);

	public static native long get_packet(long instance_ptr);

	public static native int get_response_code(long instance_ptr);

	public static native long get_session_info(long instance_ptr);
	
	public static native void set_opcode(long instance_ptr, int opcode);

	public static native void set_response_code(long instance_ptr, int event_code);
}
