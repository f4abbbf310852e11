/*
 * Java front end to a native plan engine that tracks a selected workout plan and its progress. The
 * constructor builds a CruxPlanCfg wrapper and creates the native object around it; most getters
 * forward to native methods and turn sentinel defaults into null or -1. Plan selection goes
 * through selectPlanAsync, which runs selectPlanSync as a background task and reports its code to
 * a callback. The selected plan and per-plan scale percents are kept under one lock, and native
 * results come back through putCruxResponseValue, which dispatches to overridable hooks.
 */
package com.ralrevio.crux.plan;

import com.ralrevio.common.android.AsyncTaskV2;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.plan.editor.CruxPlanIntervalEditor;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.cruxjni.crux.plan.CruxPlanCfg;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltBikingProfile;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CruxPlanManager extends CruxObject {
    private static final String TAG = "CruxPlanManager";

    static {
        // Runs at class initialisation, so it precedes any constructor call into the native
        // methods below.
        checkLoadCrux();
    }

    // Default passed to the native getters to detect an unset value
    private static final double UNSETD = Double.MAX_VALUE;

    /**
     * Holds the state shared across threads; every read and write of its fields happens inside
     * synchronized (ML).
     */
    private static class MustLock {

        /**
         * Scale percent remembered per plan id; a missing entry reads as 100 in both
         * getScalePercent overloads that take a plan.
         */
        private final Map<CruxPlanId, Integer> scalePercents = new HashMap<>();

        /**
         * Set only after native select_plan succeeds, and cleared on failure or deselect.
         */
        private CruxPlan selectedPlan;
    }

    private final MustLock ML = new MustLock();

    /**
     * Shared with the native object at construction; setFtp and set4dp change it and then explode
     * the selected plan again.
     */
    private final CruxPlanCfg mCruxPlanCfg;

    public CruxPlanManager() {
        // The config wrapper must exist first because the native object is created around its
        // borrowed instance.
        mCruxPlanCfg = CruxPlanCfg.createWrapper(200);
        initCppObj(create_cpp_obj(mCruxPlanCfg.getBorrowedInstance()));
    }

    /**
     * @param type stream type
     * @param ms   number of milliseconds worth of work to add to the stream
     */
    public void addDeltaWork(long type, double ms) {
        add_delta_work(mCppObj, type, ms);
    }

    public long cloneBikingProfile() {
        return clone_biking_profile(mCppObj);
    }

    public boolean deselectPlan() {
        // The Java selection is cleared before the native call, so it stays cleared even when
        // deselect_plan returns false.
        synchronized (ML) {
            ML.selectedPlan = null;
        }
        return deselect_plan(mCppObj);
    }

    public double getActionValueMidPoint(int actionType, double defValue) {
        return get_action_value_num_mid(mCppObj, actionType, defValue);
    }

    /**
     * Passes UNSETD and maps it back to null; a real native value of Double.MAX_VALUE cannot be
     * told apart and also becomes null.
     */
    public Double getActionValueMidPoint(int actionType) {
        double d = get_action_value_num_mid(mCppObj, actionType, UNSETD);
        return d != UNSETD ? d : null;
    }

    public double getActionValueNum(int actionType, double defValue) {
        return get_action_value_num(mCppObj, actionType, defValue);
    }

    public Double getActionValueNum(int actionType) {
        double d = get_action_value_num(mCppObj, actionType, UNSETD);
        return d != UNSETD ? d : null;
    }

    /**
     * Both null and an empty native string come back as null.
     */
    public String getActionValueStr(int actionType) {
        String s = get_action_value_str(mCppObj, actionType);
        return s == null || s.isEmpty() ? null : s;
    }

    public CruxPlanCfg getCruxPlanCfg() {
        return mCruxPlanCfg;
    }

    /**
     * Reads action type 36 with NONE as the default; the cast truncates toward zero, so 1.9 gives
     * DURATION (1).
     */
    public @CruxPlanProgressType.CruxPlanProgressTypeEnum int getCruxPlanProgressType() {
        return (int) getActionValueNum(36, CruxPlanProgressType.NONE);
    }

    public CruxPlanIntervalEditor getExplodedInterval(int index) {
        // Reads the selection once under the lock, then delegates; with no plan selected this
        // gives null here and 0 in getExplodedIntervalCount.
        CruxPlan selectedPlan = getSelectedPlan();
        return selectedPlan != null ? selectedPlan.getExplodedInterval(index) : null;
    }

    public int getExplodedIntervalCount() {
        CruxPlan selectedPlan = getSelectedPlan();
        return selectedPlan != null ? selectedPlan.getExplodedIntervalCount() : 0;
    }

    /**
     * @return -1 if not yet set
     */
    public int getIntervalCount() {
        // Action type 28 is rounded by toInt, so a native 4.6 reads as 5 and the -1 default comes
        // through unchanged.
        return toInt(getActionValueNum(28, -1));
    }

    /**
     * @return -1 if not yet set
     */
    public double getIntervalDistanceRemainingM() {
        // Any negative native value, not only -1, is normalised to -1.
        double distanceRemainingM = get_interval_distance_remaining_m(mCppObj);
        return distanceRemainingM < 0 ? -1 : distanceRemainingM;
    }

    /**
     * @return -1 if not yet set
     */
    public long getIntervalDurationRemainingMs() {
        double durationSecRemaining = get_interval_duration_remaining_sec(mCppObj);
        // Seconds are scaled and truncated, e.g. 12.3456 s becomes 12345 ms; any negative value
        // gives -1.
        return durationSecRemaining < 0 ? -1 : (long) (durationSecRemaining * 1000);
    }

    /**
     * @return -1 if not yet set
     */
    public int getIntervalIndex() {
        // Action type 27, read the same way as getIntervalCount.
        return toInt(getActionValueNum(27, -1));
    }

    public int getPrimaryActionType() {
        CruxPlan selectedPlan = getSelectedPlan();
        return selectedPlan != null ? selectedPlan.getPrimaryActionType() : 0;
    }

    public double getProgressSec() {
        return get_progress_sec(mCppObj);
    }

    /**
     * Current scale held by the native engine, unlike the overloads below which read the Java-side
     * map.
     */
    public int getScalePercent() {
        return get_scale_percent(mCppObj);
    }

    /**
     * Returns 100 for a plan id never passed to setScalePercent(CruxPlanId, int).
     */
    public int getScalePercent(CruxPlanId cruxPlanId) {
        synchronized (ML) {
            Integer scalePercent = ML.scalePercents.get(cruxPlanId);
            return scalePercent != null ? scalePercent : 100;
        }
    }

    public int getScalePercent(CruxPlan cruxPlan) {
        synchronized (ML) {
            Integer scalePercent = ML.scalePercents.get(cruxPlan.getCruxPlanId());
            return scalePercent != null ? scalePercent : 100;
        }
    }

    public CruxPlan getSelectedPlan() {
        synchronized (ML) {
            return ML.selectedPlan;
        }
    }

    public double getValue(CruxDataType key, double defValue) {
        return get_value(mCppObj, key.getCode(), defValue);
    }

    public Double getValue(CruxDataType key) {
        // Uses Double.MAX_VALUE as the unset marker, the same value as UNSETD.
        double d = getValue(key, Double.MAX_VALUE);
        return d != Double.MAX_VALUE ? d : null;
    }

    public boolean isLive() {
        return is_live(mCppObj);
    }

    public void onWorkoutStateChanged(int wsOld, int wsNew, int subState) {
        // Stamps the transition with the current uptime in milliseconds before passing it to
        // native.
        on_workout_state_changed(mCppObj, TimePeriod.upTimeMs(), wsOld, wsNew, subState);
    }

    public void selectPlanAsync(final CruxPlan cruxPlan, final int scalePercent, final CruxPlanManagerSelectPlanCallback callback) {
        // onComplete forwards rc and ignores isTimeout; rc is one of the codes returned by
        // selectPlanSync.
        new AsyncTaskV2<Void, Void, Integer>(TAG, "selectPlanAsync") {
            @Override
            public Integer onBackground(Void[] params) {
                return selectPlanSync(cruxPlan, scalePercent);
            }

            @Override
            public void onComplete(Integer rc, boolean isTimeout) {
                callback.onComplete(rc);
            }
        }.start();
    }

    public void set4dp(CruxBoltBikingProfile profile, CruxBoltBikingProfile prevProfile) {
        // A null profile is sent as handle 0.
        long profileHandle = profile != null ? profile.getBorrowedInstance() : 0;
        long prevProfileHandle = prevProfile != null ? prevProfile.getBorrowedInstance() : 0;

        mCruxPlanCfg.set4dp(profileHandle, prevProfileHandle);

        // explodePlan runs again on the selected plan, if any, after the config change.
        CruxPlan selectedPlan = getSelectedPlan();
        if (selectedPlan != null) {
            selectedPlan.explodePlan();
        }
    }

    public void setActive(boolean active) {
        Log.d(TAG, "setActive", active);
        // ACTIVE is sent as 1.0 or 0.0 through the generic trigger setter.
        setValue(CruxTriggerType.ACTIVE, active ? 1.0 : 0.0);
    }

    public void setFtp(int ftp) {
        mCruxPlanCfg.setFtp(ftp);

        CruxPlan selectedPlan = getSelectedPlan();
        if (selectedPlan != null) {
            selectedPlan.explodePlan();
        }
    }

    /**
     * @param scalePercent 100 = no scaling, 200 = double etc
     */
    public boolean setScalePercent(int scalePercent) {
        // Changes only the native scale; the per-plan map is left as it is.
        return set_scale_percent(mCppObj, scalePercent);
    }

    /**
     * Remembers the scale percent for the given plan and applies it if that plan is selected.
     */
    public boolean setScalePercent(CruxPlanId cruxPlanId, int scalePercent) {
        // The map always records the new value; changed is true when the id had no entry or a
        // different one, e.g. a stored 120 followed by 120 again gives false.
        Log.d(TAG, "setScalePercent", cruxPlanId, scalePercent);

        boolean changed;

        synchronized (ML) {
            Integer srp = ML.scalePercents.get(cruxPlanId);
            // srp is unboxed for != because the other operand is an int, so this compares values,
            // not references.
            changed = srp == null || srp != scalePercent;
            ML.scalePercents.put(cruxPlanId, scalePercent);
        }

        CruxPlan selectedPlan = getSelectedPlan();
        // When the id belongs to the selected plan, the native scale is updated too and changed
        // takes the plan's own setScalePercent result, replacing the map-based answer.
        if (selectedPlan != null && selectedPlan.hasId(cruxPlanId)) {
            Log.d(TAG, "setScalePercent", cruxPlanId, scalePercent, "setting in current plan");
            setScalePercent(scalePercent);
            changed = selectedPlan.setScalePercent(scalePercent);
        }

        return changed;
    }

    public void setValue(CruxTriggerType key, double val) {
        set_value(mCppObj, key.getCode(), val);
    }

    /**
     * @param progressSec - the progress seconds to skip to
     */
    public void skipToProgressSec(int progressSec) {
        Log.d(TAG, "skipToProgressSec", progressSec);
        skip_to_progress_sec(mCppObj, progressSec);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }

    @Override
    protected int putCruxResponseValue(int code, String key, Object val) {
        // Decodes values pushed from native: -2 carries a numeric action value keyed by an action
        // type string, -1 a string action value, and -3 a pair of event code and progress seconds.
        // Mismatched types and unknown keys or event codes are logged and dropped; any other
        // response code goes to the superclass, and 0 is returned in every case.
        switch (code) {
            case -2: {
                if (key != null && val instanceof Double) {
                    // fromCodeStr returning 0 for a key is treated as an invalid action type.
                    int actionType = CruxPlanActionType.fromCodeStr(key);
                    if (actionType != 0) {
                        onActionValue(actionType, (Double) val);
                    } else {
                        Log.e(TAG, "putCruxResponseValue invalid actionType", key);
                    }
                } else {
                    Log.e(TAG, "putCruxResponseValue unexpected type", key, val);
                }
                return 0;
            }
            case -1: {
                if (key != null && val instanceof String) {
                    int actionType = CruxPlanActionType.fromCodeStr(key);
                    if (actionType != 0) {
                        onActionValue(actionType, (String) val);
                    } else {
                        Log.e(TAG, "putCruxResponseValue invalid actionType", key);
                    }
                } else {
                    Log.e(TAG, "putCruxResponseValue unexpected key/val", key, val);
                }
                return 0;
            }
            case -3: {
                if (val instanceof PairNonNull) {
                    @SuppressWarnings("unchecked")
                    PairNonNull<Double, Double> pair = (PairNonNull<Double, Double>) val;
                    // Both pair values are doubles truncated with intValue, e.g. (4.0, 95.7) fires
                    // INTERVAL_STARTED at progress 95.
                    CruxPlanEventType cruxPlanEventType = CruxPlanEventType.fromCode(pair.first.intValue());
                    if (cruxPlanEventType != null) {
                        onCruxPlanEvent(cruxPlanEventType, pair.second.intValue());
                    } else {
                        Log.e(TAG, "putCruxResponseValue invalid CruxPlanEventType", key, val);
                    }
                } else {
                    Log.e(TAG, "putCruxResponseValue unexpected type", key, val);
                }
                return 0;
            }
            default:
                super.putCruxResponseValue(code, key, val);
                return 0;
        }
    }

    /**
     * Must run on a worker thread, as asserted below. Returns 2 when the plan path is not an
     * existing regular file, 1 when native select_plan fails (clearing the selection), and 0 on
     * success. The scale is sent to native only when it is not 100, and the selection is recorded
     * last, only after native has accepted the plan.
     */
    private int selectPlanSync(CruxPlan cruxPlan, int scalePercent) {
        Log.v(TAG, "selectPlanSync", cruxPlan, "scalePercent=" + scalePercent);
        ThreadChecker.assertWorker();

        final String path = cruxPlan.getPath();

        // File.isFile is false for directories and missing paths alike, and both are reported as
        // code 2.
        if (!new File(path).isFile()) {
            Log.e(TAG, "selectPlanSync file not found", cruxPlan);
            return 2;
        }

        final int providerType = cruxPlan.getProviderType();
        final String providerId = cruxPlan.getProviderId();
        final int fitAppClId = cruxPlan.getFitAppClIdInt();

        if (!select_plan(mCppObj, providerType, providerId, fitAppClId, path)) {
            Log.e(TAG, "selectPlanSync select_plan FAILED");
            synchronized (ML) {
                ML.selectedPlan = null;
            }
            return 1;
        }

        // Uses the scalePercent argument, not the per-plan map.
        if (scalePercent != 100) {
            set_scale_percent(mCppObj, scalePercent);
        }

        synchronized (ML) {
            ML.selectedPlan = cruxPlan;
        }

        return 0;
    }

    /**
     * Math.round rounds halves up, so 2.5 gives 3 and -1.5 gives -1.
     */
    private static int toInt(double val) {
        return (int) Math.round(val);
    }

    private native void add_delta_work(long cppObj,
                                       long type,
                                       double ms);

    /*
        Construction
     */

    private native long create_cpp_obj(long cfgCppObj);

    private native void destroy_cpp_obj(long cppObj);

    /*
        Plans
     */

    private native boolean deselect_plan(long cppObj);

    private native double get_action_value_num(long cppObj,
                                               int actionType,
                                               double defValue);

    private native double get_action_value_num_mid(long cppObj,
                                                   int actionType,
                                                   double defValue);

    private native String get_action_value_str(long cppObj,
                                               int actionType);

    private native double get_interval_distance_remaining_m(long cppObj);

    private native double get_interval_duration_remaining_sec(long cppObj);


    private native double get_progress_sec(long cppObj);

    private native String get_selected(long cppObj);

    public static native long get_selected_plan(long cppObj);

    private native int get_scale_percent(long cppObj);

    private native double get_value(long cppObj,
                                    int type,
                                    double defValue);

    private native boolean is_live(long cppObj);

    /**
     * @param wsOld    is old workout state
     * @param wsNew    new workout state
     * @param subState the workout substate
     */
    private native void on_workout_state_changed(final long cppObj,
                                                 final long time_ms,
                                                 final int wsOld,
                                                 final int wsNew,
                                                 final int subState);

    private native boolean select_plan(long cppObj,
                                       int providerType,
                                       String provider_id,
                                       int fit_app_cl_id,
                                       String path);

    // percent: 50, 100 (default), 200 etc
    private native boolean set_scale_percent(long cppObj,
                                             int scalePercent);

    public native long clone_biking_profile(long cppObj);

    private native void set_value(long cppObj,
                                  int type,
                                  double val);

    /**
     * Instructs CruxPlan to skip forward/backwards to this exact point
     */
    private native boolean skip_to_progress_sec(long cppObj,
                                                int progressSec);

    /**
     * Empty by default; a subclass overrides these to receive the values decoded in
     * putCruxResponseValue.
     */
    protected void onActionValue(int actionType, double value) {
    }

    protected void onActionValue(int actionType, String value) {
    }

    protected void onCruxPlanEvent(CruxPlanEventType eventType, int progressSec) {
    }

    /**
     * Receives the selectPlanSync result code: 0 success, 1 native rejection, 2 missing file.
     */
    public interface CruxPlanManagerSelectPlanCallback {
        void onComplete(int rc);
    }
}
