/*
 * Passes error message code changes from a capability (mCap) on to the app as local broadcasts,
 * and exposes the number of travel-assist levels it supports. An anonymous capability listener is
 * registered in the constructor. Each code change goes out through
 * Listener.notifyErrorMsgCodeChanged, tagged with this processor's sensor id. Subclasses of
 * Listener receive the code through onErrorMsgCodeChanged.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Lev;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

public class StdLevProcessor extends StdProcessor {

    private final Lev mCap;

    public StdLevProcessor(Parent parent, Lev cap) {
        super(parent, "StdLevProcessor");

        mCap = cap;

        // This listener is an anonymous instance that no field holds; it forwards every reported
        // code, including repeats.
        mCap.addListener(new Lev.Listener() {

            @Override
            public void onErrorMsgCodeChanged(int errorMsgCode) {
                Log.v(TAG, "<< Lev onErrorMsgCodeChanged", errorMsgCode);

                Listener.notifyErrorMsgCodeChanged(getContext(), getSensorId(), errorMsgCode);
            }
        });
    }

    //
    // PUBLIC API
    //

    @Override
    public StdValue getValue(CruxDefn defn) {
        return null;
    }

    //
    // SPECIFIC API
    //

    public int getNumberTravelAssistLevelsSupported() {
        return mCap.getNumberTravelAssistLevelsSupported();
    }

    /**
     * Listener
     */
    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "StdLevProcessor.";

        /**
         * These overrides are final, so subclasses can change behaviour only through
         * onErrorMsgCodeChanged.
         */
        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(ERROR_MSG_CODE_CHANGED);
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
                case ERROR_MSG_CODE_CHANGED: {
                    // A broadcast without a sensorId extra is dropped. A missing errorCode
                    // defaults to 0, and that key must match the one notifyErrorMsgCodeChanged
                    // writes.
                    final int sensorId = intent.getIntExtra("sensorId", -1);
                    if (sensorId == -1)
                        return;

                    final int errorMsgCode = intent.getIntExtra("errorCode", 0);

                    onErrorMsgCodeChanged(sensorId, errorMsgCode);
                    break;
                }

            }
        }

        protected void onErrorMsgCodeChanged(int sensorId, int errorMsgCode) {
        }

        //
        // PRIVATE API
        //

        private static final String ERROR_MSG_CODE_CHANGED = PREFIX + "ERROR_MSG_CODE_CHANGED";

        private static void notifyErrorMsgCodeChanged(Context context, int sensorId,
                int errorMsgCode) {
            Intent intent = new Intent(ERROR_MSG_CODE_CHANGED);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("errorCode", errorMsgCode);
            sendLocalBroadcast(context, intent);
        }
    }
}
