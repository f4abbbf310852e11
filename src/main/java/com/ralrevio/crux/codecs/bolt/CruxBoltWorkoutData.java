/*
 * Wraps a native object that turns bolt workout-data messages into Java values and builds
 * workout-data replies to a request. The static decode creates a parentless instance and runs
 * native decode. The onDecodeValue overloads, which have no Java callers here, all funnel into
 * handleOnValue. handleOnValue records the workout number and counters and stores one
 * CruxDefnValue per defn. The static encode creates an instance bound to a Parent and runs native
 * encode against the request's C object. onGetValue reads values back from that Parent, and the
 * output bytes come from the "encode" array of response 0.
 */
package com.ralrevio.crux.codecs.bolt;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.DateTime;
import com.ralrevio.common.datatypes.Duration;
import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxDefnValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Java class for WorkoutData parsed from bolt messages.
 */
public class CruxBoltWorkoutData extends CruxObject {

    private static final @NonNull String TAG = "CruxBoltWorkoutData";
    /**
     * Null for instances built by decode and set for instances built by encode; onGetValue falls
     * back to its placeholder triple whenever this is null.
     */
    private final @Nullable Parent mParent;
    /**
     * This and the two counters below are overwritten on every handleOnValue call, so they hold
     * the values from the most recent callback, or 0 before any callback.
     */
    private int mWorkoutNum;
    private int mRepeatCount;
    private int mRemainingCount;
    /**
     * Keyed by cruxDefn.encode32(), so a second value for the same defn replaces the first; as a
     * HashMap it gives no ordering to getCruxDefnValues.
     */
    private final @NonNull Map<Integer, CruxDefnValue> mCruxDefnValues = new HashMap<Integer, CruxDefnValue>();

    @Nullable
    public static CruxBoltWorkoutData decode(@NonNull byte[] bytes) {
        CruxBoltWorkoutData cruxBoltWorkoutData = new CruxBoltWorkoutData();
        if (!cruxBoltWorkoutData.decode(cruxBoltWorkoutData.mCppObj, bytes, bytes.length)) {
            Logger.e(TAG, "decode failed");
            return null;
        }
        return cruxBoltWorkoutData;
    }

    @SuppressWarnings("unused")
    public interface Parent {

        @NonNull
        CruxDefnValue getCruxDefnValue(int workoutNum, @NonNull CruxDefn cruxDefn);

    }

    @Override
    protected @NonNull String TAG() {
        return TAG;
    }

    public int getWorkoutNum() {
        return mWorkoutNum;
    }

    public int getRepeatCount() {
        return mRepeatCount;
    }

    @NonNull
    public List<CruxDefnValue> getCruxDefnValues() {
        // Returns a new list, so callers can change it without touching the map; its order follows
        // the HashMap and is not stable.
        return new ArrayList<CruxDefnValue>(mCruxDefnValues.values());
    }

    public int getDefnCount() {
        return mCruxDefnValues.size();
    }

    public int getRemainingCount() {
        return mRemainingCount;
    }

    @Nullable
    public static byte[] encode(@NonNull CruxBoltWorkoutDataReq cruxBoltWorkoutDataReq, int workoutNum, @NonNull Parent parent) {
        CruxBoltWorkoutData cruxBoltWorkoutData = new CruxBoltWorkoutData(parent);

        long cboltWorkoutDataReq = cruxBoltWorkoutDataReq.getCObj();
        cruxBoltWorkoutData.encode(cruxBoltWorkoutData.mCppObj, cboltWorkoutDataReq, workoutNum);

        CruxResponse cruxResponse = cruxBoltWorkoutData.getCruxResponse(0);
        if (cruxResponse == null) {
            Logger.e(TAG, "encode no CruxResponse");
            return null;
        }

        CruxResponseArray array = cruxResponse.getArray("encode");
        if (array == null) {
            Logger.e(TAG, "encode no CruxResponseArray");
            return null;
        }

        return array.asByteArray();
    }

    /**
     * With neither state nor value, handleOnValue stores a placeholder built with the constant 4.
     */
    @SuppressWarnings("unused")
    public void onDecodeValue(int repeatCount, int remainingCount, int unused1, int unused2, int workoutNum, int defn) {
        handleOnValue(repeatCount, remainingCount, unused1, unused2, workoutNum, defn, null, null);
    }

