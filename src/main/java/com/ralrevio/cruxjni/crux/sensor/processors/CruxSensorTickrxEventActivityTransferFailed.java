/*
 * Static natives for a failure event: the handle from create goes to get_result, get_summary,
 * set_result and destroy.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

public class CruxSensorTickrxEventActivityTransferFailed
{
	public static native long create();

	public static native void destroy(long instance_ptr);

	public static native int get_result(long instance_ptr);

	public static native long get_summary(long instance_ptr);

	public static native void set_result(long instance_ptr, int result);
}
