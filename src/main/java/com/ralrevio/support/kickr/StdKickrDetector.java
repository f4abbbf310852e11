/*
 * Decides whether a KICKR trainer counts as present. On each poll it ranks paired sensors that
 * carry a KICKR processor and feeds the result into a small state machine. getStdKickrPresence
 * computes the raw presence. update() passes that presence and the session's live flag to the
 * current state, which may move between OFF, ON and WAIT-SPD through setState. setState resets the
 * poll counter and calls onKickrPresenceChanged only when the present/absent answer flips. A user
 * override set through setPresenceOverride takes precedence over the state, and all detector state
 * lives in ML and is read and written under its lock.
 */
package com.ralrevio.support.kickr;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdprocessors.StdKickrProcessor;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdsensors.StdSensorQuery;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;

import java.io.IOException;

/**
 * Detects whether a KICKR is present (can be overridden).
 * 
 * The KICKR presence of the paired sensors is one of -
 * <ul>
 * <li>ABSENT
 * <li>CONNECTED
 * <li>PAIRED
 * <li>SENDING_SPEED
 * </ul>
 * 
 * A state machine (OFF, ON, WAIT-SPD) polls the presence and decides whether a KICKR is considered present.
 */
public abstract class StdKickrDetector implements JsonWriter.IJsonWriter {

    private static final String TAG = "StdKickrDetector";

    /**
     * Limits the scan to sensors paired to the default profile.
     */
    private static final StdSensorQuery PAIRED = new StdSensorQuery().onlyPairedToDefaultProfile();

    private final MustLock ML = new MustLock();

    protected StdKickrDetector() {
        // Field initializers have already set ML's state to OFF, so this OFF-to-OFF move leaves
        // presence false and fires no change callback.
        setState(new State_Off());
    }

    /**
     * @return the current KICKR presence.
     */
    public int getStdKickrPresence() {
        synchronized (ML) {
            // An override of true short-circuits to SENDING_SPEED. An override of false does not,
            // and the sensor scan below still runs.
            if (ML.presenceOverride != null) {
                if (ML.presenceOverride) {
                    return StdKickrPresence.SENDING_SPEED;
                }
            }
        }

        // Rank: 0 absent, 1 paired, 2 connected, 3 sending speed
        int rank = 0;

        // Keeps the highest rank over all KICKR sensors: any match gives at least 1, a connected
        // one gives 2, and the first connected one with live output ends the loop at 3.
        for (StdSensor sensor : StdSensorManager.get().getSensors(PAIRED)) {
            if (sensor.getProcessor(StdKickrProcessor.class) == null)
                continue;

            rank = Math.max(rank, 1);

            if (!sensor.isConnected())
                continue;

            boolean sendingSpeed = false;

            // Either a fresh speed above zero or a fresh power above 20 counts as sending speed,
            // so a trainer that reports only power still qualifies.
            StdValue speedValue = sensor.getValue(CruxDefn.SPEED);
            if (speedValue != null && speedValue.isFresh()) {
                Double spd = speedValue.getValue();
                if (spd != null && spd > 0.0) {
                    sendingSpeed |= true;
                }
            }

            StdValue powerValue = sensor.getValue(CruxDefn.POWER);
            if (powerValue != null && powerValue.isFresh()) {
                Double pwr = powerValue.getValue();
                if (pwr != null && pwr > 20.0) {
                    sendingSpeed |= true;
                }
            }

            if (sendingSpeed) {
                rank = 3;
                break;
            }

            rank = 2;
        }

        // Rank order differs from the StdKickrPresence values, where CONNECTED is 1 and PAIRED is
        // 2, so this switch maps each rank to its constant instead of returning the rank.
        switch (rank) {
        case 0:
            return StdKickrPresence.ABSENT;
        case 1:
            return StdKickrPresence.PAIRED;
        case 2:
            return StdKickrPresence.CONNECTED;
        case 3:
            return StdKickrPresence.SENDING_SPEED;
        default:
            Log.assert_(rank);
            return StdKickrPresence.ABSENT;
        }
    }

    /**
     * @return true if KICKR is present.
     */
    public boolean isKickrPresent() {
        synchronized (ML) {
            if (ML.presenceOverride != null) {
                return ML.presenceOverride;
            }
            // Without an override, the state decides: ON and WAIT-SPD report present, and OFF does
            // not.
            return ML.state.isKickrPresent();
        }
    }

