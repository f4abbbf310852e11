/*
 * Java side of a native track configuration object. The constructor creates the native peer, and
 * the public and package methods forward reads, writes, cache clears and pending route or plan
 * selections to it through the mCppObj handle inherited from CruxObject. The native side reads
 * values back through the private FromCrux callbacks, which check Java-only overrides first and
 * then defer to the abstract onGet and onSet methods a subclass supplies. Each native call is
 * guarded by checkLoadCrux, and when that check fails the method returns a fixed fallback: 0,
 * false, null or Float.MAX_VALUE.
 */
package com.ralrevio.crux.track;

import android.text.TextUtils;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;

import java.util.HashMap;
import java.util.Map;

public abstract class CruxTrackCfg extends CruxObject {

    private static final String TAG = "CruxTrackCfg";

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Holds overrides set through setOverride, keyed by getOverrideKey. String and number
     * overrides live in separate maps, so one group and sid pair may hold both.
     */
    private final Map<Integer, String> mStrOverrides = new HashMap<>();

    private final Map<Integer, Float> mNumOverrides = new HashMap<>();

    /**
     * Packs group and sid into one int: group 3 with sid 42 gives 300042. Keys stay distinct only
     * while sid is between 0 and 99999.
     */
    private static int getOverrideKey(int group, int sid) { // a key that uniquely identifies an override
        return group * 100000 + sid;
    }

    public CruxTrackCfg() {
        // Without the native library no peer is created, and later methods pass the same check
        // before they touch mCppObj.
        if (checkLoadCrux()) {
            initCppObj(create_cpp_obj());
        }
    }

    public void clearAllAppProfileValues() {
        if (checkLoadCrux()) {
            clear_cached_app_profile_values(mCppObj);
        }
    }

    public void clearCachedValue(int group, int sid) {
        if (checkLoadCrux()) {
            clear_cached_value(mCppObj, group, sid);
        }
    }

    public long getCObj() {
        if (checkLoadCrux()) {
            return get_c_obj(mCppObj);
        }
        return 0;
    }

    @Override
    protected void onDestroyCppObj(long mCppObj) {
        if (checkLoadCrux()) {
            destroy_cpp_obj(mCppObj);
        }
    }

    /**
     * Const override (cannot be saved).
     */
    public void setOverride(int group, int sid, float value) {
        // The override only shadows what the native side reads through onGetValueNumFromCrux.
        // getValueNum asks native code, which sees the override only if it calls back into that
        // method, and the override never reaches onSetValueNum.
        int key = getOverrideKey(group, sid);
        mNumOverrides.put(key, value);
    }

    /**
     * Const override (cannot be saved).
     */
    public void setOverride(int group, int sid, String value) {
        int key = getOverrideKey(group, sid);
        mStrOverrides.put(key, value);
    }

    float getValueNum(int group, int sid) {
        if (checkLoadCrux()) {
            return get_value_num(mCppObj, group, sid);
        }
        // Float.MAX_VALUE marks a missing value when the native library is unavailable, so callers
        // compare against it rather than against 0.
        return Float.MAX_VALUE;
    }

    long getValuePtr(int group, int sid) {
        if (checkLoadCrux()) {
            return get_value_ptr(mCppObj, group, sid);
        }
        return 0;
    }

    String getValueStr(int group, int sid) {
        String value = null;
        if (checkLoadCrux()) {
            value = get_value_str(mCppObj, group, sid);
            // Empty native strings become null, so callers test a single case for absent text.
            if (TextUtils.isEmpty(value)) value = null;
        }
        return value;
    }

    void setValueNum(int group, int sid, float value) {
        if (checkLoadCrux()) {
            set_value_num(mCppObj, group, sid, value);
        }
    }

    void setValueStr(int group, int sid, String value) {
        if (checkLoadCrux()) {
            set_value_str(mCppObj, group, sid, value);
        }
    }

    public boolean setPendingRouteSelect(int pmsIndex, String routeName,
                                         long cloudFileId, boolean force) {
        if (checkLoadCrux()) {
            return set_pending_select_route(mCppObj, pmsIndex, routeName, cloudFileId, force);
        }
        return false;
    }

    public boolean setPendingRouteSelectToLocation(
            double lat, double lng) {
        if (checkLoadCrux()) {
            return set_pending_select_route_to_location(mCppObj, lat, lng);
        }
        return false;
    }

    public boolean setPendingPlanSelect(int pmsIndex, String planName, long cloudFileId) {
        if (checkLoadCrux()) {
            return set_pending_select_plan(mCppObj, pmsIndex, planName, cloudFileId);
        }
        return false;
    }

    /**
     * Overridden by concrete subclasses.
     */
    public abstract float onGetValueNum(int group, int sid);

    protected abstract void onSetValueNum(int group, int sid, float value);

    protected abstract long onGetValuePtr(int group, int sid);

    protected abstract boolean onSetValuePtr(int group, int sid, long cppObj);

    protected abstract String onGetValueStr(int group, int sid);

    protected abstract void onSetValueStr(int group, int sid, String value);

    // Callbacks from JNI

    private float onGetValueNumFromCrux(int group, int sid) {
        // The override beats the subclass value. A stored override of 0 still counts, because only
        // a null lookup falls through.
        int key = getOverrideKey(group, sid);
        Float override = mNumOverrides.get(key);
        if (override != null) {
            return override;
        }
        return onGetValueNum(group, sid);
    }

    private long onGetValuePtrFromCrux(int group, int sid) {
        return onGetValuePtr(group, sid);
    }

    private String onGetValueStrFromCrux(int group, int sid) {
        int key = getOverrideKey(group, sid);
        String override = mStrOverrides.get(key);
        if (override != null) {
            return override;
        }
        return onGetValueStr(group, sid);
    }

    private void onSetValueNumFromCrux(int group, int sid, float value) {
        onSetValueNum(group, sid, value);
    }

    private boolean onSetValuePtrFromCrux(int group, int sid, long cppObj) {
        // A zero handle is logged and refused here, so the subclass onSetValuePtr never receives 0
        // and the native side gets false.
        if (cppObj == 0) {
            Log.e(TAG, "onSetValuePtrFromCrux clonedCObj is 0");
            return false;
        }
        return onSetValuePtr(group, sid, cppObj);
    }

    private void onSetValueStrFromCrux(int group, int sid, String value) {
        // A null string is logged with its sid and dropped, so onSetValueStr never sees null.
        if (value == null) {
            Log.e(TAG, "onSetValueStrFromCrux no value", sid);
            return;
        }
        onSetValueStr(group, sid, value);
    }

    private native long create_cpp_obj();

    private native void destroy_cpp_obj(long cppObj);

    private native long get_c_obj(long cppObj);

    private native void clear_cached_app_profile_values(long cppObj);

    private native void clear_cached_value(long cppObj, int group, int value);

    private native float get_value_num(long cppObj, int group, int sid);

    private native long get_value_ptr(long cppObj, int group, int sid);

    private native String get_value_str(long cppObj, int group, int sid);

    private native void set_value_num(long cppObj, int group, int sid, float value);

    private native void set_value_str(long cppObj, int group, int sid, String value);

    @SuppressWarnings("UnusedReturnValue")
    private native boolean set_pending_select_route(long cppObj, int pmsIndex, String routeName, long cloudFileId, boolean force);

    @SuppressWarnings("UnusedReturnValue")
    private native boolean set_pending_select_route_to_location(long cppObj, double lat, double lng);

    @SuppressWarnings("UnusedReturnValue")
    private native boolean set_pending_select_plan(long cppObj, int pmsIndex, String planName, long cloudFileId);
}
