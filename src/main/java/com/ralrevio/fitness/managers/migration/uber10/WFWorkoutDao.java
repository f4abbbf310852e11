/*
 * Represents one workout as an ORMLite row in the Workout table and drives its lifecycle:
 * beginWorkout opens the first lap, startLap closes the current lap and appends another, pause and
 * resume forward to the current lap, and endWorkout closes the last lap, recomputes times and
 * averages and marks it stopped. Laps live in a working Array built lazily from the ORM foreign
 * collection, while time and distance totals are inherited fields updated by updateTimes and the
 * distance setters. With a Context, those updates become milestone broadcasts through the nested
 * WorkoutListener; persistence goes through the DatabaseManager singleton.
 */
package com.ralrevio.fitness.managers.migration.uber10;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.datatypes.DateTime;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.TimeUtil;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.common.util.Array;
import com.ralrevio.fitness.db.DatabaseManager;
import com.ralrevio.fitness.db.DebugConfig;
import com.ralrevio.fitness.db.callbacks.CommitCallback;
import com.ralrevio.fitness.db.samples.Sample;
import com.ralrevio.fitness.db.samples.SampleType;
import com.ralrevio.fitness.db.tables.WorkoutType;
import com.ralrevio.fitness.hardware.HardwareSensorType;
import com.ralrevio.support.broadcast.BroadcastListener;

/**
 * Database representation of a Workout.
 */
@DatabaseTable(tableName = "Workout")
public class WFWorkoutDao extends WFWorkoutBase {

    private final static Logger2 LOG = new Logger2("Workout");
    /**
     * Debug logger used by log(); it only emits when workout logging is enabled in DebugConfig.
     */
    private final static Logger2 shortLog = new Logger2("Workout").withPrefix("WO");

    public static final String COLUMN_ID = "_ID";

    public static final String COLUMN_START_TIME = "StartTime";

    public static final String COLUMN_WORKOUT_TYPE = "WorkoutType";

    public static final String COLUMN_NAME = "Name";

    /**
     * The list of {@link WorkoutLap}s
     */
    private static final String COLUMN_SEGMENTS = "Segments";
    
    /**
     * Kept in the ElevationType column as its integer code rather than by name, so the codes must
     * stay stable for stored rows to read back correctly.
     */
    public static enum ElevationType {

        GPS(2), DEVICE(1), NONE(0);

        private final int code;

        private ElevationType(int code) {
            this.code = code;
        }

        /**
         * Linear search over the constants. An unknown code such as 7 maps to NONE instead of
         * failing, while 2 gives GPS and 1 gives DEVICE.
         */
        static ElevationType fromCode(int code) {
            for (ElevationType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return NONE;
        }

        public int getCode() {
            return code;
        }
    };

    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private int rowId;

    /**
     * Per-instance logger prefixed with this object's hash code, so log lines from separate
     * workout instances can be told apart.
     */
    @NonNull
    private final Logger2 logger = new Logger2("Workout").withPrefix("" + hashCode());

    /**
     * Raw ElevationType code, turned back into the enum by ElevationType.fromCode in
     * getElevationType.
     */
    @DatabaseField(columnName = "ElevationType")
    private int elevationType;

    @DatabaseField(columnName = "HRZoneBurn")
    private int hrZoneBurn;

    @DatabaseField(columnName = "HRZoneBurst")
    private int hrZoneBurst;

    @DatabaseField(columnName = "BatteryAtEnd")
    private double batteryAtEnd;

    @DatabaseField(columnName = "BatteryAtStart")
    private double batteryAtStart;

    @DatabaseField(columnName = "HRTimeInBurnZone")
    private long hrTimeInBurnZone;

    @DatabaseField(columnName = "HRTimeInBurstZone")
    private long hrTimeInBurstZone;

    @DatabaseField(columnName = "HRTimeInZone1")
    private long hrTimeInZone1;

    @DatabaseField(columnName = "HRTimeInZone2")
    private long hrTimeInZone2;

    @DatabaseField(columnName = "HRTimeInZone3")
    private long hrTimeInZone3;

    @DatabaseField(columnName = "HRTimeInZone4")
    private long hrTimeInZone4;

    @DatabaseField(columnName = "HRTimeInZone5")
    private long hrTimeInZone5;

    /**
     * ORM-managed child laps. ensureLaps reads them into laps once, and startLap adds only to
     * laps, not to this collection.
     */
    @ForeignCollectionField(columnName = COLUMN_SEGMENTS)
    private ForeignCollection<WorkoutLap> segments;

