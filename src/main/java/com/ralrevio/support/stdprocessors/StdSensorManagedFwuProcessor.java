/*
 * Drives firmware upgrades that the sensor manages itself. Commands such as start, cancel and
 * status query go to the capability's native processor, each stamped with the current uptime.
 * Firmware events reported by the capability are logged and re-sent as a local broadcast holding
 * the sensor id, event type, result and both version strings. Receivers subclass the nested
 * Listener, which decodes that intent and calls its empty hook. No workout values are sourced.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.SensorManagedFwu;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorProcessorSensorManagedFwu;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

/**
 * Abstracts a SensorManagedFwu.
 */
public class StdSensorManagedFwuProcessor extends StdProcessor {

    private final SensorManagedFwu mCap;

    /**
     * Registered in the constructor; each event becomes one FWU_EVENT broadcast tagged with this
     * processor's sensor id.
     */
    private final SensorManagedFwu.Listener mListener = new SensorManagedFwu.Listener() {

        @Override
        public void onSensorManagedFwuEvent(int fwuEventType, int result, String currentFirmwareVersion,
                        String targetFirmwareVersion) {
            Log.v(TAG, "onSensorManagedFwuEvent " + //
                            "fwuEventType=" + fwuEventType + " " + //
                            "result=" + result + " " + //
                            "currentVersion=" + currentFirmwareVersion + " " + //
                            "targetVersion=" + targetFirmwareVersion);

            Listener.notifySensorManagedFwuEvent(getContext(), getSensorId(), fwuEventType, result,
                            currentFirmwareVersion, targetFirmwareVersion);
        }

    };

    public StdSensorManagedFwuProcessor(Parent parent, SensorManagedFwu cap) {
        super(parent, "StdSensorManagedFwuProcessor");

        mCap = cap;

        mCap.addListener(mListener);
    }

    @Override
    public StdValue getValue(CruxDefn cruxDataType) {
        // Firmware update supplies no workout data, so every type returns null.
        return null;
    }

    /**
     * Each command goes to the native processor with the current uptime in milliseconds as its
     * time.
     */
    public void cancel() {
        getCruxProcessor().cancel(TimePeriod.upTimeMs());
    }

    public boolean startUpgrade(boolean forceUpdate) {
        Log.v(TAG, "startUpgrade force=" + forceUpdate);
        return getCruxProcessor().startUpgrade(TimePeriod.upTimeMs(), forceUpdate);
    }

    public boolean queryStatus() {
        return getCruxProcessor().queryStatus(TimePeriod.upTimeMs());
    }

    /**
     * Every command resolves the native processor through the capability at call time, so no copy
     * of it is kept here.
     */
    private CruxSensorProcessorSensorManagedFwu getCruxProcessor() {
        return mCap.getCruxProcessor();
    }

    public static class Listener extends LocalIntentListener {

        /**
         * The action string is built from this prefix so it cannot clash with the calibration
         * processor's actions.
         */
        private static final String PREFIX = "StdSensorManagedFwuProcessor.";

        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
                case FWU_EVENT: {
                    // Absent integer extras come through as -1 and absent version strings as null;
                    // they are passed to the hook without any check.
                    int sensorId = intent.getIntExtra("sensorId", -1);

                    int fwuEventType = intent.getIntExtra("fwuEventType", -1);
                    int result = intent.getIntExtra("result", -1);
                    String currentVersion = intent.getStringExtra("currentVersion");
                    String targetVersion = intent.getStringExtra("targetVersion");

                    // The hook's arguments are in the same order that notifySensorManagedFwuEvent
                    // writes the extras.
                    onSensorManagedFwuEvent(sensorId, fwuEventType, result, currentVersion, targetVersion);
                    break;
                }
            }
        }

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(FWU_EVENT);
        }

        /**
         * Empty by default; subclasses override it to react to upgrade progress.
         */
        protected void onSensorManagedFwuEvent(int sensorId, int fwuEventType, int result, String currentVersion,
                        String targetVersion) {

        }

        private static final String FWU_EVENT = PREFIX + "FWU_EVENT";

        /**
         * Version strings are put as given, so a null version arrives as a missing extra and reads
         * back as null.
         */
        private static void notifySensorManagedFwuEvent(Context context, int sensorId, int fwuEventType, int result,
                        String currentVersion, String targetVersion) {
            Intent intent = new Intent(FWU_EVENT);
            intent.putExtra("sensorId", sensorId);

            intent.putExtra("fwuEventType", fwuEventType);
            intent.putExtra("result", result);
            intent.putExtra("currentVersion", currentVersion);
            intent.putExtra("targetVersion", targetVersion);

            sendLocalBroadcast(context, intent);
        }

    }

}
