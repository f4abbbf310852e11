/*
 * Represents one workout plan held by a native object built from a plan file. Most plan analysis
 * is delegated to a CruxPlanEditor. The constructor creates the native plan from the file path and
 * stamps it with a native plan id. load() then reads the path back from native, loads the editor
 * from it and explodes the plan with the stored config. After that, getters such as distance,
 * duration, intervals and graph points answer from the editor. Action values such as name, TSS and
 * schedule are read from the native object by CruxPlanActionType code. Native callbacks arrive
 * through putCruxResponseValue and are routed to the overridable onActionValue and onCruxPlanEvent
 * hooks.
 */
package com.ralrevio.crux.plan;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.plan.editor.CruxPlanEditor;
import com.ralrevio.crux.plan.editor.CruxPlanIntervalEditor;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.cruxjni.crux.plan.CruxPlanCfg;
import com.ralrevio.cruxjni.crux.plan.CruxPlanType;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPlanProviderType;

import java.io.File;

public class CruxPlan extends CruxObject {
    private static final String TAG = "CruxPlan";

    private final CruxPlanEditor mCruxPlanEditor = new CruxPlanEditor();

    private final int mProviderType;

    private final String mProviderId;

    private final long mFitAppClId;

    private final File mFile;

    private final CruxPlanId mCruxPlanId;

    private final CruxPlanCfg mCruxPlanCfg;

    /**
     * Holds an explicit schedule override in milliseconds; -1 means none is set, so the SCHEDULED
     * action value is used instead.
     */
    private long mScheduledStartTimeMs = -1;

    public CruxPlan(int providerType, String planIdStr, long fitAppClId, File file,
                    CruxPlanCfg cfg) {
        mProviderType = providerType;
        mProviderId = planIdStr;
        mFitAppClId = fitAppClId;
        mCruxPlanId = new CruxPlanId(providerType, planIdStr, fitAppClId);
        mFile = file;
        mCruxPlanCfg = cfg;

        // mFile must be non-null here because its absolute path seeds the native plan.
        initCppObj(create_cpp_obj(mFile.getAbsolutePath()));

        // A temporary native id object is created, copied into the plan by set_plan_id and
        // destroyed right away. fitAppClId is cast to int here, so only its low 32 bits reach the
        // native id.
        long cruxPlanIdCptr = com.ralrevio.cruxjni.crux.plan.CruxPlanId.create_v2(providerType, planIdStr,
                (int) fitAppClId);
        set_plan_id(mCppObj, cruxPlanIdCptr);
        com.ralrevio.cruxjni.crux.plan.CruxPlanId.destroy(cruxPlanIdCptr);
    }

    public void explodePlan() {
        mCruxPlanEditor.explode(mCruxPlanCfg);
    }

    public boolean fastForward(double percent, double limit) {
        return fast_forward(mCppObj, percent, limit);
    }

    public double getActionValueNum(int actionType, double defaultVal) {
        return get_action_value_num(mCppObj, actionType, defaultVal);
    }

    public String getActionValueStr(int actionType) {
        final String str = get_action_value_str(mCppObj, actionType);
        // An empty string is treated the same as null. Two-character backslash-n sequences are
        // turned into real newlines, so "a\\nb" becomes "a", newline, "b".
        return (str == null || str.isEmpty()) ? null : str.replace("\\n", "\n");
    }

    public CruxPlanCfg getCruxPlanCfg() {
        return mCruxPlanCfg;
    }

    public CruxPlanId getCruxPlanId() {
        return mCruxPlanId;
    }

    public int getCruxPlanType() {
        // Passes 255 as the fallback when the native side has no value, then truncates the double
        // to an int.
        return (int) getActionValueNum(CruxPlanActionType.PLAN_TYPE, 255);
    }

    public int getWorkoutTypeGroup() {
        // Same pattern as getCruxPlanType, with 7 as the fallback value.
        return (int) getActionValueNum(CruxPlanActionType.WORKOUT_TYPE_GROUP, 7);
    }

    public String getDescription() {
        return mCruxPlanEditor.getDescription();
    }

    public double getDistanceM(boolean exploded) {
        return mCruxPlanEditor.getExplodedDistanceM(exploded);
    }

    public long getDurationMs(boolean exploded) {
        double durationSec = getDurationSec(exploded);
        // A negative editor duration is passed on as -1; otherwise seconds are scaled and
        // truncated, so 90.5 s becomes 90500 ms.
        if (durationSec < 0) {
            return -1;
        }
        return (long) (durationSec * 1000);
    }

    public double getDurationSec(boolean exploded) {
        return mCruxPlanEditor.getExplodedDurationSec(exploded);
    }

