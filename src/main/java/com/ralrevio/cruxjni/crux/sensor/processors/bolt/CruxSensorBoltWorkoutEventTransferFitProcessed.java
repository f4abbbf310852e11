/*
 * Static JNI accessors for a native record holding a path string, an int workout number, a long
 * start time in milliseconds, and two long handles for a summary and for values. Every call takes
 * the handle from create.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltWorkoutEventTransferFitProcessed {

	public static native long create();

	public static native void destroy(long instance);

	/**
	 * Returns an empty string when the native bytes are null or when UTF-8 decoding throws.
	 */
	public static String get_fit_path(long instance) {
		try { 
			byte[] fit_path_bytes = get_fit_path_as_bytes(instance);
			return fit_path_bytes == null ? "" : new String(fit_path_bytes, "UTF-8"); 
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	public static native byte[] get_fit_path_as_bytes(long instance);

	public static native void set_fit_path(long instance, String fit_path);

	public static native int get_workout_num(long instance);

	public static native void set_workout_num(long instance, int workout_num);
	
	/**
	 * The summary has only a getter. Unlike the values, it cannot be replaced from Java.
	 */
	public static native long get_workout_summary(long instance);
	
	public static native long get_workout_values(long instance);
	
	public static native void set_workout_values(long instance, long workout_values);
	
	public static native long get_start_time_ms(long instance);
	
	public static native void set_start_time_ms(long instance, long start_time_ms);

}