    /**
     * Override the detected KICKR presence
     * 
     * @param presence
     *            The user KICKR presence setting
     */
    public void setPresenceOverride(boolean presence) {
        Log.w(TAG, "setPresenceOverride", presence);

        synchronized (ML) {
            ML.presenceOverride = presence;
        }
        // Runs on every call, even when the value is unchanged, unlike setState, which notifies
        // only on a flip.
        onKickrPresenceChanged(presence);
    }

    protected abstract void onKickrPresenceChanged(boolean isKickrPresent);

    @Override
    public void toJson(JsonWriter out, boolean debug) throws IOException {
        // Presence is read first; the state and override are then written together under the lock
        // as one snapshot.
        out.put("presence", StdKickrPresence.toString(getStdKickrPresence()));
        synchronized (ML) {
            out.put("state", ML.state.toString());
            out.put("presenceOverride", ML.presenceOverride);
        }
    }

    /**
     * Poll KICKR presence.
     */
    void update() {
        // Each poll combines the freshly computed presence with whether a workout session is live.
        update(getStdKickrPresence(), StdSessionManager.get().isLive());
    }

    void update(int kickrPresence, boolean workoutInProgress) {
        synchronized (ML) {
            // Counts update calls since the last state change. setState zeroes it, and it is
            // incremented before the state sees it, so the first poll after a change passes 1.
            ML.pollCountSec++;
            // The params are positional (pollCountSec as Long, kickrPresence as Integer,
            // workoutInProgress as Boolean), and each state casts them by index.
            ML.state.handleEvent(Event.update, ML.pollCountSec, kickrPresence, workoutInProgress);
        }
    }

    private class MustLock {
        long pollCountSec = 0;

        State state = new State_Off();

        /**
         * Null means no override; setPresenceOverride is the only writer.
         */
        Boolean presenceOverride = null; // user override of presence
    }

    /**
     * States hold no data of their own, and a new instance is created for each transition.
     */
    private abstract class State {

        /**
         * @return true if event was handled (and state machine shouldn't attempt to handle via default handling)
         */
        abstract boolean handleEvent(int event, Object... params);

        abstract boolean isKickrPresent();

        @Override
        abstract public String toString();
    }

    private class State_Off extends State {

        @Override
        public String toString() {
            return "OFF";
        }

        @Override
        boolean isKickrPresent() {
            return false;
        }

        /**
         * Only SENDING_SPEED leaves OFF, so a KICKR that is merely paired or connected still
         * counts as absent.
         */
        @Override
        boolean handleEvent(int event, Object... params) {
            switch (event) {
            case Event.update:
                int kickrPresence = (Integer) params[1];

                switch (kickrPresence) {
                case StdKickrPresence.SENDING_SPEED:
                    // KICKR sending speed
                    Log.d(TAG, "handleEvent", event, "kickr sending speed");
                    // setState always returns true, which marks the event as handled.
                    return setState(new State_On());

                case StdKickrPresence.PAIRED:
                case StdKickrPresence.CONNECTED:
                case StdKickrPresence.ABSENT:
                    return true;

                default:
                    Log.assert_(kickrPresence);
                    break;
                }

                break;

            default:
                Log.assert_(event);
                break;
            }
            return false;
        }
    }

    /**
     * Entered when a KICKR sends speed. Left when speed stops or no KICKR is paired.
     */
    private class State_On extends State {

        @Override
        public String toString() {
            return "ON";
        }

        @Override
        boolean isKickrPresent() {
            return true;
        }

        /**
         * Dropping to paired or connected moves to WAIT-SPD, which still reports present, so no
         * change callback fires; only ABSENT flips presence, by moving to OFF.
         */
        @Override
        boolean handleEvent(int event, Object... params) {
            switch (event) {
            case Event.update:
                int kickrPresence = (Integer) params[1];

                switch (kickrPresence) {
                case StdKickrPresence.SENDING_SPEED:
                    // KICKR still sending speed
                    return true;

                case StdKickrPresence.PAIRED:
                case StdKickrPresence.CONNECTED:
                    // KICKR not sending speed so revert to state waiting for speed
                    Log.d(TAG, "handleEvent", Event.toString(event), "no kickrs sending speed");
                    return setState(new State_WaitForSpeed());

                case StdKickrPresence.ABSENT:
                    // KICKR not present so revert to state 'OFF'
                    Log.d(TAG, "handleEvent", Event.toString(event), "no kickrs paired");
                    return setState(new State_Off());

                default:
                    Log.assert_(StdKickrPresence.toString(kickrPresence));
                    break;
                }
            default:
                Log.assert_(Event.toString(event));
                break;
            }
            return false;
        }
    }

