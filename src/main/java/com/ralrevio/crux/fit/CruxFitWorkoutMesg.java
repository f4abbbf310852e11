package com.ralrevio.crux.fit;

import com.ralrevio.crux.CruxObject;

/**
 * Wraps a native workout message whose handle is passed in. This object takes over that handle and
 * frees it on destroy.
 */
public class CruxFitWorkoutMesg extends CruxObject implements ICruxFitWorkoutMesg {
    private static final String TAG = "CruxFitWorkoutMesg";

    // Constructor

    public CruxFitWorkoutMesg(long cppObj) {
        initCppObj(cppObj);
    }


    // ICruxFitWorkoutMesg

    @Override
    public int getSportCode() {
        return get_sport(mCppObj);
    }

    @Override
    public Long getCapabilities() {
        // The native value comes back as a long, so an unsigned 32-bit value fits without sign
        // loss. It is then passed through CruxFitValid.uint32z.
        return CruxFitValid.uint32z(get_capabilities(mCppObj));
    }

    @Override
    public String getWktName() {
        return get_workout_name(mCppObj);
    }


    // CppObj

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        crux_free(mCppObj);
    }


    // JNI

    // The capabilities of the device required for this workout to run as intended
    private static native long get_capabilities(long cppObj);

    // The selected workout sport
    private static native int get_sport(long cppObj);

    // The user provided text description the workout
    private static native String get_workout_name(long cppObj);
}
