/*
 * Base class for a native interpolator that the subclass feeds with timed samples and receives
 * interpolated values from. Each constructor creates the native object and registers its pointer
 * through initCppObj, after which every public method forwards to the native call with mCppObj.
 * Native code reports each result through putCruxResponseDouble4, which turns it into an
 * onInterpolatedValue callback. The native object is released through onDestroyCppObj.
 */
package com.ralrevio.crux.utility;

import com.ralrevio.crux.CruxObject;

public abstract class CruxInterpolator extends CruxObject {

    private static final String TAG = "CruxInterpolator";

    private native long create_cpp_obj(int interpType, long value_interval_tv_sec);

    private native void destroy_cpp_obj(long cppObj);

    private native int add(long cppObj, long time_tv_sec, double value);

    private native void add_Dy(long cppObj, long time_tv_sec, double Dy);

    private native void add_Dt_Dy(long cppObj, long Dt_tv_sec, double Dy);

    private native boolean isInitialized(long cppObj);

    private native void reset(long cppObj);

    public CruxInterpolator(int interpType, long value_interval_tv_sec) {
        super();
        long cppObj = create_cpp_obj(interpType, value_interval_tv_sec);
        // Must run before any add or reset call, since those all pass mCppObj to native code.
        initCppObj(cppObj);
    }

    public CruxInterpolator(int interpType, long time_tv_sec, double value,
            long value_interval_tv_sec) {
        // Delegating first ensures the native object exists before the first sample is added.
        this(interpType, value_interval_tv_sec);
        // The result code from the first add is discarded.
        add(time_tv_sec, value);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    protected abstract void onInterpolatedValue(long time_tv_sec, double value, double extra);

    public int add(long time_tv_sec, double value) {
        return add(mCppObj, time_tv_sec, value);
    }

    public void add_Dy(long time_tv_sec, double Dy) {
        add_Dy(mCppObj, time_tv_sec, Dy);
    }

    public void add_Dt_Dy(long Dt_tv_sec, double Dy) {
        add_Dt_Dy(mCppObj, Dt_tv_sec, Dy);
    }

    public boolean isInitialized() {
        return isInitialized(mCppObj);
    }

    public void reset() {
        reset(mCppObj);
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }

    @Override
    public int putCruxResponseDouble4(int id, double time, double value, double value1, double value2) {
        // The id and the plain value are ignored; the time is truncated to whole seconds, value1
        // is delivered as the value and value2 as the extra.
        onInterpolatedValue((long) time, value1, value2);
        // Always reports 0 back to the native caller.
        return 0;
    }
}
