/*
 * Declares JNI bindings for a workout message held in native memory, with no Java state. create
 * yields a long handle that each getter, setter and destroy takes as its first argument.
 * Capabilities is the one field carried as a long.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitWorkoutMesg {

	public static native long create();
	public static native void destroy(long obj);

	public static native int get_num_valid_steps(long obj);
	public static native int get_pool_length(long obj);
	public static native int get_pool_length_unit(long obj);
	public static native long get_capabilities(long obj);
	public static native int get_sport(long obj);
	public static native int get_sub_sport(long obj);
	public static native void set_num_valid_steps(long obj, int num_valid_steps);
	public static native void set_pool_length(long obj, int pool_length);
	public static native void set_pool_length_unit(long obj, int pool_length_unit);
	public static native void set_capabilities(long obj, long capabilities);
	public static native void set_sport(long obj, int sport);
	public static native void set_sub_sport(long obj, int sub_sport);
}
