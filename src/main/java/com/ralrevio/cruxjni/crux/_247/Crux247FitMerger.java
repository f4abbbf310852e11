/*
 * Wraps a native Crux247FitMerger object by address. Its instance methods forward to static
 * natives, passing the stored address. createWrapper builds a new native object and owns it, while
 * the two createWrapperFrom…Instance factories adopt an existing address as either owned or
 * borrowed. destroy() frees only an owned object and then zeroes the address, and finalize()
 * repeats that during collection. Several getters return raw native addresses that this class
 * neither wraps nor frees.
 */
package com.ralrevio.cruxjni.crux._247;

import com.ralrevio.cruxjni.CruxJniObject;

public class Crux247FitMerger implements CruxJniObject {

    private long instance;
    /**
     * Decides whether destroy() frees the native object. It is false for borrowed wrappers, whose
     * object belongs to someone else.
     */
    private boolean instance_is_owned = false;

    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    public static Crux247FitMerger createWrapperFromOwnedInstance(long instance) {
        // Adopts the address as owned, so this wrapper's destroy() will free it and nothing else
        // should.
        Crux247FitMerger jniObj = new Crux247FitMerger();
        jniObj.instance = instance;
        jniObj.instance_is_owned = true;
        return jniObj;
    }

    public static Crux247FitMerger createWrapperFromBorrowedInstance(long instance) {
        // Borrowed: the native object must outlive this wrapper, because destroy() will neither
        // free it nor zero the address.
        Crux247FitMerger jniObj = new Crux247FitMerger();
        jniObj.instance = instance;
        jniObj.instance_is_owned = false;
        return jniObj;
    }

    private Crux247FitMerger() {
    }

    public static Crux247FitMerger createWrapper(int mode, boolean keep_temp_files) {
        Crux247FitMerger jniObj = new Crux247FitMerger();
        // keep_temp_files is passed as the native keep_tmp_files argument. The native result is
        // stored without a zero check, and a 0 address makes destroy() skip the free.
        jniObj.instance = create(mode, keep_temp_files);
        jniObj.instance_is_owned = true;
        return jniObj;
    }

    public void destroy() {
        // Zeroing after the free turns any second call, such as the one from finalize(), into a
        // no-op.
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs only at garbage collection, with no guaranteed timing. Call destroy() explicitly to
        // release native memory promptly.
        super.finalize();
        destroy();
    }

    //-----------------------------------------------------------------------------
    // NATIVE Instance
    //-----------------------------------------------------------------------------

    public static native boolean	do_work(long instance);

    /**
     * Returns a bare address that nothing in this class frees. Wrapping it with a
     * Crux247DaySummary factory as owned or borrowed decides whether that wrapper's destroy()
     * frees it.
     */
    public static native long	        clone_day_summary(long instance);

    public static native float	        get_accum_strides_during_day_min(long instance, int day_min);

    public static native float	        get_avg_heartrate_bpm_during_day_min(long instance, int day_min);

    /**
     * Like clone_day_summary, these three getters return raw addresses with no wrapper attached.
     */
    public static native long	        get_day_summary(long instance);

    public static native long			get_hrv_summaries(long instance);

    public static native long			get_rhr_summary(long instance);

    public static native float	        get_total_value(long instance, int field_id);

    public static native float	        get_value(long instance, int field_id, int value_type);

    public static native boolean       is_working(long instance);

    public static native boolean	    merge(long instance);

    public static native boolean	    register_fit_path(long instance, String path, boolean is_daily_activity);

    public static native void	        set_min_day_sec(long instance, long min_day_sec);

    public static native long	        create(int mode, boolean keep_tmp_files);
    
    public static native void	        destroy(long instance);

    //-----------------------------------------------------------------------------
    // Java Instance Methods
    //-----------------------------------------------------------------------------

    public boolean doWork() {
        // Instance methods forward the stored address without checking it, so they must not be
        // called after destroy() has set it to 0.
        return do_work(instance);
    }

    public long cloneDaySummary() {
        return clone_day_summary(instance);
    }

    public float getAccumStridesDuringDayMin(int day_min) {
        return get_accum_strides_during_day_min(instance, day_min);
    }

    public float getAvgHeartrateBpmDuringDayMin(int day_min) {
        return get_avg_heartrate_bpm_during_day_min(instance, day_min);
    }
    
    public long getDaySummary() {
        return get_day_summary(instance);
    }

    public long getHrvSummaries() {
        return get_hrv_summaries(instance);
    }

    public long getRhrSummary() {
        return get_rhr_summary(instance);
    }

    public float getTotalValue(int field_id) {
        return get_total_value(instance, field_id);
    }

    public float getValue(int field_id, int value_type) {
        return get_value(instance, field_id, value_type);
    }

    public boolean isWorking() {
        return is_working(instance);
    }

    public boolean merge() {
        return merge(instance);
    }

    public boolean registerFitPath(String filename, boolean is_daily_activity) {
        return register_fit_path(instance, filename, is_daily_activity);
    }

    public void setMinDaySec(long min_day_sec) {
        set_min_day_sec(instance, min_day_sec);
    }

}
