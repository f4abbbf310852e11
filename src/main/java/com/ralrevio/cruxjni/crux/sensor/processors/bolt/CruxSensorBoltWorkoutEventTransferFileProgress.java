/*
 * Static JNI accessors for a native record of an int workout number and an int percentage,
 * addressed by the create handle.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltWorkoutEventTransferFileProgress {

	public static native long create();

	public static native void destroy(long instance);

	public static native int get_workout_num(long instance);

	public static native void set_workout_num(long instance, int workout_num);

	/**
	 * The percentage is an int passed straight to native code, and Java checks no 0 to 100 range.
	 */
	public static native int get_progress_perc(long instance);

	public static native void set_progress_perc(long instance, int progress_perc);

}
