/*
 * Wraps a native plan converter whose convert takes an extra option string in addition to the
 * input path, output path and name. Instance calls forward the stored handle to the static natives
 * and return the int status as is. Only an owned, non-zero handle is freed, once, through
 * destroy() or finalize().
 */
package com.ralrevio.cruxjni.crux.plan;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxPlanConverterTrainerroad implements CruxJniObject {
    // ////////////////////////////////////////////////////////////////////////////
    // Static methods
    // ////////////////////////////////////////////////////////////////////////////
    public native static long create();
    /**
     * Reached in this class only from destroy() for an owned handle.
     */
    public native static void destroy(long instance);
    /**
     * Differs from the other converters by the trailing option argument, which is passed through
     * unchanged.
     */
    public native static int convert(long instance, String in_path, String out_path, String name, String option);

    // ////////////////////////////////////////////////////////////////////////////
    // Instance methods
    // ////////////////////////////////////////////////////////////////////////////
    private long instance;
    /**
     * Decides whether destroy() frees the native object.
     */
    private boolean instance_is_owned;

    /** Do not use! */
    public long getBorrowedInstance() { return instance; }

    /** Do not use! */
    public static CruxPlanConverterTrainerroad createWrapperFromOwnedInstance(long instance) {
        // Takes over freeing; wrapping one handle as owned twice would free it twice.
        CruxPlanConverterTrainerroad obj   = new CruxPlanConverterTrainerroad();
        obj.instance          = instance;
        obj.instance_is_owned = true;
        return obj;
    }

    /** Do not use! */
    public static CruxPlanConverterTrainerroad createWrapperFromBorrowedInstance(long instance) {
        // Borrowed: this wrapper never frees the handle.
        CruxPlanConverterTrainerroad obj   = new CruxPlanConverterTrainerroad();
        obj.instance          = instance;
        obj.instance_is_owned = false;
        return obj;
    }

    private CruxPlanConverterTrainerroad() {}

    public static CruxPlanConverterTrainerroad createWrapper() {
        CruxPlanConverterTrainerroad obj   = new CruxPlanConverterTrainerroad();
        // If create returns 0, the wrapper is still returned, and destroy() skips the free.
        obj.instance          = create();
        obj.instance_is_owned = true;
        return obj;
    }

    public void destroy() {
        // Repeated calls are no-ops because the handle is zeroed; convert after destroy forwards
        // 0.
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /** {@inheritDoc} */
    protected void finalize() throws Throwable {
        // Does nothing if destroy() already ran.
        super.finalize();
        destroy();
    }

    /**
     * The four Strings go through in order: input path, output path, name override, option
     * override. The status is returned unchanged.
     */
    public int convert(String xIn_trainerroad_plan_path, String xOut_cxplan_path, String xPlan_name_override, String xOption_override) {
        return convert(instance, xIn_trainerroad_plan_path, xOut_cxplan_path, xPlan_name_override, xOption_override);
    }
}
