/*
 * Defines the capability for receiving workout data, workout status and workout file transfers
 * from a device. BWorkoutDataV2 holds one batch of defn values for a workout, and BWorkoutStatus
 * holds one status snapshot. Listener delivers these objects, along with transfer progress and
 * results, through default methods, so an implementation overrides only the callbacks it needs.
 * The static helpers read typed values out of defn collections such as those passed to the
 * transfer callbacks, and getStartTimeMs builds on getValue.
 */
package com.ralrevio.connector.capabilities.bolt;

import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxDefnValue;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWorkout;
import com.ralrevio.cruxjni.crux.location.CruxLocation;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorProcessorBoltWorkout;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Capability for dealing with workout transfers.
 */
public interface BoltWorkout extends Capability {

    public class BWorkoutDataV2 {

        public final int reqId;
        public final int workoutNum;
        public final int repeatCount;
        public final int remainingCount;
        public final Collection<CruxDefnValue> defnValues;

        public BWorkoutDataV2(int reqId, int workoutNum, int repeatCount, int remainingCount, Collection<CruxDefnValue> defnValues) {
            this.reqId = reqId;
            this.workoutNum = workoutNum;
            this.repeatCount = repeatCount;
            this.remainingCount = remainingCount;
            this.defnValues = defnValues;
        }

        /**
         * @return The defn value, if none found it returns a defn value with a state of 4
         */
        public CruxDefnValue getDefnValue(CruxDefn cruxDefn) {
            // Matching compares the 32-bit encodings of the defns, not object identity. The scan
            // is linear and returns the first match, so among duplicates the earliest in iteration
            // order wins.
            int defnKey = cruxDefn.encode32();
            for (CruxDefnValue defnValue : defnValues) {
                if (defnValue.getCruxDefn().encode32() == defnKey) {
                    return defnValue;
                }
            }
            // An empty or non-matching collection still yields an object: a new value built from
            // the requested defn with state 4, so callers need no null check.
            return new CruxDefnValue(cruxDefn, 4);
        }

        @Override
        public String toString() {
            // The counts print remaining first, so remainingCount 2 and repeatCount 5 appear as
            // "repeat=2/5".
            return "WorkoutDataV2[reqId=" + reqId + " workoutNum=" + workoutNum + " repeat=" + remainingCount + "/" + repeatCount + " defnValues=" + defnValues.size() + "]";
        }

    }

    public class BWorkoutStatus {

        public final int workoutNum;
        public final int workoutState;
        public final int lapIdx;
        public final int sessionIdx;


        /**
         * Boxed so that null can stand for "not reported", separate from true and false.
         */
        public final Boolean gpsEnabled;

        /**
         * The parameter order is sessionIdx then lapIdx, which is the reverse of the field
         * declarations. This constructor leaves gpsEnabled null.
         */
        public BWorkoutStatus(int workoutNum, int workoutState, int sessionIdx, int lapIdx) {
            this(workoutNum, workoutState, sessionIdx, lapIdx, null);
        }

        public BWorkoutStatus(int workoutNum, int workoutState, int sessionIdx, int lapIdx,
                              Boolean gpsEnabled) {
            this.workoutNum = workoutNum;
            this.workoutState = workoutState;
            this.lapIdx = lapIdx;
            this.sessionIdx = sessionIdx;

            this.gpsEnabled = gpsEnabled;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            BWorkoutStatus that = (BWorkoutStatus) o;

            // Two statuses whose gpsEnabled are both null compare equal through Objects.equals.
            // hashCode uses the same five fields, which keeps the two methods consistent.
            return (workoutNum == that.workoutNum &&
                    workoutState == that.workoutState &&
                    lapIdx == that.lapIdx &&
                    sessionIdx == that.sessionIdx &&
                    Objects.equals(gpsEnabled, that.gpsEnabled));
        }

        /**
         * @return null if NOT_SET
         */
        public Integer getLapIdx() {
            // 65535 is the sentinel here and is mapped to null. The public field still holds the
            // raw sentinel, and toString prints it unchanged.
            return lapIdx == 65535 ? null : lapIdx;
        }

        /**
         * @return null if NOT_SET
         */
        public Integer getSessionIdx() {
            // Uses 255 as its sentinel, unlike the lap index. For example, a sessionIdx of 255
            // returns null, while 254 returns 254.
            return sessionIdx == 255 ? null : sessionIdx;
        }

        public int getWorkoutNum() {
            return workoutNum;
        }

        public int getWorkoutState() {
            return workoutState;
        }

        @Override
        public int hashCode() {
            return Objects.hash(workoutNum, workoutState, lapIdx, sessionIdx, gpsEnabled);
        }

