/*
 * Relays fitness-equipment state events from a capability to the rest of the app through a local
 * broadcast. The constructor registers a capability listener that sends an intent with sensor id,
 * time and event for each update carrying an event. The nested Listener receives those intents and
 * passes valid ones to onFEStateEvent, which subclasses override.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.fitequip.FEState;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

public class StdFEStateProcessor extends StdProcessor {

    private final FEState mCap;

    public StdFEStateProcessor(Parent parent,
                               FEState cap) {
        super(parent, "StdFEStateProcessor");
        this.mCap = cap;

        // Updates without an event are only logged; getContext and getSensorId come from the base
        // processor.
        cap.addListener(new FEState.Listener() {
            @Override
            public void onFEStateData(FEState.Data data) {
                Log.d(TAG, "<< API onFEStateData", data);

                FEState.FEStateEvent event = data.getFEStateEvent();
                if (event != null) {
                    Log.e(TAG, "<< onFEStateData event", event);
                    Listener.notifyFEStateEvent(getContext(), getSensorId(), data.getTimeMs(), event);
                }
            }
        });

    }

    /**
     * Reads straight from the capability; nothing is cached here.
     */
    public FEState.Data getFEStateData() {
        return mCap.getFEStateData();
    }


    // StdProcessor
    // ------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public StdValue getValue(CruxDefn defn) {
        return null;
    }

    // Listener
    // ------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Listener class used to send/receive FEStateEvents.
     */
    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "StdFEStateProcessor.";

        /**
         * The single action this listener both registers for and sends.
         */
        private static final String SESSION_EVENT = PREFIX + "SESSION_EVENT";

        @Override
        protected void onReceive(String action, Intent intent) {
            if (action.equals(SESSION_EVENT)) {
                // The -1 defaults mark missing extras; a message missing its sensor id, time or
                // event is dropped, and so is one whose real sensor id or time is -1.
                long timeMs = intent.getLongExtra("timeMs", -1);
                int sensorId = intent.getIntExtra("sensorId", -1);
                FEState.FEStateEvent event = (FEState.FEStateEvent) intent.getSerializableExtra("event");
                if ((sensorId != -1) && (timeMs != -1) && (event != null)) {
                    onFEStateEvent(sensorId, timeMs, event);
                }
            }
        }


        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(SESSION_EVENT);
        }


        /**
         * Private and static, so only this file's processor sends these events; the extra keys
         * must match the ones read in onReceive.
         */
        private static void notifyFEStateEvent(Context context,
                                               int sensorId,
                                               long timeMs,
                                               FEState.FEStateEvent event) {
            Intent intent = new Intent(SESSION_EVENT);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("timeMs", timeMs);
            intent.putExtra("event", event);
            sendLocalBroadcast(context, intent);
        }

        /**
         * Callback when a new FE State event is detected from the FE Sensor.
         */
        protected void onFEStateEvent(int sensorId,
                                      long timeMs,
                                      FEState.FEStateEvent event) {

        }
    }
}
