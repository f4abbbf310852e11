/*
 * Imports a source FIT file into a destination folder, optionally as an edit of an existing
 * workout, and then records the result in the app database. executeSync configures and runs a
 * native importer, checks that it produced a valid destination file, and copies the workout
 * period, its sessions, some config values and plan information into DAO rows. For treadmill
 * workouts it also stores a calibration run found in the file, but only if the workout ended after
 * the stored one was last updated. executeAsync runs the same work on an AsyncTaskV2 and reports
 * the result through a callback. The getters read state that a successful executeSync leaves
 * behind on the instance.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.android.AsyncTaskV2;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.calibration.CruxCalibrationRun;
import com.ralrevio.crux.fit.CruxFitWorkoutImporterEditJobs;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxPeriodType;
import com.ralrevio.crux.track.CruxTrackCfg;
import com.ralrevio.crux.workout.CruxWorkoutPeriod;
import com.ralrevio.crux.workout.CruxWorkoutPeriodEditor;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.cruxjni.crux.plan.CruxPlanId;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPlanProviderType;
import com.ralrevio.cruxjni.crux.workout.CruxWorkoutFitImporter;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.database.StdCfgUser;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.database.StdTrackCfg;

import java.io.File;
import java.util.List;

public class StdFitWorkoutImporter {

    private static final String TAG = "StdFitWorkoutImporter";

    /**
     * Callback for executeAsync. onPreComplete is called from inside onBackground with the
     * executeSync result, before that result is returned to the task; onComplete receives the
     * final result, with task failure or a null result reported as false.
     */
    public abstract static class StdFitWorkoutImporterCallback {

        public void onPreComplete(boolean success) {
        }

        public abstract void onComplete(boolean success);
    }

    private final File mSrcFitFile;

    private final File mDstFolder;

    /**
     * Workout being edited; null means the import creates a new workout rather than replacing an
     * existing one.
     */
    private final StdWorkoutId mEditStdWorkoutId;

    /**
     * When false, executeSync still produces the destination file but skips commitToDatabase; the
     * calibration step still runs.
     */
    private boolean mAutoCommitToDatabase = true;

    private CruxFitWorkoutImporterEditJobs mEditJobs;

    /**
     * Set from the workout period only after executeSync gets that far, so it stays 0 if the
     * import fails earlier.
     */
    private long mStartTimeMs = 0;

    /**
     * Created by executeSync; until then getStartTimeMs, getWorkoutPeriod and isSrcFitValid return
     * their empty results.
     */
    private CruxWorkoutFitImporter mCruxImporter;

    private StdFitFile mDstStdFitFile;

    /**
     * Workout id read from the destination file; for an edit, executeSync fails unless it equals
     * mEditStdWorkoutId.
     */
    private StdWorkoutId mActualStdWorkoutId;

    private boolean mPostProcessing;

    /**
     * Non-null while an async import is running, which makes a second executeAsync call return
     * false; it is cleared in onComplete.
     */
    private AsyncTaskV2<Void, Void, Boolean> mTask;

    public StdFitWorkoutImporter(File srcFitFile, File dstFolder, StdWorkoutId editDstStdWorkoutId) {
        mSrcFitFile = srcFitFile;
        mDstFolder = dstFolder;
        mEditStdWorkoutId = editDstStdWorkoutId;
    }

    /**
     * Execute the import operation asynchronously.
     *
     * @param callback Callback to notify when import operation is complete.
     * @return true if import operation was successfully started
     */
    public boolean executeAsync(StdFitWorkoutImporterCallback callback) {
        // Allows only one async run at a time per instance; the callback is not invoked for a
        // rejected call.
        if (mTask != null) {
            Log.e(TAG, "executeAsync already running");
            return false;
        }

        mTask = new AsyncTaskV2<Void, Void, Boolean>(TAG, "executeAsync") {

            @Override
            public Boolean onBackground(Void[] params) {
                boolean rv = StdFitWorkoutImporter.this.executeSync();
                callback.onPreComplete(rv);
                return rv;
            }

            @Override
            public void onComplete(Boolean result, boolean fail) {
                // Cleared before the callback so that the callback may start another executeAsync
                // on this instance.
                mTask = null;
                if (fail || result == null) {
                    callback.onComplete(false);
                } else {
                    callback.onComplete(result);
                }
            }
        };

        mTask.start(new Void[0]);
        return true;
    }

    /**
     * Execute the import operation synchronously.
     *
     * @return true if import operation was successful
     */
    public boolean executeSync() {
        // The sequence is fixed: configure the track cfg, create the importer, register
        // post-processing and edit jobs, run importV2, then validate its output. Registrations
        // made after importV2 would not affect the import.
        final long startMs = TimePeriod.upTimeMs();

        if (!mSrcFitFile.isFile()) {
            Log.e(TAG, "executeSync not a file", mSrcFitFile);
            return false;
        }

        Log.v(TAG, "executeSync srcFit", mSrcFitFile);
        Log.v(TAG, "executeSync srcFit", mSrcFitFile.length(), "bytes");
        Log.v(TAG, "executeSync dstFolder", mDstFolder);
        Log.v(TAG, "executeSync dstStdWorkoutId", mEditStdWorkoutId);

        // The overrides go on a fresh StdTrackCfg, and its native object is handed to the
        // importer.
        final StdTrackCfg overlayTrackCfg = new StdTrackCfg();
        final CruxTrackCfg trackCfg = overlayTrackCfg.getCruxTrackCfg();
        final String path = mDstFolder.getPath();
        // Direct the importer output into the destination folder
        trackCfg.setOverride(0, 35, path);
        trackCfg.setOverride(0, 36, path);

        // When no workout is being edited, 0xFFFFFFFFL is passed in place of a workout number.
        final long editWorkoutNum = (mEditStdWorkoutId != null) ? mEditStdWorkoutId.getWorkoutNum() : 0xFFFFFFFFL;

        mCruxImporter = CruxWorkoutFitImporter.createWrapper(mSrcFitFile.getPath(), trackCfg.getCObj(), editWorkoutNum);
        if (mPostProcessing) {
            mCruxImporter.setPostProcessing();
        }

        if (mEditStdWorkoutId != null) {
            // The app token of the edited workout is registered before any edit jobs.
            mCruxImporter.registerEditJobAppToken(mEditStdWorkoutId.getAppToken());
        }
        if (mEditJobs != null) {
            registerEditJobs(mCruxImporter, mEditJobs);
        }

        mCruxImporter.importV2(TimeInstant.nowMs());

        // An empty path means the importer wrote no destination file, and that counts as failure.
        final String dstFitPath = mCruxImporter.getDstFitPath();
        if (dstFitPath.isEmpty()) {
            Log.e(TAG, "executeSync getDstFitPath FAILED");
            return false;
        }

        mDstStdFitFile = StdFitFile.fromFile(new File(dstFitPath));

        if (mDstStdFitFile == null) {
            Log.e(TAG, "executeSync invalid dstFitPath", dstFitPath);
            return false;
        }

        mActualStdWorkoutId = mDstStdFitFile.getStdWorkoutId();
        // Guards against an edit producing a workout under a different id than the one requested,
        // which would leave the edited workout untouched and create a stray one.
        if (mEditStdWorkoutId != null && !mEditStdWorkoutId.equals(mActualStdWorkoutId)) {
            Log.e(TAG, "executeSync edit StdWorkoutId failed", mEditStdWorkoutId, mActualStdWorkoutId);
            return false;
        }

        final CruxWorkoutPeriod cruxWorkoutPeriod = getWorkoutPeriod(mCruxImporter);
        if (cruxWorkoutPeriod == null) {
            Log.e(TAG, "executeSync no cruxWorkoutPeriod");
            return false;
        }

        // Stored before the database commit, so getStartTimeMs is valid even if commitToDatabase
        // later fails.
        mStartTimeMs = cruxWorkoutPeriod.getStartTimeMs();

        Log.v(TAG, "executeSync mAutoCommitToDatabase=" + mAutoCommitToDatabase);
        if (mAutoCommitToDatabase) {
            if (!commitToDatabase(mCruxImporter)) {
                Log.e(TAG, "executeSync commitToDatabase FAILED");
                return false;
            }
        }

        // Check if a calibration run was found and is later than what is in the stdDb
        if (CruxWorkoutType_.is_treadmill(cruxWorkoutPeriod.getCruxWorkoutType())) {
            final CruxCalibrationRun cruxCalibrationRunFit = getRunCalibration(mCruxImporter);
            if (cruxCalibrationRunFit != null) {
                final StdCfgManager stdCfgManager = StdCfgManager.get();
                final long updateTimeMs = stdCfgManager.getUpdateTimeMs(StdCfgType.CALIBRATION_RUN);

                // Uses the workout end time, start plus total duration. Example: start 1000 ms and
                // duration 500 ms give 1500; with a stored update time of 1200 the file's
                // calibration replaces it, while with 1600 it is kept.
                if ((cruxWorkoutPeriod.getStartTimeMs() + cruxWorkoutPeriod.getDurationTotalMs()) > updateTimeMs) {
                    StdCfgUser.setCalibrationRun(cruxCalibrationRunFit.encode(), TAG);
                }
            }
        }

        Log.v(TAG, "executeSync took", TimePeriod.upTimeElapsedMs(startMs), "ms");
        return true;
    }

    /**
     * Returns the File that was created.
     *
     * @return null if not a successful executeSync
     */
    public File getDstFitFile() {
        if (mDstStdFitFile == null) {
            return null;
        }
        return mDstStdFitFile.getFile();
    }

    /**
     * Returns the StartTimeMs - from the workout period - or 0 if invalid
     */
    public long getStartTimeMs() {
        if (mCruxImporter == null) {
            Log.e(TAG, "getStartTimeMs no mCruxImporter");
            return 0;
        }
        return mStartTimeMs;
    }

    /**
     * Returns the StdWorkoutId that was created. If this is an edit operation this will be the same as the
     * edit StdWorkoutId, otherwise it will be a new StdWorkoutId.
     *
     * @return null if not a successful executeSync
     */
    public StdWorkoutId getStdWorkoutId() {
        return mActualStdWorkoutId;
    }

    /**
     * Builds a new StdPeriodCrux from the importer's current workout period on each call. It
     * returns null until executeSync has both created the importer and read the destination
     * workout id.
     */
    public StdPeriod getWorkoutPeriod() {
        if (mCruxImporter == null) {
            Log.e(TAG, "getWorkoutPeriod no mCruxImporter");
            return null;
        }
        final CruxWorkoutPeriod cruxWorkoutPeriod = getWorkoutPeriod(mCruxImporter);
        if (cruxWorkoutPeriod == null) {
            Log.e(TAG, "getWorkoutPeriod no workoutPeriod");
            return null;
        }
        if (mActualStdWorkoutId == null) {
            Log.e(TAG, "getWorkoutPeriod no mActualStdWorkoutId");
            return null;
        }
        return new StdPeriodCrux(mActualStdWorkoutId, cruxWorkoutPeriod);
    }

    public boolean isSrcFitValid() {
        // The source is only checked by the importer, so this is false before executeSync has
        // created one.
        if (mCruxImporter == null) {
            return false;
        } else {
            return mCruxImporter.isSrcFitValid();
        }
    }

    /**
     * Set to auto commit the workout to the database if the execute is successful. True by default.
     */
    public void setAutoCommitToDatabase(boolean autoCommitToDatabase) {
        Log.v(TAG, "setAutoCommitToDatabase", autoCommitToDatabase);
        this.mAutoCommitToDatabase = autoCommitToDatabase;
    }

    /**
     * Set the edit jobs.
     *
     * @param jobs The jobs to execute
     */
    public void setEditJobs(CruxFitWorkoutImporterEditJobs jobs) {
        mEditJobs = jobs;
    }

    /**
     * Set to execute post processing jobs.
     */
    public void setPostProcessing() {
        mPostProcessing = true;
    }

    /**
     * Writes the workout row, then the session rows, with the workout committed first. Sessions
     * removed by updateSessions are deleted from the database right away, before either commit, so
     * a failure between the two steps can leave the rows partly updated.
     */
    private boolean commitToDatabase(CruxWorkoutFitImporter importer) {
        final CloudId currentCloudId = CloudId.getCurrent();

        final CruxWorkoutPeriod cruxWorkoutPeriod = getWorkoutPeriod(importer);
        if (cruxWorkoutPeriod == null) {
            Log.e(TAG, "commitToDatabase getWorkoutPeriod FAILED");
            return false;
        }

        if (mDstStdFitFile == null) {
            Log.assert_("No DstStdFitFile");
            return false;
        }

        final StdWorkoutId dstStdWorkoutId = mDstStdFitFile.getStdWorkoutId();
        // Reuses the row for this workout id when one exists (the edit case); otherwise it creates
        // one keyed by the current cloud id and the period start time.
        StdPeriodDao workoutDao = StdPeriodDao.queryWorkout(dstStdWorkoutId);
        if (workoutDao == null) {
            Log.v(TAG, "commitToDatabase creating new workoutDao");
            workoutDao = StdPeriodDao.createWorkout(currentCloudId, dstStdWorkoutId, cruxWorkoutPeriod.getStartTimeMs());
        } else {
            Log.v(TAG, "commitToDatabase updating existing workoutDao");
        }

        // Preserve the workout name
        final String existingName = workoutDao.getName();

        workoutDao.populateFromStdPeriod(new StdPeriodCrux(dstStdWorkoutId, cruxWorkoutPeriod));

        // When edited, apply the edited name or restore the existing one
        if (mEditJobs != null) {
            final String editWorkoutName = mEditJobs.getEditWorkoutName();
            if (editWorkoutName != null) {
                Log.v(TAG, "commitToDatabase updating workout name", editWorkoutName);
                workoutDao.setName(editWorkoutName);
            } else if (existingName != null && !existingName.isEmpty()) {
                workoutDao.setName(existingName);
            }
        }
        // Re-use track config values from the importer if found
        copyCfgValueNumFromImporterToDao(27, importer, workoutDao);
        copyCfgValueNumFromImporterToDao(81, importer, workoutDao);

        // Workout type specific config value
        final int cruxWorkoutType = workoutDao.getCruxWorkoutType();
        // Config type 24 is copied only for this workout type value, which is read from the DAO
        // after it was populated from the imported period.
        if (cruxWorkoutType == 25) {
            copyCfgValueNumFromImporterToDao(24, importer, workoutDao);
        }

        final List<StdPeriodDao> sessionDaos = updateSessions(importer, dstStdWorkoutId);

        // clonePrimaryPlanId returns an owned native handle, with 0 meaning the workout has no
        // plan, and the wrapper takes ownership of it. The progress percent is only logged.
        final long primaryPlanId = importer.clonePrimaryPlanId();
        if (primaryPlanId != 0) {
            final CruxPlanId cruxPlanId = CruxPlanId.createWrapperFromOwnedInstance(primaryPlanId);
            final int providerType = cruxPlanId.getProviderType();
            final String plannerId = cruxPlanId.getProviderId();
            final int fitAppId = cruxPlanId.getFitnessAppId();
            final long importerWorkoutCloudId = importer.getPrimaryPlanWorkoutCloudId();
            final int importerProgressPercent = importer.getPrimaryPlanProgressPercent();

            Log.v(TAG, "commitToDatabase plan", CruxBoltPlanProviderType.toString(providerType) + ":" + plannerId,
                    "fid=" + fitAppId, "workoutCloudId=" + importerWorkoutCloudId, "progressPercent" + importerProgressPercent);
            workoutDao.setPrimaryPlanInfo(cruxPlanId, importerWorkoutCloudId);
        }

        workoutDao.commit(TAG);
        for (StdPeriodDao sessionDao : sessionDaos) {
            sessionDao.commit(TAG);
        }

        return true;
    }

    /**
     * Makes the session rows match the importer's session count: it creates rows at the end,
     * deletes rows from the end, then repopulates every row by position. Example: 2 stored
     * sessions and a count of 4 create rows for indexes 2 and 3 and then populate indexes 0 to 3;
     * a count of 1 deletes the last stored row and populates index 0. New rows are returned
     * uncommitted.
     */
    private List<StdPeriodDao> updateSessions(CruxWorkoutFitImporter importer, StdWorkoutId dstStdWorkoutId) {
        final StdDatabase db = StdDatabaseManager.db();
        final int newSessionCount = getSessionCount(importer);

        final List<StdPeriodDao> sessionDaos = StdPeriodDao.querySessions(dstStdWorkoutId);

        while (newSessionCount > sessionDaos.size()) {
            Log.v(TAG, "executeSync removing sessionDao");
            final int sessionIndex = sessionDaos.size();

            final CruxWorkoutPeriod sessionPeriod = getSessionPeriod(importer, sessionIndex);
            final int sessionIndexValue = sessionPeriod.getSessionIndex();

            // A mismatch is only logged; the new row uses the index stored in the period, not its
            // list position.
            if (sessionIndex != sessionIndexValue)
                Log.e(TAG, "executeSync sessionIndex mismatch", sessionIndexValue, sessionIndex);

            final StdPeriodDao sessionDao = StdPeriodDao.createSession(dstStdWorkoutId, sessionPeriod.getStartTimeMs(), sessionIndexValue);
            sessionDaos.add(sessionDao);
        }

        while (newSessionCount < sessionDaos.size()) {
            Log.v(TAG, "executeSync creating new sessionDao");
            // Deletes from the database at once and drops the row from the list, so it is not
            // committed later.
            final StdPeriodDao sessionDao = sessionDaos.get(sessionDaos.size() - 1);
            db.delete(sessionDao);
            sessionDaos.remove(sessionDao);
        }

        for (int i = 0; i < newSessionCount; i++) {
            Log.v(TAG, "executeSync updating sessionDao");
            final CruxWorkoutPeriod sessionPeriod = getSessionPeriod(importer, i);
            final StdPeriodDao sessionDao = sessionDaos.get(i);
            sessionDao.populateFromStdPeriod(new StdPeriodCrux(dstStdWorkoutId, sessionPeriod));
        }

        return sessionDaos;
    }

    /**
     * Copies one numeric track config value from the importer to the DAO when the importer has one
     * for cfgType.
     */
    private static void copyCfgValueNumFromImporterToDao(int cfgType, CruxWorkoutFitImporter importer, StdPeriodDao dao) {
        final Float cfgValue = getCfgValueNum(importer, cfgType);
        if (cfgValue != null) {
            dao.setTrackCfgTypeNum(cfgType, cfgValue);
        }
    }

    private static Float getCfgValueNum(CruxWorkoutFitImporter importer, int cruxCfgType) {
        // Float.MAX_VALUE is passed as the default and read back as "no value", which is mapped to
        // null.
        final float cfgValueNumDef = importer.getCfgValueNumDef(cruxCfgType, Float.MAX_VALUE);
        if (cfgValueNumDef == Float.MAX_VALUE) {
            return null;
        } else {
            return cfgValueNumDef;
        }
    }

    /**
     * cloneCalibrationRun returns a native handle, with 0 meaning the file has no calibration run;
     * a non-zero handle is wrapped.
     */
    private static CruxCalibrationRun getRunCalibration(CruxWorkoutFitImporter importer) {
        final long cCalibrationRun = importer.cloneCalibrationRun();
        if (cCalibrationRun != 0) {
            return new CruxCalibrationRun(cCalibrationRun);
        }
        return null;
    }

    /**
     * Takes the LAST SESSION_INDEX value of the workout period as the session count, truncated by
     * intValue, so 3.0 gives 3. A missing period or value gives 0, and updateSessions then deletes
     * all stored session rows.
     */
    private static int getSessionCount(CruxWorkoutFitImporter importer) {
        final CruxWorkoutPeriod cruxWorkoutPeriod = getWorkoutPeriod(importer);
        if (cruxWorkoutPeriod == null) {
            Log.e(TAG, "getSessionCount no workoutPeriod");
            return 0;
        }

        final Float perSessionIndex = cruxWorkoutPeriod.getValue(CruxDataType.SESSION_INDEX, CruxAvgType.LAST);
        if (perSessionIndex == null) {
            Log.e(TAG, "getSessionCount no sessionIndex");
            return 0;
        }

        return perSessionIndex.intValue();
    }

    /**
     * Returns null when the importer has no session period at sessionIndex, signalled by a zero
     * handle.
     */
    private static CruxWorkoutPeriod getSessionPeriod(CruxWorkoutFitImporter importer, int sessionIndex) {
        final long cSessionPeriod = importer.getPeriod(CruxPeriodType.SESSION.getCode(), sessionIndex);
        if (cSessionPeriod != 0) {
            return new CruxWorkoutPeriod(cSessionPeriod, false);
        }
        return null;
    }

    /**
     * The workout period is fetched as index 0 of the WORKOUT period type; a zero handle means the
     * importer has none.
     */
    private static CruxWorkoutPeriod getWorkoutPeriod(CruxWorkoutFitImporter importer) {
        final long cWorkoutPeriod = importer.getPeriod(CruxPeriodType.WORKOUT.getCode(), 0);
        if (cWorkoutPeriod != 0) {
            return new CruxWorkoutPeriod(cWorkoutPeriod, false);
        }
        return null;
    }

    /**
     * Each edit job is registered on cruxWorkum only when the job set provides a value for it. It
     * must be called before importV2 to take effect.
     */
    private static void registerEditJobs(CruxWorkoutFitImporter cruxWorkum, CruxFitWorkoutImporterEditJobs editJobs) {
        {
            final String editWorkoutName = editJobs.getEditWorkoutName();
            if (editWorkoutName != null) {
                Log.v(TAG, "registerEditJobs registerEditJobWorkoutName", editWorkoutName);
                cruxWorkum.registerEditJobWorkoutName(editWorkoutName);
            }
        }
        {
            final Float editCruxDistanceScaleFactor = editJobs.getEditCruxSpeedDistanceScaleFactor();
            if (editCruxDistanceScaleFactor != null) {
                Log.v(TAG, "registerEditJobs registerEditJobScaleSpeedDistance", editCruxDistanceScaleFactor);
                cruxWorkum.registerEditJobScaleSpeedDistance(editCruxDistanceScaleFactor);
            }
        }
        {
            final Integer cruxWorkoutType = editJobs.getEditCruxWorkoutType();
            if (cruxWorkoutType != null) {
                Log.v(TAG, "registerEditJobs registerEditJobWorkoutType", CruxWorkoutType_.CruxWorkoutType.toString(cruxWorkoutType));
                cruxWorkum.registerEditJobWorkoutType(cruxWorkoutType);
            }
        }
        {
            final Long trimStartTimeMs = editJobs.getEditCruxTrimStartTimeMs();
            final Long trimEndTimeMs = editJobs.getEditCruxTrimEndTimeMs();
            // Trimming needs both bounds; if only one is set, no trim job is registered.
            if (trimStartTimeMs != null && trimEndTimeMs != null) {
                Log.v(TAG, "registerEditJobs registerEditJobTrimWorkout ", trimStartTimeMs, " ", trimEndTimeMs);
                cruxWorkum.registerEditJobTrimWorkout(trimStartTimeMs, trimEndTimeMs);
            }
        }
        {
            final Float poolLengthM = editJobs.getEditPoolLengthM();
            if (poolLengthM != null) {
                Log.v(TAG, "registerEditJobs registerEditJobPoolLengthM", poolLengthM);
                cruxWorkum.registerEditJobPoolLengthM(poolLengthM);
            }
        }

        {
            final CruxWorkoutPeriodEditor periodEditor = editJobs.getEditPeriodEditor();
            if (periodEditor != null) {
                Log.v(TAG, "registerEditJobs registerEditJobPeriodEditor");
                cruxWorkum.registerEditJobPeriodEditor(periodEditor.getCObj());
            }
        }
    }
}
