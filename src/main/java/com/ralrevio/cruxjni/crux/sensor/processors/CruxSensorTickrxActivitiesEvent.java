/*
 * Static natives for an event object; the handle from create is passed to get_success,
 * get_summary, set_success and destroy.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

public class CruxSensorTickrxActivitiesEvent
{
	public static native long create();

	public static native void destroy(long instance_ptr);

	public static native boolean get_success(long instance_ptr);

	public static native long get_summary(long instance_ptr);

	public static native void set_success(long instance_ptr, boolean success);
}
