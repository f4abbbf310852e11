/*
 * Tracks one workout session as an ordered list of laps whose last entry is the live lap, and
 * keeps session-wide aggregates in its own StdDataAvgMinMaxSet. Incoming samples, deltas and
 * 30-second power averages go first to the session set and then to the current lap, so session and
 * lap figures grow together. liveLap closes the current lap and appends a new one at the same
 * time, and endSession closes the last lap. Durations, start and end times and index values are
 * derived from the laps and the session DAO. Other values come from the aggregate set, and
 * commitSync copies the result into the DAO and commits it.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.NumberUtils;
import com.ralrevio.crux.data_types.CruxAutoLapCfg;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxPeriodDefn;
import com.ralrevio.crux.track.CruxPeriodType;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.managers.StdManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A session contains multiple laps. A lap can be marked by the user or automatically depending on the lap config.
 */
public class StdSessionSession implements StdValue.IStdValueProvider, StdPeriod, StdSessionLap.Parent {

    private static final String TAG = "StdSessionSession";

    public interface Parent extends StdDataAvgMinMaxSet.Parent, StdSessionWorkoutTimeProvider {

        int getCruxWorkoutType();

        int getFtp();

        int getWorkoutLapCount();

        boolean isCommitEnabled();
    }

    /**
     * Supplies FTP, clock, lap totals, zero-inclusion settings and the commit switch; the session
     * forwards those queries here rather than storing them.
     */
    private final Parent mParentWorkout;

    private final StdWorkoutId mStdWorkoutId;

    private final CruxAutoLapCfg mAutoLapCfg;

    /**
     * Holds the persisted session row; after construction it is also where the start time and
     * session index are read from.
     */
    private final StdPeriodDao mSessionDao;

    /**
     * Session-wide aggregates, seeded from the previous session when there is one and fed
     * alongside the current lap on every accepted sample.
     */
    private final StdDataAvgMinMaxSet mSessionAvgMinMaxSet;

    /**
     * The last lap is the current one.
     */
    private final CopyOnWriteArrayList<StdSessionLap> mLaps = new CopyOnWriteArrayList<>();

    /**
     * Takes the FTP read once at construction; NP, IF and TSS for the session are computed against
     * that value.
     */
    private final StdNormalizedPowerHelper mStdNormalizedPowerHelper;

    /**
     * @param previousSession can be null.
     */
    StdSessionSession(Parent parentWorkout,
            StdWorkoutId stdWorkoutId,
            long startTimeMs,
            StdSessionSession previousSession,
            int indexInWorkout,
            CruxAutoLapCfg autoLapCfg) {

        // Example: 12,345,678 ms becomes 12,345,000 ms; the DAO and the first lap both get this
        // rounded time, so the session and its first lap start on the same second.
        startTimeMs = NumberUtils.roundDownTo(startTimeMs, 1000L); // round down to whole seconds

        mParentWorkout = parentWorkout;
        mStdWorkoutId = stdWorkoutId;
        mAutoLapCfg = autoLapCfg;

        // The session index is handed to the DAO here and read back from it by
        // getSessionIndexInWorkout.
        mSessionDao = StdPeriodDao.createSession(stdWorkoutId, startTimeMs, indexInWorkout);

        // The anonymous subclass points the set's duration and clock queries at this session, so
        // its time-based aggregates use the summed active time of all laps rather than that of one
        // lap.
        mSessionAvgMinMaxSet = new StdDataAvgMinMaxSet(parentWorkout, "session") {
            @Override
            protected long getActiveDurationMs() {
                return StdSessionSession.this.getActiveDurationMs();
            }

            @Override
            protected long getTimeMs() {
                return StdSessionSession.this.getTimeMs();
            }
        };

        mStdNormalizedPowerHelper = new StdNormalizedPowerHelper(parentWorkout.getFtp());

        // With no previous session the first lap gets a null previous lap, and the aggregate set
        // starts without a seed.
        StdSessionLap previousLap = null;
        if (previousSession != null) {
            mSessionAvgMinMaxSet.init(previousSession.mSessionAvgMinMaxSet);
            previousLap = previousSession.getLastLap();
        }

        // Adds the first lap at once, so mLaps is never empty and getLastLap can index size minus
        // one without a check; the trailing zeros fill the workout-lap-count and session-lap-count
        // positions that liveLap fills with real counts.
        mLaps.add(new StdSessionLap(this, mStdWorkoutId, startTimeMs, previousLap, indexInWorkout, 0, 0));
    }

