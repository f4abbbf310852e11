/*
 * Static JNI accessors for a native record holding one path string. It is set as a String and read
 * back as UTF-8 bytes.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltWorkoutEventFitDeltaCreated {

	public static native long create();

	public static native void destroy(long instance);

	/**
	 * Decodes like the other path getters here: null bytes or a caught exception return an empty
	 * string after the trace is printed.
	 */
	public static String get_fit_delta_path(long instance) {
		try { 
			byte[] fit_path_delta_bytes = get_fit_delta_path_as_bytes(instance);
			return fit_path_delta_bytes == null ? "" : new String(fit_path_delta_bytes, "UTF-8"); 
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	public static native byte[] get_fit_delta_path_as_bytes(long instance);

	public static native void set_fit_delta_path(long instance, String fit_path_delta);

}
