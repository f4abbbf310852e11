/*
 * Wraps a native plan converter and adds a static native lookup that maps a plan type string to a
 * workout type group code. convert forwards input and output paths and a name override and returns
 * the native int status. Owned, non-zero handles are freed once by destroy() or finalize();
 * borrowed ones are never freed here.
 */
package com.ralrevio.cruxjni.crux.plan;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxPlanConverterTpeaks implements CruxJniObject {
    // ////////////////////////////////////////////////////////////////////////////
    // Static methods
    // ////////////////////////////////////////////////////////////////////////////
    public native static long create();
    /**
     * Reached in this class only from destroy() for an owned, non-zero handle.
     */
    public native static void destroy(long instance);
    public native static int convert(long instance, String in_path, String out_path, String name);
    /**
     * Needs no converter instance; the string goes straight to native code.
     */
    public native static int crux_workout_type_group_from_tpeaks_plan_type(String tpeaks_plan_type);

    // ////////////////////////////////////////////////////////////////////////////
    // Instance methods
    // ////////////////////////////////////////////////////////////////////////////
    private long instance;
    /**
     * Controls whether destroy() frees the handle.
     */
    private boolean instance_is_owned;

    /** Do not use! */
    public long getBorrowedInstance() { return instance; }

    /** Do not use! */
    public static CruxPlanConverterTpeaks createWrapperFromOwnedInstance(long instance) {
        // Takes over freeing the handle; wrapping one handle as owned twice would free it twice.
        CruxPlanConverterTpeaks obj   = new CruxPlanConverterTpeaks();
        obj.instance          = instance;
        obj.instance_is_owned = true;
        return obj;
    }

    /** Do not use! */
    public static CruxPlanConverterTpeaks createWrapperFromBorrowedInstance(long instance) {
        // A borrowed wrapper never frees its handle.
        CruxPlanConverterTpeaks obj   = new CruxPlanConverterTpeaks();
        obj.instance          = instance;
        obj.instance_is_owned = false;
        return obj;
    }

    private CruxPlanConverterTpeaks() {}

    public static CruxPlanConverterTpeaks createWrapper() {
        CruxPlanConverterTpeaks obj   = new CruxPlanConverterTpeaks();
        // A zero handle from create is stored as is; destroy() then does nothing.
        obj.instance          = create();
        obj.instance_is_owned = true;
        return obj;
    }

    public void destroy() {
        // The handle is zeroed after the first free, so repeated calls do nothing, while convert
        // after destroy forwards 0.
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /** {@inheritDoc} */
    protected void finalize() throws Throwable {
        // A no-op if destroy() already ran.
        super.finalize();
        destroy();
    }

    /**
     * Forwards input path, output path and name override in that order, and returns the native
     * status unchanged.
     */
    public int convert(String xIn_tpeaks_plan_path, String xOut_cxplan_path, String xPlan_name_override) {
        return convert(instance, xIn_tpeaks_plan_path, xOut_cxplan_path, xPlan_name_override);
    }
}
