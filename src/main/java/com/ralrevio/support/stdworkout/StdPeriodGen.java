/*
 * Builds a workout, session, lap or length period in memory from samples rather than wrapping a
 * stored one. A static factory fixes the period type and which indices apply, using -1 for indices
 * that don't; workout and session factories can also seed the workout type and FTP. Callers then
 * feed StdSample values through add and elapsed time through addDurations. Both paths write into
 * one StdDataAvgMinMaxSet, which all value and duration getters read back from. Duration types are
 * refused by add and accumulate only as ACCUM sums from addDurations.
 */
package com.ralrevio.support.stdworkout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.data_types.CruxAutoLapCfg;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxPeriodType;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;

import java.util.Set;

public class StdPeriodGen implements StdPeriod {

    /**
     * Adds no members to StdDataAvgMinMaxSet.Parent; the constructor builds its own anonymous
     * parent of that base type rather than taking one.
     */
    public static interface Parent extends StdDataAvgMinMaxSet.Parent {
    }

    private static final String TAG = "StdPeriodGen";

    @NonNull
    private final CruxPeriodType mCruxPeriodType;

    /**
     * -1 means no FTP. The session and workout factories skip setFtp for -1, so getFtp returns -1
     * unless setFtp is called, including for laps and lengths.
     */
    private int mFtp = -1;

    private final int mLapIndex;

    private final int mLengthIndex;

    private final int mSessionIndex;

    /**
     * Null until setName is called; no factory sets it.
     */
    private String mName;

    private final long mStartTimeMs;

    @NonNull
    private final StdDataAvgMinMaxSet mStdDataAvgMinMaxSet;

    /**
     * Not final because setStdWorkoutId can point the period at another workout id after creation.
     */
    private StdWorkoutId mStdWorkoutId;

    private StdPeriodGen(@NonNull CruxPeriodType cruxPeriodType,
                         @NonNull StdWorkoutId stdWorkoutId,
                         long startTimeMs,
                         int sessionIndex,
                         int lapIndex,
                         int lengthIndex) {
        mCruxPeriodType = cruxPeriodType;
        mStdWorkoutId = stdWorkoutId;
        mStartTimeMs = startTimeMs;
        mSessionIndex = sessionIndex;
        mLapIndex = lapIndex;
        mLengthIndex = lengthIndex;
        // The set's parent always answers true, so zeros are counted in cadence and power averages
        // for every generated period. The trailing "gen" string is passed to the set as given.
        mStdDataAvgMinMaxSet = new StdDataAvgMinMaxSet(new StdDataAvgMinMaxSet.Parent() {
            @Override
            public boolean isIncludeZerosInAvgCadence() {
                // "Include zeroes when getting averages" is always enabled in StdPeriodGen
                return true;
            }

            @Override
            public boolean isIncludeZerosInAvgPower() {
                // "Include zeroes when getting averages" is always enabled in StdPeriodGen
                return true;
            }
        }, "gen") {
            // Hands the set this period's active duration, which is the DURATION_ACTIVE sum that
            // addDurations builds in the same set.
            @Override
            protected long getActiveDurationMs() {
                return StdPeriodGen.this.getActiveDurationMs();
            }
        };
    }

    @Override
    public Double getValue(@NonNull CruxDataType cruxDataType) {
        // Plain lookups use the LAST value, so they report the most recent reading for each type
        // rather than an average.
        return getValue(cruxDataType, CruxAvgType.LAST);
    }

    @Override
    public double getValue(@NonNull CruxDataType cruxDataType, double defaultValue) {
        return getValue(cruxDataType, CruxAvgType.LAST, defaultValue);
    }

    @Override
    public CruxAutoLapCfg getCruxAutoLapCfg() {
        return null;
    }

    @Override
    public long getActiveDurationMs() {
        // Durations are read as the ACCUM sum built by addDurations; before any call the set
        // returns null and 0 is reported.
        Double durationActiveMs = mStdDataAvgMinMaxSet.getValue(CruxDataType.DURATION_ACTIVE,
                                                                CruxAvgType.ACCUM);
        return durationActiveMs != null ?  durationActiveMs.longValue() : 0L;
    }

    /* package */ void setStdWorkoutId(StdWorkoutId stdWorkoutId) {
        mStdWorkoutId = stdWorkoutId;
    }

    @Override
    public int getFtp() {
        return mFtp;
    }

    public void setFtp(int ftp) {
        mFtp = ftp;
    }

    @Override
    public int getLapIndex() {
        return mLapIndex;
    }

    @Override
    public int getLengthIndex() {
        return mLengthIndex;
    }

