/*
 * Wraps a lower-level FIT workout editor around one stored FIT file of a workout, adding
 * background execution, a one-task-at-a-time guard, a master-file backup step and a commit step.
 * create finds a tmp folder and the workout's FIT file, then builds the editor. edit applies jobs
 * on a worker thread, undo and redo step through the editor's history, and commit imports the
 * current file into the FIT folder. mTask is the shared state: while it is non-null, edit, commit,
 * undo and redo are refused. Callbacks receive the resulting file, or null on failure or
 * cancellation.
 */
package com.ralrevio.support.stdworkout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.fit.CruxFitWorkoutEditor;
import com.ralrevio.crux.fit.CruxFitWorkoutImporterEditJobs;
import com.ralrevio.crux.track.CruxTrackCfg;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdFileManager;

import java.io.File;

public class StdFitWorkoutEditor {

    private static final String TAG = "StdFitWorkoutEditor";

    private final StdWorkoutId mStdWorkoutId;

    private final StdFitFile mStdFitFile;

    private final File mFitFolder;

    private final CruxFitWorkoutEditor mCruxFitWorkoutEditor;

    /**
     * Assigned before the task starts and cleared in onComplete, so it also serves as the busy
     * flag read by isBusy, edit, commit, undo and redo.
     */
    private AsyncTask<Void, Void, File> mTask;

    private StdFitWorkoutEditor(@NonNull CruxTrackCfg cruxTrackCfg,
                                @NonNull StdWorkoutId stdWorkoutId,
                                @NonNull StdFitFile stdFitFile,
                                @NonNull File fitFolder,
                                @NonNull File tmpFolder) {
        mStdWorkoutId = stdWorkoutId;
        mStdFitFile = stdFitFile;
        mFitFolder = fitFolder;
        // The wrapped editor gets the stored file as its starting point; commitSync later compares
        // the editor's current file with this same stored file to detect that nothing changed.
        mCruxFitWorkoutEditor = new CruxFitWorkoutEditor(cruxTrackCfg, stdFitFile.getFile(), tmpFolder);
    }

    public boolean canRedo() {
        return mCruxFitWorkoutEditor.canRedo();
    }

    public boolean canUndo() {
        return mCruxFitWorkoutEditor.canUndo();
    }

    public boolean commit(final @NonNull StdWorkoutEditorCallback callback) {
        // A refused call returns false and never invokes the callback, so callers must check the
        // return value.
        if (mTask != null) {
            Log.e(TAG, "commit already running");
            return false;
        }

        (mTask = new AsyncTask<Void, Void, File>(TAG, "edit") {
            @Override
            protected File onBackground(Void[] params) {
                return commitSync();
            }

            @Override
            protected void onComplete(File newFitFile, boolean cancelled) {
                // Cleared before the callback runs, so the callback can start another edit or
                // commit right away.
                mTask = null;
                // Cancellation and a null result are both reported to the callback as null.
                if (!cancelled && newFitFile != null) {
                    callback.onComplete(newFitFile);
                } else {
                    callback.onComplete(null);
                }
            }
        }).start();

        return true;
    }

    @WorkerThread
    public @Nullable File commitSync() {
        if (mFitFolder == null) {
            Log.e(TAG, "commitSync mFitFolder FS Error");
            return null;
        }

        File currentFitFile = getCurrentFitFile();
        if (currentFitFile == null) {
            Log.e(TAG, "commitSync no currentFitFile");
            return null;
        }

        // When the editor's current file is still the stored file itself, nothing is imported and
        // that file is returned as the result.
        if (currentFitFile.equals(mStdFitFile.getFile())) {
            Log.v(TAG, "commitSync nothing to commit");
            return currentFitFile;
        }

        // The importer works from the edited file toward the FIT folder under the same workout id;
        // its destination file is only read after executeSync reports success.
        StdFitWorkoutImporter importer = new StdFitWorkoutImporter(currentFitFile, mFitFolder, mStdWorkoutId);

        if (!importer.executeSync()) {
            Log.e(TAG, "commitSync executeSync FAILED");
            return null;
        }

        File dstFitFile = importer.getDstFitFile();
        // The isFile check keeps a non-existent path from being handed to the caller as a
        // successful result.
        if (dstFitFile != null && dstFitFile.isFile()) {
            return dstFitFile;
        } else {
            Log.e(TAG, "commitSync no dstFitFile or not found", dstFitFile);
            return null;
        }
    }

