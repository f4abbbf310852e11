/*
 * Declares JNI entry points for a weight-scale message that lives in native memory, and keeps no
 * Java state of its own. create returns a long handle, every getter and setter takes that handle
 * as its first argument and reads or writes one field, and destroy takes the same handle back.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitWeightScaleMesg {

	/**
	 * Nothing in this class records the returned handle, so a handle dropped without a destroy
	 * call can no longer be reached from Java.
	 */
	public static native long create();
	public static native void destroy(long obj);

	public static native int get_bone_mass(long obj);
	public static native int get_active_met(long obj);
	public static native int get_basal_met(long obj);
	public static native int get_metabolic_age(long obj);
	public static native int get_muscle_mass(long obj);
	public static native int get_physique_rating(long obj);
	public static native int get_visceral_fat_mass(long obj);
	public static native int get_visceral_fat_rating(long obj);
	/**
	 * The timestamp crosses as a long in both directions, while every other field here is an int.
	 */
	public static native long get_timestamp(long obj);
	public static native int get_user_profile_index(long obj);
	public static native int get_percent_hydration(long obj);
	public static native int get_percent_fat(long obj);
	public static native int get_weight(long obj);
	public static native void set_bone_mass(long obj, int bone_mass);
	public static native void set_active_met(long obj, int active_met);
	public static native void set_basal_met(long obj, int basal_met);
	public static native void set_metabolic_age(long obj, int metabolic_age);
	public static native void set_muscle_mass(long obj, int muscle_mass);
	public static native void set_physique_rating(long obj, int physique_rating);
	public static native void set_visceral_fat_mass(long obj, int visceral_fat_mass);
	public static native void set_visceral_fat_rating(long obj, int visceral_fat_rating);
	public static native void set_timestamp(long obj, long timestamp);
	public static native void set_user_profile_index(long obj, int user_profile_index);
	public static native void set_percent_hydration(long obj, int percent_hydration);
	public static native void set_percent_fat(long obj, int percent_fat);
	public static native void set_weight(long obj, int weight);
}