        @Override
        public String toString() {
            final String strState = CruxCodecBtleBoltWorkout.CruxBoltWorkoutState.toString(workoutState);
            return "BWorkoutStatus [workoutNum=" + workoutNum
                    + " " + strState + " sess=" + sessionIdx + " lap=" + lapIdx + " gps=" + gpsEnabled + "]";
        }
    }

    /**
     * Every callback has an empty default, so registering a listener that overrides nothing has no
     * effect on transfers.
     */
    public interface Listener {

        /**
         * The workout data defn values ( WorkoutStarted/WorkoutStopped/LiveDataV2/WorkoutDataV2/etc ).
         */
        default void onWorkoutDataV1(int workoutNum, CruxDataType dataType, CruxAvgType avgType, Double value) {}

        /**
         * The workout data defn values along workoutNum, repeat, remain.
         */
        default void onWorkoutDataV2(BWorkoutDataV2 data) {}

        default void onWorkoutDataV2Rsp(int reqId, boolean accepted) {}

        default void onDeletedWorkouts(List<Integer> workoutNums) {}

        /**
         * This could be empty if no defns are available.
         */
        default void onFitDeltaCreated(String fitDelta) {}

        default void onLocation(CruxLocation location) {}

        default void onTransferFileProgress(int workoutNum, int totalProgress) {}

        default void onTransferLiveFitUpdated(int workoutNum, String fitDeltaPath) {}

        /**
         * @param workoutNum
         *        Note: If it results in a failure then the complete workoutNum is the one that failed.
         */
        default void onTransferComplete(boolean success, int workoutNum, int downloaded, int reason) {}

        /**
         * @param startTimeMs used to determine if the start time changed
         */
        default void onTransferFitProcessed(int workoutNum, long startTimeMs, List<CruxDefnValue> defnValues, String fitPath) {}

        /**
         * @param defnValues may insert some more defns, this can be an empty list
         */
        default void onTransferCommitWorkoutData(int workoutNum, List<CruxDefnValue> defnValues) {};

        /**
         * @return true to say go ahead and transfer
         *         false to say cancel the transfer
         */
        default boolean onTransferStarting() {
            // Because the default approves, a listener that does not override this method never
            // blocks a transfer.
            return true;
        }

        default void onWorkoutStatus(BWorkoutStatus status) {}

        default void onSendSetSummaryClIdRsp(int reqId, long rspSummaryClId) {}
    }

    public abstract CruxSensorProcessorBoltWorkout getProcessor();

    public abstract BWorkoutStatus getWorkoutStatus();

    public abstract void addListener(Listener listener);

    public abstract void removeListener(Listener listener);

    /**
     * Only ACTIVE, PAUSED_USER and PAUSED_AUTO count as live. Every other value, including ones
     * outside the known states, returns false.
     */
    public static boolean isWorkoutStateLive(int workoutState) {
        return workoutState == CruxCodecBtleBoltWorkout.CruxBoltWorkoutState.ACTIVE
               || workoutState == CruxCodecBtleBoltWorkout.CruxBoltWorkoutState.PAUSED_USER
               || workoutState == CruxCodecBtleBoltWorkout.CruxBoltWorkoutState.PAUSED_AUTO;
    }

    /**
     * Reads the TIME value with avg type FIRST. longValue truncates, so 1500.9 becomes 1500. If
     * getValue returns null, because the entry is absent or its state is not 1, defaultValue is
     * returned instead.
     */
    public static long getStartTimeMs(Collection<CruxDefnValue> defnValues, long defaultValue) {
        Double startTimeMs = getValue(defnValues, CruxDataType.TIME, CruxAvgType.FIRST);
        if (startTimeMs != null) {
            return startTimeMs.longValue();
        }
        else {
            return defaultValue;
        }
    }

    /**
     * Returns null if not present and/or the state is not VALID (1).
     */
    public static Double getValue(Collection<CruxDefnValue> defnValues, CruxDataType dataType, CruxAvgType avgType) {
        // Entries are matched on data type and avg type together, not on the encoded defn used by
        // getDefnValue.
        for (CruxDefnValue defnValue : defnValues) {
            CruxDefn defn = defnValue.getCruxDefn();
            CruxDataType currDataType = defn.getCruxDataType();
            CruxAvgType currAvgType = defn.getCruxAvgType();
            if ((currDataType == dataType) && (currAvgType == avgType)) {
                // The first entry that matches settles the result. If its state is not 1, the
                // method returns null right away, even when a later entry with the same types is
                // valid.
                return defnValue.getState() == 1 ? defnValue.getValue(0d) : null;
            }
        }
        return null;
    }
}