    @DatabaseField(columnName = "SensorForCadence")
    @Deprecated // No longer set
    private HardwareSensorType sensorForCadence = HardwareSensorType.NONE;

    /**
     * LOCATION when the workout was created with GPS, otherwise NONE. getSpeedType checks it
     * first, so it decides which distance setter sends broadcasts.
     */
    @DatabaseField(columnName = "SensorForDistance")
    private HardwareSensorType sensorForDistance = HardwareSensorType.NONE;

    @DatabaseField(columnName = COLUMN_WORKOUT_TYPE)
    private WorkoutType workoutType;

    @DatabaseField(columnName = COLUMN_NAME)
    private String name;

    /**
     * Null when created by the no-arg constructor.
     */
    private final Context context;

    /**
     * Working list of laps in insertion order, built lazily from segments; the current lap is
     * taken as its last element.
     */
    private Array<WorkoutLap> laps;

    /**
     * ORMLite uses this constructor when loading rows. Because context stays null, a workout built
     * this way sends no milestone broadcasts.
     */
    public WFWorkoutDao() {
        this.context = null;
        logger.verbose("construct");
    }

    public WFWorkoutDao(@NonNull Context context, String name, @NonNull WorkoutType workoutType, boolean usesGps, @NonNull ElevationType elevationType) {
        logger.info("construct", name, workoutType, "usesGps=", usesGps);
        this.context = context;
        this.name = name;
        this.workoutType = workoutType;
        // GPS is only allowed for outdoor workout types. Asking for it on an indoor type throws an
        // AssertionError rather than silently ignoring the flag.
        if (usesGps) {
            if (workoutType.isOutdoor()) {
                sensorForDistance = HardwareSensorType.LOCATION;
            } else {
                throw new AssertionError(workoutType + " cannot use GPS");
            }
        } else {
            sensorForDistance = HardwareSensorType.NONE;
        }
        this.elevationType = elevationType.getCode();
    }

    /**
     * Retrieves the Array of {@link WorkoutLap}s, ensuring that the working Array is not null.
     * 
     * @return a valid, modifiable {@link Array} of WorkoutLap.
     */
    @NonNull
    private Array<WorkoutLap> ensureLaps() {
        // The foreign collection is copied only on the first call; from then on, laps added by
        // startLap go to the working list alone.
        if (laps == null) {
            laps = new Array<WorkoutLap>();
            if (segments != null) {
                laps.addAll(segments);
            }
        }
        return laps;
    }

    public void beginWorkout(@NonNull DateTime time) {
        logger.info("beginWorkout", name, time);

        // The start time is set before startLap, so the first lap opens at the same instant. On a
        // fresh workout there is no current lap, so startLap just appends the first one.
        this.startTime = time.getTimeMs();
        startLap(time);

        state = WorkoutState.ACTIVE;
    }

    public void commit(boolean deep) {
        commit(deep, null);
    }

    public void commit(boolean deep, @Nullable CommitCallback listener) {
        logger.info("commit deep=", deep);
        
        // Measures the wall time of the commitWorkout call and logs it with the deep flag.
        long start = System.currentTimeMillis();
        DatabaseManager.getInstance().commitWorkout(this, deep, listener);
        logger.info("commit deep=", deep, "took", (System.currentTimeMillis() - start), "ms");
    }

    @NonNull
    public Array<WorkoutLap> getLaps() {
        // sorted copy of the laps
        Array<WorkoutLap> copy = new Array<>(ensureLaps());
        WorkoutLap.sort(copy);
        return copy;
    }

    public void delete(boolean deep) {
        logger.info("delete");
        DatabaseManager.getInstance().deleteWorkout(this, deep);
    }

    public void endWorkout(DateTime time) {
        // The last lap is ended with the final flag set, unlike in startLap, and then totals are
        // recomputed. State becomes STOPPED only after updateTimes, which logs a warning when the
        // workout already reads as stopped.
        WorkoutLap currentLap = getCurrentLap();
        if (currentLap != null) {
            currentLap.endLap(time, true);
        } else {
            logger.warn("endWorkout currentLap null");
        }
        updateTimes(time);
        updateAverages();
        state = WorkoutState.STOPPED;
    }

    public Array<Sample> getSamples(SampleType sampleType) {
        Array<Sample> retval = new Array<>();
        for (WorkoutLap workoutLap : getLaps()) {
            retval.addAll(workoutLap.getSamples(sampleType));
        }
        // Samples are appended lap by lap and then sorted once over the whole set, so their order
        // does not depend on lap boundaries.
        Sample.sort(retval);
        return retval;
    }

