/*
 * Wraps a single native plan message behind a Java handle, using the same ownership scheme as the
 * other plan wrappers. A wrapper either creates its own native object from a message type or
 * adopts an existing handle as owned or borrowed. Only owned, non-zero handles are released, once,
 * by destroy() or finalize(). Every other instance method simply forwards the stored handle and
 * its arguments to a static native method, so any state lives on the native side.
 */
package com.ralrevio.cruxjni.crux.plan;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxPlanMesg implements CruxJniObject {

	/* @formatter:off */
    public static native void   destroy(long instance);
    public static native long   create(int mesgType);

	public static native int     get_mesg_type(long instance);
	public static native float   get_distance_total_m(long instance, boolean includeSubIntervals);
	public static native float	 get_distance_elapsed_m_est(long instance);
	public static native float	 get_distance_remaining_m(long instance);
	public static native float   get_duration_total_sec(long instance, boolean includeSubIntervals);
	public static native float	 get_duration_elapsed_sec_est(long instance);
	public static native float	 get_duration_remaining_sec(long instance);
    public static native boolean is_exit(long instance);

    public static native void reset(long instance);

    public static native boolean get_and_clear_repeat(long instance);
    public static native int get_repeat_count(long instance);
    public static native boolean has_sub_intervals(long instance);
    public static native void set_has_sub_intervals(long instance);
    public static native void set_trigger_value(long instance, int trigger_type, float scale_factor, long mesg_data);
    public static native void start(long instance, long msec);

	public static native int  get_conditional_count(long instance);
	public static native long get_conditional(long instance, int index);
	public static native boolean add_conditional(long instance, long condition_4cc);

	/* @formatter:on */
	

    private long instance;
    
    /**
     * Set once by a factory method. When false, destroy() never releases the handle.
     */
    private boolean instance_is_owned;
    
    public long getBorrowedInstance() {
        return instance;
    }
    
    /**
     * Ownership moves to the wrapper, and the handle is released when destroy() or finalize()
     * runs.
     */
    public static CruxPlanMesg createWrapperFromOwnedInstance(long instance) {
        CruxPlanMesg obj = new CruxPlanMesg();
        obj.instance = instance;
        obj.instance_is_owned = true;
        return obj;
    }
    
    /**
     * The wrapper never releases this handle, so its owner must outlive every use of the wrapper.
     */
    public static CruxPlanMesg createWrapperFromBorrowedInstance(long instance) {
        CruxPlanMesg obj = new CruxPlanMesg();
        obj.instance = instance;
        obj.instance_is_owned = false;
        return obj;
    }

    private CruxPlanMesg() {
    }

    /**
     * The handle returned by create is stored unchecked and marked owned. A 0 result leaves a
     * wrapper whose destroy() does nothing.
     */
    public static CruxPlanMesg createWrapper(int mesgType) {
        CruxPlanMesg obj = new CruxPlanMesg();
        obj.instance = create(mesgType);
        obj.instance_is_owned = true;
        return obj;
    }
    
    /**
     * Zeroing the handle after release makes repeated calls no-ops. Later forwarding calls then
     * pass 0.
     */
    public void destroy() {
        if (instance != 0L && instance_is_owned) {
            destroy(instance);
            instance = 0L;
        }
    }
    
    /**
     * A fallback release for owned handles that were never destroyed explicitly. It runs only when
     * the garbage collector finalizes the wrapper.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    
    /* @formatter:off */
    public int getMesgType() { return get_mesg_type(instance); }
	/**
	 * includeSubIntervals is passed straight through. The Java side does no summing of its own.
	 */
	public float getDistanceTotalM(boolean includeSubIntervals) { return get_distance_total_m(instance, includeSubIntervals); }
	public float getDistanceElapsedMEst() { return get_distance_elapsed_m_est(instance); }
	public float getDistanceRemainingM() { return get_distance_remaining_m(instance); }
    public float getDurationTotalSec(boolean includeSubIntervals) { return get_duration_total_sec(instance, includeSubIntervals); }
    public float getDurationElapsedSecEst() { return get_duration_elapsed_sec_est(instance); }
	public float getDurationRemainingSec() { return get_duration_remaining_sec(instance); }
    public boolean isExit() { return is_exit(instance); }

    public void reset() { reset(instance); }

    public boolean getAndClearRepeat() { return get_and_clear_repeat(instance); }
    public int getRepeatCount() { return get_repeat_count(instance); }
    public boolean hasSubIntervals() { return has_sub_intervals(instance); }
    public void setHasSubIntervals() { set_has_sub_intervals(instance); }
    /**
     * The Java parameter scaleHint is passed into the native slot named scale_factor, and mesgData
     * is passed unchanged.
     */
    public void setTriggerValue(int triggerType, float scaleHint, long mesgData) { set_trigger_value(instance, triggerType, scaleHint, mesgData); }
    public void start(long msec) { start(instance, msec); }

    /**
     * getConditional passes the index through without a bounds check, so keeping it within
     * getConditionalCount is up to the caller.
     */
    public int getConditionalCount() { return get_conditional_count(instance); }
	public long getConditional(int index) { return get_conditional(instance, index); }
	public boolean addConditional(long condition_4cc) { return add_conditional(instance, condition_4cc); }

	/* @formatter:on */

}