    @Override
    public int getSessionIndex() {
        return mSessionIndex;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public long getPausedDurationMs() {
        Double durationPausedMs = mStdDataAvgMinMaxSet.getValue(CruxDataType.DURATION_PAUSED,
                                                                CruxAvgType.ACCUM);
        return durationPausedMs != null ? durationPausedMs.longValue() : 0L;
    }

    @Override
    public long getStartTimeMs() {
        return mStartTimeMs;
    }

    @NonNull
    @Override
    public CruxPeriodType getCruxPeriodType() {
        return mCruxPeriodType;
    }

    @NonNull
    @Override
    public StdWorkoutId getStdWorkoutId() {
        return mStdWorkoutId;
    }

    @Override
    public int getCruxWorkoutType() {
        // -1 is the default that marks a missing WORKOUT_TYPE; the stored double is cast to int,
        // so a stored 5.0 yields 5.
        int workoutType = (int) getValue(CruxDataType.WORKOUT_TYPE, CruxAvgType.LAST, -1.0);
        if (workoutType != -1) {
            return workoutType;
        }

        // A missing type is logged and reported as 0.
        Log.e(TAG, "getCruxWorkoutType unexpected missing WORKOUT_TYPE");
        return 0;
    }

    /* package */ void setCruxWorkoutType(int cruxWorkoutType) {
        Log.v(TAG, "setCruxWorkoutType", this, CruxWorkoutType_.CruxWorkoutType.toString(cruxWorkoutType));
        // Stored as a LAST override in the same set that holds sample values, so
        // getCruxWorkoutType reads it back through getValue.
        putOverride(CruxDataType.WORKOUT_TYPE, CruxAvgType.LAST, cruxWorkoutType);
    }

    @Override
    public long getTotalDurationMs() {
        Double durationTotalMs = mStdDataAvgMinMaxSet.getValue(CruxDataType.DURATION_TOTAL,
                                                               CruxAvgType.ACCUM);
        return durationTotalMs != null ? durationTotalMs.longValue() : 0L;
    }

    @Override
    public Double getValue(@NonNull CruxDataType cruxDataType, @NonNull CruxAvgType cruxAvgType) {
        return mStdDataAvgMinMaxSet.getValue(cruxDataType, cruxAvgType);
    }

    @Override
    public double getValue(@NonNull CruxDataType cruxDataType,
                           @NonNull CruxAvgType cruxAvgType,
                           double defaultValue) {
        // A null from the set, meaning no value, is replaced by defaultValue.
        Double value = getValue(cruxDataType, cruxAvgType);
        return value != null ? value : defaultValue;
    }

    @NonNull
    public StdDataAvgMinMaxSet getStdDataAvgMinMaxSet() {
        return mStdDataAvgMinMaxSet;
    }

    /**
     * Writes straight into the set for the given type and averaging; setCruxWorkoutType uses this
     * for WORKOUT_TYPE.
     */
    public void putOverride(@NonNull CruxDataType cruxDataType,
                            @NonNull CruxAvgType cruxAvgType,
                            @NonNull Number value) {
        mStdDataAvgMinMaxSet.putOverride(cruxDataType, cruxAvgType, value);
    }

    @Override
    public String toString() {
        return "StdPeriodGen [" + mCruxPeriodType + " ses=" + mSessionIndex + " lap=" + mLapIndex
               + "]";
    }

    /**
     * Feeds each non-duration value of a sample into the set at the sample's time. Duration types
     * are skipped because StdSampleGen stores them as 1 or 0 activity flags, not elapsed
     * milliseconds; elapsed time enters only through addDurations.
     */
    @SuppressWarnings("ConstantConditions")
    void add(@NonNull StdSample stdSample) {
        Set<CruxDataType> keys = stdSample.getCruxDataTypes();

        for (CruxDataType cruxDataType : keys) {

            switch (cruxDataType) {

                case DURATION_TOTAL:
                case DURATION_ACTIVE:
                case DURATION_PAUSED:
                    continue;

                default:
                    Double value = stdSample.getValue(cruxDataType);

                    // A type listed by getCruxDataTypes is expected to have a value; a null is
                    // logged and skipped without stopping the loop.
                    if (value != null) {
                        add(cruxDataType, stdSample.getTimeMs(), value);
                    }
                    else {
                        Log.e(TAG, "add unexpected null for", cruxDataType);
                    }
            }
        }
    }

    /**
     * Records one timestamped value as an instant. Duration types are refused with an error log
     * because they must accumulate through addDurations instead.
     */
    void add(@NonNull CruxDataType cruxDataType, long timeMs, double value) {
        switch (cruxDataType) {

            case DURATION_ACTIVE:
            case DURATION_PAUSED:
            case DURATION_TOTAL:
                Log.e(TAG, "add cannot add", cruxDataType);
                break;

            default:
                mStdDataAvgMinMaxSet.addInstant(cruxDataType, timeMs, value);
        }
    }

    /**
     * Adds one step of elapsed time, with total taken as active plus paused. For example, 800 ms
     * active and 200 ms paused adds 1000 to DURATION_TOTAL, 800 to DURATION_ACTIVE and 200 to
     * DURATION_PAUSED, each delta passed three times to addDelta.
     */
    void addDurations(long activeDeltaMs, long pausedDeltaMs) {
        long totalMs = activeDeltaMs + pausedDeltaMs;
        mStdDataAvgMinMaxSet.addDelta(CruxDataType.DURATION_TOTAL, totalMs, totalMs, totalMs);
        mStdDataAvgMinMaxSet.addDelta(CruxDataType.DURATION_ACTIVE,
                                      activeDeltaMs,
                                      activeDeltaMs,
                                      activeDeltaMs);
        mStdDataAvgMinMaxSet.addDelta(CruxDataType.DURATION_PAUSED,
                                      pausedDeltaMs,
                                      pausedDeltaMs,
                                      pausedDeltaMs);
    }

    /**
     * Create a StdPeriodGen for a lap.
     *
     * @param stdWorkoutId  Workout ID
     * @param startTimeMs   Workout Period Start Time
     * @param sessionIndex  Workout Period References Session
     * @param lapIndex      Workout Period References Lap
     * @return resulting StdPeriodGen
     */
    @NonNull
    /* package */ static StdPeriodGen lap(@NonNull StdWorkoutId stdWorkoutId,
                                          long startTimeMs,
                                          int sessionIndex,
                                          int lapIndex) {
        // A lap has no length, so the length index is -1.
        return new StdPeriodGen(CruxPeriodType.LAP,
                                stdWorkoutId,
                                startTimeMs,
                                sessionIndex,
                                lapIndex,
                                -1);
    }

    /**
     * Create a StdPeriodGen for a length.
     *
     * @param stdWorkoutId  Workout ID
     * @param startTimeMs   Workout Period Start Time
     * @param sessionIndex  Workout Period References Session
     * @param lapIndex      Workout Period References Lap
     * @param lengthIndex   Workout Period References Length
     * @return resulting StdPeriodGen
     */
    @NonNull
    /* package */ static StdPeriodGen length(@NonNull StdWorkoutId stdWorkoutId,
                                             long startTimeMs,
                                             int sessionIndex,
                                             int lapIndex,
                                             int lengthIndex) {
        return new StdPeriodGen(CruxPeriodType.LENGTH,
                                stdWorkoutId,
                                startTimeMs,
                                sessionIndex,
                                lapIndex,
                                lengthIndex);
    }

    /**
     * Create a StdPeriodGen for a session.
     *
     * @param stdWorkoutId  Workout ID
     * @param startTimeMs   Workout Period Start Time
     * @param sessionIndex  Workout Period References Session
     * @return resulting StdPeriodGen
     */
    @NonNull
    /* package */ static StdPeriodGen session(@NonNull StdWorkoutId stdWorkoutId,
                                              long startTimeMs,
                                              @Nullable Integer cruxWorkoutType,
                                              int ftp,
                                              int sessionIndex) {
        // A session has no lap or length, so both indices are -1.
        StdPeriodGen session = new StdPeriodGen(CruxPeriodType.SESSION,
                                                stdWorkoutId,
                                                startTimeMs,
                                                sessionIndex,
                                                -1,
                                                -1);
        // A null type leaves WORKOUT_TYPE unset, and getCruxWorkoutType then logs an error and
        // returns 0.
        if (cruxWorkoutType != null) {
            session.setCruxWorkoutType(cruxWorkoutType);
        }
        // -1 means no FTP was given; mFtp already starts at -1, so nothing needs to be set.
        if (ftp != -1) {
            session.setFtp(ftp);
        }
        return session;
    }

    /* package */ static StdPeriodGen workout(@NonNull StdWorkoutId stdWorkoutId,
                                              long startTimeMs,
                                              @Nullable Integer cruxWorkoutType,
                                              int ftp) {
        // A workout has no session, lap or length of its own, so all three indices are -1.
        StdPeriodGen workout = new StdPeriodGen(CruxPeriodType.WORKOUT,
                                                stdWorkoutId,
                                                startTimeMs,
                                                -1,
                                                -1,
                                                -1);
        if (cruxWorkoutType != null) {
            workout.setCruxWorkoutType(cruxWorkoutType);
        }
        if (ftp != -1) {
            workout.setFtp(ftp);
        }
        return workout;
    }

    /**
     * The only way to set the name that getName returns.
     */
    public void setName(@NonNull String name) {
        mName = name;
    }
}