    @Override
    @NonNull
    public CadenceType getCadenceType() {
        // On-foot types are tested before cycling, so a type that is both gets RUN; any other type
        // has no cadence.
        if (workoutType.isOnFoot()) {
            return CadenceType.RUN;
        }
        if (workoutType.isCycling()) {
            return CadenceType.BIKE;
        }
        return CadenceType.NONE;
    }

    public WorkoutLap getCurrentLap() {
        // Takes the last element of the unsorted working list, which is the lap most recently
        // appended; callers check the result for null.
        return (WorkoutLap) ensureLaps().getLast();
    }

    @Override
    public TimeUtil getActiveTime() {
        // These values only reflect the last updateTimes call, so reading them mid-workout logs a
        // warning but still returns them. Example: a total of 600000 ms with 60000 ms paused gives
        // 540000 ms active.
        if (isStarted()) {
            logger.warn("getDeadActiveDuration called while", state);
        }
        return TimeUtil.fromMs(totalDuration - pausedDuration);
    }

    @Override
    public TimeUtil getPausedTime() {
        if (isStarted()) {
            logger.warn("getDeadPausedDuration called while", state);
        }
        return TimeUtil.fromMs(pausedDuration);
    }

    @Override
    public TimeUtil getTotalTime() {
        return TimeUtil.fromMs(getDeadTotalDurationMs());
    }

    public long getDeadTotalDurationMs() {
        if (isStarted()) {
            logger.warn("getDeadTotalDurationMs called while", state);
        }
        return totalDuration;
    }

    @Override
    public ElevationType getElevationType() {
        return ElevationType.fromCode(elevationType);
    }

    public int getRowId() {
        return rowId;
    }

    @NonNull
    public String getName() {
        // An unset name reads as an empty string, so this never returns null.
        return this.name != null ? this.name : "";
    }

    @Override
    @NonNull
    public SpeedType getSpeedType() {
        // A GPS distance sensor wins over the workout type. Otherwise on-foot types give RUN,
        // cycling types give BIKE, and all others give NONE.
        if (sensorForDistance == HardwareSensorType.LOCATION) {
            return SpeedType.GPS;
        }
        if (workoutType.isOnFoot()) {
            return SpeedType.RUN;
        }
        if (workoutType.isCycling()) {
            return SpeedType.BIKE;
        }
        return SpeedType.NONE;
    }

    @Override
    @NonNull
    public WorkoutType getWorkoutType() {
        return (this.workoutType != null) ? this.workoutType : WorkoutType.OTHER;
    }

    public int indexOfLap(WorkoutLap lap) {
        // Matches laps by row id, not by identity, and counts position in insertion order rather
        // than the sorted order of getLaps. A lap that is not in the list throws an
        // AssertionError.
        int i = 0;
        for (WorkoutLap other : ensureLaps()) {
            if (other.getRowId() == lap.getRowId()) {
                return i;
            } else {
                i++;
            }
        }
        throw new AssertionError();
    }

    public WorkoutLap startLap(DateTime time) {
        // The current lap is ended without the final flag before the new lap is appended, so the
        // new lap becomes the last element and therefore the current lap.
        WorkoutLap currentLap = getCurrentLap();
        if (currentLap != null) {
            currentLap.endLap(time, false);
        }

        WorkoutLap workoutLap = new WorkoutLap(this, time);
        ensureLaps().add(workoutLap);
        return workoutLap;
    }

    public void loadLapData() {
        logger.info("loadLapWorkoutData", ensureLaps().size());
        // Asks each lap to load its own data, in the working list's order.
        for (WorkoutLap workoutLap : ensureLaps()) {
            workoutLap.loadWorkoutData();
        }
    }

    public void pauseWorkout(DateTime time) {
        // State changes before the lap is paused; with no current lap, only the state changes.
        state = WorkoutState.PAUSED;
        WorkoutLap currentLap = getCurrentLap();
        if (currentLap != null) {
            currentLap.pauseLap(time);
        }
    }

    public void resumeWorkout(DateTime time) {
        state = WorkoutState.ACTIVE;
        WorkoutLap currentLap = getCurrentLap();
        if (currentLap != null) {
            currentLap.resumeLap(time);
        }
    }

