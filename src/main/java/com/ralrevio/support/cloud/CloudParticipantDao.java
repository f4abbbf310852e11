/*
 * ORMLite table row for the local copy of a workout participant, linked to its workout by local
 * database id and carrying plan and plan group cloud ids. The setters report whether a value
 * changed, and updateFrom combines them so callers learn whether a cloud record differs from the
 * stored one. The three fields are added to the base class's JSON dump and CRC. Each static query
 * first asserts it runs on a worker thread, then reads through StdDatabaseManager.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.codecs.Crc16;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabaseManager;

import java.io.IOException;
import java.util.List;

@DatabaseTable(tableName = "CloudParticipantDao")
public class CloudParticipantDao extends CloudDao implements StdCloudSyncable {
    @SuppressWarnings("unused")
    @NonNull
    private static final String TAG = "CloudParticipantDao";

    @NonNull
    private static final String KEY_WORKOUT_DB_ID = "workoutDbId";

    /**
     * Matches rows whose workout database id is 0, meaning no workout is linked.
     */
    @NonNull
    private static final StdDatabase.ColVal NO_WORKOUTS = new StdDatabase.ColVal(KEY_WORKOUT_DB_ID,
            0);

    @DatabaseField(columnName = KEY_WORKOUT_DB_ID)
    private int mWorkoutDbId;

    @DatabaseField(columnName = "planCloudId")
    private int mPlanCloudId;

    @DatabaseField(columnName = "planGroupCloudId")
    private int mPlanGroupCloudId;

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public int getCruxBoltTableType() {
        return 13;
    }

    @Override
    public void toJson(@NonNull JsonWriter pw, boolean full) throws IOException {
        super.toJson(pw, full);
        pw.put("planClId", mPlanCloudId);
        pw.put("planGrpClId", mPlanGroupCloudId);
        pw.put("workoutDbId", mWorkoutDbId);
    }

    @Override
    public Crc16 getCrc() {
        // Adds the three fields after the base CRC in a fixed order; reordering them changes every
        // checksum.
        Crc16 crc = super.getCrc();
        crc.add(mPlanCloudId);
        crc.add(mPlanGroupCloudId);
        crc.add(mWorkoutDbId);
        return crc;
    }

    public boolean commit(long syncTime, @NonNull String errMsg) {
        return commitInternal(syncTime, errMsg, true);
    }

    public int getWorkoutDbId() {
        return mWorkoutDbId;
    }

    // SETTERS

    public boolean setPlanCloudId(int planCloudId) {
        // The change is measured before the assignment, so the result is true only when the value
        // differs; the other setters do the same.
        boolean changed = mPlanCloudId != planCloudId;
        mPlanCloudId = planCloudId;
        return changed;

    }

    public boolean setPlanGroupCloudId(int planGroupCloudId) {
        boolean changed = mPlanGroupCloudId != planGroupCloudId;
        mPlanGroupCloudId = planGroupCloudId;
        return changed;

    }

    public boolean setWorkoutDbId(int workoutDbId) {
        boolean changed = mWorkoutDbId != workoutDbId;
        mWorkoutDbId = workoutDbId;
        return changed;
    }

    @Override
    public String toString() {
        return "CloudParticipantDao[id=" + id + ":" + mClId +
                " woDbId=" + mWorkoutDbId + "]";
    }

    @WorkerThread
    public boolean updateFrom(@NonNull CloudParticipant cloudParticipant) {
        boolean changed;

        // The non-short-circuit |= runs all three setters even after one reports a change.
        // Example: a cloud record without "plan_id" reads as -1, so a stored 0 becomes -1 and the
        // result is true. The workout link is not touched.
        changed = setClId(cloudParticipant.getClIdInt());
        changed |= setPlanGroupCloudId(cloudParticipant.getPlanGroupCloudId());
        changed |= setPlanCloudId(cloudParticipant.getPlanCloudId());

        return changed;
    }

    // CLOUD SYNCABLE

    @Nullable
    @Override
    public String getToken() {
        return null;
    }

    @Override
    protected void onChanged(@NonNull String errMsg) {
        super.onChanged(errMsg);
    }

    // STATIC

    @NonNull
    public static CloudParticipantDao create(@NonNull CloudWorkoutDao cloudWorkoutDao) {
        // The new row copies the workout's user cloud id and local database id; plan ids keep
        // their default of 0.
        CloudParticipantDao cloudParticipantDao = new CloudParticipantDao();

        cloudParticipantDao.mUserClId = cloudWorkoutDao.getUserClIdInt();
        cloudParticipantDao.mWorkoutDbId = cloudWorkoutDao.getDbId();

        return cloudParticipantDao;
    }

    @Nullable
    public static CloudParticipantDao query(int participantDbId) {
        ThreadChecker.assertWorker();
        return StdDatabaseManager.db().queryDbId(CloudParticipantDao.class, participantDbId);
    }

    @Nullable
    public static CloudParticipantDao queryCloudId(int participantCloudId) {
        ThreadChecker.assertWorker();
        // Non-positive ids are rejected with a log entry and null before the database is queried.
        if (participantCloudId <= 0) {
            Log.e(TAG, "queryCloudId invalid participantCloudId", participantCloudId);
            return null;
        }
        return StdDatabaseManager.db().queryForFirst(CloudParticipantDao.class, null,
                QUERY_CLID(participantCloudId));
    }

    @NonNull
    public static List<CloudParticipantDao> queryNoWorkouts(@NonNull CloudId cloudId) {
        ThreadChecker.assertWorker();
        return StdDatabaseManager.db().query(CloudParticipantDao.class, null,
                QUERY_USER(cloudId, false), NO_WORKOUTS);
    }

    @NonNull
    public static List<CloudParticipantDao> queryUpdatedAfter(@NonNull CloudId cloudId, long updatedMs) {
        ThreadChecker.assertWorker();
        return StdDatabaseManager.db().query(CloudParticipantDao.class, null,
                QUERY_USER(cloudId, false),
                QUERY_UPDATED_AFTER_MS(updatedMs));
    }

    @Nullable
    public static CloudParticipantDao queryWorkoutId(int workoutId) {
        ThreadChecker.assertWorker();
        // Despite the parameter name, this matches the local workout database id column and
        // returns the first matching row.
        if (workoutId <= 0) {
            Log.e(TAG, "queryWorkoutId invalid localWorkoutDbId", workoutId);
            return null;
        }
        return StdDatabaseManager.db().queryForFirst(CloudParticipantDao.class, null,
                new StdDatabase.ColVal(KEY_WORKOUT_DB_ID, workoutId));
    }
}
