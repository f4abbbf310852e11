/*
 * Specializes StdSensorElemnt for background use and records how long it has been alive, so that
 * an unexpected process kill can be reported later. request starts a one-second poller and a
 * workout-status listener and writes an alive-time record to shared preferences. Each polled
 * minute bumps that record, and releaseAll stops both and deletes it. A record still present when
 * checkSendBGProcessKillEvent runs therefore means the process ended without a release, and it is
 * sent as an analytics event and cleared.
 */
package com.ralrevio.support.stdsensors;

import android.content.Context;
import android.os.PowerManager;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet;
import com.ralrevio.support.analytics.StdAnalyticsEvent_BCBgWatch;
import com.ralrevio.support.database.StdCfgCompanion;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.location.StdLocationManager;
import com.ralrevio.support.stdprocessors.StdBoltCfgProcessor;
import com.ralrevio.support.stdprocessors.StdBoltFwuProcessor;
import com.ralrevio.support.stdprocessors.StdBoltWorkoutProcessor;

public class StdSensorBgRival extends StdSensorElemnt {

    private static final String sTAG = "StdSensorBgRival";

    /**
     * Copied into each stored record so a later kill event reports whether the background sensor
     * was started from the foreground.
     */
    private final boolean mFromForeground;

    public StdSensorBgRival(int id, ConnectionParamsSet cps, StdSensor.Parent parent, boolean fromForeground) {
        super(id, cps, parent, sTAG);
        mFromForeground = fromForeground;
    }

    /**
     * Fixed to false, together with the disabled workout transfer below, which marks this instance
     * as the background variant.
     */
    @Override
    protected boolean isForeground() {
        return false;
    }

    @Override
    public boolean isElemntWorkoutTransferEnabled() {
        return false;
    }

    /**
     * Holds the first workout state reported for this sensor's app token. It is not reset in
     * request or releaseAll, so later reports are ignored for the life of this object.
     */
    private Integer mFirstBWorkoutState = null;

    private final LocalIntentListener mStdBoltWorkoutProcessorListener = new StdBoltWorkoutProcessor.Listener() {

        @Override
        protected void onWorkoutStatusChanged(String appToken, int sensorId, int state, int flags) {
            // Broadcasts for other app tokens are dropped so another sensor's state cannot become
            // this one's first state.
            if (!appToken.equals(getAppToken())) return;

            if (mFirstBWorkoutState == null) {
                mFirstBWorkoutState = state;

                // Only the first reported state counts; a state of 0 force-starts the firmware update processor
                if (mFirstBWorkoutState == 0) {
                    StdBoltFwuProcessor fwuProcessor = getProcessor(StdBoltFwuProcessor.class);
                    if (fwuProcessor != null) {
                        fwuProcessor.forceStart(false);
                    }
                }
            }
        }
    };

    /**
     * Counts minutes since the last request; it is reset to 0 there and written to preferences
     * each time it grows.
     */
    private int mAliveTimeMins = 0;

    private final Poller mPoller = new Poller(1000, sTAG) {
        @Override
        protected void onPoll() {
            // The poller's seconds count is used as the tick value, so the modulo checks in onPoll
            // are measured in seconds.
            long ticks = mPoller.getPollCountSec();
            StdSensorBgRival.this.onPoll(ticks, null, true, Integer.MAX_VALUE);
        }
    };

    @Override
    public void onPoll(long ticksLong, Boolean pollFlag, boolean force, int maxTicks) {
        super.onPoll(ticksLong, pollFlag, force, maxTicks);
        // For example, ticks 60, 120 and 180 raise the count to 1, 2 and 3 minutes, and each new
        // value is stored at once.
        if (ticksLong % 60 == 0) {
            mAliveTimeMins++;
            setBGProcessKillEvent(getContext(), mAliveTimeMins, mFromForeground);
        }

        // Every 600 ticks, ten minutes at one poll per second, the last known location is pushed
        // to the companion config.
        if (ticksLong % 600 == 0) {
            StdCfgCompanion.setUserLocation(StdLocationManager.get().getLastKnownStdLocation());
        }
    }

    @Override
    public void onWorkoutStateChanged(int state, int activityType, int timeMs) {
        super.onWorkoutStateChanged(state, activityType, timeMs);
    }

    @Override
    public void releaseAll() {
        super.releaseAll();
        // Stopping the poller and listener and then clearing the record means a normal release
        // leaves nothing for checkSendBGProcessKillEvent to report.
        mPoller.stop();
        mStdBoltWorkoutProcessorListener.stop();
        clearBGProcessKillEvent(getContext());
    }

