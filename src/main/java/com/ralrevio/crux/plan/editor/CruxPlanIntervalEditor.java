package com.ralrevio.crux.plan.editor;

import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.crux.CruxObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Editor used to view/edit a Systm plan interval
 */
public class CruxPlanIntervalEditor extends CruxObject {

    private static final String TAG = "CruxPlanIntervalEditor";

    private static final double UNSET_DOUBLE = Double.MAX_VALUE;

    /**
     * Same request id scheme as CruxPlanEditor: the first id is 2, and ids are unique per instance
     * across threads.
     */
    private final AtomicInteger mNextRequestId = new AtomicInteger(1);

    @Override
    protected String TAG() {
        return TAG;
    }

    protected int nextRequestId() {
        return mNextRequestId.incrementAndGet();
    }

    /**
     * @return The sub-intervals in this interval
     */
    @MainThread
    @NonNull
    public ReadOnlyArray<CruxPlanIntervalEditor> getSubIntervals() {
        // A fresh id ties this native call to the response read below.
        final int requestId = nextRequestId();
        if (!get_sub_intervals(mCppObj, requestId)) {
            Log.e(TAG, "getSubIntervals get_sub_intervals FAILED");
            return EMPTY_INTERVALS;
        }

        final CruxResponse response = getCruxResponse(requestId);
        if (response == null) {
            Log.e(TAG, "getSubIntervals no cruxResponse", requestId);
            return EMPTY_INTERVALS;
        }

        // The response array holds native sub-interval handles as Long. Other entries are logged
        // and dropped, so the result can be shorter than the native array.
        final CruxResponseArray array = response.getArray("get_sub_intervals");
        if (array == null) {
            Log.e(TAG, "getSubIntervals no sub intervals");
            return EMPTY_INTERVALS;
        }

        final Array<CruxPlanIntervalEditor> ret = new Array<>();
        for (Object cppObj : array) {
            if (cppObj instanceof Long) {
                ret.add(new CruxPlanIntervalEditor((long) cppObj));
            } else {
                Log.e(TAG, "getSubIntervals not a long", cppObj);
            }
        }
        return new ReadOnlyArray<>(ret);
    }

    /**
     * Get the specified sub-interval
     *
     * @param atIndex The sub-interval index
     * @return The sub-interval, or null if one cannot be accessed
     */
    @Nullable
    public CruxPlanIntervalEditor getSubInterval(int atIndex) {
        final long cppInstance = get_sub_interval(mCppObj, atIndex);
        // A zero handle means there is no sub-interval at that index.
        if (cppInstance == 0) return null;
        return new CruxPlanIntervalEditor(cppInstance);
    }

    /**
     * @return The number of sub-intervals in this interval
     */
    public int getSubIntervalCount() {
        return get_sub_interval_count(mCppObj);
    }

    /**
     * Create and add a new sub-interval
     *
     * @return The sub-interval, or null if one cannot be created
     */
    @MainThread
    @Nullable
    public CruxPlanIntervalEditor addSubInterval() {
        final long cppInstance = add_new_sub_interval(mCppObj);
        // A zero handle means no sub-interval could be created.
        if (cppInstance == 0) return null;
        return new CruxPlanIntervalEditor(cppInstance);
    }

    /**
     * Delete/remove the specified sub-interval
     *
     * @param atIndex The sub-interval index
     * @return Success of deleting the sub-interval
     */
    @MainThread
    public boolean deleteSubInterval(int atIndex) {
        return delete_sub_interval(mCppObj, atIndex);
    }

    /**
     * Move/re-order a sub-interval within this interval
     *
     * @param from The moving sub-interval index
     * @param to   The destination sub-interval index
     * @return Success of moving the sub-interval
     */
    @MainThread
    public boolean moveSubInterval(int from, int to) {
        Log.v(TAG, "moveSubInterval", from, to);
        return move_sub_interval(mCppObj, from, to);
    }

    /**
     * @return The name (null if not available or empty)
     */
    public String getName() {
        // 9 and 10 are the value indices for this interval's name and description. They differ
        // from the plan-level indices used in CruxPlanEditor.
        return getActionValueStr(9);
    }

    /**
     * @param name The new name
     * @return Success
     */
    @MainThread
    public boolean setName(String name) {
        return setActionValue(9, name);
    }

    /**
     * @return The description (null if not available or empty)
     */
    public String getDescription() {
        return getActionValueStr(10);
    }

    /**
     * @param description The new description
     * @return Success
     */
    @MainThread
    public boolean setDescription(String description) {
        return setActionValue(10, description);
    }

    /**
     * @return The action duration or null if not known
     */
    @Nullable
    public Double getDurationSec(boolean useDesignDuration) {
        final double ret = get_duration_sec(mCppObj, useDesignDuration);
        // A negative value from native code means unknown and becomes null. Zero is a real
        // duration and is returned.
        return (ret >= 0) ? ret : null;
    }