    @SuppressWarnings("unused")
    public void onDecodeValue(int repeatCount, int remainingCount, int unused1, int unused2, int workoutNum, int defn, double value) {
        handleOnValue(repeatCount, remainingCount, unused1, unused2, workoutNum, defn, null, value);
    }

    @SuppressWarnings("unused")
    public void onDecodeValue(int repeatCount, int remainingCount, int unused1, int unused2, int workoutNum, int defn, int state, double value) {
        handleOnValue(repeatCount, remainingCount, unused1, unused2, workoutNum, defn, state, value);
    }

    /**
     * Picks one of three shapes. State and value build a value with that state. Value alone builds
     * one with Duration.zero(). Neither builds the (cruxDefn, 4) placeholder. If defn32 does not
     * decode, nothing is stored.
     */
    private void handleOnValue(int repeatCount, int remainingCount, int unused1, int unused2, int workoutNum, int defn32, @Nullable Integer state, @Nullable Double value) {
        CruxDefn cruxDefn = CruxDefn.decode32(defn32);
        Logger.d(TAG(), "handleOnValue", workoutNum, cruxDefn, state, value);

        // Set before the null check on cruxDefn, so even an undecodable defn still updates the
        // workout number and both counters.
        mWorkoutNum = workoutNum;
        mRepeatCount = repeatCount;
        mRemainingCount = remainingCount;

        if (cruxDefn != null) {
            if (value != null && state != null) {
                CruxDefnValue cruxDefnValue = new CruxDefnValue(cruxDefn, DateTime.now(), state, value);
                mCruxDefnValues.put(cruxDefn.encode32(), cruxDefnValue);
            } else if (value != null) {
                CruxDefnValue cruxDefnValue = new CruxDefnValue(cruxDefn, DateTime.now(), Duration.zero(), value);
                mCruxDefnValues.put(cruxDefn.encode32(), cruxDefnValue);
            } else {
                CruxDefnValue cruxDefnValue = new CruxDefnValue(cruxDefn, 4);
                mCruxDefnValues.put(cruxDefn.encode32(), cruxDefnValue);
            }
        }
    }

    @Override
    @NonNull
    public String toString() {
        return "CruxBoltWorkoutData [workoutNum=" + mWorkoutNum + " repCount=" + mRepeatCount + " remCount=" + mRemainingCount + "]";
    }

    @SuppressWarnings("unused")
    private double[] onGetValue(int workoutNum, int defn32) {
        CruxDefn cruxDefn = CruxDefn.decode32(defn32);
        if (mParent != null && cruxDefn != null) {
            CruxDefnValue cruxDefnValue = mParent.getCruxDefnValue(workoutNum, cruxDefn);
            return new double[]{cruxDefnValue.getState(), cruxDefnValue.getUpTimeMs(), cruxDefnValue.getValue(0.0)};
        } else {
            return new double[]{4, 0, 0};
        }
    }

    /**
     * When the defn is absent, logs a warning and returns a new placeholder with the constant 4;
     * the placeholder is not stored, so getDefnCount is unchanged.
     */
    @NonNull
    public CruxDefnValue getCruxDefnValue(@NonNull CruxDefn cruxDefn) {
        // Ensure we never return null.

        CruxDefnValue cruxDefnValue = mCruxDefnValues.get(cruxDefn.encode32());
        if (cruxDefnValue == null) {
            Logger.w(TAG, "getCruxDefnValue no value", cruxDefn);
            return new CruxDefnValue(cruxDefn, 4);
        } else {
            return cruxDefnValue;
        }
    }

    /**
     * Used by decode; there is no parent, so any onGetValue call on this instance returns the
     * fallback triple.
     */
    CruxBoltWorkoutData() {
        initCppObj(create_cpp_obj());
        mParent = null;
    }

    CruxBoltWorkoutData(@NonNull Parent parent) {
        initCppObj(create_cpp_obj());
        mParent = parent;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }

    // ========================================================================================
    // Native
    // ========================================================================================

    private native long create_cpp_obj();

    private native void destroy_cpp_obj(long cppObj);

    private native boolean decode(long cppObj, byte[] bytes, int numBytes);

    private native void encode(long cppObj, long cboltWorkoutDataReq, int workoutNum);

}