    @Override
    public void setBikeDistance(double m) {
        // A value equal to the stored one is ignored. A real change is logged and, when a Context
        // exists and bike speed is the active speed type, passed on as before and after distances
        // so milestone broadcasts can fire. The GPS and run setters follow the same pattern for
        // their own speed type.
        if (bikeSpeedDist != m) {
            log("setBikeDistanceMeters", m);

            final double oldM = this.bikeSpeedDist;
            this.bikeSpeedDist = m;
            if (context != null && getSpeedType() == SpeedType.BIKE) {
                WorkoutListener.dispatchDistance(context, Distance.fromMeters(oldM), Distance.fromMeters(m));
            }
        }
    }

    @Override
    public void setGpsDistance(double m) {
        if (this.gpsDist != m) {
            log("setGpsDistanceMeters", m);

            final double oldM = this.gpsDist;
            this.gpsDist = m;
            if (context != null && getSpeedType() == SpeedType.GPS) {
                WorkoutListener.dispatchDistance(context, Distance.fromMeters(oldM), Distance.fromMeters(m));
            }
        }
    }

    public void setName(String name) {
        log("setName", name);
        this.name = name;
    }

    @Override
    public void setRunDistance(double m) {
        if (this.strideDist != m) {
            log("setRunDistance", m);

            final double oldM = this.strideDist;
            this.strideDist = m;
            if (context != null && getSpeedType() == SpeedType.RUN) {
                WorkoutListener.dispatchDistance(context, Distance.fromMeters(oldM), Distance.fromMeters(m));
            }
        }
    }

    @Override
    public String toString() {
        return "Workout [" + "id=" + rowId + ", mStartTime=" + startTime + "]";
    }

    @Override
    public void updateTimes(DateTime time) {
        if (isStopped()) {
            logger.warn("updateTimes called while", state);
        }

        // Totals are rebuilt from scratch on each call. Stopped laps contribute their stored
        // times, and laps still open are measured up to the given time.
        long newTotalDuration = 0;
        long newPausedDuration = 0;

        for (WorkoutLap workoutLap : ensureLaps()) {
            if (workoutLap.isStopped()) {
                newTotalDuration += workoutLap.getTotalTime().asMs();
                newPausedDuration += workoutLap.getPausedTime().asMs();
            } else {
                newTotalDuration += workoutLap.getTotalTime(time).asMs();
                newPausedDuration += workoutLap.getPausedTime(time).asMs();
            }
        }

        // Active time is captured before the fields are overwritten, so dispatchTime can compare
        // the old value with the new one; moving this below the assignments would hide every
        // minute crossing.
        TimeUtil beforeActiveTime = TimeUtil.fromMs(totalDuration - pausedDuration);
        this.pausedDuration = newPausedDuration;
        this.totalDuration = newTotalDuration;
        TimeUtil afterActiveTime = TimeUtil.fromMs(totalDuration - pausedDuration);

        if (context != null) {
            WorkoutListener.dispatchTime(context, beforeActiveTime, afterActiveTime);
        }
    }

    @Nullable
    public static WFWorkoutDao findById(int id) {
        return DatabaseManager.getInstance().findWorkout(id);
    }

    @Nullable
    public static WFWorkoutDao findCurrent() {
        return DatabaseManager.getInstance().findCurrentWorkout();
    }

    @Override
    protected void log(@NonNull Object... s) {
        if (DebugConfig.getInstance().isWorkoutLogEnabled()) {
            shortLog.debug(s);
        }
    }

    @NonNull
    public Array<WorkoutEvent> getEvents() {
        Array<WorkoutEvent> workoutEvents = new Array<>();
        for (WorkoutLap workoutLap : getLaps()) {
            workoutEvents.addAll(workoutLap.getEvents());
        }
        WorkoutEvent.sort(workoutEvents);
        return workoutEvents;
    }

    public static class WorkoutListener extends BroadcastListener {

        private static final String ACTION_LISTENER = "com.ralrevio.fitness.db.tables.Workout.LISTENER";

        private static final String ACTION_DISTANCE_100M = "com.ralrevio.fitness.db.tables.Workout.LISTENERDISTANCE_100M";
        private static final String ACTION_DISTANCE_KM = "com.ralrevio.fitness.db.tables.Workout.LISTENERDISTANCE_KM";
        private static final String ACTION_DISTANCE_QUARTER = "com.ralrevio.fitness.db.tables.Workout.LISTENERDISTANCE_QUARTER";
        private static final String ACTION_DISTANCE_MILE = "com.ralrevio.fitness.db.tables.Workout.LISTENERDISTANCE_MILE";

        private static final String ACTION_TIME_1MIN = "com.ralrevio.fitness.db.tables.Workout.LISTENERTIME_1MIN";

