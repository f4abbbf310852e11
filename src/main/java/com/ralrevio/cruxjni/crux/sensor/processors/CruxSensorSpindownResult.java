/*
 * Exposes a native spindown result through static calls only. Java does not track the handle that
 * create returns, so that long is passed as instance_ptr to each getter, setter and destroy.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

public class CruxSensorSpindownResult
{
	public static native long create();

	public static native void destroy(long instance_ptr);

	public static native float get_spindown_time_sec(long instance_ptr);

	public static native float get_temperature_deg_c(long instance_ptr);

	public static native int get_zero_offset(long instance_ptr);

	public static native void set_spindown_time_sec(long instance_ptr, float value);

	public static native void set_temperature_deg_c(long instance_ptr, float value);

	public static native void set_zero_offset(long instance_ptr, int zero_offset);
}
