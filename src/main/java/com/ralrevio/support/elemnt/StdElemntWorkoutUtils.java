/*
 * Builds a workout status for the device from the live session workout or, when there is none,
 * from the last stored workout. With a live workout it turns the session state into a numeric
 * state, reads lap and session counts and calls back before returning. Otherwise it queries the
 * last workout for the app token and calls back from that query's callback, with state 0 and fixed
 * session and lap values. Both paths clamp the workout number to 0..65535 and hand the callback
 * the workout or record as the value provider.
 */
package com.ralrevio.support.elemnt;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltWorkout;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdSessionWorkout;
import com.ralrevio.support.stdworkout.StdValue;

public class StdElemntWorkoutUtils {

    private static final String TAG = "BWorkoutStateUtils";

    public interface StdElemntWorkoutStatusCallback {
        void onComplete(@NonNull BoltWorkout.BWorkoutStatus bWorkoutStatus, @Nullable StdValue.IStdValueProvider stdValueProvider);
    }

    public static void getBWorkoutStatus(@NonNull final StdElemntWorkoutStatusCallback callback) {
        final StdSessionWorkout stdSessionWorkout = StdSessionManager.get().getLiveWorkout();

        if (stdSessionWorkout != null) {
            final int latestWorkoutNum = stdSessionWorkout.getStdWorkoutId().getWorkoutNum();
            int workoutState;

            // PAUSED_AUTO maps to 3, PAUSED_USER to 2 and ACTIVE to 1; any other state is reported
            // as 0.
            switch (stdSessionWorkout.getState()) {
                case PAUSED_AUTO:
                    workoutState = 3;
                    break;
                case PAUSED_USER:
                    workoutState = 2;
                    break;
                case ACTIVE:
                    workoutState = 1;
                    break;
                default:
                    workoutState = 0;
                    break;
            }

            final int currentLap = stdSessionWorkout.getWorkoutLapCount();
            final int currentSession = stdSessionWorkout.getSessionCount();

            final int latestWorkoutId;

            // Clamps to the unsigned 16-bit range with an error log: a workout number of -1 is
            // sent as 0 and 70000 as 65535.
            if (latestWorkoutNum < 0) { // unsigned 0 -> 65535 workout num
                Log.es(TAG, "getBWorkoutStatus LIVE invalid latestWorkoutId", latestWorkoutNum, "in", workoutState);
                latestWorkoutId = 0;
            } else if (latestWorkoutNum > 65535) {
                Log.es(TAG, "getBWorkoutStatus LIVE invalid latestWorkoutId", latestWorkoutNum, "in", workoutState);
                latestWorkoutId = 65535;
            } else {
                latestWorkoutId = latestWorkoutNum;
            }

            final BoltWorkout.BWorkoutStatus bWorkoutStatus = new BoltWorkout.BWorkoutStatus(latestWorkoutId, workoutState, currentSession, currentLap);
            callback.onComplete(bWorkoutStatus, stdSessionWorkout);
        } else {
            // With no live workout, the status comes from the last stored workout for this app
            // token.
            StdPeriodDao.queryLastWorkout(StdDeviceIdManager.get().getAppToken(), true, new StdPeriodDao.StdPeriodDaoCallback() {
                @Override
                public void onComplete(@Nullable StdPeriodDao stdPeriodDao) {
                    // A null result (no stored workout) reports workout number 0 and passes null
                    // as the value provider.
                    final int latestWorkoutNum = stdPeriodDao != null ? stdPeriodDao.getStdWorkoutId().getWorkoutNum() : 0;

                    final BoltWorkout.BWorkoutStatus bWorkoutStatus;

                    // Clamped exactly as in the live branch; -5 is sent as 0 and 70000 as 65535.
                    if (latestWorkoutNum < 0) {         // unsigned 0 -> 65535 workout num
                        Log.es(TAG, "getBWorkoutStatus HISTORICAL invalid latestWorkoutId", latestWorkoutNum);
                        // Historical statuses always use state 0, session 255 and lap 65535; only
                        // the workout number varies between them.
                        bWorkoutStatus = new BoltWorkout.BWorkoutStatus(0, 0, 255, 65535);
                    } else if (latestWorkoutNum > 65535) {
                        Log.es(TAG, "getBWorkoutStatus HISTORICAL invalid latestWorkoutId", latestWorkoutNum);
                        bWorkoutStatus = new BoltWorkout.BWorkoutStatus(65535, 0, 255, 65535);
                    } else {
                        bWorkoutStatus = new BoltWorkout.BWorkoutStatus(latestWorkoutNum, 0, 255, 65535);
                    }

                    callback.onComplete(bWorkoutStatus, stdPeriodDao);
                }
            });
        }
    }
}
