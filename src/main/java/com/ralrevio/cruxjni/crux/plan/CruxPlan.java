/*
 * Wraps one native plan object behind a long handle, with every native entry point declared as a
 * static method that takes the handle explicitly. The instance methods forward the stored handle
 * to those statics, and get_path and get_action_value_str add UTF-8 decoding of the byte arrays
 * the native side returns. A wrapper is built only through the static factories, which set both
 * the handle and whether this object owns it. Only an owned, non-zero handle is freed, by
 * destroy() or by finalize(), and freeing sets the handle to zero.
 */
package com.ralrevio.cruxjni.crux.plan;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxPlan implements CruxJniObject {
    // ////////////////////////////////////////////////////////////////////////////
    // Static methods
    // ////////////////////////////////////////////////////////////////////////////
    public native static long create(long id, String path, long cfg);
    /**
     * Frees the native object; in this class it is reached only through destroy(), and only for an
     * owned, non-zero handle.
     */
    public native static void destroy(long instance);
    public native static boolean is_active(long instance);
    public native static long clone_plan_id(long instance);
    public native static int start(long instance, long started_elapsed_sec);
    public native static void add_delta_work(long instance, float delta_watt_solo_hours, float delta_watt_hours);
    /**
     * Returns raw bytes instead of a String; get_action_value_str decodes them as UTF-8.
     */
    public native static byte[] get_action_value_str_as_bytes(long instance, int em_plan_action);
    public native static byte[] get_path_as_bytes(long instance);
    public native static float get_distance_m(long instance);
    public native static float get_distance_remaining_m(long instance);
    public native static float get_duration_sec(long instance);
    public native static float get_duration_remaining_sec(long instance);
    public native static float get_interval_distance_m(long instance);
    public native static float get_interval_distance_remaining_m(long instance);
    public native static float get_interval_duration_sec(long instance);
    public native static float get_interval_duration_remaining_sec(long instance);
    public native static float get_progress_m(long instance);
    public native static float get_progress_sec(long instance);
    public native static int get_kickr_cadence(long instance);
    public native static int get_kickr_heartrate(long instance);
    public native static int get_kickr_level(long instance);
    public native static int get_kickr_torque(long instance);
    public native static int get_kickr_mode(long instance);
    public native static int get_kickr_erg(long instance, boolean is_duration_status);
    /**
     * Takes no instance, so it is a pure lookup by action code and has no instance-method
     * counterpart here.
     */
    public native static int get_data_type_for_action_type(int em_plan_action);
    public native static int get_target_4dp_type(long instance);
    public native static void set_trigger_value(long instance, long id, int em_plan_trigger, float value);
    public native static boolean set_scale_factor(long instance, float scale_factor);
    public native static float get_scale_factor(long instance);
    public native static void set_workout_state(long instance, long id, int em_migration_workout_state);
    public native static boolean show_on_elemnt_plan_list(long instance, int rtc_plan_type, int em_rtc_sport);
    public native static boolean load_header(long instance);
    public native static boolean is_live(long instance);
    /**
     * The callback is handed over as a raw long handle value, not as a Java object.
     */
    public native static void skip_set_callback(long instance, long set_callback);
    public native static boolean skip_interval(long instance, long interval_id);
    public native static boolean fast_forward_to_values(long instance, long interval_id, float distance_m, float duration_sec);
    public native static int get_stream_count(long instance);
    public native static long get_workout_cloud_id(long instance);
    public native static int get_location_type(long instance);
    public native static void set_plan_id_v2(long instance, long id, long revision);
    public native static void set_plan_id(long instance, long id);
    public native static int get_workout_type_group(long instance);

    /**
     * Null bytes and any decoding exception both yield "", so a caller cannot tell an empty value
     * from a failure. The exception is only printed, never rethrown.
     */
    public static String get_action_value_str(long instance, int em_plan_action) {
        try {
            byte[] bytes = get_action_value_str_as_bytes(instance, em_plan_action);
            return bytes != null ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same decoding rule as get_action_value_str: null gives "" and a failure prints the stack
     * trace and gives "".
     */
    public static String get_path(long instance) {
        try {
            byte[] bytes = get_path_as_bytes(instance);
            return bytes != null ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Instance methods
    // ////////////////////////////////////////////////////////////////////////////
    private long instance;
    /**
     * Set only by the factories. When false, destroy() leaves the native object alone because
     * another wrapper or the native side is responsible for it.
     */
    private boolean instance_is_owned;

    /** Do not use! */
    public long getBorrowedInstance() { return instance; }

    /** Do not use! */
    public static CruxPlan createWrapperFromOwnedInstance(long instance) {
        // This wrapper takes over freeing the given handle; a handle must not be wrapped as owned
        // twice, or destroy would run on it twice.
        CruxPlan obj   = new CruxPlan();
        obj.instance          = instance;
        obj.instance_is_owned = true;
        return obj;
    }

    /** Do not use! */
    public static CruxPlan createWrapperFromBorrowedInstance(long instance) {
        // A borrowed wrapper never frees its handle, so destroy() and finalize() do nothing for
        // it.
        CruxPlan obj   = new CruxPlan();
        obj.instance          = instance;
        obj.instance_is_owned = false;
        return obj;
    }

    /**
     * Private so that every wrapper comes from a factory with the ownership flag set explicitly.
     */
    private CruxPlan() {}

    public static CruxPlan createWrapper(long id, String path, long cfg) {
        CruxPlan obj   = new CruxPlan();
        // If create returns 0, the wrapper is still returned; destroy() then skips the free, but
        // the instance methods still forward 0 to native code.
        obj.instance          = create(id, path, cfg);
        obj.instance_is_owned = true;
        return obj;
    }

    /**
     * Safe to call repeatedly, because the handle is zeroed after the first free. Instance methods
     * do not check the handle, so calling one after destroy passes 0 to native code.
     */
    public void destroy() {
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /** {@inheritDoc} */
    protected void finalize() throws Throwable {
        // If destroy() was already called explicitly, the handle is 0 here and this second call
        // does nothing.
        super.finalize();
        destroy();
    }

    /**
     * The Java parameter order is (watt hours, solo watt hours), but the native call takes the
     * solo value first. The arguments are swapped here, so callers must use the Java order:
     * addDeltaWork(10f, 4f) sends solo 4f and total 10f.
     */
    public void addDeltaWork(float xDelta_watt_hours, float xDelta_watt_solo_hours) {
        add_delta_work(instance, xDelta_watt_solo_hours, xDelta_watt_hours);
    }

    public boolean setScaleFactor(float xScale_factor) {
        return set_scale_factor(instance, xScale_factor);
    }

    public float getScaleFactor() {
        return get_scale_factor(instance);
    }

    public java.lang.String getActionValueStr(int xEm_plan_action) {
        return get_action_value_str(instance, xEm_plan_action);
    }

    public java.lang.String getPath() {
        return get_path(instance);
    }

    public float getDistanceM() {
        return get_distance_m(instance);
    }

    public float getDistanceRemainingM() {
        return get_distance_remaining_m(instance);
    }

    public float getDurationSec() {
        return get_duration_sec(instance);
    }

    public float getDurationRemainingSec() {
        return get_duration_remaining_sec(instance);
    }

    public float getIntervalDistanceM() {
        return get_interval_distance_m(instance);
    }

    public float getIntervalDistanceRemainingM() {
        return get_interval_distance_remaining_m(instance);
    }

    public float getIntervalDurationSec() {
        return get_interval_duration_sec(instance);
    }

    public float getIntervalDurationRemainingSec() {
        return get_interval_duration_remaining_sec(instance);
    }

    public float getProgressM() {
        return get_progress_m(instance);
    }

    public float getProgressSec() {
        return get_progress_sec(instance);
    }

    public int getKickrCadence() {
        return get_kickr_cadence(instance);
    }

    public int getKickrHeartrate() {
        return get_kickr_heartrate(instance);
    }

    public int getKickrLevel() {
        return get_kickr_level(instance);
    }

    public int getKickrTorque() {
        return get_kickr_torque(instance);
    }

    public int getKickrMode() {
        return get_kickr_mode(instance);
    }

    public int getKickrErg(boolean xIs_duration_status) {
        return get_kickr_erg(instance, xIs_duration_status);
    }

    /**
     * The three arguments go through unchanged as interval id, distance in metres and duration in
     * seconds; the boolean result comes straight from native code.
     */
    public boolean fastForwardToValues(long xForward_to_interval_id, float xFast_forward_to_distance_m, float xFast_forward_to_duration_sec) {
        return fast_forward_to_values(instance, xForward_to_interval_id, xFast_forward_to_distance_m, xFast_forward_to_duration_sec);
    }

    public int getStreamCount() {
        return get_stream_count(instance);
    }

    public long clonePlanId() {
        return clone_plan_id(instance);
    }

    public long getWorkoutCloudId() {
        return get_workout_cloud_id(instance);
    }

    public int getLocationType() {
        return get_location_type(instance);
    }

    public void setPlanIdV2(long xId, long xRevision) {
        set_plan_id_v2(instance, xId, xRevision);
    }

    public void setPlanId(long xId) {
        set_plan_id(instance, xId);
    }

    public int getWorkoutTypeGroup() {
        return get_workout_type_group(instance);
    }

    public void skipSetCallback(long xSet_callback) {
        skip_set_callback(instance, xSet_callback);
    }

    public boolean isActive() {
        return is_active(instance);
    }

    public int start(long xStarted_elapsed_sec) {
        // Resolves to the static start(long, long) by argument count; the handle goes first and
        // the elapsed seconds second.
        return start(instance, xStarted_elapsed_sec);
    }

    public void setTriggerValue(long xTrigger_id, int xEm_plan_trigger, float xValue) {
        set_trigger_value(instance, xTrigger_id, xEm_plan_trigger, xValue);
    }

    public void setWorkoutState(long xId, int xEm_migration_workout_state) {
        set_workout_state(instance, xId, xEm_migration_workout_state);
    }

    public boolean showOnElemntPlanList(int xRtc_plan_type, int xEm_rtc_sport) {
        return show_on_elemnt_plan_list(instance, xRtc_plan_type, xEm_rtc_sport);
    }

    public boolean loadHeader() {
        return load_header(instance);
    }

    public boolean isLive() {
        return is_live(instance);
    }

    public boolean skipInterval(long xInterval_id) {
        return skip_interval(instance, xInterval_id);
    }

    public int getTarget4dpType() {
        return get_target_4dp_type(instance);
    }
}
