/*
 * A four-state machine turns a stream of GPS fixes (speed, bearing, horizontal accuracy) into a
 * moving or not-moving answer. add normalizes the bearing, passes the fix to the current state
 * while holding the stateLock monitor, and then returns that state's isMoving. States move the
 * machine on by calling setState, which replaces the shared state object. Only STARTED reports
 * moving: STOPPED goes to STARTING on a fast fix, STARTING needs five more fast fixes within 90
 * degrees of its first bearing, STARTED drops to STOPPING on a slow fix, and STOPPING falls back
 * to STOPPED once a slow fix arrives 120 seconds or more after it was entered.
 */
package com.ralrevio.connector.conn.devices.internal;

import com.ralrevio.common.log.Log;

import java.util.Objects;

public class GPSMotionDetectorSM {

    /**
     * Static and rewritten by setState, so every instance shares one tag that names the state most
     * recently set by any instance.
     */
    private static String TAG = "GPSMotionDetectorSM";

    //region GPSMotionDetectorCfg

    /**
     * The configuration.
     */
    public static class GPSMotionDetectorCfg {

        /**
         * Horizontal accuracy in metres strictly below this counts as a good fix and is judged
         * against mMotionSpeedMps_Good; any other accuracy is judged against mMotionSpeedMps_Bad.
         */
        public final double mHorAccM_Good;

        public final double mMotionSpeedMps_Good;

        public final double mMotionSpeedMps_Bad;

