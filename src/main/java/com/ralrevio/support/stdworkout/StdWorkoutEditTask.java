/*
 * Rewrites one stored workout FIT file in place. It either applies the edit jobs to the file after
 * making a backup, or regenerates the file from that backup. executeAsync runs executeSync on a
 * background AsyncTask, allows one run at a time per instance, and clears mTask when the run
 * completes. executeSync resolves the tmp, FIT and backup folders, finds the file for
 * mStdWorkoutId and runs StdFitWorkoutImporter over the chosen input. It then moves the result to
 * a name built from the same app token and workout number plus the importer's start time. Edit
 * jobs must be added through getEditJobs before the task runs, because this same instance is
 * handed to the importer.
 */
package com.ralrevio.support.stdworkout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.crux.fit.CruxFitWorkoutImporterEditJobs;
import com.ralrevio.support.database.StdFileManager;

import java.io.File;

/**
 * StdFitFile + CruxFitWorkoutImporterEditJobs ==> UPDATED StdFitFile
 */
public class StdWorkoutEditTask {
    
    private static final String TAG = "StdWorkoutEditTask";
    
    private final StdWorkoutId mStdWorkoutId;
    
    private final boolean mIsEditMode;
    
    /**
     * Filled by callers through getEditJobs and read only in edit mode, where this exact instance
     * is passed to the importer.
     */
    private final CruxFitWorkoutImporterEditJobs mEditJobs = new CruxFitWorkoutImporterEditJobs();
    
    /**
     * Non-null while an async run is in flight, which is how executeAsync refuses overlapping
     * runs.
     */
    private AsyncTask<Void, Void, Boolean> mTask;

    /**
     * @param stdWorkoutId: Identifies which workout to be edited
     * @param isEditMode: If true the workout is backed up and then edited with the edit jobs, otherwise it is restored from its backup
     */
    public StdWorkoutEditTask(@NonNull StdWorkoutId stdWorkoutId, boolean isEditMode) {
        mStdWorkoutId = stdWorkoutId;
        mIsEditMode = isEditMode;
    }
    
    public interface StdWorkoutEditTaskCallback {
        public void onComplete(boolean success);
    }
    
    /**
     * Returns false and starts nothing when a previous async run has not completed; otherwise
     * returns true and the callback fires once when the run ends.
     */
    public boolean executeAsync(@NonNull final StdWorkoutEditTaskCallback callback) {
        if (mTask != null) {
            Log.e(TAG, "executeAsync already running");
            return false;
        } else {
            mTask = new AsyncTask<Void, Void, Boolean>(TAG, "executeAsync") {

                @Override
                protected Boolean onBackground(Void[] voids) {
                    return executeSync();
                }

                @Override
                protected void onComplete(Boolean result, boolean wasCancelled) {
                    // Cleared before the callback fires, so the callback itself may start a new
                    // run on this instance.
                    mTask = null;
                    // A cancelled run or a null result is reported as failure.
                    if (wasCancelled || result == null) {
                        callback.onComplete(false);
                    } else {
                        callback.onComplete(result);
                    }
                }
            };
            mTask.start();
            return true;
        }
    }
    
    /**
     * Returns true only when the new file reached its final path. A missing folder, missing source
     * file, failed backup, failed import or missing importer output each returns false before the
     * existing file is touched.
     */
    public boolean executeSync() {
        final StdFileManager fileManager = StdFileManager.get();
        @Nullable final File tmpFolder = fileManager.getTmpFolder();
        
        if (tmpFolder == null) {
            Log.e(TAG, "executeSync no workingFolder");
            return false;
        }
        
        @Nullable final File fitFolder = fileManager.getFitFolder();
        
        if (fitFolder == null) {
            Log.e(TAG, "executeSync no fitFolder");
            return false;
        }
        
        @Nullable final File backupFolder = fileManager.getBackupFitFolder();
        
        if (backupFolder == null) {
            Log.e(TAG, "executeSync no backupFolder");
            return false;
        }

        @Nullable final StdFitFile stdFitFile = StdFitFile.queryFirst(fitFolder, mStdWorkoutId);
        
        if (stdFitFile == null) {
            Log.e(TAG, "executeSync no stdFitFile");
            return false;
        }
        
        final String appToken = stdFitFile.getAppToken();
        final int workoutNum = stdFitFile.getWorkoutNum();
        final File fitFile = stdFitFile.getFile();
        
        // Looked up in both modes, but only the restore branch reads it.
        final StdFitFile backupFile = stdFitFile.queryBackupFile(backupFolder);
        
        final File inputFile;
        
        // Edit mode requires a successful backup check first; if checkBackup fails, the method
        // returns before any import starts.
        if (mIsEditMode) {
            {
                // The edit only goes ahead when the backup succeeded.
                final FileHelper.Result result = stdFitFile.checkBackup(backupFolder);
                Log.ve(TAG, result.success(), "executeSync checkBackup", result);
                if (!result.success()) {
                    return false;
                }
            }
            inputFile = fitFile;
        } else {
            // Restore mode reads the backup copy instead of the current file.
            inputFile = backupFile.getFile();
        }

        // In restore mode no edit jobs are set. The importer's output is checked for existence,
        // but only its start time is used, because the backup file itself is what gets moved into
        // place.
        final StdFitWorkoutImporter importer = new StdFitWorkoutImporter(inputFile, tmpFolder, mStdWorkoutId);
        
        if (mIsEditMode) {
            importer.setEditJobs(mEditJobs);
        }

        Log.v(TAG, "executeSync calling importer.executeSync()");
        final boolean executeSyncOk = importer.executeSync();
        
        if (!executeSyncOk) {
            Log.e(TAG, "executeSync executeSync FAILED");
            return false;
        } else {
            Log.v(TAG, "executeSync importer.executeSync() OK");
        }
        
        final File workingFile = importer.getDstFitFile();
        
        if (workingFile == null) {
            Log.e(TAG, "executeSync no workingFile");
            return false;
        }
        
        final long startTimeMs = importer.getStartTimeMs();
        
        // The current file is parked next to itself with an extra .old suffix, so it can be
        // restored if the move below fails.
        final File asideFile = new File(fitFile.getPath() + ".old");
        
        {
            // The old file is set aside before the move and put back at the old path if the move
            // fails.
            final boolean deleteOk = fitFile.isFile() && fitFile.renameTo(asideFile);
            Log.ve(TAG, deleteOk, "executeSync delete", ToString.ok(deleteOk), fitFile);
        }
        
        // The new path keeps the app token and workout number but takes the importer's start time,
        // so the file name can change when the start time differs from the old one.
        final StdFitFile newStdFitFile = new StdFitFile(fitFolder, appToken, workoutNum, TimeInstant.fromMs(startTimeMs));

        final FileHelper.Result moveResult;
        
        if (mIsEditMode) {
            moveResult = FileHelper.move(workingFile, newStdFitFile.getFile());
        } else {
            moveResult = FileHelper.move(inputFile, newStdFitFile.getFile());
        }
        
        final boolean moveOk = moveResult.success();
        
        Log.ve(TAG, moveOk, "executeSync move", moveResult, newStdFitFile.getFile());
        
        // On success the parked copy is deleted; on failure it is renamed back, so the FIT folder
        // still holds the previous file.
        if (moveOk) {
            asideFile.delete();
        } else if (asideFile.isFile()) {
            asideFile.renameTo(fitFile);
        }
        
        return moveOk;
    }

    @NonNull
    public CruxFitWorkoutImporterEditJobs getEditJobs() {
        // Returns the field itself, so jobs added to the result are the ones executeSync later
        // hands to the importer.
        return mEditJobs;
    }
}
