/*
 * Declares JNI bindings for a workout-session message stored natively, with no Java state. create
 * returns a long handle, each accessor passes it first to read or write one field, and destroy
 * takes it back at the end. Every field here crosses as an int.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitWorkoutSessionMesg {

	public static native long create();
	public static native void destroy(long obj);

	public static native int get_sport(long obj);
	public static native int get_sub_sport(long obj);
	public static native int get_num_valid_steps(long obj);
	public static native int get_first_step_index(long obj);
	public static native int get_pool_length(long obj);
	public static native int get_pool_length_unit(long obj);
	public static native int get_message_index(long obj);
	public static native void set_sport(long obj, int sport);
	public static native void set_sub_sport(long obj, int sub_sport);
	public static native void set_num_valid_steps(long obj, int num_valid_steps);
	public static native void set_first_step_index(long obj, int first_step_index);
	public static native void set_pool_length(long obj, int pool_length);
	public static native void set_pool_length_unit(long obj, int pool_length_unit);
	public static native void set_message_index(long obj, int message_index);
}
