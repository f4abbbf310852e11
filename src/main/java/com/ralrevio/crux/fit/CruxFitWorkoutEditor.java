/*
 * Wraps a native FIT workout editor that is held through a handle. The constructor builds it from
 * a track configuration handle plus a trace file path and a FIT file path, and every other method
 * passes that handle to a static native function. Edits are registered first, one at a time or in
 * bulk from a CruxFitWorkoutImporterEditJobs, and edit() then applies them. undo, redo and
 * setUndoQueuePosition move through a native undo queue. edit, undo and redo each return the FIT
 * file the native side currently points at. The native object is released through destroy when the
 * wrapper's native object is destroyed.
 */
package com.ralrevio.crux.fit;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.track.CruxTrackCfg;
import com.ralrevio.crux.workout.CruxWorkoutPeriodEditor;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;

import java.io.File;

public class CruxFitWorkoutEditor extends CruxObject {
    private static final String TAG = "StdWorkoutEditor";

    // Constructor

    public CruxFitWorkoutEditor(CruxTrackCfg cruxTrackCfg, File traceFile, File fitFile) {
        // getPath is called on both files before create, so a null traceFile or fitFile throws
        // NullPointerException before any native object exists.
        String traceFilepath = traceFile.getPath();
        String fitFilepath = fitFile.getPath();
        // The handle that create returns is stored through initCppObj, and every later native call
        // reads it back as mCppObj.
        initCppObj(create(cruxTrackCfg.getCObj(), traceFilepath, fitFilepath));
    }

    public boolean canRedo() {
        return can_redo(cObj());
    }

    public boolean canUndo() {
        return can_undo(cObj());
    }

    public File edit() {
        // The boolean result goes only to the log. The file is fetched again either way, so a
        // failed edit still returns whatever file the native side points at, or null if it reports
        // no path.
        boolean edited = edit(cObj());
        Log.ve(TAG, edited, "edit", ToString.ok(edited));
        return getCurrentFitFile();
    }

    /**
     * Registers each job that is set in editJobs on the native editor, then applies them with
     * edit(). Jobs left null are skipped, and nothing registered earlier is cleared by this call.
     */
    public File edit(CruxFitWorkoutImporterEditJobs editJobs) {
        // Register the edits
        String editWorkoutName = editJobs.getEditWorkoutName();
        if (editWorkoutName != null) {
            Log.v(TAG, "executeSync editWorkoutName", editWorkoutName);
            registerEdit_WorkoutName(editWorkoutName);
        }

        Integer editWorkoutType = editJobs.getEditCruxWorkoutType();
        if (editWorkoutType != null) {
            // The type is turned into text only for the log line; the native call gets the raw
            // int.
            Log.v(TAG, "executeSync editWorkoutType", CruxWorkoutType_.CruxWorkoutType.toString(editWorkoutType));
            registerEdit_WorkoutType(editWorkoutType);
        }

        Long editTrimStartTimeMs = editJobs.getEditCruxTrimStartTimeMs();
        Long editTrimEndTimeMs = editJobs.getEditCruxTrimEndTimeMs();
        // A trim is registered only when both bounds are set, so a single bound on its own is
        // ignored.
        if ((editTrimStartTimeMs != null) && (editTrimEndTimeMs != null)) {
            Log.v(TAG, "executeSync editTrimStartTimeMs ", editTrimStartTimeMs, " editTrimEndTimeMs ", editTrimEndTimeMs);
            registerEdit_TrimWorkout(editTrimStartTimeMs, editTrimEndTimeMs);
        }

        CruxWorkoutPeriodEditor editPeriodEditor = editJobs.getEditPeriodEditor();
        if (editPeriodEditor != null) {
            // The boolean from registering the period editor is dropped here, while the direct
            // registerEdit_PeriodEditor call returns it.
            registerEdit_PeriodEditor(editPeriodEditor);
        }

        // Runs after all the registrations above, so the native edit sees every job this call
        // added.
        return edit();
    }

    public File getCurrentFitFile() {
        String fitPath = getCurrentFitPath();
        // A null path is logged as an error and returned as null, because new File(null) would
        // throw NullPointerException.
        if (fitPath == null) {
            Log.e(TAG, "getCurrentFitFile no fitPath");
            return null;
        }
        return new File(fitPath);
    }

    public String getCurrentFitPath() {
        return get_current_fit_path(cObj());
    }

    public int getUndoQueueLength() {
        return get_undo_queue_len(cObj());
    }

    public int getUndoQueuePosition() {
        // 0xFFFF from native means no position
        int position = get_undo_queue_position(cObj());
        // For example, a raw 65535 returns -1, and a raw 3 is returned unchanged as 3.
        return position == 0xFFFF ? -1 : position;
    }

    public File redo() {
        boolean redone = redo(cObj());
        Log.ve(TAG, redone, "redo", ToString.ok(redone));
        return getCurrentFitFile();
    }

    public void registerEdit_WorkoutName(String workoutName) {
        register_edit_job_workout_name(cObj(), workoutName);
    }

    public void registerEdit_WorkoutType(int workoutType) {
        register_edit_job_workout_type(cObj(), workoutType);
    }

    public void registerEdit_TrimWorkout(long startTimeMs, long endTimeMs) {
        register_edit_job_trim_workout(cObj(), startTimeMs, endTimeMs);
    }

    public boolean registerEdit_PeriodEditor(CruxWorkoutPeriodEditor periodEditor) {
        // Passes the period editor's own native handle, so a null periodEditor throws
        // NullPointerException here.
        long periodEditorObj = periodEditor.getCObj();
        // Reads mCppObj directly, which is the same value that cObj() returns.
        return register_edit_job_period_editor(mCppObj, periodEditorObj);
    }

    public boolean setUndoQueuePosition(int position) {
        return set_undo_queue_position(cObj(), position);
    }

    public File undo() {
        // Follows the same pattern as redo: it logs the native result, then returns the current
        // file, which may be null.
        boolean undone = undo(cObj());
        Log.ve(TAG, undone, "undo", ToString.ok(undone));
        return getCurrentFitFile();
    }


    // CppObj

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        // Releases the handle that is passed in as the argument rather than reading the field.
        destroy(cppObj);
    }

    /**
     * Supplies the native handle to every JNI call except the one in registerEdit_PeriodEditor.
     */
    private long cObj() {
        return mCppObj;
    }


    // JNI

    private static native long create(long cruxTrackCfgCObj, String traceFilepath, String destFilepath);

    private static native void destroy(long cObj);

    private static native boolean can_redo(long cObj);

    private static native boolean can_undo(long cObj);

    private static native boolean edit(long cObj);

    private static native String get_current_fit_path(long cObj);

    private static native int get_undo_queue_len(long cObj);

    private static native int get_undo_queue_position(long cObj);

    private static native boolean redo(long cObj);

    private static native void register_edit_job_workout_name(long cObj, String workoutName);

    private static native void register_edit_job_workout_type(long cObj, int wktType);

    private static native void register_edit_job_trim_workout(long cObj, long startTimeMs, long endTimeMs);

    private static native boolean register_edit_job_period_editor(long cObj, long periodEditorObj);

    private static native boolean set_undo_queue_position(long cObj, int position);

    private static native boolean undo(long cObj);

}
