/*
 * Wraps a native custom-alert list held as a raw long handle, and forwards each Java call to a
 * static native method with that handle as the first argument. The factories adopt an existing
 * address, borrow one, or create a new native object from a plan id or a workout type group; only
 * the adopting and creating paths mark the handle as owned. An owned handle is released once by
 * destroy(), which finalize() also calls. String results cross the boundary as UTF-8 byte arrays
 * and are decoded in Java.
 */
package com.ralrevio.cruxjni.crux.plan.custom_alerts;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxPlanCustomAlertList implements CruxJniObject {
    /**
     * Native address of the list; an owned destroy() sets it to 0, and any later forwarding call
     * then hands 0 to native code.
     */
    private long instance;
    /**
     * True when this wrapper must free the native object; a borrowed wrapper leaves freeing to
     * whoever owns the address.
     */
    private boolean instance_is_owned;

    /**
     * Returns the raw handle without giving up ownership; if this wrapper owns it, the address is
     * no longer valid once destroy() runs.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Adopts an address and makes releasing it this wrapper's job; giving the same address to two
     * owning wrappers would make each of them free it.
     */
    public static CruxPlanCustomAlertList createWrapperFromOwnedInstance(long address) {
         CruxPlanCustomAlertList instance = new CruxPlanCustomAlertList();
        instance.instance = address;
        instance.instance_is_owned = true;
        return instance;
    }

    /**
     * Wraps an address owned elsewhere; destroy() and finalize() never release it.
     */
    public static CruxPlanCustomAlertList createWrapperFromBorrowedInstance(long address) {
         CruxPlanCustomAlertList instance = new CruxPlanCustomAlertList();
        instance.instance = address;
        instance.instance_is_owned = false;
        return instance;
    }

    /**
     * Private, so every instance comes from a factory that sets both fields.
     */
    private CruxPlanCustomAlertList() {
    }

    /**
     * Creates a new native list from a plan id string and a creation time, and owns the result;
     * the returned handle is stored without a check, so a 0 from native code makes destroy() do
     * nothing.
     */
    public static CruxPlanCustomAlertList createWrapperFromPlanId(String uuid_str, long created_abs_time_ms) {
         CruxPlanCustomAlertList instance = new CruxPlanCustomAlertList();
        instance.instance = create_from_plan_id(uuid_str, created_abs_time_ms);
        instance.instance_is_owned = true;
        return instance;
    }

    /**
     * Same ownership as the plan-id factory, but the native object is built from a workout type
     * group, the value that getWorkoutTypeGroup queries.
     */
    public static CruxPlanCustomAlertList createWrapperWahoo(String uuid_str, int workout_type_group) {
         CruxPlanCustomAlertList instance = new CruxPlanCustomAlertList();
        instance.instance = create_wahoo(uuid_str, workout_type_group);
        instance.instance_is_owned = true;
        return instance;
    }

    /**
     * Frees the native list at most once: the 0 check and the zeroing afterwards make repeat calls
     * harmless, including the later call from finalize(); borrowed wrappers skip the free
     * entirely.
     */
    public void destroy() {
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Fallback release when the wrapper is collected without an explicit destroy(); the garbage
     * collector decides when this runs, so calling destroy() explicitly is the dependable path.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    /**
     * Appends a titled alert; the duration goes over as a long in the _ms parameter, while the
     * per-alert duration getter and setter use float seconds by name.
     */
    public int  addCustomAlert(String title, long duration_ms) {
        return add_custom_alert(instance, title, duration_ms);
    }

    public long clonePlanId() {
        return clone_plan_id(instance);
    }

    /**
     * The index is passed as the native timer_alert_index, the same index space that the per-alert
     * getters and setters use.
     */
    public boolean  deleteCustomAlert(int index) {
        return delete_custom_alert(instance, index);
    }

    public float getCaloriesKcal(int timer_alert_index) {
        return get_calories_kcal(instance, timer_alert_index);
    }

    public long getCreatedAbsTimeMs(int timer_alert_index) {
        return get_created_abs_time_ms(instance, timer_alert_index);
    }

    public int  getCustomAlertCount() {
        return get_custom_alert_count(instance);
    }

    public float getDistanceM(int timer_alert_index) {
        return get_distance_m(instance, timer_alert_index);
    }

    public float getDurationSec(int timer_alert_index) {
        return get_duration_sec(instance, timer_alert_index);
    }

    /**
     * Decodes through the static helper, so a null or failed native read gives an empty string
     * rather than null.
     */
    public String getPlanPath() {
        return get_plan_path(instance);
    }

    /**
     * These public static natives take the handle explicitly; calling them directly bypasses the
     * wrapper and its ownership tracking. Wrapper methods further down reach several of them, such
     * as load, save, reset and the per-alert setters.
     */
    public native static int     add_custom_alert(long instance, String title, long duration_ms);
    public native static long    clone_plan_id(long instance);
    public native static long    create_from_plan_id(String uuid_str, long created_abs_time_ms);
    public native static long    create_wahoo(String uuid_str, int workout_type_group);
    public native static boolean delete_custom_alert(long instance, int timer_alert_index);
    public native static void    destroy(long instance);
    public native static float   get_calories_kcal(long instance, int timer_alert_index);
    public native static long    get_created_abs_time_ms(long instance, int timer_alert_index);
    public native static int     get_custom_alert_count(long instance);
    public native static float   get_distance_m(long instance, int timer_alert_index);
    public native static float   get_duration_sec(long instance, int timer_alert_index);
    public native static int     get_workout_type_group(long instance);
    public native static boolean load(long instance);
    public native static void    reset(long instance);
    public native static boolean save(long instance);
    public native static void    set_calories_kcal(long instance, int timer_alert_index, float calories_kcal);
    public native static void    set_distance_m(long instance, int timer_alert_index, float distance_m);
    public native static void    set_duration_sec(long instance, int timer_alert_index, float duration_sec);
    public native static void    set_title(long instance, int timer_alert_index, String title);
    public native static boolean insert_custom_alert(long instance, int to_pos_index, String title, long duration_ms);
    public native static boolean is_enabled(long instance, int timer_alert_index);
    public native static boolean is_repeating(long instance, int timer_alert_index);
    public native static void    set_enabled(long instance, int timer_alert_index, boolean enabled);
    public native static void    set_repeating(long instance, int timer_alert_index, boolean repeating);
    /**
     * Returns the path as raw bytes, which get_plan_path decodes.
     */
    public native static byte[]            get_plan_path_as_bytes(long instance);

    /**
     * A null array and a zero-length array both give "". Any exception from the native call or
     * from decoding is printed and also becomes "", so callers cannot tell an empty path from a
     * failure.
     */
    public static String get_plan_path(long instance) {
        try {
            byte[] bytes = get_plan_path_as_bytes(instance);
            if (bytes == null)
                return "";
            else
                return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Same null and failure handling as getPlanPath, applied to one alert index.
     */
    public String getTitle(int timer_alert_index) {
        return get_title(instance, timer_alert_index);
    }

    public native static byte[]            get_title_as_bytes(long instance, int timer_alert_index);

    public static String get_title(long instance, int timer_alert_index) {
        try {
            byte[] bytes = get_title_as_bytes(instance, timer_alert_index);
            if (bytes == null)
                return "";
            else
                return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }


    public int  getWorkoutTypeGroup() {
        return get_workout_type_group(instance);
    }

    /**
     * The index is the insertion position, passed to the native to_pos_index; unlike
     * addCustomAlert, this reports a boolean.
     */
    public boolean  insertCustomAlert(int timer_alert_index, String title, long duration_ms) {
        return insert_custom_alert(instance, timer_alert_index, title, duration_ms);
    }

    public boolean  isEnabled(int timer_alert_index) {
        return is_enabled(instance, timer_alert_index);
    }

    public boolean  isRepeating(int timer_alert_index) {
        return is_repeating(instance, timer_alert_index);
    }

    /**
     * load, reset and save act on the whole list through the same handle, and their results are
     * the native return values unchanged.
     */
    public boolean  load() {
        return load(instance);
    }

    public void reset() {
        reset(instance);
    }

    public boolean  save() {
        return save(instance);
    }

    public void setCaloriesKcal(int timer_alert_index, float calories_kcal) {
        set_calories_kcal(instance, timer_alert_index, calories_kcal);
    }

    public void setDistanceM(int timer_alert_index, float distance_m) {
        set_distance_m(instance, timer_alert_index, distance_m);
    }

    public void setDurationSec(int timer_alert_index, float duration_sec) {
        set_duration_sec(instance, timer_alert_index, duration_sec);
    }

    public void setEnabled(int timer_alert_index, boolean enabled) {
        set_enabled(instance, timer_alert_index, enabled);
    }

    public void setRepeating(int timer_alert_index, boolean repeating) {
        set_repeating(instance, timer_alert_index, repeating);
    }

    public void setTitle(int timer_alert_index, String title) {
        set_title(instance, timer_alert_index, title);
    }

    /**
     * Needs no handle, so it works without any wrapper instance; the input and output paths are
     * passed as plain Strings.
     */
    public native static boolean convert_json_to_plan(String json_path, String out_path);


}