    @Override
    public boolean request(Object context) {
        boolean result = super.request(context);
        mPoller.start();

        Context androidContext = getContext();
        mStdBoltWorkoutProcessorListener.start(androidContext);
        // The record is written at once with 0 minutes so a kill within the first minute is still
        // detected.
        mAliveTimeMins = 0;
        setBGProcessKillEvent(androidContext, 0, mFromForeground);
        return result;
    }


    @Override
    protected void onConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState oldState, HardwareConnectorEnums.SensorConnectionState newState) {
        Log.d(TAG, "onConnectionStateChanged", oldState, newState);

        super.onConnectionStateChanged(oldState, newState);

        switch (newState) {
            case CONNECTED:
                // The location is also stored on every connect, not only on the ten-minute poll.
                StdCfgCompanion.setUserLocation(StdLocationManager.get().getLastKnownStdLocation());
                break;

            default:
                break;
        }

    }

    @Override
    protected void onNewCapabilityDetected(SensorConnection sensorConnection, Capability.CapabilityType capabilityType,
                                           Capability capability) {
        // Only BoltCfg gets a processor built here, using the hardware version. The listed types
        // go to the superclass handling, and every other capability type is only logged.
        switch (capabilityType) {
            case BoltCfg:
                registerProcessor(new StdBoltCfgProcessor((BoltCfg) capability, getHwVersion(), this));
                break;

            case DeviceInfo:
            case BoltWorkout:
            case BoltNotif:
            case BoltFile:
            case BoltSync:
                super.onNewCapabilityDetected(sensorConnection, capabilityType, capability);
                break;

            default:
                Log.d(TAG, "onNewCapabilityDetected ignoring", capabilityType);
                break;
        }
    }

    private static final String PREF_KEY_BG_WATCH_ALIVE_TIME_MINS = "bgWatchAliveTimeMins";

    private static final String PREF_KEY_BG_WATCH_IDLE_STATE = "bgWatchIdleState";

    private static final String PREF_KEY_BG_WATCH_FROM_FOREGROUND = "bgWatchFromForeground";

    public static void checkSendBGProcessKillEvent(Context context) {
        Log.d("StdSensorBgRival", "checkSendBGProcessKillEvent");

        Prefs prefs = getPrefs(context);
        // A value of -1 marks an absent record. Any stored value of 0 or more, including the 0
        // written by request, means a session ended without release.
        int aliveTimeMins = prefs.getInt(PREF_KEY_BG_WATCH_ALIVE_TIME_MINS, -1);
        if (aliveTimeMins >= 0) {
            boolean fromForeground = prefs.getBoolean(PREF_KEY_BG_WATCH_FROM_FOREGROUND, false);
            boolean idleState = prefs.getBoolean(PREF_KEY_BG_WATCH_IDLE_STATE, false);
            StdAnalyticsEvent_BCBgWatch.sendEvent_OnBGProcessKillDetected(aliveTimeMins, fromForeground, idleState);
            Log.d("StdSensorBgRival", "checkSendBGProcessKillEvent sent", aliveTimeMins, fromForeground, idleState);
        }

        // The record is cleared whether or not an event was sent, so each record is reported at
        // most once.
        clearBGProcessKillEvent(context);
    }

    public static void clearBGProcessKillEvent(Context context) {
        Log.d("StdSensorBgRival", "clearBGProcessKillEvent");

        Prefs prefs = getPrefs(context);
        prefs.remove(PREF_KEY_BG_WATCH_ALIVE_TIME_MINS);
        prefs.remove(PREF_KEY_BG_WATCH_IDLE_STATE);
        prefs.remove(PREF_KEY_BG_WATCH_FROM_FOREGROUND);
    }

    public static void setBGProcessKillEvent(Context context, int aliveTimeMins, boolean fromForeground) {
        Log.d("StdSensorBgRival", "setBGProcessKillEvent", aliveTimeMins, fromForeground);

        Prefs prefs = getPrefs(context);
        prefs.putInt(PREF_KEY_BG_WATCH_ALIVE_TIME_MINS, aliveTimeMins);
        prefs.putBoolean(PREF_KEY_BG_WATCH_FROM_FOREGROUND, fromForeground);

        // The idle flag is only written when a PowerManager is available; otherwise any idle value
        // written earlier in the session stays in place.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            boolean idleState = powerManager.isDeviceIdleMode();
            prefs.putBoolean(PREF_KEY_BG_WATCH_IDLE_STATE, idleState);
        }
    }

    private static Prefs getPrefs(Context context) {
        // Every call builds a Prefs on the same store name, so static and instance callers read
        // and write the same keys.
        return new Prefs(context, "BCBgWatch");
    }
}
