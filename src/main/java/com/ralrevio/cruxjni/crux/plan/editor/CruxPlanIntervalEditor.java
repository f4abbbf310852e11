/*
 * Gives Java access to a native interval through a handle that this class never owns: the only
 * factory borrows an address, so the native interval stays with whoever handed it out. Calls
 * forward the handle to static natives that cover sub-interval lists, action values including
 * ramps, comments, the repeat count, and totals with or without repeats. destroy() releases
 * nothing; if the owned flag were set, it would log an assertion and zero the handle, and
 * finalize() runs it when the object is collected.
 */
package com.ralrevio.cruxjni.crux.plan.editor;

import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.CruxJniObject;

public class CruxPlanIntervalEditor implements CruxJniObject {
    /**
     * Borrowed native address; destroy() zeroes it only when the owned flag is set.
     */
    private long instance;
    /**
     * Stays false on every path shown, because the private constructor and the borrowed factory
     * are the only ways to build an instance.
     */
    private boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * The only factory; the caller keeps responsibility for the address and must keep it valid
     * while this wrapper is in use.
     */
    public static CruxPlanIntervalEditor createWrapperFromBorrowedInstance(long address) {
         CruxPlanIntervalEditor instance = new CruxPlanIntervalEditor();
        instance.instance = address;
        instance.instance_is_owned = false;
        return instance;
    }

    private CruxPlanIntervalEditor() {
    }

    /**
     * Never frees native memory; as the log message states, the module has no destroy call, so the
     * owned branch only logs an assertion.
     */
    public void destroy() {
        if (instance != 0 && instance_is_owned) {
            Log.assert_("Owned pointer mode not allowed, this module has no destroy()");
            instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    public void addComment(String comment) {
        add_comment(instance, comment);
    }

    /**
     * Returns the native long unchanged; results from getSubInterval and insertNewInterval are
     * also returned without a wrapper.
     */
    public long addNewSubInterval() {
        return add_new_sub_interval(instance);
    }

    /**
     * Passes the sub-interval as a raw long; nothing on the Java side checks it or tracks who owns
     * it.
     */
    public void addSubInterval(long sub_interval) {
        add_sub_interval(instance, sub_interval);
    }

    public boolean  deleteSubInterval(int sub_interval_index) {
        return delete_sub_interval(instance, sub_interval_index);
    }

    /**
     * Uses the static decoder below, so null or failed reads become "".
     */
    public String getActionValueStr(int action_index) {
        return get_action_value_str(instance, action_index);
    }

    public float getCaloriesKcal(boolean with_repeats) {
        return get_calories_kcal(instance, with_repeats);
    }

    public float getDistanceM(boolean with_repeats) {
        return get_distance_m(instance, with_repeats);
    }

    /**
     * with_repeats picks which native total is returned; the calorie and distance getters take the
     * same flag.
     */
    public float getDurationSec(boolean with_repeats) {
        return get_duration_sec(instance, with_repeats);
    }

    public int  getRepeatCount() {
        return get_repeat_count(instance);
    }

    public long getSubInterval(int sub_interval_index) {
        return get_sub_interval(instance, sub_interval_index);
    }

    public int  getSubIntervalCount() {
        return get_sub_interval_count(instance);
    }

    public long insertNewInterval(int to_sub_interval_index) {
        return insert_new_interval(instance, to_sub_interval_index);
    }

    /**
     * Takes the index first and then the raw sub-interval value, matching the native argument
     * order.
     */
    public void insertSubInterval(int to_sub_interval_index, long sub_interval) {
        insert_sub_interval(instance, to_sub_interval_index, sub_interval);
    }

    public boolean  isSubInterval() {
        return is_sub_interval(instance);
    }

    /**
     * from and to are both ints; swapping them still compiles but changes the move.
     */
    public boolean  moveSubInterval(int from_sub_interval_index, int to_sub_interval_index) {
        return move_sub_interval(instance, from_sub_interval_index, to_sub_interval_index);
    }

    public boolean  setActionValueNum(int action_index, float value) {
        return set_action_value_num(instance, action_index, value);
    }

    /**
     * Passes both ramp endpoints to native code in the order given.
     */
    public boolean  setActionValueRamp(int action_index, float from_value, float to_value) {
        return set_action_value_ramp(instance, action_index, from_value, to_value);
    }

    public boolean  setActionValueStr(int action_index, String value) {
        return set_action_value_str(instance, action_index, value);
    }

    public boolean  setCaloriesKcal(float calories_kcal) {
        return set_calories_kcal(instance, calories_kcal);
    }

    public boolean  setDistanceM(float distance_m) {
        return set_distance_m(instance, distance_m);
    }

    /**
     * The setters return the native boolean unchanged and, unlike the getters above, take no
     * with_repeats flag.
     */
    public boolean  setDurationSec(float duration_sec) {
        return set_duration_sec(instance, duration_sec);
    }

    public native static void    add_comment(long instance, String comment);
    public native static long    add_new_sub_interval(long instance);
    public native static void    add_sub_interval(long instance, long sub_interval);
    public native static boolean delete_sub_interval(long instance, int sub_interval_index);

    /**
     * A null array and a zero-length array both give ""; exceptions are printed and also turned
     * into "".
     */
    public static String get_action_value_str(long instance, int action_index) {
        try {
            byte[] bytes = get_action_value_str_as_bytes(instance, action_index);
            if (bytes == null)
                return "";
            else
                return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }
    public native static float   get_calories_kcal(long instance, boolean with_repeats);
    public native static float   get_distance_m(long instance, boolean with_repeats);
    public native static float   get_duration_sec(long instance, boolean with_repeats);
    public native static int     get_repeat_count(long instance);
    public native static long    get_sub_interval(long instance, int sub_interval_index);
    public native static int     get_sub_interval_count(long instance);
    public native static long    insert_new_interval(long instance, int to_sub_interval_index);
    public native static void    insert_sub_interval(long instance, int to_sub_interval_index, long sub_interval);
    public native static boolean is_sub_interval(long instance);
    public native static boolean move_sub_interval(long instance, int from_sub_interval_index, int to_sub_interval_index);
    public native static boolean set_action_value_num(long instance, int action_index, float value);
    public native static boolean set_action_value_ramp(long instance, int action_index, float from_value, float to_value);
    public native static boolean set_action_value_str(long instance, int action_index, String value);
    public native static boolean set_calories_kcal(long instance, float calories_kcal);
    public native static boolean set_distance_m(long instance, float distance_m);
    public native static boolean set_duration_sec(long instance, float duration_sec);
    public native static byte[]  get_action_value_str_as_bytes(long instance, int action_index);
}
