package com.ralrevio.support.managers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.database.StdCfgElemnt;
import com.ralrevio.support.stdsensors.StdSensorElemnt;
import com.ralrevio.support.stdsensors.StdSensorManager;

/**
 * Watch support mode (WSM): a connected ELEMNT runs the workout with this app as its watch. While
 * one of them has WSM multisport enabled, the ELEMNT controls the workout, so this app leaves
 * starting, pausing and lapping to it.
 */
public class StdWatchSupportModeManager extends StdManager {

    private static final String TAG = "StdWatchSupportModeManager";

    public StdWatchSupportModeManager(@NonNull Context context) {
        super(context);
    }

    /**
     * @return the manager the app registered, or null if it has none
     */
    @Nullable
    public static StdWatchSupportModeManager opt() {
        return StdApp.optManager(StdWatchSupportModeManager.class);
    }

    /**
     * @return true if a connected ELEMNT has WSM multisport enabled
     */
    public boolean isMultisportEnabled() {
        for (StdSensorElemnt elemnt : StdSensorManager.get().getElemnts(true)) {
            if (StdCfgElemnt.isWsmMultisportEnabled(elemnt.getAppToken())) {
                Log.v(TAG, "isMultisportEnabled", elemnt.getAppToken());
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        // The state is read from the ELEMNTs' configs on each call; nothing runs in between.
    }

    @Override
    protected void onStop() {
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
