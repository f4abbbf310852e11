/*
 * Declares JNI bindings for a zones-target message held in native memory. create returns a long
 * handle, each getter and setter passes it first to read or write one int field, and destroy takes
 * it back. The class stores nothing itself.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitZonesTargetMesg {

	public static native long create();
	public static native void destroy(long obj);

	public static native int get_max_heart_rate(long obj);
	public static native int get_threshold_heart_rate(long obj);
	public static native int get_functional_threshold_power(long obj);
	public static native int get_hr_calc_type(long obj);
	public static native int get_pwr_calc_type(long obj);
	public static native void set_max_heart_rate(long obj, int max_heart_rate);
	public static native void set_threshold_heart_rate(long obj, int threshold_heart_rate);
	public static native void set_functional_threshold_power(long obj, int functional_threshold_power);
	public static native void set_hr_calc_type(long obj, int hr_calc_type);
	public static native void set_pwr_calc_type(long obj, int pwr_calc_type);
}