    /**
     * Unlike addDelta and addInstant this is not gated on isActive, so power-derived values are
     * recorded whether or not the current lap is active.
     */
    void addPwrMa30Sec(long timeMs, double pwrMa30s, boolean includeZeros) {

        mStdNormalizedPowerHelper.add(pwrMa30s, includeZeros);

        // The helper's running results are stored as instant samples, so the LAST value of
        // POWER_BIKE_NP, IF or TSS in the set reflects every 30-second average fed so far.
        mSessionAvgMinMaxSet.addInstant(CruxDataType.POWER_BIKE_NP, timeMs, mStdNormalizedPowerHelper.getNormalizedPower());
        mSessionAvgMinMaxSet.addInstant(CruxDataType.POWER_BIKE_IF, timeMs, mStdNormalizedPowerHelper.getIntensityFactor());
        mSessionAvgMinMaxSet.addInstant(CruxDataType.POWER_BIKE_TSS, timeMs, mStdNormalizedPowerHelper.getTrainingStressScore());

        getLastLap().addPwrMa30Sec(timeMs, pwrMa30s, includeZeros);
    }

    /**
     * Deltas that arrive while the current lap is not active are dropped for both the session and
     * the lap.
     */
    public void addDelta(CruxDataType cruxDataType, long timeMs, long upTimeMs, double delta) {
        if (isActive()) {
            mSessionAvgMinMaxSet.addDelta(cruxDataType, timeMs, upTimeMs, delta);
            getLastLap().addDelta(cruxDataType, timeMs, upTimeMs, delta);
        }
    }

    public void addInstant(CruxDataType cruxDataType, long timeMs, double value) {
        addInstant(cruxDataType, timeMs, value, true); // by default add the value to the current lap and session
    }

    /**
     * Returns at once when the parent disables commits; otherwise the DAO write runs on the
     * database manager's background queue, and this call does not wait for it.
     */
    void commitLastAsync() {
        if (!isCommitEnabled()) {
            Log.v(TAG, "commitLastAsync disabled");
            return;
        }

        Log.v(TAG, "commitLastAsync");
        StdDatabaseManager.get().post(new StdManager.StdRunnable<Void>("StdSessionSession-commitLastAsync") {
            @Override
            protected Void onBackground() {
                commitSync();
                return null;
            }
        });
    }

    void commitSync() {
        // The DAO is refreshed from this period's current values before each commit, so each
        // commit writes the totals as of that moment.
        mSessionDao.populateFromStdPeriod(this);
        mSessionDao.commit(TAG);
    }

    void commitAllSync() {
        commitSync();
    }

    /**
     * Ends the current lap.
     *
     * @param timeMs time the session ended.
     */
    public void endSession(long timeMs) {
        // Only the last lap is ended; earlier laps were ended when liveLap replaced them.
        final StdSessionLap lastLap = getLastLap();
        lastLap.endLap(timeMs);
    }

    @Override
    public long getActiveDurationMs() {
        // Active time is the sum of each lap's active time; iterating the CopyOnWriteArrayList
        // walks a snapshot, so a lap added during this loop is not counted in this pass.
        long result = 0;

        for (StdSessionLap period : mLaps) {
            result += period.getActiveDurationMs();
        }

        return result;
    }

    @Override
    public CruxAutoLapCfg getCruxAutoLapCfg() {
        return mAutoLapCfg;
    }

    @Override
    public CruxPeriodType getCruxPeriodType() {
        return CruxPeriodType.SESSION;
    }

