/*
 * Passes heartbeat counts to a native relative-effort processor and hands each result to a
 * subclass. The native object is created once from the rider's maximum heart rate and a verbose
 * flag. addHeartrateData screens the time step, calls add_heartbeats, and passes the returned
 * percentage to onRelativeEffort together with the caller's id and time. Subclasses must implement
 * onRelativeEffort to receive values.
 */
package com.ralrevio.crux.processors;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;

public abstract class CruxProcessorRelativeEffort extends CruxObject {

    private static final String TAG = "CruxProcessorRelativeEffort";

    /**
     * @param relativeEffort %
     */
    abstract protected void onRelativeEffort(int id, long timeMs, int relativeEffort);

    public CruxProcessorRelativeEffort(int maxHeartrateBpm, boolean verbose) {
        initCppObj(create_cpp_obj(maxHeartrateBpm, verbose));
    }

    /**
     * id and timeMs never reach the native processor; they are only passed through to the
     * callback. numHeartbeats is narrowed from double to float for the native call.
     */
    public void addHeartrateData(int id, long timeMs, long deltaMs, double numHeartbeats) {
        // Only steps from 1 to 29999 ms are accepted. For example, deltaMs 0 or 30000 is logged
        // and dropped, and neither add_heartbeats nor onRelativeEffort runs.
        if (deltaMs <= 0 || deltaMs >= 30000) {
            Log.e(TAG, "addHeartrateData invalid deltaMs", deltaMs);
            return;
        }

        int relativeEffort = add_heartbeats(mCppObj, deltaMs, (float) numHeartbeats);
        onRelativeEffort(id, timeMs, relativeEffort);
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

    private native long create_cpp_obj(int maxHeartrateBpm, boolean verbose);

    private native void destroy_cpp_obj(long cppObjPtr);

    private native int add_heartbeats(long cppObjPtr, long deltaMs, float numHeartbeats);

}
