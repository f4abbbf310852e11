/*
 * Wraps a MageneRadar capability, forwarding reads, writes and apply of numbered configuration
 * fields to it, and provides no crux values through getValue. In the constructor it registers a
 * capability listener that turns every configuration-changed callback into a local broadcast
 * carrying this processor's sensor id. Code that wants those events subclasses the nested Listener
 * and overrides onCfgChanged.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.MageneRadar;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorProcessorMageneRadar;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

@SuppressWarnings("unused")
public class StdMageneRadarProcessor extends StdProcessor {

    private final MageneRadar mCap;

    public StdMageneRadarProcessor(Parent parent,
                                   MageneRadar cap) {
        super(parent, "StdMageneRadarProcessor");

        mCap = cap;

        // mListener is a field initialiser, which runs before the constructor body, so the
        // instance registered here is never null.
        mCap.addListener(mListener);
    }

    public boolean applyValues() {
        // Each of these methods returns whatever the capability reports, without checks or
        // caching.
        return mCap.applyValues();
    }

    public float getValue(int field) {
        return mCap.getValue(field);
    }

    public boolean setValue(int field, float value) {
        return mCap.setValue(field, value);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // StdProcessor
    // ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public StdValue getValue(CruxDefn defn) {
        // Returns null for every definition.
        return null;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // Capability Listener
    // ///////////////////////////////////////////////////////////////////////////////////////////////////

    private final com.ralrevio.connector.capabilities.MageneRadar.Listener mListener = new com.ralrevio.connector.capabilities.MageneRadar.Listener() {
        @Override
        public void onMageneRadarCfgValueChanged() {
            Log.v(TAG, "onMageneRadarCfgValueChanged");
            // Logs the change, then broadcasts it with the sensor id.
            Listener.notifyCfgChanged(getContext(), getSensorId());
        }
    };

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // Crux JNI
    // ///////////////////////////////////////////////////////////////////////////////////////////////////

    private CruxSensorProcessorMageneRadar getCruxProcessor() {
        // Returns the capability's crux processor unchanged.
        return mCap.getCruxProcessor();
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // LISTENER
    // ///////////////////////////////////////////////////////////////////////////////////////////////////

    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "StdMageneRadarProcessor.";

        private static final String CFG_CHANGED = "StdMageneRadarProcessor.CFG_CHANGED";

        /**
         * These methods are final, so subclasses can only customise onCfgChanged.
         */
        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(CFG_CHANGED);
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
                case CFG_CHANGED:
                    // Falls back to -1 when the intent carries no sensorId extra.
                    onCfgChanged(intent.getIntExtra("sensorId", -1));
                    break;
            }
        }

        /**
         * The action name is the only key; any listener registered for CFG_CHANGED receives the
         * change for every sensor.
         */
        private static void notifyCfgChanged(Context context, int sensorId) {
            Intent intent = new Intent(CFG_CHANGED);
            intent.putExtra("sensorId", sensorId);
            sendLocalBroadcast(context, intent);
        }

        /**
         * Does nothing by default.
         */
        protected void onCfgChanged(int sensorId) {
        }
    }
}
