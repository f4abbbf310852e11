/*
 * Drives automatic pause and resume from a motion detector fed with sensor rate and accumulator
 * samples. Sensor callbacks push each sample into the detector under the ML lock. Each poll
 * advances the detector and copies its motion state, and a state change calls autoResumeWorkout or
 * autoPauseWorkout on the session manager. The detector exists only while the profile enables
 * auto-pause, and it is created or dropped at startup and on profile or speed config changes. The
 * sensor listener is registered in onAllStarted and removed in onStop, while onStart and onStop
 * also start and stop the config listener.
 */
package com.ralrevio.support.autopause;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.CruxCapability;
import com.ralrevio.crux.derived_data.processors.CruxDerivedDataProcessorMotionDetector;
import com.ralrevio.crux.derived_data.processors.CruxMotionState;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgProfile;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.database.StdCfgUtils;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdworkout.StdSessionManager;

/**
 * Automatically pauses/resumes workouts based on the motion detector.
 */
public class StdAutoPauseManagerV2 extends StdAutoPauseManager {

    private static final String TAG = "StdAutoPauseManagerV2";

    //
    // vars
    //

    private final MustLock ML = new MustLock();

    private final StdSensorManager.StdSensorManagerDataListener mStdSensorManagerDataListener = new StdSensorManager.StdSensorManagerDataListener() {

        @Override
        public String toString() {
            return TAG;
        }

        @Override
        public void onRateAccumData(int sensorId, CruxCapability.CruxRateAccumData rateAccumData) {
            // Samples that arrive while auto-pause is disabled are dropped, since no detector
            // exists to take them.
            synchronized (ML) {
                if (ML.motionDetector == null) {
                    return;
                }
                CruxDataType instantType = rateAccumData.getInstantType();
                long upTimeMs = rateAccumData.getUpTimeMs();
                long deltaMs = rateAccumData.getDeltaMs();
                float instantVal = (float) rateAccumData.getInstantValue();
                float deltaVal = (float) rateAccumData.getDeltaValue();

                ML.motionDetector.addRateAccum(instantType, upTimeMs, deltaMs, instantVal, deltaVal);
            }
        }
    };

    private final StdCfgManager.Listener mStdCfgManagerListener = new StdCfgManager.Listener() {

        @Override
        protected void onCfgChanged(String cfgKey, int cfgIndex, StdCfgType cfgType, String cfgVal) {
            // Only re-checks whether a detector should exist; a change that leaves the enabled
            // flag as it was keeps the current detector and its state.
            switch (cfgType) {
                case PROFILE_ID:
                case WORKOUT_PROFILE_CLOUD_ID:
                case AUTO_PAUSE_SPEED:
                    Log.v(TAG, "<< CFG onCfgChanged", StdCfgUtils.getStr(cfgKey, cfgIndex, cfgType, cfgVal));
                    initMotionDetector();
                    break;
                default:
                    break;
            }
        }
    };

    public StdAutoPauseManagerV2(Context ctx) {
        super(ctx);
    }

    //
    // StdAutoPauseManager
    //

    @Override
    public Boolean isMoving() {
        synchronized (ML) {
            // State 2 maps to null, 0 and 3 map to true, 1 maps to false, and any other value
            // falls through to false.
            switch (ML.motionState) {
                case 2:
                    return null;
                case 0:
                case 3:
                    return true;
                case 1:
                    return false;
            }
            return false;
        }
    }

    @Override
    public void onAllStarted() {
        Log.v(TAG, "onAllStarted");
        super.onAllStarted();

        // Samples start flowing only after all managers have started; onStop removes this listener
        // again.
        StdSensorManager.get().addStdSensorManagerDataListener(mStdSensorManagerDataListener);

        initMotionDetector();
    }

    @Override
    public void onPoll(long now) {
        super.onPoll(now);

        // With no detector the state keeps its last value, which is 2 once initMotionDetector has
        // dropped the detector.
        synchronized (ML) {
            if (ML.motionDetector != null) {
                ML.motionDetector.onPoll();
                setMotionState(ML.motionDetector.getMotionState());
            }
        }
    }

    @Override
    public void onStart() {
        Log.v(TAG, "onStart");
        Context ctx = getContext();
        mStdCfgManagerListener.start(ctx);
    }

    @Override
    public void onStop() {
        Log.v(TAG, "onStop");
        mStdCfgManagerListener.stop();
        StdSensorManager.get().removeStdSensorManagerDataListener(mStdSensorManagerDataListener);
    }

    //
    // StdManager
    //

    @Override
    protected String TAG() {
        return TAG;
    }

    private void initMotionDetector() {
        synchronized (ML) {
            boolean hasMotionDetector = (ML.motionDetector != null);
            boolean wantMotionDetector = StdCfgProfile.isAutoPauseEnabled(null, null);

            // A detector is only created or dropped when the enabled flag disagrees with whether
            // one exists, so a running detector keeps its history.
            if (hasMotionDetector == wantMotionDetector) {
                return;
            }

            if (wantMotionDetector) {
                Log.v(TAG, "initMotionDetector auto-pause enabled");
                ML.motionDetector = new CruxDerivedDataProcessorMotionDetector();
            } else {
                Log.v(TAG, "initMotionDetector auto-pause disabled");
                ML.motionDetector = null;
            }

            // Either way the state goes back to 2, which isMoving reports as null and
            // setMotionState acts on with no session call, so a new detector starts without
            // pausing or resuming.
            setMotionState(2);
        }
    }

    private void setMotionState(int motionState) {
        synchronized (ML) {
            // Only transitions act: the same state returned on each poll stops here, so the
            // session manager hears of each change once.
            if (ML.motionState == motionState) {
                return;
            }

            ML.motionState = motionState;
        }

        // States 0 and 3 resume and 1 pauses; values outside these four are stored but trigger
        // nothing.
        switch (motionState) {
            case 2:
                Log.v(TAG, "setMotionState", CruxMotionState.toString(motionState), "do nothing");
                break;
            case 3:
                Log.v(TAG, "setMotionState", CruxMotionState.toString(motionState), "autoResumeWorkout");
                StdSessionManager.get().autoResumeWorkout();
                break;
            case 0:
                Log.v(TAG, "setMotionState", CruxMotionState.toString(motionState), "autoResumeWorkout");
                StdSessionManager.get().autoResumeWorkout();
                break;
            case 1:
                Log.v(TAG, "setMotionState", CruxMotionState.toString(motionState), "autoPauseWorkout");
                StdSessionManager.get().autoPauseWorkout();
                break;
        }
    }

    //
    // MustLock
    //

    private static class MustLock {

        /**
         * Starts at 2, the same value initMotionDetector resets to, so a detector that reports 2
         * on its first poll causes no action.
         */
        int motionState = 2;

        CruxDerivedDataProcessorMotionDetector motionDetector = null;

    }

}
