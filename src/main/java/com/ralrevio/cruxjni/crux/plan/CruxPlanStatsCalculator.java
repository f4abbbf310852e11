/*
 * Wraps a native plan-stats calculator that is built for one progress type. Callers feed it power
 * points or intervals, call finish, and then read normalized power, TSS and intensity factor. The
 * Java side enforces no order among these calls; each one forwards the stored handle to a static
 * native method. Ownership follows the same owned or borrowed scheme as the other plan wrappers,
 * and only owned, non-zero handles are released, once.
 */
package com.ralrevio.cruxjni.crux.plan;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxPlanStatsCalculator implements CruxJniObject {

    /* @formatter:off */
    public static native long create(int progressType);
    public static native void destroy(long instance);

    public static native boolean add_all_from_exploded_graph_power_points(long instance, long powerLinePoints);
    public static native void add_interval(long instance, float duration_sec, float distance_m, long intensityFactor);
    public static native void    finish(long instance);

    public static native int   get_normalized_power(long instance);
    public static native int   get_tss(long instance);
    public static native float get_intensity_factor(long instance);

    /* @formatter:on */
    

    private long instance;
    
    /**
     * Fixed by the factory method. A borrowed handle is never released by destroy() or finalize().
     */
    private boolean instance_is_owned;
    
    public long getBorrowedInstance() {
        return instance;
    }
    
    public static CruxPlanStatsCalculator createWrapperFromOwnedInstance(long instance) {
        CruxPlanStatsCalculator obj = new CruxPlanStatsCalculator();
        obj.instance = instance;
        obj.instance_is_owned = true;
        return obj;
    }
    
    /**
     * The caller keeps ownership and must keep the native calculator alive while this wrapper is
     * in use.
     */
    public static CruxPlanStatsCalculator createWrapperFromBorrowedInstance(long instance) {
        CruxPlanStatsCalculator obj = new CruxPlanStatsCalculator();
        obj.instance = instance;
        obj.instance_is_owned = false;
        return obj;
    }

    private CruxPlanStatsCalculator() {
    }

    /**
     * progressType is passed to create unchanged, with no range check against the progress-type
     * constants. A 0 handle result is kept as it is.
     */
    public static CruxPlanStatsCalculator createWrapper(int progressType) {
        CruxPlanStatsCalculator obj = new CruxPlanStatsCalculator();
        obj.instance = create(progressType);
        obj.instance_is_owned = true;
        return obj;
    }
    
    /**
     * Resetting the handle to 0 stops a second release by a repeated call or by finalize().
     * Getters called after this pass 0.
     */
    public void destroy() {
        if (instance != 0L && instance_is_owned) {
            destroy(instance);
            instance = 0L;
        }
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    
    /* @formatter:off */
	public boolean addAllFromExplodedGraphPowerPoints(long powerLinePoints) { return add_all_from_exploded_graph_power_points(instance, powerLinePoints); }
    /**
     * intensityFactor is a long here, while getIntensityFactor returns a float. Both values are
     * forwarded without conversion.
     */
    public void addInterval(float duration_sec, float distance_m, long intensityFactor) { add_interval(instance, duration_sec, distance_m, intensityFactor); }
    public void finish() { finish(instance); }
    public int getNormalizedPower() { return get_normalized_power(instance); }
    public int getTss() { return get_tss(instance); }
    public float getIntensityFactor() { return get_intensity_factor(instance); }
    
    /* @formatter:on */

}
