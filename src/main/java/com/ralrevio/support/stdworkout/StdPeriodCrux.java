/*
 * Adapts an existing CruxWorkoutPeriod to the StdPeriod interface. Durations, indices, period
 * type, workout type, auto-lap config and values are read from the wrapped period at each call,
 * and nothing is cached. The StdWorkoutId is supplied at construction and returned as given.
 * Values arrive as Float and are widened to Double, with null passed through unchanged. Defaults
 * are narrowed to float before they are forwarded.
 */
package com.ralrevio.support.stdworkout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.data_types.CruxAutoLapCfg;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxPeriodType;
import com.ralrevio.crux.workout.CruxWorkoutPeriod;

public class StdPeriodCrux implements StdPeriod {

    private static final String TAG = "StdPeriodCrux";

    /**
     * The wrapped period: every duration, index and value getter below reads from it when called.
     */
    @NonNull
    private final CruxWorkoutPeriod mCruxWorkoutPeriod;

    /**
     * The wrapped period is never asked for an id, so this reference is what getStdWorkoutId
     * returns.
     */
    @NonNull
    private final StdWorkoutId mStdWorkoutId;

    public StdPeriodCrux(@NonNull StdWorkoutId stdWorkoutId,
                         @NonNull CruxWorkoutPeriod cruxWorkoutPeriod) {
        mStdWorkoutId = stdWorkoutId;
        mCruxWorkoutPeriod = cruxWorkoutPeriod;
    }

    @Override
    public long getActiveDurationMs() {
        return mCruxWorkoutPeriod.getDurationActiveMs();
    }

    @Nullable
    @Override
    public CruxAutoLapCfg getCruxAutoLapCfg() {
        return mCruxWorkoutPeriod.getCruxAutoLapCfg();
    }

    @Override
    public CruxPeriodType getCruxPeriodType() {
        return mCruxWorkoutPeriod.getCruxPeriodType();
    }

    @Override
    public int getCruxWorkoutType() {
        return mCruxWorkoutPeriod.getCruxWorkoutType();
    }

    @Override
    public int getFtp() {
        Log.e(TAG, "getFtp not supported (yet)");
        return 200;
    }

    @Override
    public int getLapIndex() {
        return mCruxWorkoutPeriod.getLapIndex();
    }

    @Override
    public int getLengthIndex() {
        Log.e(TAG, "getLengthIndex not supported (yet)");
        return -1;
    }

    @Override
    public String getName() {
        Log.e(TAG, "getName not supported (yet)");
        return null;
    }

    @Override
    public long getPausedDurationMs() {
        return mCruxWorkoutPeriod.getDurationPausedMs();
    }

    @Override
    public int getSessionIndex() {
        return mCruxWorkoutPeriod.getSessionIndex();
    }

    @Override
    public long getStartTimeMs() {
        return mCruxWorkoutPeriod.getStartTimeMs();
    }

    @Override
    public StdWorkoutId getStdWorkoutId() {
        return mStdWorkoutId;
    }

    @Override
    public long getTotalDurationMs() {
        return mCruxWorkoutPeriod.getDurationTotalMs();
    }

    @Override
    public Double getValue(@NonNull CruxDataType cruxDataType) {
        // The wrapped period reports a Float, where null means no value for this type; that null
        // is passed on rather than unboxed, since unboxing null would throw NullPointerException.
        Float value = mCruxWorkoutPeriod.getValue(cruxDataType);
        return value == null ?  null : (double) value;
    }

    @Override
    public double getValue(@NonNull CruxDataType cruxDataType, double defaultValue) {
        // The default is narrowed to float before forwarding, so it carries only float precision;
        // a default such as 0.1 is not held exactly.
        return mCruxWorkoutPeriod.getValue(cruxDataType, (float) defaultValue);
    }

    @Override
    public Double getValue(@NonNull CruxDataType cruxDataType, @NonNull CruxAvgType cruxAvgType) {
        // Same null pass-through as the single-argument form, but for the value kept under the
        // given averaging type.
        Float value = mCruxWorkoutPeriod.getValue(cruxDataType, cruxAvgType);
        return value == null ? null : (double) value;
    }

    @Override
    public double getValue(@NonNull CruxDataType cruxDataType,
                           @NonNull CruxAvgType cruxAvgType,
                           double defaultValue) {
        // Narrows the default to float in the same way as the two-argument form.
        return (double) mCruxWorkoutPeriod.getValue(cruxDataType, cruxAvgType, (float) defaultValue);
    }
}
