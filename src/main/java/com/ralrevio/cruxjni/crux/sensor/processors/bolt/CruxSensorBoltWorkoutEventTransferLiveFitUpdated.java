/*
 * Static JNI accessors for a native record of a path string and an int workout number, addressed
 * by the create handle.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltWorkoutEventTransferLiveFitUpdated {

	public static native long create();

	public static native void destroy(long instance);

	/**
	 * Returns an empty string when the native bytes are null or when decoding throws; the trace is
	 * printed.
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

	/**
	 * Takes a String while the getter reads bytes, so encoding on the way in is left to native
	 * code.
	 */
	public static native void set_fit_path(long instance, String fit_path);

	public static native int get_workout_num(long instance);

	public static native void set_workout_num(long instance, int workout_num);
}