    /**
     * @return The action duration or the default value if not known
     */
    public double getDurationSec(boolean useDesignDuration, double defaultDuration) {
        final double ret = get_duration_sec(mCppObj, useDesignDuration);
        // Same rule, negative means unknown, but it falls back to the caller's default instead of
        // null.
        return (ret >= 0) ? ret : defaultDuration;
    }

    /**
     * @param sec The new duration
     * @return Success
     */
    @MainThread
    public boolean setDurationSec(double sec) {
        // No range check in Java. The value goes to native code as given.
        return set_duration_sec(mCppObj, sec);
    }

    /**
     * @return The action distance in metres or null if not known
     */
    @Nullable
    public Double getDistanceM(boolean useDesignDistance) {
        final double ret = get_distance_m(mCppObj, useDesignDistance);
        // A negative distance means unknown and becomes null. 0 m is kept.
        return (ret >= 0) ? ret : null;
    }

    /**
     * @param m The new distance in metres
     * @return Success
     */
    @MainThread
    public boolean setDistanceM(double m) {
        return set_distance_m(mCppObj, m);
    }

    /*
     * The following methods allow you to get and set any plan action or value.
     */

    /**
     * @param valueIndex The BfValueIndex
     * @return The String value (null if not available or empty)
     */
    @Nullable
    @MainThread
    public String getActionValueStr(int valueIndex) {
        final String ret = get_action_value_str(mCppObj, valueIndex);
        return (TextUtils.isEmpty(ret)) ? null : ret;
    }

    /**
     * @param valueIndex     The BfValueIndex
     * @param default_double The value to return if the actual value is not available
     * @return The numeric value (or default_double if not available)
     */
    @MainThread
    public double getActionValueNum(int valueIndex, double default_double) {
        return get_action_value_num(mCppObj, valueIndex, default_double);
    }

    /**
     * @param valueIndex The BfValueIndex
     * @return The numeric value (null if not available)
     */
    @Nullable
    public Double getActionValueNum(int valueIndex) {
        final double ret = getActionValueNum(valueIndex, Double.MAX_VALUE);
        // Double.MAX_VALUE is the unset sentinel, so a stored Double.MAX_VALUE reads as null.
        return (ret != Double.MAX_VALUE) ? ret : null;
    }

    /**
     * Create or overwrite the specified value
     *
     * @param bfValueIndex The BfValueIndex
     * @param str          The String value
     * @return Success
     */
    @MainThread
    public boolean setActionValue(int bfValueIndex, @Nullable String str) {
        // Null becomes "" before the native call. getActionValueStr then reports it as null.
        if (str == null) {
            str = "";
        }
        return set_action_value_str(mCppObj, bfValueIndex, str);
    }

    /**
     * Create or overwrite the specified value
     *
     * @param bfValueIndex The BfValueIndex
     * @param num          The numeric value
     * @return Success
     */
    @MainThread
    public boolean setActionValue(int bfValueIndex, double num) {
        return set_action_value_num(mCppObj, bfValueIndex, num);
    }

    // LIFECYCLE **************************************************************

    public CruxPlanIntervalEditor(long cppInstance) {
        // cppInstance is a handle from another editor, such as getSubIntervals or
        // CruxPlanEditor.getExplodedInterval. The native object created from it is the one
        // onDestroyCppObj destroys.
        initCppObj(create_cpp_obj(cppInstance));
    }

    @Override
    protected void onDestroyCppObj(long cppInstance) {
        destroy_cpp_obj(cppInstance);
    }

    // NATIVE *****************************************************************

    private static final ReadOnlyArray<CruxPlanIntervalEditor> EMPTY_INTERVALS = new ReadOnlyArray<>();

    private native int get_sub_interval_count(long cppObj);

    private native boolean get_sub_intervals(long cppObj, int requestId);

    private native long get_sub_interval(long cppObj, int atIndex);

    private native long add_new_sub_interval(long cppObj);

    private native boolean delete_sub_interval(long cppObj, int atIndex);

    private native boolean move_sub_interval(long cppObj, int from, int to);

    private native double get_duration_sec(long cppObj, boolean useDesignDuration);

    private native double get_distance_m(long cppObj, boolean useDesignDistance);

    @Nullable
    private native String get_action_value_str(long cppObj, int valueIndex);

    private native double get_action_value_num(long cppObj, int valueIndex,
                                               double default_double);

    private native boolean set_action_value_num(long cppObj, int valueIndex,
                                                double num);

    private native boolean set_action_value_str(long cppObj, int valueIndex,
                                                @Nullable String str);

    private native boolean set_duration_sec(long cppObj, double sec);

    private native boolean set_distance_m(long cppObj, double m);

    private native long create_cpp_obj(long cppInstance);

    private native void destroy_cpp_obj(long cppInstance);

}
