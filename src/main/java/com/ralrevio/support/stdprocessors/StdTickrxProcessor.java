/*
 * Keeps a connected Tickrx sensor's activity type in step with the configured workout. A change to
 * the profile, cloud workout profile or workout type setting calls refreshActivityType, and so
 * does every poll whose pollMs is a multiple of 30. refreshActivityType reads the workout type and
 * GPS flag from StdCfgProfile, maps them to an activity code and sends that code to the sensor. No
 * code is cached, so each refresh resends it even when nothing changed. getValue contributes
 * nothing to workout values.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.capabilities.tickrx.Tickrx;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgProfile;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.stdworkout.StdValue;

public class StdTickrxProcessor extends StdProcessor {
    private static final String TAG = "StdTickrxProcessor";

    private final Tickrx tickrx;

    public StdTickrxProcessor(Parent parent, Tickrx tickrx) {
        super(parent, TAG);
        this.tickrx = tickrx;
    }

    //////////////////////////////////////////////////////////////////////
    //
    //  HANDLE CFG CHANGE
    //
    //////////////////////////////////////////////////////////////////////

    @Override
    public void onCfgChanged_StdCfgType(StdCfgType stdCfgType) {
        // Only these three settings can change the mapped code; every other config type is
        // ignored.
        switch (stdCfgType) {
            case PROFILE_ID:
            case WORKOUT_PROFILE_CLOUD_ID:
            case WORKOUT_TYPE:
                Log.v(TAG, "onCfgChanged_StdCfgType", stdCfgType);
                refreshActivityType();
                break;
            default:
                break;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    //  ON POLL
    //
    //////////////////////////////////////////////////////////////////////

    @Override
    public void onPoll(long pollMs) {
        super.onPoll(pollMs);
        // The periodic resend means a failed send is retried later; for example pollMs 90 triggers
        // a send and 95 does not.
        if (pollMs % 30 == 0) {
            refreshActivityType();
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    //  INTERNAL - REFRESH ACTIVITY TYPE
    //
    //////////////////////////////////////////////////////////////////////

    private void refreshActivityType() {
        StdCfgManager.get();
        int workoutType = StdCfgProfile.getWorkoutType(null, null);
        boolean isRun = CruxWorkoutType_.is_run(workoutType);
        boolean isBike = CruxWorkoutType_.is_bike(workoutType);
        boolean isSwim = CruxWorkoutType_.is_swim(workoutType);
        boolean isGpsRequired = StdCfgProfile.isGpsEnabled(null, null);

        final int activityType;

        // Order matters: run is tested before bike and swim, so a type reporting several of these
        // takes the first match. Bike with GPS enabled gives 3 and without gives 2, and anything
        // unmatched falls through to 0.
        if (isRun) {
            activityType = 1;
        } else if (isBike) {
            if (isGpsRequired) {
                activityType = 3;
            } else {
                activityType = 2;
            }
        } else if (isSwim) {
            activityType = 4;
        } else if (workoutType == 20) {
            // Workout type 20 maps to TICKR X activity type 7
            activityType = 7;
        } else {
            activityType = 0;
        }

        boolean isSuccess = tickrx.sendSetActivityType(activityType);

        // A failed send is only logged; the next qualifying poll or config change sends again.
        Log.ve(TAG, isSuccess, "refreshActivityType sendSetActivityType", ToString.ok(isSuccess), activityType, workoutType);
    }

    //////////////////////////////////////////////////////////////////////
    //
    //  GET VALUE
    //
    //////////////////////////////////////////////////////////////////////

    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        // Returns null for every definition.
        return null;
    }

}