    @Override
    public int getCruxWorkoutType() {
        // Reads the LAST workout-type value and rounds it to an int; 47 is returned when no value
        // is known.
        final Double ordinal = getValue(CruxDataType.WORKOUT_TYPE, CruxAvgType.LAST, 47.0);
        return (int) Math.round(ordinal);
    }

    @Override
    public int getFtp() {
        return mParentWorkout.getFtp();
    }

    public StdPeriod getLap(int index) {
        return mLaps.get(index);
    }

    public int getLapCount() {
        return mLaps.size();
    }

    public StdSessionInterval getLastInterval() {
        return getLastLap().getLastInterval();
    }

    /**
     * Valid because the constructor adds a lap and laps are only ever appended.
     */
    public StdSessionLap getLastLap() {
        return mLaps.get(mLaps.size() - 1);
    }

    @Override
    public int getLapIndex() {
        return -1;
    }

    @Override
    public int getLengthIndex() {
        return -1;
    }

    @Override
    public String getName() {
        Log.assert_("should not be called against session");
        return null;
    }

    @Override
    public long getPausedDurationMs() {
        // Example: a session starting at 0 whose last lap ends at 600,000 ms, with 540,000 ms
        // active across its laps, gives 60,000 ms paused.
        return getTotalDurationMs() - getActiveDurationMs();
    }

    /**
     * NEVER null.
     */
    public StdDataAvgMinMaxSet getSessionAvgMinMaxSet() {
        return mSessionAvgMinMaxSet;
    }

    @Override
    public int getSessionIndex() {
        return getSessionIndexInWorkout();
    }

    @Override
    public long getStartTimeMs() {
        return mSessionDao.getStartTimeMs();
    }

    @Override
    public StdWorkoutId getStdWorkoutId() {
        return mStdWorkoutId;
    }

    @Override
    public long getTimeMs() {
        return mParentWorkout.getTimeMs();
    }

    /**
     * The end is taken from the last lap, so while that lap is open the result depends on what the
     * lap reports as its end.
     */
    @Override
    public long getTotalDurationMs() {
        return getEndTimeMs() - getStartTimeMs();
    }

    /**
     * Period values are computed here from the laps and the DAO and ignore the avg type, except
     * for TIME; every other type is answered by the aggregate set.
     */
    @Override
    public Double getValue(CruxDataType type, CruxAvgType avg) {
        switch (type) {
        // -- period values
        case DURATION_ACTIVE:
            return (double) getActiveDurationMs();
        case DURATION_PAUSED:
            return (double) getPausedDurationMs();
        case DURATION_TOTAL:
            return (double) getTotalDurationMs();
        case SESSION_INDEX:
            return (double) getSessionIndexInWorkout();
        case LAP_INDEX:
            // LAP_INDEX is answered with the lap count, so a session with three laps reports 3.
            return (double) getLapCount();
        case LENGTH_INDEX:
            return 0.0;
        // TIME accepts only FIRST (start) and LAST (end); any other avg type yields null, which
        // the defn-based overload turns into NotSourced.
        case TIME:
            if (avg == CruxAvgType.FIRST) {
                return (double) getStartTimeMs();
            } else if (avg == CruxAvgType.LAST) {
                return (double) getEndTimeMs();
            } else {
                return null;
            }

        // -- workout values
        default:
            return mSessionAvgMinMaxSet.getValue(type, avg);
        }
    }

    @Override
    public StdValue getValue(CruxDefn defn) {
        final CruxDataType type = defn.getCruxDataType();
        final CruxAvgType avg = defn.getCruxAvgType();
        final CruxPeriodDefn cruxPeriodDefn = defn.getStdPeriodDefn();

        // Only definitions with an avg type and a SESSION period are answered; anything else is
        // reported through Log.assert_ and returned as Nonsense.
        if ((avg == CruxAvgType.NONE) || cruxPeriodDefn == null || cruxPeriodDefn.getStdPeriodType() != CruxPeriodType.SESSION) {
            Log.assert_(defn);
            return StdValue.Nonsense(defn);
        } else {
            switch (type) {
            // -- period values
            case DURATION_ACTIVE:
            case DURATION_PAUSED:
            case DURATION_TOTAL:
            case SESSION_INDEX:
            case LAP_INDEX:
            case TIME:
                final Double value = getValue(type, avg);
                // Known values are stamped with the workout clock from getTimeMs, not with the
                // time the figure was last updated.
                return value != null ? StdValue.Known(defn, getTimeMs(), value) : StdValue.NotSourced(defn);

            // -- workout values
            default:
                return mSessionAvgMinMaxSet.getValue(defn);
            }
        }
    }