    public boolean edit(final @NonNull CruxFitWorkoutImporterEditJobs jobs,
                        final @NonNull StdWorkoutEditorCallback callback) {
        if (mTask != null) {
            Log.e(TAG, "edit already running");
            return false;
        }

        (mTask = new AsyncTask<Void, Void, File>(TAG, "edit") {
            @Override
            protected File onBackground(Void[] params) {
                return editSync(jobs);
            }

            @Override
            protected void onComplete(File newFitFile, boolean cancelled) {
                mTask = null;
                if (!cancelled && newFitFile != null) {
                    callback.onComplete(newFitFile);
                } else {
                    callback.onComplete(null);
                }
            }
        }).start();

        return true;
    }

    @WorkerThread
    public @Nullable File editSync(@NonNull CruxFitWorkoutImporterEditJobs jobs) {
        // The check has an inverted sense: true means no backup folder exists, which stops the
        // edit before the wrapped editor is touched.
        if (checkBackupMasterFit()) {
            Log.e(TAG, "editSync checkBackupMasterFit FAILED");
            return null;
        }

        return mCruxFitWorkoutEditor.edit(jobs);
    }

    public @Nullable File getCurrentFitFile() {
        return mCruxFitWorkoutEditor.getCurrentFitFile();
    }

    public int getUndoQueueLength() {
        return mCruxFitWorkoutEditor.getUndoQueueLength();
    }

    public int getUndoQueuePosition() {
        return mCruxFitWorkoutEditor.getUndoQueuePosition();
    }

    public boolean isBusy() {
        return mTask != null;
    }

    public @Nullable File redo() {
        // Undo and redo run synchronously on the caller's thread, so they are refused while a
        // background edit or commit could be using the wrapped editor.
        if (mTask != null) {
            Log.e(TAG, "redo edit task is running");
            return null;
        }
        return mCruxFitWorkoutEditor.redo();
    }

    public @Nullable File undo() {
        if (mTask != null) {
            Log.e(TAG, "undo edit task is running");
            return null;
        }
        return mCruxFitWorkoutEditor.undo();
    }

    /** Returns true only when no backup folder is available; a failed backup is logged but not fatal. */
    private boolean checkBackupMasterFit() {
        File backupFolder = StdFileManager.get().getBackupFitFolder();
        if (backupFolder == null) {
            Log.e(TAG, "checkBackupMasterFit no backupFolder");
            return true;
        }

        FileHelper.Result result = mStdFitFile.checkBackup(backupFolder);
        Log.ve(TAG, result.success(), "checkBackupMasterFit checkBackup", result);
        return false;
    }

    public static @Nullable StdFitWorkoutEditor create(@NonNull File fitFolder,
                                                       @NonNull StdWorkoutId stdWorkoutId) {
        // The tmp folder gets a time-stamped name built from TAG; a null folder makes create
        // return null.
        File tmpFolder = StdFileManager.get().getTmpFolder(StdFileManager.getTimeStampedFilename(TAG));
        if (tmpFolder == null) {
            Log.e(TAG, "create FS error");
            return null;
        }

        // Only the first FIT file matching the workout id in fitFolder is edited.
        StdFitFile stdFitFile = StdFitFile.queryFirst(fitFolder, stdWorkoutId);
        if (stdFitFile == null) {
            Log.e(TAG, "create no stdFitFile", stdWorkoutId, fitFolder);
            return null;
        }

        CruxTrackCfg cruxTrackCfg = StdCfgManager.get().getCruxTrackCfg();

        return new StdFitWorkoutEditor(cruxTrackCfg, stdWorkoutId, stdFitFile, fitFolder, tmpFolder);
    }

    /**
     * Receives the file produced by edit or commit, or null when the work failed or was cancelled.
     */
    public interface StdWorkoutEditorCallback {

        void onComplete(@Nullable File newFitFile);

    }

}
