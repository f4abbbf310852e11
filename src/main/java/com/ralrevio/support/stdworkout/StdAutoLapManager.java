/*
 * Triggers laps automatically during a live session, either every configured distance or every
 * configured active duration, using the workout-wide accumulated totals. onPoll checks the
 * configured mode and compares the current total against the last lap point plus the interval.
 * When the total crosses that point it calls lap(TAG) and advances the lap point by exactly one
 * interval. A session listener zeroes the lap points on start and stop, and re-bases them to the
 * current totals on laps from other sources. A plan listener laps on plan AUTO_LAP events when the
 * profile enables that, in which case polling is skipped while a plan is selected.
 */
package com.ralrevio.support.stdworkout;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.plan.CruxPlanEventType;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdCfgProfile;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.plan.StdPlanManager;

/**
 * A manager that listens to values and performs the appropriate auto-lapping.
 */
public class StdAutoLapManager extends StdManager {

    private static final String TAG = "StdAutoLapManager";

    /**
     * Both definitions read totals accumulated over the whole workout rather than per lap, which
     * is why lap points are stored as absolute totals.
     */
    private static final CruxDefn DISTANCE = CruxDefn.overWorkout(CruxDataType.DISTANCE, CruxAvgType.ACCUM);
    private static final CruxDefn DURATION_ACTIVE = CruxDefn.overWorkout(CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM);

    /**
     * Totals at which the previous lap happened. They are read and written by both the session
     * listener and onPoll, so every access is made under a lock on this object.
     */
    private static class MustLock {
        double lastLapDistanceM = 0;
        long lastLapDurationMs = 0;
    }

    private final MustLock mustLock = new MustLock();

    private final StdSessionManager.Listener mStdSessionManagerListener = new StdSessionManager.Listener() {
        @Override
        protected void onSessionEvent(StdWorkoutId stdWorkoutId, StdSessionManager.Event event, String data) {
            switch (event) {
                case START:
                case STOP:
                    Log.d(TAG, "<< StdSessionManager onSessionEvent", stdWorkoutId, event, "resetting");
                    synchronized (mustLock) {
                        mustLock.lastLapDistanceM = 0;
                        mustLock.lastLapDurationMs = 0;
                    }
                    break;
                case LAP:
                    // Laps issued by this class carry TAG as data and are skipped here.
                    // updateState has already moved the lap point to the exact boundary, and
                    // re-basing to the current total would shift later laps by the overshoot. For
                    // example, with a 1000 m interval, a lap fired at 1003 m keeps the next lap at
                    // 2000 m rather than 2003 m.
                    if ((data != null) && data.equals(TAG)) {
                        Log.d(TAG, "<< StdSessionManager onSessionEvent ignoring", stdWorkoutId, event, data);
                    } else {
                        Log.d(TAG, "<< StdSessionManager onSessionEvent", stdWorkoutId, event, data);
                        synchronized (mustLock) {

                            // On a lap from another source, the next auto-lap is placed a full
                            // interval after the current totals. If a total is missing, the
                            // previous lap point is kept.
                            Double distanceM = StdApp.getValue(DISTANCE).getValue();
                            if (distanceM != null) {
                                Log.d(TAG, "onSessionEvent lastLapDistanceM=" + distanceM);
                                mustLock.lastLapDistanceM = distanceM;
                            } else {
                                Log.e(TAG, "onSessionEvent no lastLapDistanceM");
                            }

                            Double durationActiveMs = StdApp.getValue(DURATION_ACTIVE).getValue();
                            if (durationActiveMs != null) {
                                Log.d(TAG, "onSessionEvent lastLapDurationMs=" + durationActiveMs);
                                // The active duration arrives as a Double; any fractional
                                // milliseconds are dropped.
                                mustLock.lastLapDurationMs=durationActiveMs.longValue();
                            } else {
                                Log.e(TAG, "onSessionEvent no lastLapDurationMs");
                            }
                        }
                    }
                    break;
            }
        }
    };

    private final StdPlanManager.Listener mStdPlanManagerListener = new StdPlanManager.Listener() {
        @Override
        protected void onEvent(CruxPlanEventType event, int data) {
            switch (event) {
                case AUTO_LAP:
                    // only when auto-lap on plan intervals is enabled
                    if (!StdCfgProfile.isPlansAutoLapOnInterval(null, null)) return;
                    Log.d(TAG, "<< StdPlanManager onEvent", event, data);
                    StdSessionManager.get().lap();
                    break;
            }
        }
    };

