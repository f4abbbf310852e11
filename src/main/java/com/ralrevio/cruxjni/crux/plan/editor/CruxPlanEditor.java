/*
 * Wraps a native plan editor held as a long handle, and forwards each call, handle first, to a
 * static native method. A plan is loaded from or saved to a path. The editor exposes numbered
 * streams, action values, a scale percent, undo and redo, and an exploded view with intervals,
 * totals and graph points. Only createWrapper() and the owned-address factory produce a wrapper
 * that frees its native object; destroy() releases it once, and finalize() calls destroy() as a
 * fallback. Stream and interval queries return raw long values that this class does not wrap or
 * own.
 */
package com.ralrevio.cruxjni.crux.plan.editor;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxPlanEditor implements CruxJniObject {
    /**
     * Native editor address; an owned destroy() sets it to 0.
     */
    private long instance;
    /**
     * Decides whether destroy() frees the native editor.
     */
    private boolean instance_is_owned;

    /**
     * Hands out the raw address while ownership stays with this wrapper.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Takes over freeing the given address; one address must not be given to two owning wrappers.
     */
    public static CruxPlanEditor createWrapperFromOwnedInstance(long address) {
         CruxPlanEditor instance = new CruxPlanEditor();
        instance.instance = address;
        instance.instance_is_owned = true;
        return instance;
    }

    /**
     * A borrowed wrapper never frees the address.
     */
    public static CruxPlanEditor createWrapperFromBorrowedInstance(long address) {
         CruxPlanEditor instance = new CruxPlanEditor();
        instance.instance = address;
        instance.instance_is_owned = false;
        return instance;
    }

    private CruxPlanEditor() {
    }

    /**
     * Allocates a new native editor through create() and owns it.
     */
    public static CruxPlanEditor createWrapper() {
         CruxPlanEditor instance = new CruxPlanEditor();
        instance.instance = create();
        instance.instance_is_owned = true;
        return instance;
    }

    /**
     * The guard means that an explicit destroy() followed by the call from finalize() frees the
     * editor only once.
     */
    public void destroy() {
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    /**
     * Returns the native long unchanged, with no wrapper or ownership attached; insertNewStream,
     * getStream and getPrimaryStream behave the same way.
     */
    public long addNewStream() {
        return add_new_stream(instance);
    }

    /**
     * Both graph-point calls pass update_count_mode straight through; this one returns a long, and
     * getExplodedGraphPoints returns a boolean.
     */
    public long allocExplodedGraphPoints4dp(long update_count_mode) {
        return alloc_exploded_graph_points_4dp(instance, update_count_mode);
    }

    public boolean  deleteStream(int stream_index) {
        return delete_stream(instance, stream_index);
    }

    public void enableCommitUndo() {
        enable_commit_undo(instance);
    }

    /**
     * The changes path is passed to native code as it is.
     */
    public void enableUndoRedo(String changes_path) {
        enable_undo_redo(instance, changes_path);
    }

    public boolean  explode() {
        return explode(instance);
    }

    /**
     * The caller's fallback value is sent to native code together with the index.
     */
    public float getActionValueNumDef(int action_index, float default_num) {
        return get_action_value_num_def(instance, action_index, default_num);
    }

    /**
     * Decoded through get_action_value_str, so a null or failed read gives "" rather than null.
     */
    public String getActionValueStr(int action_index) {
        return get_action_value_str(instance, action_index);
    }

    /**
     * with_repeats chooses between two native totals; the Java side adds no logic of its own.
     */
    public float getExplodedDistanceM(boolean with_repeats) {
        return get_exploded_distance_m(instance, with_repeats);
    }

    public float getExplodedDurationSec(boolean with_repeats) {
        return get_exploded_duration_sec(instance, with_repeats);
    }

    public boolean  getExplodedGraphPoints(long update_count_mode) {
        return get_exploded_graph_points(instance, update_count_mode);
    }

    public long getExplodedInterval(int interval_index) {
        return get_exploded_interval(instance, interval_index);
    }

    public int  getExplodedIntervalCount() {
        return get_exploded_interval_count(instance);
    }

    public int  getPrimaryActionType() {
        return get_primary_action_type(instance);
    }

    public long getPrimaryStream() {
        return get_primary_stream(instance);
    }

    public int  getScalePercent() {
        return get_scale_percent(instance);
    }

    public long getStream(int stream_index) {
        return get_stream(instance, stream_index);
    }

    public int  getStreamCount() {
        return get_stream_count(instance);
    }

    public long insertNewStream(int to_stream_index) {
        return insert_new_stream(instance, to_stream_index);
    }

    public boolean  load(String plan_path) {
        return load(instance, plan_path);
    }

    /**
     * Both indexes are ints, so swapping from and to still compiles; the order must match the
     * native signature.
     */
    public boolean  moveStream(int from_stream_index, int to_stream_index) {
        return move_stream(instance, from_stream_index, to_stream_index);
    }

    public boolean  redo() {
        return redo(instance);
    }

    /**
     * Save and load take an explicit path here, unlike the custom-alert list, whose load and save
     * take only the handle.
     */
    public boolean  save(String plan_path) {
        return save(instance, plan_path);
    }

    public boolean  setActionValueNum(int action_index, float value) {
        return set_action_value_num(instance, action_index, value);
    }

    public boolean  setActionValueStr(int action_index, String value) {
        return set_action_value_str(instance, action_index, value);
    }

    /**
     * The scale is an int percent, and the native boolean result is returned unchanged.
     */
    public boolean  setScalePercent(int scale_percent) {
        return set_scale_percent(instance, scale_percent);
    }

    public boolean  undo() {
        return undo(instance);
    }

    public native static long    add_new_stream(long instance);
    public native static long    alloc_exploded_graph_points_4dp(long instance, long update_count_mode);
    public native static long    create();
    public native static boolean delete_stream(long instance, int stream_index);
    public native static void    destroy(long instance);
    public native static void    enable_commit_undo(long instance);
    public native static void    enable_undo_redo(long instance, String changes_path);
    public native static boolean explode(long instance);
    public native static float   get_action_value_num_def(long instance, int action_index, float default_num);

    /**
     * Converts native UTF-8 bytes to a String. A null array and a zero-length array both give "",
     * and any exception is printed and also turned into "".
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
    public native static float   get_exploded_distance_m(long instance, boolean with_repeats);
    public native static float   get_exploded_duration_sec(long instance, boolean with_repeats);
    public native static boolean get_exploded_graph_points(long instance, long update_count_mode);
    public native static long    get_exploded_interval(long instance, int interval_index);
    public native static int     get_exploded_interval_count(long instance);
    public native static int     get_primary_action_type(long instance);
    public native static long    get_primary_stream(long instance);
    public native static int     get_scale_percent(long instance);
    public native static long    get_stream(long instance, int stream_index);
    public native static int     get_stream_count(long instance);
    public native static long    insert_new_stream(long instance, int to_stream_index);
    public native static boolean load(long instance, String plan_path);
    public native static boolean move_stream(long instance, int from_stream_index, int to_stream_index);
    public native static boolean redo(long instance);
    public native static boolean save(long instance, String plan_path);
    public native static boolean set_action_value_num(long instance, int action_index, float value);
    public native static boolean set_action_value_str(long instance, int action_index, String value);
    public native static boolean set_scale_percent(long instance, int scale_percent);
    public native static boolean undo(long instance);
    /**
     * Supplies the raw bytes that get_action_value_str decodes.
     */
    public native static byte[]  get_action_value_str_as_bytes(long instance, int action_index);
}
