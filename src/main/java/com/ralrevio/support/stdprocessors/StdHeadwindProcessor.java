/*
 * Wraps a Headwind fan capability and caches its current mode and fan speed so that only real
 * changes are broadcast. The constructor seeds both caches from the capability. Until a successful
 * configuration has been recorded for the sensor, the constructor also sends the user's first and
 * fourth heart-rate zone ceilings. Capability callbacks update the caches and report changes
 * through local broadcasts that the nested Listener dispatches. Fan speeds exchanged with the
 * capability are integers in thousandths of a metre per second, and the speed methods convert them
 * to and from metres per second.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.avg.ZoneDefn;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Headwind;
import com.ralrevio.crux.product_specific.headwind.CruxHeadwindCfg;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgUser;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

public class StdHeadwindProcessor extends StdProcessor {

    /**
     * Keyed by sensor id as a string, for example sensor 7 uses key "7"; true means the
     * configuration already succeeded for that sensor.
     */
    private final Prefs mPrefs;

    private final Headwind mCap;

    /**
     * Returned by getPreviousHeadwindMode until sendSetMode is called with a mode other than
     * POWER_OFF or STANDBY.
     */
    private int mPreviousHeadwindMode = Headwind.HeadwindMode.DIRECT;

    /**
     * The cached mode is null until the capability reports one; the listener compares incoming
     * modes against it.
     */
    private Integer mCurrentHeadwindMode;

    private Double mCurrentFanSpeed;

    private final Headwind.Listener mHeadwindListener = new Headwind.Listener() {

        @Override
        public void onConfiguration(int source, CruxHeadwindCfg cruxHeadwindCfg) {
            // source 1 reports a successful configuration, 2 a failed one
            if (source == 1) {
                mPrefs.putBoolean("" + getSensorId(), true);
                Listener.notifyOnConfiguration(getContext(), getSensorId(), true);
            } else if (source == 2) {
                Listener.notifyOnConfiguration(getContext(), getSensorId(), false);
            }
        }

        @Override
        public void onConfigurationReset(boolean success) {
            // Not handled;
        }

        @Override
        public void onFanSpeedPercent(int source, Double fanSpeed) {
            // A source-1 report updates the cache first, so the comparison below finds no
            // difference and nothing is broadcast. Example: with 40.0 cached, source 2 reporting
            // 55.0 broadcasts and caches 55.0; source 2 reporting 55.0 again is silent; source 1
            // reporting 70.0 updates the cache silently.
            if (source == 1) {
                mCurrentFanSpeed = fanSpeed;
            }

            // The null check also protects notifyFanSpeedChanged, which unboxes the Double into an
            // intent extra and would throw on null.
            if (fanSpeed != null && !fanSpeed.equals(mCurrentFanSpeed)) {
                mCurrentFanSpeed = fanSpeed;
                Listener.notifyFanSpeedChanged(getContext(), getSensorId(), fanSpeed);
            }
        }

        @Override
        public void onMode(int source, Integer mode) {
            // Same rule as for fan speed: source 1 updates the cache silently, and other sources
            // broadcast only when the non-null mode differs from the cached one.
            if (source == 1) {
                mCurrentHeadwindMode = mode;
            }

            if (mode != null && !mode.equals(mCurrentHeadwindMode)) {
                mCurrentHeadwindMode = mode;
                Listener.notifyModeChanged(getContext(), getSensorId(), mode);
            }
        }
    };

    public StdHeadwindProcessor(StdProcessor.Parent parent,
            Headwind capability) {
        super(parent, "StdHeadwindProcessor");
        mCap = capability;
        mCap.addListener(mHeadwindListener);
        // The caches are seeded after the listener is attached, from whatever the capability
        // already holds, so a first callback that repeats those values does not broadcast.
        mCurrentHeadwindMode = getMode();
        mCurrentFanSpeed = getFanSpeedPercent();
        mPrefs = new Prefs(getContext(), "StdHeadwindProcessor");
        // Send the user's heart rate ceilings once per sensor
        if (!mPrefs.getBoolean("" + getSensorId(), false)) {
            StdCfgManager.get();
            ZoneDefn[] hrZones = StdCfgUser.getHrZoneDefs();
            // Index 0 supplies the first ceiling and index 3 the fourth, so the zone array must
            // have at least four entries. If either zone is null nothing is sent, and the attempt
            // repeats on the next construction.
            ZoneDefn highHrZone = hrZones[0];
            ZoneDefn maxHrZone = hrZones[3];
            if (highHrZone != null && maxHrZone != null) {
                Log.v(TAG, "StdHeadwindProcessor sending initialisation");
                // Each ceiling is cast to int, dropping any fraction. The two values fill the
                // first and fourth configuration slots, which the single-ceiling setters below
                // also use.
                capability.sendSetConfiguration((int) highHrZone.getCeil(), null, null,
                        (int) maxHrZone.getCeil(), null, null);
            }
        }
    }

    public Speed getFanSpeedMax() {
        Integer speed = mCap.getFanSpeedMax();
        // The raw value is divided by 1000 to get metres per second, for example 12500 becomes
        // 12.5 m/s; a null from the capability stays null.
        return speed != null ? Speed.fromMetersPerSecond(speed / 1000.0d) : null;
    }

    public Speed getFanSpeedMin() {
        Integer speed = mCap.getFanSpeedMin();
        return speed != null ? Speed.fromMetersPerSecond(speed / 1000.0d) : null;
    }

    public Double getFanSpeedPercent() {
        return mCap.getFanSpeedPercent();
    }

    public Integer getHrCeiling1() {
        return mCap.getHrCeiling1();
    }

    public Integer getHrCeiling4() {
        return mCap.getHrCeiling4();
    }

    public Integer getMode() {
        return mCap.getMode();
    }

    public void sendGetFanSpeedPercent() {
        mCap.sendGetFanSpeedPercent();
    }

    public void sendGetMode() {
        mCap.sendGetMode();
    }

    public void sendSetFanSpeedPercent(double fanSpeedPercent) {
        mCap.sendSetFanSpeedPercent(fanSpeedPercent);
    }

    public void sendSetHrCeiling1(int bpm) {
        // Only the first configuration slot is set; the null slots are sent as null.
        mCap.sendSetConfiguration(bpm, null, null, null, null, null);
    }

    public void sendSetHrCeiling4(int bpm) {
        mCap.sendSetConfiguration(null, null, null, bpm, null, null);
    }

    public void sendSetMode(int mode) {
        // POWER_OFF and STANDBY are not remembered as the previous mode
        if (mode != Headwind.HeadwindMode.POWER_OFF && mode != Headwind.HeadwindMode.STANDBY) {
            mPreviousHeadwindMode = mode;
        }
        mCap.sendSetMode(mode);
    }

    public void sendSetSpeedSensorMpsMax(double speedMps) {
        // The value is scaled to thousandths and truncated: 12.5 m/s becomes 12500, and 3.0005 m/s
        // becomes 3000. The maximum goes in the sixth slot and the minimum in the fifth.
        mCap.sendSetConfiguration(null, null, null, null, null, (int) (speedMps * 1000.0d));
    }

    public void sendSetSpeedSensorMpsMin(double speedMps) {
        mCap.sendSetConfiguration(null, null, null, null, (int) (speedMps * 1000.0d), null);
    }

    public int getPreviousHeadwindMode() {
        return this.mPreviousHeadwindMode;
    }

    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        return null;
    }

    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "StdHeadwindProcessor.";

        private static final String CONFIG = PREFIX + "CONFIG";

        private static final String MODE = PREFIX + "MODE";

        private static final String FAN_SPEED = PREFIX + "FAN_SPEED";

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(CONFIG);
            filter.addAction(MODE);
            filter.addAction(FAN_SPEED);
        }

        @Override
        protected void onReceive(String action, Intent intent) {
            switch (action) {
                case CONFIG:
                    // A missing sensor id is reported as 0 here; it is not filtered as it is in
                    // the HID listener.
                    onConfiguration(intent.getIntExtra("sensorId", 0),
                            intent.getBooleanExtra("success", false));
                    break;

                case MODE:
                    // A missing mode extra arrives as 0.
                    onModeChanged(intent.getIntExtra("sensorId", 0),
                            intent.getIntExtra("mode", 0));
                    break;

                case FAN_SPEED:
                    onFanSpeedChanged(intent.getIntExtra("sensorId", 0),
                            intent.getDoubleExtra("fanSpeed", 0));
                    break;
            }
        }

        private static void notifyOnConfiguration(Context context, int sensorId,
                boolean success) {
            Intent intent = new Intent(CONFIG);

            intent.putExtra("sensorId", sensorId);
            intent.putExtra("success", success);

            sendLocalBroadcast(context, intent);
        }

        private static void notifyModeChanged(Context context, int sensorId,
                Integer mode) {
            // The mode is unboxed to an int extra; the caller has already checked that it is not
            // null.
            Intent intent = new Intent(MODE);

            intent.putExtra("sensorId", sensorId);
            intent.putExtra("mode", mode);

            sendLocalBroadcast(context, intent);
        }

        private static void notifyFanSpeedChanged(Context context, int sensorId,
                Double fanSpeed) {
            Intent intent = new Intent(FAN_SPEED);

            intent.putExtra("sensorId", sensorId);
            intent.putExtra("fanSpeed", fanSpeed);

            sendLocalBroadcast(context, intent);
        }

        /**
         * The sensor configuration is known
         *
         * @param sensorId id of the sensor
         * @param success whether or not the configuration attempt was successful
         */

        protected void onConfiguration(int sensorId, boolean success) {}

        /**
         * The mode of a headwind has changed
         *
         * @param sensorId id of the sensor
         * @param mode the mode that the headwind has changed to
         */

        protected void onModeChanged(int sensorId, Integer mode) {}

        /**
         * The fan speed has changed
         *
         * @param sensorId id of the sensor
         * @param fanSpeed the speed that the fan has changed to
         */

        protected void onFanSpeedChanged(int sensorId, Double fanSpeed) {}

    }
}
