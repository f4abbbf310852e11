/*
 * Turns fitness-equipment state events into start, resume, pause and stop calls on the session
 * manager, and on each poll joins a workout that is already running on the equipment.
 * mStdWorkoutId holds the id of the workout this manager started or joined. Equipment events act
 * on the live workout only when its id matches that field, and a session STOP event clears it.
 * onStart attaches both listeners and onStop detaches them. When joining, the new workout's start
 * time is moved back by the equipment's elapsed workout time.
 */
package com.ralrevio.support.stdworkout;

import android.content.Context;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.fitequip.FEMeasurement;
import com.ralrevio.connector.capabilities.fitequip.FEState;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdprocessors.StdFEMeasurementProcessor;
import com.ralrevio.support.stdprocessors.StdFEStateProcessor;
import com.ralrevio.support.stdsensors.StdSensorManager;

public class StdFEStateManager extends StdManager {

    private static final String TAG = "StdFEStateManager";

    /**
     * Id of the workout this manager started or joined, or null when there is none; set on the FE
     * listener's path and on the poll path, and cleared by a STOP from either listener.
     */
    private StdWorkoutId mStdWorkoutId;

    public StdFEStateManager(Context context) {
        super(context);
    }

    @Override
    public void onPoll(long pollTimeMs) {
        super.onPoll(pollTimeMs);
        // The join check runs on every poll, after the base class has handled it.
        checkJoinWorkout();
    }


    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        final Context context = getContext();
        mStdFEStateProcessorListener.start(context);
        mStdSessionManagerListener.start(context);
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        mStdFEStateProcessorListener.stop();
        mStdSessionManagerListener.stop();
    }

    /**
     * Only START, STOP and PAUSE are handled; each checks the live workout first, and any other
     * event is ignored.
     */
    private final StdFEStateProcessor.Listener mStdFEStateProcessorListener = new StdFEStateProcessor.Listener() {

        @Override
        protected void onFEStateEvent(int processId, long timestampMs, FEState.FEStateEvent feStateEvent) {
            Log.d(TAG, "<< FE onFEStateEvent", processId, timestampMs, feStateEvent);

            StdSessionManager stdSessionManager = StdSessionManager.get();
            StdSessionWorkout stdWorkout = stdSessionManager.getLiveWorkout();

            switch (feStateEvent) {
            case START:
                // A START while a workout with our id is live is treated as a resume after a
                // pause; a live workout with a different id is only logged and left alone.
                if (stdWorkout != null) {
                    StdWorkoutId stdWorkoutId = stdWorkout.getStdWorkoutId();
                    if (stdWorkoutId.equals(mStdWorkoutId)) {
                        Log.d(TAG, "onFEStateEvent", feStateEvent, "resuming workout");
                        stdSessionManager.resumeWorkout();
                    } else {
                        Log.e(TAG, "onFEStateEvent", feStateEvent, "unexpected workout", stdWorkoutId, mStdWorkoutId);
                    }
                } else {
                    Log.d(TAG, "onFEStateEvent", feStateEvent, "starting workout");
                    // With no live workout a new one is started, and its id is kept so later STOP
                    // and PAUSE events are accepted for it.
                    mStdWorkoutId = stdSessionManager.startWorkout();
                }
                break;
            case STOP:
                if (stdWorkout != null) {
                    StdWorkoutId stdWorkoutId = stdWorkout.getStdWorkoutId();
                    if (stdWorkoutId.equals(mStdWorkoutId)) {
                        Log.d(TAG, "onFEStateEvent", feStateEvent, "stopping workout");
                        stdSessionManager.stopWorkout();
                        // Cleared so that the next START begins a new workout instead of matching
                        // this one.
                        mStdWorkoutId = null;
                    } else {
                        Log.e(TAG, "onFEStateEvent", feStateEvent, "unexpected workout", stdWorkoutId, mStdWorkoutId);
                    }
                } else {
                    Log.e(TAG, "onFEStateEvent", feStateEvent, "no workout");
                }
                break;
            case PAUSE:
                if (stdWorkout != null) {
                    StdWorkoutId stdWorkoutId = stdWorkout.getStdWorkoutId();
                    if (stdWorkoutId.equals(mStdWorkoutId)) {
                        Log.d(TAG, "onFEStateEvent", feStateEvent, "pausing workout");
                        stdSessionManager.pauseWorkout();
                    } else {
                        Log.e(TAG, "onFEStateEvent", feStateEvent, "unexpected workout", stdWorkoutId, mStdWorkoutId);
                    }
                } else {
                    Log.e(TAG, "onFEStateEvent", feStateEvent, "no workout");
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Clears the id when the session reports STOP, including stops this manager did not issue, so
     * a finished workout's id is not matched again.
     */
    private final StdSessionManager.Listener mStdSessionManagerListener = new StdSessionManager.Listener() {

        @Override
        protected void onSessionEvent(StdWorkoutId stdWorkoutId, StdSessionManager.Event event, String flagsJson) {
            Log.d(TAG, "<< StdSessionManager onSessionEvent", stdWorkoutId, event);

            switch (event) {
            case STOP:
                mStdWorkoutId = null;
                break;
            default:
                break;
            }
        }
    };

    /**
     * Detect remote (FE-C) workout, and join it.
     */
    private void checkJoinWorkout() {
        StdSessionManager stdSessionManager = StdSessionManager.get();
        // Nothing is joined while any workout is already live, so each poll after a join returns
        // here.
        if (stdSessionManager.isLive()) {
            return; // already doing a local workout
        }
        final StdFEMeasurementProcessor measProc = getFEMeasurementProcessor();
        final StdFEStateProcessor stateProc = getFEStateProcessor();

        if ((measProc == null) || (stateProc == null)) { // No FE-C device
            return; 
        }
        final FEState.Data feState = stateProc.getFEStateData();

        if (feState == null) { // No state from FE-C device 
            return;
        }
        final FEState.FEStateCodeSimple feStateCodeSimple = feState.getFEStateCode().getFEStateCodeSimple();
        
        if (!feStateCodeSimple.isLive()) { // Only detect when the machine is in use
            return; 
        }
        // The value for ELAPSED_WORKOUT_TIME is cast to TimePeriod; null means the equipment has
        // not reported it yet.
        final TimePeriod elapsedPeriod = (TimePeriod) measProc.getFEMeasurementValue(FEMeasurement.FEMeasurementDataType.ELAPSED_WORKOUT_TIME);

        if ((elapsedPeriod == null) || elapsedPeriod.isZero()) {
            return; // no elapsed time yet, check again on the next poll
        }
        
        Log.d(TAG, "checkJoinWorkout remote workout detected elapsed", elapsedPeriod, "joining workout");
        
        // Back-dates the start so the workout covers time already done on the machine, e.g. 300 s
        // elapsed at now = 1,000,000 ms gives a start of 700,000 ms.
        long wfStartTimeMs = TimeInstant.nowMs() - elapsedPeriod.asMs();
        
        mStdWorkoutId = stdSessionManager.startWorkout(wfStartTimeMs);
        
        // A paused machine passes the isLive check above, so the joined workout is paused right
        // after it starts to match the equipment.
        if (feStateCodeSimple == FEState.FEStateCodeSimple.PAUSED) {
            Log.d(TAG, "checkJoinWorkout remote workout paused, pausing workout");
            stdSessionManager.pauseWorkout();
        }
    }

    private StdFEMeasurementProcessor getFEMeasurementProcessor() {
        return StdSensorManager.get().getProcessor(StdFEMeasurementProcessor.class);
    }

    private StdFEStateProcessor getFEStateProcessor() {
        return StdSensorManager.get().getProcessor(StdFEStateProcessor.class);
    }

}
