/*
 * Static JNI accessors for a native record of a success flag and three int counters: timeouts,
 * failures and completed fit files. Each getter and setter takes the handle that create returns.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltWorkoutEventTransferComplete {

	public static native long create();

	public static native void destroy(long instance);

	public static native boolean get_success(long instance);

	public static native void set_success(long instance, boolean success);

	public static native int get_timeout_count(long instance);

	public static native void set_timeout_count(long instance, int timeout_count);

	public static native int get_fail_count(long instance);
	
	public static native void set_fail_count(long instance, int fail_count);
	
	/**
	 * The counts are plain ints with no checks on the Java side, so any value passes through
	 * unchanged.
	 */
	public static native int get_completed_fit_files(long instance);

	public static native void set_completed_fit_files(long instance, int completed_fit_files);
}
