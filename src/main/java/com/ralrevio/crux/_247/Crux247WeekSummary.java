/*
 * Builds a native week summary for a year and week number, collects day summaries into it, and
 * serializes it. Encoding takes two steps. Native encode returns nothing and leaves its output as
 * a Crux response, which is read back through getCruxResponse(0) and the array stored under the
 * empty key. A missing library, response or array is logged, and each gives an empty byte array.
 */
package com.ralrevio.crux._247;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.crux.CruxObject;

public class Crux247WeekSummary extends CruxObject {
    
    private static final String TAG = "Crux247WeekSummary";
    
    // ---------------------------------------------------------------------------------------

    public Crux247WeekSummary(int year, int week) {
        initCppObj(create_cpp_obj(year, week));
    }

    public boolean addDaySummary(Crux247DaySummary daySummary) {
        // Passes the day summary's native handle. A null daySummary throws before any native call.
        boolean ok = add_day_summary(mCppObj, daySummary.getCObj());
        
        Log.ve(TAG, ok, "addDaySummary", ToString.ok(ok), daySummary);
        
        return ok;
    }
    
    public byte[] encode() {
        if (!checkLoadCrux()) {
            Log.e(TAG, "encode CRUX_NOT_OK");
            return new byte[0];
        }

        // Its result is collected from the response read below, not from a return value.
        encode(mCppObj);
        
        CruxResponse resp = getCruxResponse(0);
        if (resp == null) {
            Log.e(TAG, "encode no CruxResponse");
            return new byte[0];
        }

        CruxResponseArray respArray = resp.getArray("");
        if (respArray == null) {
            Log.e(TAG, "encode no CruxResponseArray");
            return new byte[0];
        }

        return respArray.asByteArray();
    }
    
    // ---------------------------------------------------------------------------------------
    
    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }

    // ---------------------------------------------------------------------------------------
    
    private native long create_cpp_obj(int year, int week);
    private native void destroy_cpp_obj(long cppObj);
    private native boolean add_day_summary(long cppObj, long pCppObjDaySummary);
    private native void encode(long cppObj);
}