    @Override
    public Double getValue(CruxDataType type) {
        return getValue(type, CruxAvgType.LAST);
    }

    @Override
    public double getValue(CruxDataType type, double defaultValue) {
        return getValue(type, CruxAvgType.LAST, defaultValue);
    }

    /**
     * The shorter overloads all land here, with avg defaulting to LAST and a null replaced by
     * defaultValue.
     */
    @Override
    public double getValue(CruxDataType type, CruxAvgType avg, double defaultValue) {
        final Double value = getValue(type, avg);
        return value != null ? value : defaultValue;
    }

    /**
     * The session counts as active exactly when its last lap does, and this gates addDelta and
     * addInstant.
     */
    public boolean isActive() {
        return getLastLap().isActive();
    }

    @Override
    public boolean isCommitEnabled() {
        return mParentWorkout.isCommitEnabled();
    }

    @Override
    public boolean isIncludeZerosInAvgCadence() {
        return mParentWorkout.isIncludeZerosInAvgCadence();
    }

    @Override
    public boolean isIncludeZerosInAvgPower() {
        return mParentWorkout.isIncludeZerosInAvgPower();
    }

    /**
     * Ends the current lap and starts a new one.
     *
     * @param timeMs time the lap was marked.
     * @return the lap that was ended.
     */
    public StdSessionLap liveLap(long timeMs) {
        final StdSessionLap oldLap = getLastLap();
        // The old lap ends at the same timeMs at which the new one starts, leaving no gap between
        // them.
        oldLap.endLap(timeMs);

        final int workoutLapCount = mParentWorkout.getWorkoutLapCount();
        // Taken before appending, so it equals the new lap's position in mLaps; for example, it is
        // 1 when one lap already exists.
        final int sessionLapCount = mLaps.size();
        final StdSessionLap newLap = new StdSessionLap(this, mStdWorkoutId, timeMs, oldLap, getSessionIndexInWorkout(),
                workoutLapCount, sessionLapCount);

        // Appending makes the new lap the last one, so later samples, pauses and endSession go to
        // it.
        mLaps.add(newLap);
        return oldLap;
    }

    /**
     * @param timeMs true time workout paused.
     */
    public void livePause(long timeMs) {
        getLastLap().livePause(timeMs);
    }

    @Override
    public String toString() {
        return "StdSessionSession [indexInWorkout=" + getSessionIndexInWorkout() + "]";
    }

    long getEndTimeMs() {
        return getLastLap().getEndTimeMs();
    }

    Array<StdSessionLap> getLaps() {
        return new Array<StdSessionLap>(mLaps);
    }

    /**
     * Appends the laps to the caller's list instead of replacing its contents.
     */
    void getLaps(List<StdSessionLap> laps) {
        laps.addAll(mLaps);
    }

    /**
     * @param timeMs true time the value was sampled
     * @param value the value
     * @param addToLap also add the value to the current lap
     */
    private void addInstant(CruxDataType type, long timeMs, double value, boolean addToLap) {
        // Samples that arrive outside an active lap are ignored at both levels.
        if (isActive()) {
            mSessionAvgMinMaxSet.addInstant(type, timeMs, value);
            // With addToLap false, only the session aggregates see the value.
            if (addToLap) {
                getLastLap().addInstant(type, timeMs, value);
            }
        }
    }

    /**
     * Reads from the DAO, which received indexInWorkout at construction.
     */
    private int getSessionIndexInWorkout() {
        return mSessionDao.getSessionIndex();
    }
}
