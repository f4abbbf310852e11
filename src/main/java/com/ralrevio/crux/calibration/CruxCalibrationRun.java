/*
 * Owns a native calibration-run handle that it receives from elsewhere, can serialize it, and
 * frees it through CruxObject's destroy hook. When Crux is not loaded, the handle is never
 * adopted, encode returns an empty array, and destroy does nothing.
 */
package com.ralrevio.crux.calibration;

import com.ralrevio.crux.CruxObject;

public class CruxCalibrationRun extends CruxObject {
    
    private static final String TAG = "CruxCalibrationRun";

    public CruxCalibrationRun(long cppObj) {
        if (!checkLoadCrux())
            return;

        initCppObj(cppObj); // just take ownership
    }
    
    @SuppressWarnings("unused")
    public byte[] encode() {
        if (!checkLoadCrux())
            return new byte[0];

        // Native encode may return null, which is mapped to an empty array.
        byte[] bytes = encode(getCObj());
        return (bytes == null) ? new byte[0] : bytes;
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
    
    long getCObj() {
        return mCppObj;
    }
    
    //
    // NATIVE
    //
    
    private static native void destroy_c_obj(long cosID);
    private static native byte[] encode(long cosID);
}
