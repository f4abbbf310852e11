/*
 * Static JNI accessors for a native record holding a single long location value, addressed by the
 * handle that create returns.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltWorkoutEventLocation {

	public static native long create();

	public static native void destroy(long instance);

	public static native long get_location(long instance);
	
	public static native void set_location(long instance, long location);
}
