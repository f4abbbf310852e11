/*
 * Wraps a native stream-editor object so Java code can add, delete, move, count and fetch its
 * intervals. The constructor builds the native object with create_cpp_obj and stores it through
 * initCppObj, and every later native call takes that handle as mCppObj. Single-interval calls
 * return a raw pointer, where 0 becomes null and any other value is wrapped in a new
 * CruxPlanIntervalEditor. getIntervals works by request and response instead. It asks the native
 * side to answer under a fresh request id, reads that answer back with getCruxResponse, and wraps
 * each Long pointer it finds. The native object is released through onDestroyCppObj.
 */
package com.ralrevio.crux.plan.editor;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.crux.CruxObject;

import java.util.concurrent.atomic.AtomicInteger;

public class CruxPlanStreamEditor extends CruxObject {

    private static final String TAG = "CruxPlanStreamEditor";

    /**
     * Starts at 1 but is read with incrementAndGet, so the first id handed out is 2. The atomic
     * counter keeps ids distinct when several threads call getIntervals at once.
     */
    private final AtomicInteger mNextRequestId = new AtomicInteger(1);

    /**
     * The pointer passed in is not kept; create_cpp_obj builds a separate native object from it,
     * and that object is the one this editor owns.
     */
    public CruxPlanStreamEditor(long cppObjPtr) {
        initCppObj(create_cpp_obj(cppObjPtr));
    }

    public CruxPlanIntervalEditor addInterval() {
        long ptr = add_new_interval(mCppObj);
        // Each call wraps the returned pointer in a new Java object, so holding the result is the
        // only way to keep the same editor instance.
        return (ptr == 0) ? null : new CruxPlanIntervalEditor(ptr);
    }

    public boolean deleteInterval(int index) {
        return delete_interval(mCppObj, index);
    }

    /**
     * Two calls with the same index return two distinct CruxPlanIntervalEditor objects around the
     * same native pointer.
     */
    public CruxPlanIntervalEditor getInterval(int i) {
        long ptr = get_interval(mCppObj, i);
        return (ptr == 0) ? null : new CruxPlanIntervalEditor(ptr);
    }

    public int getIntervalCount() {
        return get_interval_count(mCppObj);
    }

    protected int nextRequestId() {
        return mNextRequestId.incrementAndGet();
    }

    /**
     * One shared empty result is returned for every failure path. Callers see the same value as a
     * stream with no intervals, and only the log tells the two apart.
     */
    private static final ReadOnlyArray<CruxPlanIntervalEditor> EMPTY_INTERVALS = new ReadOnlyArray<CruxPlanIntervalEditor>();

    public ReadOnlyArray<CruxPlanIntervalEditor> getIntervals() {
        // The same id must be used for the native request and for the getCruxResponse lookup, or
        // the wrong answer or none would be read.
        final int requestId = nextRequestId();
        if (!get_intervals(mCppObj, requestId)) {
            Log.e(TAG, "getIntervals get_intervals FAILED");
            return EMPTY_INTERVALS;
        }

        final CruxResponse cruxResponse = getCruxResponse(requestId);
        if (cruxResponse == null) {
            Log.e(TAG, "getIntervals no cruxResponse", requestId);
            return EMPTY_INTERVALS;
        }

        // The pointers are stored in the response under the key "get_intervals".
        final CruxResponseArray ptrs = cruxResponse.getArray("get_intervals");
        if (ptrs == null) {
            Log.e(TAG, "getIntervals no intervals");
            return EMPTY_INTERVALS;
        }

        final Array<CruxPlanIntervalEditor> intervals = new Array<CruxPlanIntervalEditor>();
        for (Object ptr : ptrs) {
            // Entries that are not Long are logged and skipped, so the result can hold fewer
            // editors than the native list had.
            if (ptr instanceof Long) {
                intervals.add(new CruxPlanIntervalEditor((long) ptr));
            } else {
                Log.e(TAG, "getIntervals not a long", ptr);
            }
        }

        return new ReadOnlyArray<CruxPlanIntervalEditor>(intervals);
    }

    public boolean moveInterval(int oldIdx, int newIdx) {
        Log.v(TAG, "moveInterval", oldIdx, newIdx);
        return move_interval(mCppObj, oldIdx, newIdx);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObjPtr) {
        destroy_cpp_obj(cppObjPtr);
    }

    // //////////////////////////////////////////////////////////////////
    // NATIVE METHODS
    // //////////////////////////////////////////////////////////////////

    private native long create_cpp_obj(long cppObjPtr);

    private native void destroy_cpp_obj(long cppObjPtr);

    private native boolean move_interval(long cppObjPtr, int oldIdx, int newIdx);

    private native boolean delete_interval(long cppObjPtr, int index);

    private native long add_new_interval(long cppObjPtr);

    private native long get_interval(long cppObjPtr, int index);

    private native int get_interval_count(long cppObjPtr);

    private native boolean get_intervals(long cppObjPtr, int requestId);

}