        public GPSMotionDetectorCfg(double horAccM_Good,
                                    double motionSpeedMps_Good,
                                    double motionSpeedMps_Bad) {
            mHorAccM_Good = horAccM_Good;
            mMotionSpeedMps_Good = motionSpeedMps_Good;
            mMotionSpeedMps_Bad = motionSpeedMps_Bad;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            GPSMotionDetectorCfg that = (GPSMotionDetectorCfg) o;
            // Double.compare counts NaN as equal to NaN, which matches the boxed-Double hashing in
            // hashCode.
            return Double.compare(that.mHorAccM_Good, mHorAccM_Good) == 0
                    && Double.compare(that.mMotionSpeedMps_Good, mMotionSpeedMps_Good) == 0
                    && Double.compare(that.mMotionSpeedMps_Bad, mMotionSpeedMps_Bad) == 0;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mHorAccM_Good, mMotionSpeedMps_Good, mMotionSpeedMps_Bad);
        }

    }

    //endregion

    private final GPSMotionDetectorCfg mCfg;

    public GPSMotionDetectorSM(GPSMotionDetectorCfg cfg) {
        // This can run before mCfg is set because setState touches only stateLock, whose field
        // initializer has already run.
        setState(new State_1_Stopped(), "init");
        mCfg = cfg;
    }

    /**
     * Provide a new GPS probe.
     * @return true if moving
     */
    public boolean add(double speed, double bearing, double horizontalAccuracy) {
        synchronized (stateLock) {
            // Brings the bearing into 0..360, so -30 becomes 330 and 370 becomes 10.
            bearing = fixBearing(bearing);
            stateLock.state.add(speed, bearing, horizontalAccuracy);
            // Read after add, so a transition made by this fix is already reflected in the result.
            return stateLock.state.isMoving();
        }
    }

    private boolean isMoving(double speed, double horizontalAccuracy) {
        // With a good accuracy of 20 m, a good speed of 1 m/s and a bad speed of 3 m/s, a 2 m/s
        // fix at 10 m counts as moving, but the same speed at 30 m does not. The negated
        // comparisons make a NaN speed count as not moving.
        if (horizontalAccuracy < mCfg.mHorAccM_Good) {
            if (!(speed > mCfg.mMotionSpeedMps_Good)) return false; // not moving
        } else {
            if (!(speed > mCfg.mMotionSpeedMps_Bad)) return false; // not moving
        }
        return true;
    }

    private boolean setState(State state, String why) {
        synchronized (stateLock) {
            if (!stateLock.state.equals(state)) {
                Log.d(TAG, "setState", stateLock.state, "to", state, why);
            } else {
                Log.d(TAG, "setState", stateLock.state, "to", state, why);
            }
            stateLock.state = state;
            TAG = "GPSMotionDetectorSM [" + state + "]";
            return true;
        }
    }

    //region States

    private abstract static class State {

        /**
         * Whole seconds taken when the object is built, so each new State that setState installs
         * restarts its own clock.
         */
        final long startTimeSec = System.nanoTime() / 1000000000;

        abstract void add(double speed, double bearing, double horizontalAccuracy);

        /**
         * @return true when in the started state, false otherwise
         */
        abstract boolean isMoving();

        long getStateTimeSec() {
            return (System.nanoTime() / 1000000000) - startTimeSec;
        }

        @Override
        public abstract String toString();

    }

    private class State_1_Stopped extends State {

        @Override
        public String toString() {
            return "STOPPED";
        }

        @Override
        void add(double speed, double bearing, double horizontalAccuracy) {
            if (GPSMotionDetectorSM.this.isMoving(speed, horizontalAccuracy)) {
                setState(new State_2_Starting(bearing), "moving");
            } else {
                // still stopped
            }
        }

        @Override
        boolean isMoving() {
            return false;
        }
    }

    private class State_2_Starting extends State {

        final double focusBearingDeg;

        int validCount = 0;

        public State_2_Starting(double focusBearingDeg) {
            this.focusBearingDeg = focusBearingDeg;
        }

        @Override
        public String toString() {
            return "STARTING";
        }

        @Override
        void add(double speed, double bearing, double horizontalAccuracy) {
            if (GPSMotionDetectorSM.this.isMoving(speed, horizontalAccuracy)) {
                // Smallest angle between the two bearings: for a bearing of 350 and a focus of 10,
                // the candidates are 340 and 20, so the delta is 20.
                double bearingDelta = deltaBearing(bearing, focusBearingDeg);
                if (bearingDelta > 90) {
                    Log.v(TAG, "add bearing NOK", focusBearingDeg, bearing, bearingDelta, validCount);
                    // A new instance re-centres on this bearing and resets validCount to zero.
                    setState(new State_2_Starting(bearing), "inconsistent bearing");
                } else {
                    ++validCount;
                    // The fix that entered STARTING is not counted, so five more consistent fast
                    // fixes are needed, and the call that reaches five already returns true.
                    if (validCount >= 5) {
                        Log.v(TAG, "add bearing OK " + focusBearingDeg + bearing, bearingDelta, validCount, "DONE");
                        setState(new State_3_Started(), "consistent bearing");
                    } else {
                        Log.v(TAG, "add bearing OK", focusBearingDeg, bearing, bearingDelta, validCount);
                    }
                }
            } else {
                setState(new State_1_Stopped(), "not moving");
            }
        }

        @Override
        boolean isMoving() {
            return false;
        }
    }

    private class State_3_Started extends State {

        @Override
        public String toString() {
            return "STARTED";
        }

        @Override
        void add(double speed, double bearing, double horizontalAccuracy) {
            // Uses only the good-speed threshold, whatever the fix accuracy, so one slow fix is
            // enough to leave STARTED.
            if (speed > mCfg.mMotionSpeedMps_Good) {
                // still moving
            } else {
                setState(new State_4_Stopping(), "not moving");
            }
        }

        @Override
        boolean isMoving() {
            return true;
        }
    }

    private class State_4_Stopping extends State {

        @Override
        public String toString() {
            return "STOPPING";
        }

        @Override
        void add(double speed, double bearing, double horizontalAccuracy) {
            if (GPSMotionDetectorSM.this.isMoving(speed, horizontalAccuracy)) {
                setState(new State_3_Started(), "moving");
            } else {
                long timeoutSec = 120;
                // If STOPPING was entered at second 1000, a slow fix at 1119 leaves 1 and keeps
                // waiting, while one at 1120 leaves 0 and stops. The timeout is checked only when
                // a fix arrives.
                long timeoutInSec = timeoutSec - getStateTimeSec();
                if (timeoutInSec > 0) {
                    // waiting still
                } else {
                    setState(new State_1_Stopped(), "timeout");
                }
            }
        }

        @Override
        boolean isMoving() {
            return false;
        }
    }

    //endregion

    //region Helpers

    private class MustLock {
        /**
         * Holds the current state and also serves as the monitor, so add and setState read and
         * replace it only under one lock.
         */
        State state = new State_1_Stopped();
    }
    private final MustLock stateLock = new MustLock();

    private static double deltaBearing(double bearing1, double bearing2) {
        return Math.min(
                fixBearing(bearing1 - bearing2),
                fixBearing(bearing2 - bearing1));
    }

    /**
     * A value of exactly 360 is left as it is, so results fall in 0..360 inclusive.
     */
    private static double fixBearing(double bearing) {
        while (bearing > 360d) {
            bearing -= 360d;
        }
        while (bearing < 0d) {
            bearing += 360d;
        }
        return bearing;
    }

    //endregion
}
