/*
 * Declares JNI bindings for a workout-step message kept in native memory. The class stores nothing
 * itself: create returns a long handle, every getter and setter passes that handle first to reach
 * one field, and destroy receives the same handle when the caller is done.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitWorkoutStepMesg {

	public static native long create();
	public static native void destroy(long obj);

	public static native int get_duration_type(long obj);
	public static native int get_exercise_category(long obj);
	public static native int get_target_type(long obj);
	public static native int get_intensity(long obj);
	/**
	 * The two custom target bounds, the duration value and the target value cross as long, and the
	 * other fields as int.
	 */
	public static native long get_custom_target_value_high(long obj);
	public static native long get_custom_target_value_low(long obj);
	public static native long get_duration_value(long obj);
	public static native long get_target_value(long obj);
	public static native int get_equipment(long obj);
	public static native int get_message_index(long obj);
	public static native void set_duration_type(long obj, int duration_type);
	public static native void set_exercise_category(long obj, int exercise_category);
	public static native void set_target_type(long obj, int target_type);
	public static native void set_intensity(long obj, int intensity);
	public static native void set_custom_target_value_high(long obj, long custom_target_value_high);
	public static native void set_custom_target_value_low(long obj, long custom_target_value_low);
	public static native void set_duration_value(long obj, long duration_value);
	public static native void set_target_value(long obj, long target_value);
	public static native void set_equipment(long obj, int equipment);
	public static native void set_message_index(long obj, int message_index);
}