        @Override
        final protected void onReceive(@NonNull String action, @NonNull Intent intent) {
            // Each action carries a single count as the first element of an int array. Actions not
            // listed here fall through and are ignored.
            switch (action) {

                case ACTION_DISTANCE_100M:
                    onDistance100m(getIntArray(intent)[0]);
                    return;

                case ACTION_DISTANCE_KM:
                    onDistanceKm(getIntArray(intent)[0]);
                    return;

                case ACTION_DISTANCE_QUARTER:
                    onDistanceQuarter(getIntArray(intent)[0]);
                    return;

                case ACTION_DISTANCE_MILE:
                    onDistanceMile(getIntArray(intent)[0]);
                    return;

                case ACTION_TIME_1MIN:
                    onTime1Min(getIntArray(intent)[0]);
                    return;
            }
        }

        @Override
        final protected void onRegister(@NonNull IntentFilter intentFilter) {
            // Registers the five milestone actions that onReceive handles.
            intentFilter.addAction(ACTION_DISTANCE_100M);
            intentFilter.addAction(ACTION_DISTANCE_KM);
            intentFilter.addAction(ACTION_DISTANCE_QUARTER);
            intentFilter.addAction(ACTION_DISTANCE_MILE);
            intentFilter.addAction(ACTION_TIME_1MIN);
        }

        // /////////////////////////////////////////////////////////////////////
        // Subclass MAY override as desired.
        // /////////////////////////////////////////////////////////////////////

        protected void onDistance100m(int n100m) {
        }

        /**
         * Called with the number of whole kilometres reached, for example 3 after the distance
         * passes 3000 m; it does nothing unless a subclass overrides it.
         */
        protected void onDistanceKm(int nKm) {
        }

        /**
         * Called with the number of whole quarter miles reached.
         */
        protected void onDistanceQuarter(int nQuarter) {
        }

        protected void onDistanceMile(int nMile) {
        }

        protected void onTime1Min(int n1Min) {
        }

        // /////////////////////////////////////////////////////////////////////
        // PRIVATE
        // /////////////////////////////////////////////////////////////////////

        private static void dispatchDistance(Context context, Distance beforeDistance, Distance afterDistance) {
            // The kilometre, quarter-mile and mile checks fire when the floor of the new distance
            // in that unit exceeds the floor of the old one. They send the new count once, even if
            // one update crossed several boundaries. Example for kilometres: 1999 m to 2000.5 m
            // gives 2 against 1, so one KM broadcast carries 2, while 2000.5 m to 2500 m sends
            // none.
            double meters1 = beforeDistance.asMeters();
            double meters2 = afterDistance.asMeters();

            int s100m = (int) Math.floor(meters2 / 100.0);
            if (s100m > Math.floor(meters1) / 100.0) {
                sendIntArray(context, ACTION_DISTANCE_100M, new int[]{s100m});
            }

            int skm = (int) Math.floor(meters2 / 1000.0);
            if (skm > Math.floor(meters1 / 1000.0)) {
                sendIntArray(context, ACTION_DISTANCE_KM, new int[]{skm});
            }

            double mi1 = beforeDistance.asMiles();
            double mi2 = afterDistance.asMiles();

            // Quarter miles are counted by scaling miles by four. Going from 0.74 mi to 0.76 mi
            // gives floor(3.04) = 3 against floor(2.96) = 2, so 3 is sent.
            int sq = (int) Math.floor(mi2 * 4);
            if (sq > Math.floor(mi1 * 4)) {
                sendIntArray(context, ACTION_DISTANCE_QUARTER, new int[]{sq});
            }

            int sm = (int) Math.floor(mi2);
            if (sm > Math.floor(mi1)) {
                sendIntArray(context, ACTION_DISTANCE_MILE, new int[]{sm});
            }
        }

        private static void dispatchTime(Context context, TimeUtil before, TimeUtil after) {
            // Works on active time in minutes: going from 4.9 to 5.1 sends 5, while going from 5.1
            // to 5.9 sends nothing.
            double m1 = before.asMinutes();
            double m2 = after.asMinutes();

            int s1m = (int) Math.floor(m2);
            if (s1m > Math.floor(m1)) {
                sendIntArray(context, ACTION_TIME_1MIN, new int[]{s1m});
            }
        }
    }

    public static enum CadenceType {
        BIKE, NONE, RUN
    }

    public static enum SpeedType {
        BIKE, GPS, NONE, RUN
    }
}
