/*
 * Declares static native accessors for an event record that carries a result code plus a current
 * and a target version, each split into major, minor and build numbers with a validity flag. No
 * Java object here holds the handle, so a caller that gets one from create must keep it and pass
 * it to destroy itself.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.fwu;

public class CruxSensorManagedFwuEventData {

	static public native long create ();
	static public native void destroy (long instance);

	static public native int get_current_version_build (long instance);
	static public native int get_current_version_major (long instance);
	static public native int get_current_version_minor (long instance);
	static public native boolean get_current_version_valid (long instance);

	/**
	 * The result is a plain int, and this class declares no constants for its values.
	 */
	static public native int get_result (long instance);

	static public native int get_target_version_build (long instance);
	static public native int get_target_version_major (long instance);
	static public native int get_target_version_minor (long instance);
	static public native boolean get_target_version_valid (long instance);

	static public native void set_current_version_build (long instance, int build);
	static public native void set_current_version_major (long instance, int major);
	static public native void set_current_version_minor (long instance, int minor);
	static public native void set_current_version_valid (long instance, boolean valid);

	static public native void set_result (long instance, int result);

	static public native void set_target_version_build (long instance, int build);
	static public native void set_target_version_major (long instance, int major);
	static public native void set_target_version_minor (long instance, int minor);
	static public native void set_target_version_valid (long instance, boolean valid);

}
