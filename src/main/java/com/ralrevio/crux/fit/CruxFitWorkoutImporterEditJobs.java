/*
 * Mutable holder for pending workout edits. Each registerEdit_ setter stores one value and the
 * matching getter returns it, and null means that edit was not requested.
 * CruxFitWorkoutEditor.edit(editJobs) reads the name, type, trim bounds and period editor from
 * this holder and registers them on the native editor.
 */
package com.ralrevio.crux.fit;

import com.ralrevio.crux.workout.CruxWorkoutPeriodEditor;

public class CruxFitWorkoutImporterEditJobs {
    /**
     * The fields use boxed types so that null can mark an edit nobody asked for; setters that take
     * primitives autobox their argument.
     */
    private String mEditWorkoutName;
    private Integer mEditCruxWorkoutType;
    private Long mEditCruxTrimStartTimeMs;
    private Long mEditCruxTrimEndTimeMs;
    private CruxWorkoutPeriodEditor mEditPeriodEditor;
    private Float mEditCruxSpeedDistanceScaleFactor;
    private Float mEditCruxPoolLengthM;

    public CruxFitWorkoutImporterEditJobs() {
    }

    public CruxWorkoutPeriodEditor getEditPeriodEditor() {
        return mEditPeriodEditor;
    }

    public Float getEditCruxSpeedDistanceScaleFactor() {
        return mEditCruxSpeedDistanceScaleFactor;
    }

    public Long getEditCruxTrimEndTimeMs() {
        return mEditCruxTrimEndTimeMs;
    }

    public Long getEditCruxTrimStartTimeMs() {
        return mEditCruxTrimStartTimeMs;
    }

    public Integer getEditCruxWorkoutType() {
        return mEditCruxWorkoutType;
    }

    public Float getEditPoolLengthM() {
        return mEditCruxPoolLengthM;
    }

    public String getEditWorkoutName() {
        return mEditWorkoutName;
    }

    /**
     * Returns true when any of the six fields checked here is set. For example, a holder with only
     * a workout name returns true, and a fresh holder returns false.
     */
    public boolean hasEditJobs() {
        return (mEditWorkoutName != null) ||
                (mEditCruxWorkoutType != null) ||
                (mEditCruxTrimStartTimeMs != null) ||
                (mEditCruxTrimEndTimeMs != null) ||
                (mEditPeriodEditor != null) ||
                (mEditCruxSpeedDistanceScaleFactor != null);
    }

    public void registerEdit_PeriodEditor(CruxWorkoutPeriodEditor editor) {
        mEditPeriodEditor = editor;
    }

    public void registerEdit_TrimWorkout(long startTimeMs, long endTimeMs) {
        // Start and end are always set together. This matters because CruxFitWorkoutEditor
        // registers a trim only when both are non-null.
        mEditCruxTrimStartTimeMs = startTimeMs;
        mEditCruxTrimEndTimeMs = endTimeMs;
    }

    public void registerEdit_WorkoutName(String workoutName) {
        mEditWorkoutName = workoutName;
    }

    public void registerEdit_SpeedDistanceScaleFactor(float factor) {
        mEditCruxSpeedDistanceScaleFactor = factor;
    }

    public void registerEdit_WorkoutType(int wktType) {
        mEditCruxWorkoutType = wktType;
    }

    /**
     * Takes a boxed Float, so passing null clears a pool length that was requested earlier. The
     * primitive setters cannot unset their values.
     */
    public void registerEdit_PoolLengthM(Float poolLengthM) {
        mEditCruxPoolLengthM = poolLengthM;
    }
}
