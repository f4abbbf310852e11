/*
 * Wraps a native motion detector. Callers push rate and accumulated samples per data type through
 * addRateAccum, call onPoll periodically, report workout state changes, and read back a
 * CruxMotionState code from getMotionState. The native handle is created in the constructor and
 * freed in onDestroyCppObj. Every call checks checkLoadCrux() first and falls back to a no-op,
 * false or UNKNOWN when it is false.
 */
package com.ralrevio.crux.derived_data.processors;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.track.CruxDataType;

public class CruxDerivedDataProcessorMotionDetector extends CruxObject {

    private static final String TAG = "CruxDerivedDataProcessorMotionDetector";

    @Override
    protected String TAG() {
        return TAG;
    }

    public CruxDerivedDataProcessorMotionDetector() {
        if (checkLoadCrux()) {
            long cppObj = create_c_obj();
            initCppObj(cppObj);
        }
    }

    public boolean addRateAccum(CruxDataType dataType, long upTimeMs, long deltaTimeMs, float rate, float accum) {
        // Because of short-circuit evaluation, dataType.getCode() is evaluated only when
        // checkLoadCrux() is true. The uptime comes from the caller, unlike onPoll and
        // onWorkoutStateChanged, which read TimePeriod.upTimeMs() themselves.
        return checkLoadCrux() && add_rate_accum(mCppObj, dataType.getCode(), upTimeMs, deltaTimeMs, rate, accum);
    }

    @CruxMotionState.CruxMotionStateEnum
    public int getMotionState() {
        return checkLoadCrux() ? get_motion_state(mCppObj) : CruxMotionState.UNKNOWN;
    }

    public void onPoll() {
        if (checkLoadCrux()) {
            long upTimeMs = TimePeriod.upTimeMs();
            on_poll(mCppObj, upTimeMs);
        }
    }

    /**
     * The three ints are passed through unchanged, and the native side receives them after the
     * current uptime.
     */
    public void onWorkoutStateChanged(int oldState, int newState, int flags) {
        if (checkLoadCrux()) {
            long upTimeMs = TimePeriod.upTimeMs();
            on_workout_state_changed(mCppObj, upTimeMs, oldState, newState, flags);
        }
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        if (checkLoadCrux()) {
            destroy_c_obj(cObj());
        }
    }

    private long cObj() {
        return mCppObj;
    }

    private static native long create_c_obj();

    private static native void destroy_c_obj(long cCruxDerivedDataProcessorMotionDetector);

    private static native boolean add_rate_accum(long cCruxDerivedDataProcessorMotionDetector,
                                                 int cCruxDataType, long cUpTimeMs, long cDeltaMs, float cRate, float cAccum);

    private static native void on_poll(long cCruxDerivedDataProcessorMotionDetector, long cUpTimeMs);

    private static native void on_workout_state_changed(long cCruxDerivedDataProcessorMotionDetector,
                                                        long cUpTimeMs, int cOldState, int cNewState, int workoutFlags);

    @CruxMotionState.CruxMotionStateEnum
    private static native int get_motion_state(long cCruxDerivedDataProcessorMotionDetector);
}