    public CruxPlanIntervalEditor getExplodedInterval(int index) {
        return mCruxPlanEditor.getExplodedInterval(index);
    }

    public int getExplodedIntervalCount() {
        return mCruxPlanEditor.getExplodedIntervalCount();
    }

    public File getFile() {
        return mFile;
    }

    public int getFitAppClIdInt() {
        return (int) mFitAppClId;
    }

    public long getFitAppClId() {
        return mFitAppClId;
    }

    public CruxPlanGraphPoint getGraphPoint(int index) {
        return mCruxPlanEditor.getGraphPoint(index);
    }

    public int getGraphPointCount() {
        return mCruxPlanEditor.getGraphPointCount();
    }

    public double getIntensityFactor() {
        // Use iF value if it exists
        double ifVal = getActionValueNum(CruxPlanActionType.IF, 0);
        return ifVal > 0 ? ifVal : mCruxPlanEditor.getSystmIntensityFactor();
    }

    public int getLocationType() {
        return get_location_type(mCppObj);
    }

    public String getName() {
        return getActionValueStr(CruxPlanActionType.NAME);
    }

    public String getNameNonNull() {
        String name = getActionValueStr(CruxPlanActionType.NAME);
        // Falls back to the provider plan id string when the plan has no name.
        return name != null ? name : mProviderId;
    }

    public String getPath() {
        final String path = get_path(mCppObj);
        return (path == null) ? "" : path;
    }

    public @CruxPlanActionType.CruxPlanActionTypeEnum
    int getPrimaryActionType() {
        return mCruxPlanEditor.getPrimaryActionType();
    }

    public int getProgressType() {
        return mCruxPlanEditor.getProgressType();
    }

    public String getProviderId() {
        return mProviderId;
    }

    public int getProviderType() {
        return mProviderType;
    }

    public int getScalePercent() {
        return mCruxPlanEditor.getScalePercent();
    }

    public TimeInstant getScheduledStartTime() {
        // An override set through setScheduledStartTimeMs wins. Otherwise the SCHEDULED value is
        // parsed as a yyyyMMdd date at local midnight, and null is returned when it is missing or
        // unparseable.
        if (mScheduledStartTimeMs >= 0) {
            return TimeInstant.fromMs(mScheduledStartTimeMs);
        }
        final String scheduledStartTimeStr = getActionValueStr(CruxPlanActionType.SCHEDULED);
        if (scheduledStartTimeStr == null) return null;
        return CruxPlanActionType.getScheduledStartTimeAsLocalMidnight(scheduledStartTimeStr);
    }

    public long getScheduledStartTimeMs() {
        if (mScheduledStartTimeMs >= 0) {
            return mScheduledStartTimeMs;
        }
        final TimeInstant scheduledStartTime = getScheduledStartTime();
        // Returns 0 rather than -1 when there is no schedule, so callers cannot tell "unscheduled"
        // apart from epoch zero.
        return (scheduledStartTime != null) ? scheduledStartTime.asMs() : 0;
    }

    public boolean hasId(CruxPlanId cruxPlanId) {
        return mCruxPlanId.equals(cruxPlanId);
    }

    public void setScheduledStartTimeMs(long scheduledStartTimeMs) {
        mScheduledStartTimeMs = scheduledStartTimeMs;
    }

    /**
     * @return The TSS of the plan
     */
    public double getTss() {
        // Use TSS value if it exists
        double tss = getActionValueNum(CruxPlanActionType.TSS, 0);
        // A TSS value stored in the plan takes precedence only when positive; zero or a missing
        // value falls back to the editor's computed figure.
        return tss > 0 ? tss : mCruxPlanEditor.getSystmTss();
    }

    public boolean isScheduledToday() {
        final TimeInstant scheduledStartTime = getScheduledStartTime();
        if (scheduledStartTime == null) {
            return false;
        }
        return scheduledStartTime.isToday();
    }

    public void load() {
        // Must run on a worker thread. The editor is loaded first because explodePlan works on the
        // loaded content; the elapsed uptime is logged.
        ThreadChecker.assertWorker();
        final long ms = TimePeriod.upTimeMs();

        final String path = getPath();
        mCruxPlanEditor.load(path);

        explodePlan();

        Log.v(TAG, "load took", TimePeriod.upTimeElapsedMs(ms), "ms");
    }

    /**
     * Empty hooks for subclasses, called from putCruxResponseValue once a native callback has been
     * decoded.
     */
    protected void onActionValue(int actionType, String value) {
    }

    protected void onActionValue(int actionType, double value) {
    }

    protected void onCruxPlanEvent(CruxPlanEventType cruxPlanEventType, int cruxPlanEventIdx) {
    }

