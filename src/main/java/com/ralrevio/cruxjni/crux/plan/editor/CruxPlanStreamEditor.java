/*
 * Exposes a native plan stream through a borrowed long handle, forwarding each call to a static
 * native method. Its calls add, insert, delete, fetch and move intervals, fold intervals into
 * sub-intervals, and set action values. The wrapper never frees the stream; destroy() only logs an
 * assertion and zeroes the handle if the owned flag is set, and finalize() runs it when the object
 * is collected.
 */
package com.ralrevio.cruxjni.crux.plan.editor;

import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.CruxJniObject;

public class CruxPlanStreamEditor implements CruxJniObject {
    /**
     * Borrowed native address of the stream.
     */
    private long instance;
    /**
     * Stays false for wrappers built by the only shown factory.
     */
    private boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * The caller must keep the address valid while this wrapper is in use.
     */
    public static CruxPlanStreamEditor createWrapperFromBorrowedInstance(long address) {
         CruxPlanStreamEditor instance = new CruxPlanStreamEditor();
        instance.instance = address;
        instance.instance_is_owned = false;
        return instance;
    }

    private CruxPlanStreamEditor() {
    }

    /**
     * Frees nothing, in line with the log message saying the module has no destroy.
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

    /**
     * Interval values cross as raw longs in both directions: addInterval and insertInterval take
     * one, and addNewInterval, insertNewInterval and getInterval return one, none of them wrapped.
     */
    public void addInterval(long interval) {
        add_interval(instance, interval);
    }

    public long addNewInterval() {
        return add_new_interval(instance);
    }

    public boolean  deleteInterval(int interval_index) {
        return delete_interval(instance, interval_index);
    }

    public long getInterval(int interval_index) {
        return get_interval(instance, interval_index);
    }

    public int  getIntervalCount() {
        return get_interval_count(instance);
    }

    public int  getPrimaryActionType() {
        return get_primary_action_type(instance);
    }

    public void insertInterval(int to_interval_index, long interval) {
        insert_interval(instance, to_interval_index, interval);
    }

    public long insertNewInterval(int to_interval_index) {
        return insert_new_interval(instance, to_interval_index);
    }

    /**
     * Both indexes are ints of the same type, so the argument order must follow the native order
     * of from, then to.
     */
    public boolean  moveInterval(int from_interval_index, int to_interval_index) {
        return move_interval(instance, from_interval_index, to_interval_index);
    }

    public boolean  moveIntervalToSubInterval(int from_interval_index, int to_interval_index) {
        return move_interval_to_sub_interval(instance, from_interval_index, to_interval_index);
    }

    /**
     * Three ints in the order start index, count, target index; swapping any of them still
     * compiles without warning.
     */
    public boolean  moveIntervalsToSubIntervals(int from_interval_index, int interval_count, int to_interval_index) {
        return move_intervals_to_sub_intervals(instance, from_interval_index, interval_count, to_interval_index);
    }

    public boolean  setActionValueNum(int action_index, float action_value_num) {
        return set_action_value_num(instance, action_index, action_value_num);
    }

    /**
     * The String goes to native code unchanged; nothing here decodes or validates it.
     */
    public boolean  setActionValueStr(int action_index, String action_value_str) {
        return set_action_value_str(instance, action_index, action_value_str);
    }

    public native static void    add_interval(long instance, long interval);
    public native static long    add_new_interval(long instance);
    public native static boolean delete_interval(long instance, int interval_index);
    public native static long    get_interval(long instance, int interval_index);
    public native static int     get_interval_count(long instance);
    public native static int     get_primary_action_type(long instance);
    public native static void    insert_interval(long instance, int to_interval_index, long interval);
    public native static long    insert_new_interval(long instance, int to_interval_index);
    public native static boolean move_interval(long instance, int from_interval_index, int to_interval_index);
    public native static boolean move_interval_to_sub_interval(long instance, int from_interval_index, int to_interval_index);
    public native static boolean move_intervals_to_sub_intervals(long instance, int from_interval_index, int interval_count, int to_interval_index);
    public native static boolean set_action_value_num(long instance, int action_index, float action_value_num);
    public native static boolean set_action_value_str(long instance, int action_index, String action_value_str);
}
