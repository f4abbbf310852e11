/*
 * Wraps a native plan message editor through a long handle, forwarding each call, handle first, to
 * a static native method. It can create a new message from a type and version, build one from an
 * existing message handle, or adopt or borrow an address; creating and adopting make the wrapper
 * responsible for freeing. Besides action values, totals, comments and the message type,
 * writeToFile passes the message to a separate native file-writer handle.
 */
package com.ralrevio.cruxjni.crux.plan.editor;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxPlanMesgEditor implements CruxJniObject {
    /**
     * Native address; zeroed when an owned wrapper is destroyed.
     */
    private long instance;
    /**
     * Controls whether destroy() frees the native message editor.
     */
    private boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Takes over freeing the address; two owning wrappers on one address would both free it.
     */
    public static CruxPlanMesgEditor createWrapperFromOwnedInstance(long address) {
         CruxPlanMesgEditor instance = new CruxPlanMesgEditor();
        instance.instance = address;
        instance.instance_is_owned = true;
        return instance;
    }

    /**
     * This wrapper never frees a borrowed address.
     */
    public static CruxPlanMesgEditor createWrapperFromBorrowedInstance(long address) {
         CruxPlanMesgEditor instance = new CruxPlanMesgEditor();
        instance.instance = address;
        instance.instance_is_owned = false;
        return instance;
    }

    private CruxPlanMesgEditor() {
    }

    /**
     * Creates and owns a new native editor for the given message type and version.
     */
    public static CruxPlanMesgEditor createWrapper(int mesg_type, int version) {
         CruxPlanMesgEditor instance = new CruxPlanMesgEditor();
        instance.instance = create(mesg_type, version);
        instance.instance_is_owned = true;
        return instance;
    }

    /**
     * Builds a new owned editor from an existing message handle; pres_mesg is only passed along,
     * and Java never frees it.
     */
    public static CruxPlanMesgEditor createWrapperFromMesg(long pres_mesg, int version) {
         CruxPlanMesgEditor instance = new CruxPlanMesgEditor();
        instance.instance = create_from_mesg(pres_mesg, version);
        instance.instance_is_owned = true;
        return instance;
    }

    /**
     * Frees only once: the 0 check and the zeroing stop a later finalize() from freeing the editor
     * again.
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

    public void addComment(String comment) {
        add_comment(instance, comment);
    }

    /**
     * Null or failed reads come back as "" through the static decoder.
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

    public float getDurationSec(boolean with_repeats) {
        return get_duration_sec(instance, with_repeats);
    }

    public int  getMesgType() {
        return get_mesg_type(instance);
    }

    public int  getPrimaryActionType() {
        return get_primary_action_type(instance);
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

    public boolean  setDurationSec(float duration_sec) {
        return set_duration_sec(instance, duration_sec);
    }

    /**
     * The only setter here with no result; the others return the native boolean.
     */
    public void setMesgType(int mesg_type) {
        set_mesg_type(instance, mesg_type);
    }

    /**
     * Passes the file writer as a raw long handle; this wrapper neither opens nor frees it.
     */
    public boolean  writeToFile(long pres_file_write) {
        return write_to_file(instance, pres_file_write);
    }

    public native static void    add_comment(long instance, String comment);
    public native static long    create(int mesg_type, int version);
    public native static long    create_from_mesg(long pres_mesg, int version);
    public native static void    destroy(long instance);

    /**
     * A null array and a zero-length array both give "", and exceptions are printed and also
     * turned into "".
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
    public native static int     get_mesg_type(long instance);
    public native static int     get_primary_action_type(long instance);
    public native static boolean set_action_value_num(long instance, int action_index, float value);
    public native static boolean set_action_value_ramp(long instance, int action_index, float from_value, float to_value);
    public native static boolean set_action_value_str(long instance, int action_index, String value);
    public native static boolean set_calories_kcal(long instance, float calories_kcal);
    public native static boolean set_distance_m(long instance, float distance_m);
    public native static boolean set_duration_sec(long instance, float duration_sec);
    public native static void    set_mesg_type(long instance, int mesg_type);
    public native static boolean write_to_file(long instance, long pres_file_write);
	public native static byte[]  get_action_value_str_as_bytes(long instance, int action_index);
}
