/*
 * Wraps a native workout-data request holding a workout number, a time-stamp flag, periodic
 * interval, repeat count and request id, plus a list of defns stored as 32-bit codes. An instance
 * comes either from the public constructor or from fromData. fromData parses bytes into a C object
 * and wraps it through the private constructor. Getters and setters go straight to the native
 * object on each call, with no Java-side copy. encode serializes via native code and reads the
 * bytes from the "encode" array of response 0. getCObj hands the underlying C object to
 * CruxBoltWorkoutData.encode.
 */
package com.ralrevio.crux.codecs.bolt;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Logger;
import com.ralrevio.common.util.ObjectList;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.track.CruxDefn;

/**
 * Java class for CruxBoltWorkoutDataReq parsed from bolt messages.
 */
public class CruxBoltWorkoutDataReq extends CruxObject {

    private static final @NonNull String TAG = "CruxBoltWorkoutDataReq";

    @Override
    protected @NonNull String TAG() {
        return TAG;
    }

    /**
     * Constructs an CruxBoltWorkoutDataReq with the periodic mode defined.
     */
    @SuppressWarnings("unused")
    public CruxBoltWorkoutDataReq(int workoutNum, boolean includeTimeStamps, int intervalMs, int repeatCount, int requestId) {
        // All five arguments go straight to native creation with no Java-side checks; the interval
        // is given here in milliseconds.
        initCppObj(create_cpp_obj(workoutNum, includeTimeStamps, intervalMs, repeatCount, requestId));
    }

    /**
     * Deserializes an CruxBoltWorkoutDataReq from the bytes array.
     *
     * @param bytes The encoded bolt CruxBoltWorkoutDataReq.
     * @return CruxBoltWorkoutDataReq
     */
    @Nullable
    public static CruxBoltWorkoutDataReq fromData(@NonNull byte[] bytes) {
        // Native parsing returns 0 on failure, which becomes null; any other handle is wrapped by
        // the private constructor.
        long cObj = create_c_obj_from_bytes(bytes, bytes.length);
        return (cObj != 0) ? new CruxBoltWorkoutDataReq(cObj) : null;
    }

    /**
     * Append a cruxDefn to the workout data request.
     */
    @SuppressWarnings("unused")
    public void addDefn(@NonNull CruxDefn cruxDefn) {
        // Stored as its encode32 form, which getDefns later turns back with decode32.
        add_defn32(mCppObj, cruxDefn.encode32());
    }

    /**
     * Check whether the workout data request contains a cruxDefn.
     */
    @SuppressWarnings("unused")
    public boolean containsDefn(@NonNull CruxDefn cruxDefn) {
        // Matches on the encode32 value, so two CruxDefn objects with the same code count as the
        // same defn.
        return contains_defn32(mCppObj, cruxDefn.encode32());
    }

    /**
     * Serialize this CruxBoltWorkoutDataReq to an array of bytes that can be sent as a bolt msg.
     *
     * @return byte[] with encoded CruxBoltWorkoutDataReq.
     */
    @Nullable
    public byte[] encode() {
        // Native encode must run first because it fills response 0, which is then read. A missing
        // response or a missing "encode" array each logs and returns null.
        encode(mCppObj);

        CruxResponse cruxDefnValueListResponse = getCruxResponse(0);
        if (cruxDefnValueListResponse == null) {
            Logger.e(TAG, "encode no CruxResponse");
            return null;
        }

        CruxResponseArray array = cruxDefnValueListResponse.getArray("encode");
        if (array == null) {
            Logger.e(TAG, "encode no CruxResponseArray");
            return null;
        }

        return array.asByteArray();
    }

    @NonNull
    public ObjectList<CruxDefn> getDefns() {
        // Walks native indices 0 to count-1 and drops codes that decode32 rejects. For example,
        // three stored codes with one unreadable give a list of two, smaller than getDefnCount.
        int defnCount = get_defn_count(mCppObj);
        ObjectList<CruxDefn> defns = new ObjectList<CruxDefn>();
        for (int i = 0; i < defnCount; i++) {
            int defn = get_defn32(mCppObj, i);
            CruxDefn cruxDefn = CruxDefn.decode32(defn);
            if (cruxDefn != null) {
                defns.add(cruxDefn);
            }
        }
        return defns;
    }

    @Override
    @NonNull
    public String toString() {
        return "CruxBoltWorkoutDataReq [workoutNum=" + getWorkoutNum() + " defnCount=" + getDefnCount() + "]";
    }

    /**
     * Constructs a CruxBoltWorkoutDataReq from a cobj
     */
    private CruxBoltWorkoutDataReq(long cObj) {
        // Builds the native wrapper around a C object that fromData has already parsed.
        initCppObj(create_cpp_obj_with_c_obj(cObj));
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }

    public long getCObj() {
        // Exposes the native C object for CruxBoltWorkoutData.encode; it belongs to this wrapper's
        // native object, so the request should stay alive while it is used.
        return get_cobj(mCppObj);
    }

    // ========================================================================================
    // Native implementations
    // ========================================================================================

    private native void encode(long cppObj);

    private native boolean contains_defn32(long cppObj, int defn);

    private native int get_workout_num(long cppObj);

    private native int get_periodic_mode_interval_sec(long cppObj);

    private native int get_periodic_mode_repeat_count(long cppObj);

    private native int get_periodic_mode_request_id(long cppObj);

    private native int get_defn_count(long cppObj);

    private native int get_defn32(long cppObj, int index);

    private native void add_defn32(long cppObj, int defn32);

    private native void add_defn(long cppObj, int value, int type, int instance, int zonePower);

    private native void clear_defns(long cppObj);


    private native long create_cpp_obj(int wno, boolean ts, int interval, int rept, int reqId);

    private native void destroy_cpp_obj(long cppObj);

    private static native long create_c_obj_from_bytes(byte[] bytes, int numBytes);

    public int getWorkoutNum() {
        // Reads the native value on every call, so it reflects setWorkoutNum straight away.
        return get_workout_num(mCppObj);
    }

    public int getPeriodicModeIntervalSec() {
        return get_periodic_mode_interval_sec(mCppObj);
    }

    public int getPeriodicModeRepeatCount() {
        return get_periodic_mode_repeat_count(mCppObj);
    }

    public int getPeriodicModeRequestId() {
        return get_periodic_mode_request_id(mCppObj);
    }

    public int getDefnCount() {
        return get_defn_count(mCppObj);
    }

    public void clearDefns() {
        // Removes all defns on the native side, after which getDefnCount and getDefns report none.
        clear_defns(mCppObj);
    }

    private native boolean is_include_time_stamps(long cppObj);

    private native void set_include_time_stamps(long cppObj, boolean ts);

    private native long get_cobj(long cppObj);

    private native void set_workout_num(long cppObj, int wno);

    private native void set_periodic_mode_repeat_count(long cppObj, int rept);

    private native long create_cpp_obj_with_c_obj(long cObj);

    public boolean isIncludeTimeStamps() {
        return is_include_time_stamps(mCppObj);
    }

    public void setIncludeTimeStamps(boolean ts) {
        set_include_time_stamps(mCppObj, ts);
    }

    public void setWorkoutNum(int wno) {
        set_workout_num(mCppObj, wno);
    }

    public void setPeriodicModeRepeatCount(int count) {
        set_periodic_mode_repeat_count(mCppObj, count);
    }
}
