/*
 * Wraps a native plan-manager object behind a Java handle so the rest of the program can call it
 * through instance methods. Each wrapper holds a raw handle and a flag saying whether it owns that
 * handle; only owned handles are ever released, through destroy() or finalize(). Almost every
 * instance method forwards the stored handle to the matching static native method. The string
 * getters are the exception: they receive bytes from native code and decode them as UTF-8.
 */
package com.ralrevio.cruxjni.crux.plan;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxPlanManager implements CruxJniObject {

	/* @formatter:off */
    public static native long   create_v2(long wRnet, long wBleh);
	public static native long   create(long wRnet, long wBleh);
    public static native void   destroy(long instance);

	public static native boolean is_live(long instance);
	public static native boolean is_active(long instance);
    public static native long   query_plans(long instance, long start_msec, long duration_msec, long filter);
    public static native long   select_plan(long instance, long navPlan, String additionalDeviceInfo);
    public static native long   select_plan_v2(long instance, long profile, long navPlan, String additionalDeviceInfo);
	public static native long   select_plan_v3(long instance, long profile, long navPlan, long extra, String additionalDeviceInfo);
	public static native boolean deselect_plan(long instance, long navPlan);
    public static native long   get_selected_plan(long instance);
    public static native long   clone_biking_profile(long instance);
    public static native long   clone_selected_plan_id(long instance);
    public static native boolean skip_interval(long instance, long id);
	public static native boolean skip_to_progress_sec(long instance, long id, float progress_sec);

	public static native void register_folder(long instance, String src_folder);
	public static native void handle_workout_event(long instance, long time_msec, int slot, int workout_event, long data_8bytes);
	public static native void add_delta_work(long instance, float delta_calories_j, float delta_elapsed_sec);

	public static native boolean set_scale_factor(long instance, float scale_factor);
    public static native float get_scale_factor(long instance);

    public static native void set_value(long instance, long time_msec, int value_type, float value);

	public static native byte[] get_action_value_str_as_bytes(long instance, int value_type);
	public static native byte[] get_path_as_bytes(long instance);

	public static native float get_interval_distance_remaining_m(long instance);
	public static native float get_interval_duration_remaining_sec(long instance);
	public static native float get_interval_distance_m(long instance);
	public static native float get_interval_duration_sec(long instance);

	public static native float get_progress_sec(long instance);

	/* @formatter:on */
	

    private long instance;
    
    /**
     * The owned flag decides whether destroy() releases the native object. It is set once by a
     * factory method and never changed afterwards, while the handle itself is set to 0 after
     * release.
     */
    private boolean instance_is_owned;
    
    /**
     * Hands out the raw handle without passing on ownership, so the caller must not destroy it.
     * Once an owned wrapper has been destroyed, this returns 0.
     */
    public long getBorrowedInstance() {
        return instance;
    }
    
    /**
     * The wrapper takes over the duty to release the handle, so the caller must not release it
     * again by other means.
     */
    public static CruxPlanManager createWrapperFromOwnedInstance(long instance) {
        CruxPlanManager obj = new CruxPlanManager();
        obj.instance = instance;
        obj.instance_is_owned = true;
        return obj;
    }
    
    /**
     * destroy() and finalize() never release a borrowed handle, so whoever owns it must keep the
     * native object alive for as long as this wrapper is used.
     */
    public static CruxPlanManager createWrapperFromBorrowedInstance(long instance) {
        CruxPlanManager obj = new CruxPlanManager();
        obj.instance = instance;
        obj.instance_is_owned = false;
        return obj;
    }

    /**
     * The constructor is private, so every wrapper comes from a factory method, and each factory
     * sets both the handle and the owned flag explicitly.
     */
    private CruxPlanManager() {
    }

    /**
     * profile goes in as the first argument of create and navPlan as the second. The result is
     * stored without a check, so a 0 result gives a wrapper whose destroy() does nothing.
     */
    public static CruxPlanManager createWrapper(long profile, long navPlan) {
        CruxPlanManager obj = new CruxPlanManager();
        obj.instance = create(profile, navPlan);
        obj.instance_is_owned = true;
        return obj;
    }

	/**
	 * Same as createWrapper but built through create_v2, with the same argument order and the same
	 * unchecked result.
	 */
	public static CruxPlanManager createWrapperV2(long profile, long navPlan) {
		CruxPlanManager obj = new CruxPlanManager();
		obj.instance = create_v2(profile, navPlan);
		obj.instance_is_owned = true;
		return obj;
	}
    
    /**
     * The guard and the reset to 0 make a second call a no-op, and also a finalize() after an
     * explicit destroy(). After release, the forwarding methods still run, but they pass 0 as the
     * handle.
     */
    public void destroy() {
        if (instance != 0L && instance_is_owned) {
            destroy(instance);
            instance = 0L;
        }
    }
    
    /**
     * Releases an owned handle that was never destroyed explicitly, at a time chosen by the
     * garbage collector. Because destroy() zeroes the handle, this cannot release it twice.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    /* @formatter:off */
    public boolean isLive() { return is_live(instance); }
    public boolean isActive() { return is_active(instance); }
    public long queryPlans(long start_msec, long duration_msec, long filter) { return query_plans(instance, start_msec, duration_msec, filter); }
    /**
     * The three selectPlan variants each pass more arguments: V2 adds a profile handle, and V3
     * adds a profile handle and an extra value.
     */
    public long selectPlan(long navPlan, String additionalDeviceInfo) { return select_plan(instance, navPlan, additionalDeviceInfo); }
    public long selectPlanV2(long profile, long navPlan, String additionalDeviceInfo) { return select_plan_v2(instance, profile, navPlan, additionalDeviceInfo); }
	public long selectPlanV3(long profile, long navPlan, long extra, String additionalDeviceInfo) { return select_plan_v3(instance, profile, navPlan, extra, additionalDeviceInfo); }
	public boolean deselectPlan(long navPlan) { return deselect_plan(instance, navPlan); }
    public long getSelectedPlan() { return get_selected_plan(instance); }
    public long cloneBikingProfile() { return clone_biking_profile(instance); }
    public long cloneSelectedPlanId() { return clone_selected_plan_id(instance); }
    public boolean skipInterval(long id) { return skip_interval(instance, id); }
	public boolean skipToProgressSec(long id, float progress_sec) { return skip_to_progress_sec(instance, id, progress_sec); }

    public void registerFolder(String src_folder) { register_folder(instance, src_folder); }
    public void handleWorkoutEvent(long time_msec, int slot, int workout_event, long data_8bytes) { handle_workout_event(instance, time_msec, slot, workout_event, data_8bytes); }
    public void addDeltaWork(float delta_calories_j, float delta_elapsed_sec) { add_delta_work(instance, delta_calories_j, delta_elapsed_sec); }

    public boolean setScaleFactor(float scale_factor) { return set_scale_factor(instance, scale_factor); }
    public float getScaleFactor() { return get_scale_factor(instance); }

    public void setValue(long time_msec, int value_type, float value) { set_value(instance, time_msec, value_type, value); }

    /**
     * Static so it can work on any handle. A null array gives "", and so does any exception, which
     * is printed first. Callers therefore cannot tell an empty value from a failure.
     */
    public static String get_action_value_str(long instance, int value_type) {
		try {
			byte [] bytes = get_action_value_str_as_bytes(instance, value_type);
        	if (bytes == null) {
            	return "";
        	} else {
            	// The checked UnsupportedEncodingException from naming the charset by string is
            	// caught below. Malformed byte sequences are replaced during decoding rather than
            	// thrown.
            	return new String(bytes, "UTF-8");
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
    }

	/**
	 * Decodes through the static helper using this wrapper's handle, so it also returns "" on a
	 * null array or on failure.
	 */
	public String getActionValueStr(int value_type) { return get_action_value_str(instance, value_type); }

	/**
	 * Uses the same null-to-empty and exception-to-empty rules as get_action_value_str, applied to
	 * the path bytes.
	 */
	public static String get_path(long instance) {
		try {
			byte[] bytes = get_path_as_bytes(instance);
			if (bytes == null) {
				return "";
			} else {
				return new String(bytes, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getPath() { return get_path(instance); }

	/**
	 * The interval and progress getters return the native floats as they are, with no unit
	 * conversion or caching on the Java side.
	 */
	public float getIntervalDistanceRemainingM() { return get_interval_distance_remaining_m(instance); }
	public float getIntervalDurationRemainingSec() { return get_interval_duration_remaining_sec(instance); }
	public float getIntervalDistanceM() { return get_interval_distance_m(instance); }
	public float getIntervalDurationSec() { return get_interval_duration_sec(instance); }

	public float getProgressSec() { return get_progress_sec(instance); }
	
	/* @formatter:on */
    
}
