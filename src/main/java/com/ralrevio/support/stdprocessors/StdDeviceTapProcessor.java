/*
 * Turns tap events from one DeviceTap capability into app actions, picking the action from the
 * configured double-tap setting on every tap. Workout actions start, pause, resume or lap the
 * session through StdSessionManager, but are skipped when watch support mode has multisport
 * enabled. Music actions send play/pause or skip commands and only log the result. Reset events
 * are ignored and no values are sourced.
 */
package com.ralrevio.support.stdprocessors;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.capabilities.DeviceTap;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.audio.MusicControl;
import com.ralrevio.support.database.StdCfgProfile;
import com.ralrevio.support.database.StdDoubleTapActionType;
import com.ralrevio.support.managers.StdWatchSupportModeManager;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;

public class StdDeviceTapProcessor extends StdProcessor {

    @NonNull
    private final DeviceTap mCap;

    public StdDeviceTapProcessor(@NonNull Parent parent, @NonNull DeviceTap cap) {
        super(parent, "StdDeviceTapProcessor");
        mCap = cap;
        // Field initializers run before the constructor body, so mDeviceTapListener is already set
        // despite being declared below.
        mCap.addListener(mDeviceTapListener);
    }

    private final DeviceTap.Listener mDeviceTapListener = new DeviceTap.Listener() {

        @Override
        public void onDeviceTapData(@NonNull DeviceTap.Data data) {
            // The setting is read on each tap, so changing it takes effect without recreating the
            // processor; both arguments are passed as null.
            final StdDoubleTapActionType action = StdCfgProfile.getDoubleTapAction(null, null);
            Log.d(TAG, "onDeviceTapData", data, action);

            // An action outside these four cases does nothing.
            switch (action) {
                case START_STOP_WORKOUT:
                    final StdWatchSupportModeManager supportModeManager = StdWatchSupportModeManager.opt();
                    // Proceeds when the watch support manager is absent or multisport is off;
                    // otherwise the tap is ignored.
                    if ((supportModeManager == null) || !supportModeManager.isMultisportEnabled()) {
                        StdSessionManager ssm = StdSessionManager.get();
                        // Toggle rule: not live starts the workout, live and active pauses it, and
                        // live but paused resumes it.
                        if (ssm.isLive()) {
                            if (ssm.isLiveActive()) {
                                ssm.pauseWorkout();
                            } else {
                                ssm.resumeWorkout();
                            }
                        } else {
                            ssm.startWorkout();
                        }
                    }
                    break;
                case LAP:
                    final StdWatchSupportModeManager supportModeManager2 = StdWatchSupportModeManager.opt();
                    if ((supportModeManager2 == null) || !supportModeManager2.isMultisportEnabled()) {
                        StdSessionManager ssm = StdSessionManager.get();
                        // A lap tap with no live workout starts one instead, so the first tap is
                        // never lost.
                        if (ssm.isLive()) {
                            ssm.lap();
                        } else {
                            ssm.startWorkout();
                        }
                    }
                    break;
                case START_STOP_MUSIC:
                    boolean playpause = MusicControl.sendPlayPause(getContext());
                    // The command result is only logged; a failed send is not retried.
                    Log.de(TAG, playpause, "onDeviceTapData sendPlayPause", ToString.ok(playpause));
                    break;
                case SKIP_MUSIC:
                    boolean skipped = MusicControl.sendSkip(getContext());
                    Log.de(TAG, skipped, "onDeviceTapData sendSkip", ToString.ok(skipped));
                    break;
            }

        }

        // Reset events need no action here.
        @Override
        public void onDeviceTapDataReset(@NonNull DeviceTap.TapType ignored) {

        }
    };

    @Override
    public StdValue getValue(@NonNull CruxDefn def) {
        // Every definition is reported as not sourced by this processor.
        return StdValue.NotSourced(def);
    }

}
