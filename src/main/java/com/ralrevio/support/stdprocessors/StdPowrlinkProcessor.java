/*
 * Connects a Powrlink pedal capability to local broadcasts and exposes its feature switches.
 * Calibration status and value-change callbacks are rebroadcast with the sensor id, and the nested
 * Listener unpacks them into overridable hooks. Feature queries and changes go straight through to
 * the capability.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Powrlink;
import com.ralrevio.crux.product_specific.powrlink.CruxPowerPedalsCalibrationStatus;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

public class StdPowrlinkProcessor extends StdProcessor {

    /**
     * Powrlink publishes no values through this processor.
     */
    @Override
    public StdValue getValue(CruxDefn defn) {
        return null;
    }

    public StdPowrlinkProcessor(Parent parent, Powrlink cap) {
        super(parent, "StdPowrlinkProcessor");
        mCap = cap;
        // The listener is registered once in the constructor, so broadcasts go out for as long as
        // the capability calls it.
        mCap.addListener(new Powrlink.Listener() {

            @Override
            public void onPedalOffsetCalibrationStatus(int status) {
                Log.d(TAG, "<< Powrlink onPedalOffsetCalibrationStatus", CruxPowerPedalsCalibrationStatus.toString(status));
                // The raw status integer is broadcast; the text form appears only in the log.
                Listener.notifyPedalOffsetCalibrationStatus(getContext(), getSensorId(), status);
            }

            @Override
            public void onValueChanged() {
                Log.d(TAG, "<< Powrlink onValueChanged");
                Listener.notifyPowrlinkValueChanged(getContext(), getSensorId());
            }
        });
    }

    /**
     * The boxed Boolean from the capability is returned unchanged.
     */
    public Boolean isFeatureSupported(int feature) {
        return mCap.isFeatureSupported(feature);
    }

    public Boolean isFeatureEnabled(int feature) {
        return mCap.isFeatureEnabled(feature);
    }

    /**
     * The capability's result is returned as is, and nothing is broadcast here.
     */
    public boolean setFeatureEnabled(int feature, boolean enabled) {
        return mCap.setFeatureEnabled(feature, enabled);
    }

    private final Powrlink mCap;

    public static class Listener extends LocalIntentListener {
        private static final String PREFIX = "StdPowrlinkProcessor.";

        private static final String VALUE_CHANGED = PREFIX + "VALUE_CHANGED";
        private static final String PEDAL_CALIB_STATUS = PREFIX + "PEDAL_CALIB_STATUS";

        @Override
        protected void onReceive(String localAction, Intent localIntent) {
            // Each branch returns after calling its hook, and unknown actions do nothing.
            switch (localAction) {
                case PEDAL_CALIB_STATUS: {
                    int[] vals = extractIntegers(localIntent);
                    // The order matches notifyPedalOffsetCalibrationStatus: sensor id, then
                    // status.
                    onPedalOffsetCalibrationStatus(vals[0], vals[1]);
                    return;
                }
                case VALUE_CHANGED: {
                    int[] vals = extractIntegers(localIntent);
                    onPowrlinkValueChanged(vals[0]);
                    return;
                }
                default:
                    break;
            }
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(PEDAL_CALIB_STATUS);
            filter.addAction(VALUE_CHANGED);
        }

        /**
         * Empty hooks for subclasses to override.
         */
        protected void onPedalOffsetCalibrationStatus(int sensorId, int status) {
        }

        protected void onPowrlinkValueChanged(int sensorId) {
        }

        /**
         * This is package-private, so only code in this package sends these actions.
         */
        static void notifyPedalOffsetCalibrationStatus(Context context, int sensorId, int status) {
            notifyInteger(context, PEDAL_CALIB_STATUS, sensorId, status);
        }

        static void notifyPowrlinkValueChanged(Context context, int sensorId) {
            notifyInteger(context, VALUE_CHANGED, sensorId);
        }
    }
}