    /**
     * Transitions to State_On when KICKR heard to have sent speed. Transitions to State_Off if no speed is seen
     * within the timeout and no workout is in progress, or if no KICKR is paired.
     */
    private class State_WaitForSpeed extends State {

        /**
         * Measured in update calls since entering WAIT-SPD, because pollCountSec advances once per
         * update.
         */
        private static final int WAIT_FOR_SPD_TIMEOUT_SEC = 60;

        @Override
        public String toString() {
            return "WAIT-SPD";
        }

        @Override
        boolean isKickrPresent() {
            return true;
        }

        @Override
        boolean handleEvent(int event, Object... params) {
            switch (event) {
            case Event.update:
                long pollCountSec = (Long) params[0];
                int kickrPresence = (Integer) params[1];
                boolean workoutInProgress = (Boolean) params[2];

                switch (kickrPresence) {
                case StdKickrPresence.SENDING_SPEED:
                    // KICKR sending speed so revert to state on
                    Log.d(TAG, "handleEvent", Event.toString(event), "kickr sending speed");
                    return setState(new State_On());

                case StdKickrPresence.CONNECTED:
                case StdKickrPresence.PAIRED:
                    // No KICKR sending speed
                    long remainingSec = WAIT_FOR_SPD_TIMEOUT_SEC - pollCountSec;
                    if (remainingSec > 0) {
                        if (remainingSec % 5 == 0) {
                            Log.d(TAG, "handleEvent", Event.toString(event),
                                    "no kickrs sending speed, waiting", remainingSec);
                        }
                    } else {
                        // A live workout holds WAIT-SPD past the timeout and keeps the KICKR
                        // present; the first poll after the workout ends moves to OFF.
                        if (workoutInProgress) {
                            Log.d(TAG, "handleEvent", Event.toString(event),
                                    "no kickrs sending speed, but workout in progress");
                        } else {
                            Log.d(TAG, "handleEvent", Event.toString(event), "no kickrs sending speed TIMEOUT");
                            setState(new State_Off());
                        }
                    }
                    return true;

                case StdKickrPresence.ABSENT:
                    // Kickr not present - OK lets get out of this state
                    Log.d(TAG, "handleEvent", Event.toString(event), "no kickrs paired");
                    return setState(new State_Off());

                default:
                    Log.assert_(StdKickrPresence.toString(kickrPresence));
                    break;
                }
            default:
                Log.assert_(Event.toString(event));
                break;
            }
            return false;
        }

    }

    /**
     * The new state's answer is read first, and the old one is compared inside the lock so the
     * swap and the comparison happen together.
     */
    private boolean setState(State state) {
        boolean kickrPresent = state.isKickrPresent();

        boolean change = false;
        synchronized (ML) {
            boolean wasKickrPresent = ML.state.isKickrPresent();

            Log.d(TAG, "setState", ML.state, "to", state);

            ML.state = state;

            // Restarting the count gives each new state its own timeout window.
            ML.pollCountSec = 0;

            if (wasKickrPresent != kickrPresent) {
                change = true;
            }
        }

        // Only a present/absent flip reaches subclasses; a move between ON and WAIT-SPD is not
        // reported.
        if (change) {
            Log.d("setState KICKR mode changed to", kickrPresent);

            onKickrPresenceChanged(kickrPresent);
        }

        return true;
    }

    /**
     * Raw presence values from the sensor scan; toString gives names for logs and JSON, and an
     * empty string for an unknown value.
     */
    public static class StdKickrPresence {

        static final int ABSENT = 0;
        static final int CONNECTED = 1;
        static final int PAIRED = 2;
        static final int SENDING_SPEED = 3;

        public static String toString(int kickrPresence) {
            switch (kickrPresence) {
            case SENDING_SPEED:
                return "SENDING_SPEED";
            case PAIRED:
                return "PAIRED";
            case CONNECTED:
                return "CONNECTED";
            case ABSENT:
                return "ABSENT";
            default:
                Log.assert_(kickrPresence);
                return "";
            }
        }
    }

    /**
     * update is the only event type, and the states assert on anything else.
     */
    static class Event {

        static final int update = 0;

        static String toString(int event) {
            switch (event) {
            case update:
                return "update";

            default:
                Log.assert_(event);
                return "ERR";
            }
        }
    }

}
