/*
 * Connects a Moxy sensor capability to the workout session and to local broadcasts. A UTC time
 * request is answered to the sensor directly, and an ambient light error is rebroadcast for the
 * nested Listener. Session START, STOP and LAP events go to the sensor as numeric workout codes.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Moxy;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

public class StdMoxyProcessor extends StdProcessor {

    /**
     * Moxy publishes no values through this processor.
     */
    @Override
    public StdValue getValue(CruxDefn defn) {
        return null;
    }

    public StdMoxyProcessor(Parent parent, Moxy cap) {
        super(parent, "StdMoxyProcessor");
        mCap = cap;
        // The listener is registered once for the processor's life, so callbacks may arrive at any
        // time after construction.
        mCap.addListener(new Moxy.Listener() {
            @Override
            public void onAmbientLightError() {
                Log.v(TAG, "<< Moxy onAmbientLightError");
                Listener.notifyAmbientLightError(getContext());
            }

            @Override
            public void onUtcTimeRequested() {
                Log.v(TAG, "<< Moxy onUtcTimeRequested");
                // The time request is answered at once and nothing is broadcast.
                mCap.setUtcTime();
            }
        });
    }

    @Override
    public void onSessionEvent(StdWorkoutId id, StdSessionManager.Event event) {
        Log.d(TAG, "onSessionEvent", id, event);
        // Workout event codes sent to the sensor: start 1, stop 2, lap 4
        switch (event) {
            case LAP:
                mCap.onWorkoutEvent(4);
                break;
            case START:
                mCap.onWorkoutEvent(1);
                break;
            case STOP:
                mCap.onWorkoutEvent(2);
                break;
            // Other session events are not sent to the sensor.
            default:
                break;
        }
    }

    private final Moxy mCap;

    public static class Listener extends LocalIntentListener {
        private static final String PREFIX = "StdMoxyProcessor.";

        private static final String AMBIENT_LIGHT_ERROR = PREFIX + "AMBIENT_LIGHT_ERROR";

        /**
         * Both this and populateFilter are final, so subclasses can react only through
         * onAmbientLightError.
         */
        @Override
        protected final void onReceive(String localAction, Intent localIntent) {
            switch (localAction) {
                case AMBIENT_LIGHT_ERROR:
                    onAmbientLightError();
                    return;
                default:
                    break;
            }
        }

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(AMBIENT_LIGHT_ERROR);
        }

        protected void onAmbientLightError() {
        }

        /**
         * This is private, so only this processor's capability listener raises the broadcast; the
         * intent carries no sensor id or other extras.
         */
        private static void notifyAmbientLightError(Context context) {
            Intent localIntent = new Intent(AMBIENT_LIGHT_ERROR);
            sendLocalBroadcast(context, localIntent);
        }
    }
}