    public StdAutoLapManager(Context context) {
        super(context);
    }

    //==============================================================================================
    // StdManager
    //==============================================================================================

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onStart() {
        Context context = getContext();
        // The listeners deliver events only between onStart and onStop.
        mStdSessionManagerListener.start(context);
        mStdPlanManagerListener.start(context);
    }

    @Override
    protected void onStop() {
        mStdSessionManagerListener.stop();
        mStdPlanManagerListener.stop();
    }

    @Override
    public void onPoll(long timeMs) {
        super.onPoll(timeMs);

        StdSessionManager sessionManager = StdSessionManager.get();
        // No auto-lapping happens unless the session is live and active; lap points still update
        // through the listener.
        if (!sessionManager.isLiveActive()) return;

        // When plan-interval auto-lap is on and a plan is selected, laps come only from plan
        // events, so distance and duration auto-lapping are suppressed.
        if (StdCfgProfile.isPlansAutoLapOnInterval(null, null) && (StdPlanManager.get().getSelectedPlan() != null))
            return;

        int autoLapMode = StdCfgProfile.getAutoLapMode(null, null);

        // Mode 1 is distance and mode 2 is duration; any other value means polling triggers no
        // laps.
        switch (autoLapMode) {
            case 1: // distance
                updateState_Distance(StdCfgProfile.getAutoLapDistance(null, null).asM());
                break;
            case 2: // duration
                updateState_Duration(StdCfgProfile.getAutoLapDuration(null, null).asMs());
                break;
        }
    }

    //==============================================================================================
    // Internal
    //==============================================================================================

    private void updateState_Distance(double autoLapDistM) {
        // Intervals under 100 m are rejected, and the rejection is logged on every poll while that
        // setting stays in place.
        if (autoLapDistM < 100) {
            Log.e(TAG, "updateState_Distance invalid autoLapDistM", autoLapDistM);
            return;
        }
        synchronized (mustLock) {
            // Example: with a lap point of 2000 m and an interval of 1000 m, nextM is 3000. At
            // 3012 m a lap fires and the lap point becomes 3000. At most one lap fires per poll,
            // so if several intervals have passed, the rest follow on later polls.
            double nextM = mustLock.lastLapDistanceM +autoLapDistM;

            Double distanceM = StdApp.getValue(DISTANCE).getValue();
            if (distanceM == null) {
                Log.e(TAG,"updateState_Distance no distanceM");
                return;
            }

            if (distanceM >= nextM) {
                Log.d(TAG,"updateState_Distance AUTO-LAP autoLapDistM="+autoLapDistM,"lastLapDistanceM="+mustLock.lastLapDistanceM,"nextM="+nextM,"distanceM="+distanceM);
                StdSessionManager.get().lap(TAG);
                mustLock.lastLapDistanceM = nextM;
            }
        }
    }

    private void updateState_Duration(long autoLapDurationMs) {
        // Intervals under one minute are rejected, and the rejection is logged on every poll.
        if (autoLapDurationMs < 60000) {
            Log.e(TAG, "updateState_Duration invalid autoLapDurationMs", autoLapDurationMs);
            return;
        }
        synchronized (mustLock) {
            // Works like the distance case. The long boundary is compared against the Double
            // active duration, and the lap point advances to nextMs rather than to the current
            // duration.
            long nextMs = mustLock.lastLapDurationMs +autoLapDurationMs;

            Double durationMs = StdApp.getValue(DURATION_ACTIVE).getValue();
            if (durationMs == null) {
                Log.e(TAG,"updateState_Duration no durationMs");
                return;
            }

            if (durationMs >= nextMs) {
                Log.d(TAG,"updateState_Duration AUTO-LAP autoLapDurationMs="+autoLapDurationMs,"lastLapDurationMs="+mustLock.lastLapDurationMs,"nextMs="+nextMs,"durationMs="+durationMs);
                StdSessionManager.get().lap(TAG);
                mustLock.lastLapDurationMs = nextMs;
            }
        }
    }

}
