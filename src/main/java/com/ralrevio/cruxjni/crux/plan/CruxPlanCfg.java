/*
 * Wraps a native plan configuration by long handle and exposes its 4dp power values, FTP and
 * biking profiles. Native calls are declared static and take the handle, and the instance methods
 * forward the stored field. The factories choose between the two native constructors and set
 * ownership. Owned handles are freed once by destroy() or finalize(). A plan receives this
 * configuration only as a raw handle value, which the CruxPlan.create signature shows.
 */
package com.ralrevio.cruxjni.crux.plan;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxPlanCfg implements CruxJniObject {
    // ////////////////////////////////////////////////////////////////////////////
    // Static methods
    // ////////////////////////////////////////////////////////////////////////////
    public native static long create(int biking_profile_idx);
    /**
     * Takes the profile id and revision as separate longs in addition to the biking profile index
     * used by create.
     */
    public native static long create_v2(int biking_profile_idx, long rtc_profile_id, long rtc_profile_rev);
    /**
     * Reached in this class only from destroy(), and only for an owned, non-zero handle.
     */
    public native static void destroy(long instance);
    public native static void set_4dp(long instance, long profile_id, long profile_rev);
    /**
     * The type argument is a CruxPlan4dpType code, and _default is passed through to native code
     * unchanged.
     */
    public native static int get_4dp_power(long instance, int em_plan_4dp_type, int _default);
    public native static int get_4dp_power_5sec_np(long instance, int _default);
    public native static int get_4dp_power_1min_ac(long instance, int _default);
    public native static int get_4dp_power_5min_map(long instance, int _default);
    public native static int get_4dp_power_20min_ftp(long instance, int _default);
    /**
     * Takes the same arguments as get_4dp_power; the instance wrapper names the fallback as a
     * default FTP.
     */
    public native static int get_4dp_power_or_default(long instance, int em_plan_4dp_type, int _default);
    public native static int get_ftp(long instance);
    public native static void set_ftp(long instance, int ftp);
    /**
     * Returns a raw long with no wrapper. Unlike clone_biking_profile, no shown code frees this
     * value, so treat it as borrowed from this configuration.
     */
    public native static long get_biking_profile(long instance, int biking_profile_idx);
    public native static long clone_biking_profile(long instance, int biking_profile_idx);

    // ////////////////////////////////////////////////////////////////////////////
    // Instance methods
    // ////////////////////////////////////////////////////////////////////////////
    private long instance;
    /**
     * Decides whether destroy() frees the handle; borrowed wrappers leave it alone.
     */
    private boolean instance_is_owned;

    /** Do not use! */
    public long getBorrowedInstance() { return instance; }

    /** Do not use! */
    public static CruxPlanCfg createWrapperFromOwnedInstance(long instance) {
        // Takes over freeing the handle; a handle wrapped as owned twice would be freed twice.
        CruxPlanCfg obj   = new CruxPlanCfg();
        obj.instance          = instance;
        obj.instance_is_owned = true;
        return obj;
    }

    /** Do not use! */
    public static CruxPlanCfg createWrapperFromBorrowedInstance(long instance) {
        // Never frees the handle, so its lifetime depends on whoever created it.
        CruxPlanCfg obj   = new CruxPlanCfg();
        obj.instance          = instance;
        obj.instance_is_owned = false;
        return obj;
    }

    /**
     * Private so that ownership is always set explicitly by a factory.
     */
    private CruxPlanCfg() {}

    public static CruxPlanCfg createWrapper(int biking_profile_idx) {
        CruxPlanCfg obj   = new CruxPlanCfg();
        // A zero handle from create is stored as is; destroy() then skips the free.
        obj.instance          = create(biking_profile_idx);
        obj.instance_is_owned = true;
        return obj;
    }

    public static CruxPlanCfg createWrapperV2(int biking_profile_idx, long rtc_profile_id, long rtc_profile_rev) {
        CruxPlanCfg obj   = new CruxPlanCfg();
        // Same as createWrapper but builds through create_v2 with the profile id and revision.
        obj.instance          = create_v2(biking_profile_idx, rtc_profile_id, rtc_profile_rev);
        obj.instance_is_owned = true;
        return obj;
    }

    public void destroy() {
        // Idempotent, because the handle is zeroed after the first free; later instance calls
        // would forward 0.
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /** {@inheritDoc} */
    protected void finalize() throws Throwable {
        // Calls the same idempotent destroy, so it is harmless after an explicit destroy.
        super.finalize();
        destroy();
    }

    public void set4dp(long xProfile_id, long xProfile_rev) {
        set_4dp(instance, xProfile_id, xProfile_rev);
    }

    /**
     * The second argument is forwarded as the native _default without any check.
     */
    public int get4dpPower(int xEm_plan_4dp_type, int xValue_if_4dp_power_is_zero) {
        return get_4dp_power(instance, xEm_plan_4dp_type, xValue_if_4dp_power_is_zero);
    }

    public int get4dpPower5secNp(int xValue_if_4dp_power_is_zero) {
        return get_4dp_power_5sec_np(instance, xValue_if_4dp_power_is_zero);
    }

    public int get4dpPower1minAc(int xValue_if_4dp_power_is_zero) {
        return get_4dp_power_1min_ac(instance, xValue_if_4dp_power_is_zero);
    }

    public int get4dpPower5minMap(int xValue_if_4dp_power_is_zero) {
        return get_4dp_power_5min_map(instance, xValue_if_4dp_power_is_zero);
    }

    public int get4dpPower20minFtp(int xValue_if_4dp_power_is_zero) {
        return get_4dp_power_20min_ftp(instance, xValue_if_4dp_power_is_zero);
    }

    /**
     * Forwards to the separate native get_4dp_power_or_default, not to get_4dp_power.
     */
    public int get4dpPowerOrDefault(int xEm_plan_4dp_type, int xDefault_FTP) {
        return get_4dp_power_or_default(instance, xEm_plan_4dp_type, xDefault_FTP);
    }

    public int getFtp() {
        return get_ftp(instance);
    }

    public void setFtp(int xCurrent_FTP) {
        set_ftp(instance, xCurrent_FTP);
    }

    public long getBikingProfile(int xProfile_idx) {
        return get_biking_profile(instance, xProfile_idx);
    }

    /**
     * Returns a raw handle with no wrapper, so no destroy or finalize in this class covers it.
     */
    public long cloneBikingProfile(int xProfile_idx) {
        return clone_biking_profile(instance, xProfile_idx);
    }
}
