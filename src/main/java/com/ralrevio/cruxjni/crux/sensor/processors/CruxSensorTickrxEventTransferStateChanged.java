/*
 * Static natives for a transfer state event; the handle from create is passed to get_state,
 * set_state and destroy.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

public class CruxSensorTickrxEventTransferStateChanged
{
	public static native long create();

	public static native void destroy(long instance_ptr);

	public static native int get_state(long instance_ptr);

	public static native void set_state(long instance_ptr, int state);
}
