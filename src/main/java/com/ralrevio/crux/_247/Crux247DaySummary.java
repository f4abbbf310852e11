/*
 * Wraps a native day-summary object that holds a day code, a source, a seconds value, and float
 * values per data type, either as totals or by index, and exposes them through I247DaySummary.
 * Each accessor first calls checkLoadCrux. When the library is unavailable it returns a fixed
 * default (0, 255, 0f or an empty array) without touching the handle. A summary comes from a day
 * code, from a native handle that the long constructor adopts, or from decode, which creates an
 * empty summary and fills it from bytes. The handle is freed through CruxObject's destroy hook.
 */
package com.ralrevio.crux._247;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;

public class Crux247DaySummary extends CruxObject implements I247DaySummary {
    
    private static final String TAG = "Crux247DaySummary";
    

    
    /**
     * Without Crux this returns before initCppObj, so no native object is created. The later
     * accessors are still guarded by their own checks.
     */
    public Crux247DaySummary(int dayCode) {
        if (!checkLoadCrux())
            return;

        initCppObj(create_c_obj(dayCode));
    }

    /**
     * Adopts a handle already produced by native code, such as the one from
     * Crux247FitMerger.cloneDaySummary. From here on this object owns it and frees it on destroy.
     */
    public Crux247DaySummary(long cppObj) {
        initCppObj(cppObj);
        
        // DO NOT CHECK CRUX
    }

    @SuppressWarnings("unused")
    public byte[] encode() {
        if (!checkLoadCrux())
            return new byte[0];

        // Native encode may return null. That is mapped to an empty array, so callers always
        // receive a non-null result.
        byte[] bytes = encode(getCObj());
        return (bytes == null) ? new byte[0] : bytes;
    }
    
    @Override
    public int getDayCode() {
        if (!checkLoadCrux())
            return 0;

        return get_day_code(getCObj());
    }

    @Override
    public int getSource() {
        // 255 is the source reported when the library is not loaded, unlike the 0 that the other
        // int getters return.
        if (!checkLoadCrux())
            return 255;

        return get_source(getCObj());
    }
    
    @Override
    public void setSource(int source) {
        if (!checkLoadCrux())
            return;

        set_source(getCObj(), source);
    }

    @Override
    public int getDaySeconds() {
        if (!checkLoadCrux())
            return 0;

        return get_day_seconds(getCObj());
    }

    public void setDaySeconds(int daySeconds) {
        if (!checkLoadCrux())
            return;

        set_day_seconds(getCObj(), daySeconds);
    }

    @Override
    public float getTotalValue(@Crux247DataType.Crux247DataTypeEnum int dataType) {
        if (!checkLoadCrux())
            return 0f;

        return get_total_value(getCObj(), dataType);
    }

    @Override
    public float getValue(@Crux247DataType.Crux247DataTypeEnum int dataType, int index) {
        if (!checkLoadCrux())
            return 0f;

        // dataType and index go to native code with no range check on the Java side.
        return get_value(getCObj(), dataType, index);
    }
    
    public void setValue(@Crux247DataType.Crux247DataTypeEnum int dataType, int index, float value) {
        if (!checkLoadCrux())
            return;

        set_value(getCObj(), dataType, index, value);
    }

    @Override
    public String toString() {
        // Built from the guarded getters, so without Crux it prints dayCode=0 daySec=0.
        return "Crux247DaySummary [dayCode=" + getDayCode() + " daySec=" + getDaySeconds() + "]";
    }

    //
    // CruxObject
    //
    
    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        if (!checkLoadCrux())
            return;

        destroy_c_obj(getCObj());
    }
    
    /**
     * Package-private so that Crux247WeekSummary can pass this summary's native handle to
     * add_day_summary.
     */
    long getCObj() {
        return mCppObj;
    }

    //
    // STATIC
    //
    
    public static Crux247DaySummary decode(byte[] daySummaryBytes) {
        // Returns null when Crux is not loaded or the native decode fails. A null daySummaryBytes
        // throws on .length below.
        if (!checkLoadCrux())
            return null;

        // Day code 0 only seeds an empty native summary for decode to fill in.
        Crux247DaySummary daySummary = new Crux247DaySummary(0);
        
        // A failed decode is logged and gives null rather than a partially decoded summary.
        if (!decode(daySummary.getCObj(), daySummaryBytes, daySummaryBytes.length)) {
            Log.e(TAG, "decode decode FAILED");
            return null;
        }
        
        return daySummary;
    }

    //
    // NATIVE
    //
    
    private static native long create_c_obj(int dayCode);
    private static native void destroy_c_obj(long pCppObj);

    private static native byte[] encode(long pCppObj);
    private static native boolean decode(long pCppObj, byte[] encoded, int length);

    private static native int get_day_code(long pCppObj);
    
    private static native int get_source(long pCppObj);
    private static native void set_source(long pCppObj, int source);

    private static native int get_day_seconds(long pCppObj);
    private static native void set_day_seconds(long pCppObj, int daySeconds);
    
    private static native float get_total_value(long pCppObj, int dataType);
    private static native float get_value(long pCppObj, int dataType, int index);
    private static native void set_value(long pCppObj, int dataType, int index, float value);
}