    public boolean setScalePercent(int scalePercent) {
        final boolean change = mCruxPlanEditor.setScalePercent(scalePercent);

        // The plan is re-exploded only when the editor reports that the scale actually changed,
        // which avoids recomputing for a repeated value.
        if (change) {
            explodePlan();
        }

        return change;
    }

    public void setValue(CruxTriggerType type, double value) {
        set_value(mCppObj, type.getCode(), value);
    }

    public boolean showOnElemntPlanList(int maxCount, int status) {
        // Hands the pointer from cptr, not the raw handle, to the static JNI helper.
        return com.ralrevio.cruxjni.crux.plan.CruxPlan.show_on_elemnt_plan_list(cptr(mCppObj), maxCount, status);
    }

    public int start() {
        Log.d(TAG, "start");
        return start(mCppObj);
    }

    @Override
    public String toString() {
        String providerStr;
        // Provider type 8 is shown as "FID" plus the fit app id and plan id. Other types go
        // through CruxBoltPlanProviderType.toString. The type and group names involve native
        // calls.
        if (mProviderType == 8) {
            providerStr = "FID" + mFitAppClId + ":" + mProviderId;
        } else {
            providerStr = CruxBoltPlanProviderType.toString(mProviderType) + ":" + mProviderId;
        }

        return "CruxPlan [" + providerStr + " " +
               CruxWorkoutType_.CruxWorkoutTypeGroup.toString(getWorkoutTypeGroup()) + " " +
               CruxPlanType.toString(getCruxPlanType()) + "]";
    }

    ///////////////////////////////////////////////////////////////////////////
    // CruxObject
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }

    @Override
    protected int putCruxResponseValue(int callbackId, String key, Object val) {
        // Dispatches native callbacks by id. For value callbacks, key holds the decimal action
        // code and val must match the expected Java type; a mismatch or a code that parses to NONE
        // is only logged. The method returns 0 in every case.
        switch (callbackId) {
            case CallbackId.ON_ACTION_VALUE_DOUBLE:
                if (key != null && (val instanceof Double)) {
                    int actionType = CruxPlanActionType.fromCodeStr(key);
                    if (actionType != CruxPlanActionType.NONE) {
                        onActionValue(actionType, (Double) val);
                    } else {
                        Log.e(TAG, "putCruxResponseValue invalid actionType", key);
                    }
                } else {
                    Log.e(TAG, "putCruxResponseValue unexpected type", key, val);
                }
                break;
            case CallbackId.ON_ACTION_VALUE_STRING:
                if (key != null && (val instanceof String)) {
                    int actionType = CruxPlanActionType.fromCodeStr(key);
                    if (actionType != CruxPlanActionType.NONE) {
                        onActionValue(actionType, (String) val);
                    } else {
                        Log.e(TAG, "putCruxResponseValue invalid actionType", key);
                    }
                } else {
                    Log.e(TAG, "putCruxResponseValue unexpected key/val", key, val);
                }
                break;
            case CallbackId.ON_EVENT:
                // For events, val must be a pair of doubles: the first is the event code and the
                // second is the event index, both truncated to int. For example, (2.0, 5.0) gives
                // code 2 and index 5.
                if (val instanceof PairNonNull) {
                    //noinspection unchecked
                    PairNonNull<Double, Double> pnn = (PairNonNull<Double, Double>) val;
                    CruxPlanEventType cruxPlanEventType = CruxPlanEventType.fromCode(pnn.first.intValue());
                    if (cruxPlanEventType != null) {
                        onCruxPlanEvent(cruxPlanEventType, pnn.second.intValue());
                    } else {
                        Log.e(TAG, "putCruxResponseValue invalid CruxPlanEventType", key, val);
                    }
                } else {
                    Log.e(TAG, "putCruxResponseValue unexpected type", key, val);
                }
                break;
            default:
                // Callback ids not handled here are passed to the base class.
                super.putCruxResponseValue(callbackId, key, val);
                break;
        }
        return 0;
    }

    /**
     * Ids compared against callbackId in putCruxResponseValue.
     */
    static class CallbackId {
        static final int ON_ACTION_VALUE_STRING = 1;
        static final int ON_ACTION_VALUE_DOUBLE = 2;
        static final int ON_EVENT = 3;
    }

    private native long cptr(long cppObj);
    private native long create_cpp_obj(String path);
    private native void destroy_cpp_obj(long cppObj);

    private native boolean fast_forward(long cppObj, double percent, double limit);

    private native double get_action_value_num(long cppObj, int actionType, double defaultVal);

    private native String get_action_value_str(long cppObj, int actionType);

    private native int get_location_type(long cppObj);

    private native String get_path(long cppObj);

    private native void set_plan_id(long cppObj, long cruxPlanIdCptr);

    private native void set_value(long cppObj, int code, double value);

    private native int start(long cppObj);
}
