/*
 * Stores one connected-app upload record per table row through ORMLite annotations and announces
 * changes over a local broadcast. Remote CloudConnectedAppUpload values are copied in through
 * updateFrom. Its setters only touch fields and report whether anything differed, so a later
 * worker-thread commit is needed to write the row. The onChanged override then sends
 * CONNECTED_APP_UPLOAD_CHANGED with the row's cloud id and the caller's intent tag. The nested
 * Listener filters for that action and hands the id and tag to an overridable hook. Static
 * queries, each asserting a worker thread, find rows by user, by user and workout summary, by app
 * and summary, or by cloud id.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.support.database.StdDatabase.ColVal;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.intents.LocalIntentListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@SuppressWarnings("WeakerAccess")
@DatabaseTable(tableName = "CloudConnectedAppUploadDao")
public class CloudConnectedAppUploadDao extends CloudDao {

    private static final String TAG =  "CloudConnectedAppUploadDao";
    /**
     * Must stay equal to the columnName of mWorkoutSummaryId, because the summary filters in the
     * queries below build their column condition from this string.
     */
    private static final String KEY_WORKOUT_SUMMARY_ID  =  "workoutSummaryId";

    //------------------------------------------------------------------------------------------------
    // ConnectedAppUploadListener
    //------------------------------------------------------------------------------------------------

    public static class Listener extends LocalIntentListener {

        /**
         * The class-name prefix namespaces the action string among other local broadcast actions.
         */
        private static final String PREFIX = "CloudConnectedAppUploadDao.";

        private static final String CONNECTED_APP_UPLOAD_CHANGED = PREFIX + "CONNECTED_APP_UPLOAD_CHANGED";

        /**
         * The sender in notifyConnectedAppUploadChanged and the reader in onReceive both use these
         * keys, so they stay matched through the constants.
         */
        private static final String KEY_CONNECTED_APP_UPLOAD_CLOUD_ID = "connectedAppCloudId";
        private static final String KEY_INTENT_TAG = "intentTag";

        @Override
        protected void populateFilter(@NonNull IntentFilter filter) {
            // Only this action is registered; onReceive still sends anything else to the error
            // log.
            filter.addAction(CONNECTED_APP_UPLOAD_CHANGED);
        }

        @Override
        protected void onReceive(@NonNull String action, @NonNull Intent intent) {

            switch (action) {

                case CONNECTED_APP_UPLOAD_CHANGED: {
                    // -1 is the fallback when the extra is missing, and such an intent skips the
                    // hook and reaches the error log.
                    int connectedAppClId = intent.getIntExtra(KEY_CONNECTED_APP_UPLOAD_CLOUD_ID, -1);
                    if (connectedAppClId != -1) {
                        // The tag is passed through unchanged and may be null.
                        String intentTag = intent.getStringExtra(KEY_INTENT_TAG);
                        onConnectedAppUploadChanged(connectedAppClId, intentTag);

                        // Returning here skips the error log, which therefore runs only for an
                        // unmatched action or a missing id.
                        return;
                    }

                    break;
                }
            }

            Log.e(TAG, "onReceive action FAILED", action);
        }

        /**
         * Empty hook for subclasses to override; a broadcast carrying id 42 and tag "X" arrives
         * here as (42, "X").
         */
        protected void onConnectedAppUploadChanged(int connectedAppClId, @Nullable String intentTag) {

        }

        /**
         * Private, yet the enclosing class can call it, and onChanged does so after each change.
         */
        private static void notifyConnectedAppUploadChanged(@NonNull Context context,
                                                            int connectedAppClId,
                                                            @Nullable String intentTag) {

            Intent intent = new Intent(CONNECTED_APP_UPLOAD_CHANGED);
            intent.putExtra(KEY_CONNECTED_APP_UPLOAD_CLOUD_ID, connectedAppClId);
            intent.putExtra(KEY_INTENT_TAG, intentTag);
            sendLocalBroadcast(context, intent);
        }
    }

    //------------------------------------------------------------------------------------------------
    // CloudConnectedAppUploadDao
    //------------------------------------------------------------------------------------------------

    @DatabaseField(columnName = "status")
    private String mStatus = "";

    /**
     * Nullable, unlike status and start time, which is why setError compares with Objects.equals
     * while the other string setters call equals on the field.
     */
    @DatabaseField(columnName = "error")
    private String mError;

    @DatabaseField(columnName = "attempts")
    private int mAttempts;

    @DatabaseField(columnName = "startTime")
    private String mStartTime = "";

    /**
     * The column name must match the literal used in queryAppAndSummary; the value is stored as
     * int although the setter and that query take a long.
     */
    @DatabaseField(columnName = "connectedAppId")
    private int mConnAppClId;

    /**
     * Column name equals KEY_WORKOUT_SUMMARY_ID, which the summary queries filter on.
     */
    @DatabaseField(columnName = "workoutSummaryId")
    private int mWorkoutSummaryId;

    /**
     * Batch job
     */
    public boolean commit(long updateTimeMs, @NonNull String intentTag) {
        // Asserts the worker thread before any database work.
        ThreadChecker.assertWorker();

        return commitInternal(updateTimeMs, intentTag, true);
    }

    public int getAttempts() {
        return mAttempts;
    }

    @Nullable
    public String getError() {
        return mError;
    }

    @NonNull
    public String getStartTime() {
        return mStartTime;
    }

    @NonNull
    public String getStatus() {
        return mStatus;
    }

    @CloudConnectedAppUploadStatusType.CloudConnectedAppUploadStatusTypeEnum
    public int getUploadStatusType() {
        // Parses the stored string on every call, with nothing cached; "Pending " gives PENDING,
        // and an unrecognized string is logged and gives UNKNOWN.
        return CloudConnectedAppUploadStatusType.fromStatus(mStatus);
    }

    public int getConnAppClId() {
        return mConnAppClId;
    }

    public int getWorkoutSummaryId() {
        return mWorkoutSummaryId;
    }

    /**
     * Local update
     */
    public boolean setConnectedAppClId(long connectedAppClId) {
        // The change test compares the stored int with the full long value, and only then is the
        // value narrowed to int for the column.
        boolean changed = mConnAppClId != connectedAppClId;
        mConnAppClId = (int) connectedAppClId;
        return changed;
    }

    /**
     * Set status to pending
     */
    public void setPending() {
        // The changed flag is dropped, and only the field is updated; commit must still run to
        // persist it. "pending" maps to PENDING in fromStatus.
        setStatus("pending");
    }


    /**
     * Local update
     */
    public boolean setWorkoutSummaryId(int workoutSummaryId) {
        boolean changed = mWorkoutSummaryId != workoutSummaryId;
        mWorkoutSummaryId = workoutSummaryId;
        return changed;
    }

    @Override
    public String toString() {
        // The "summaryClId" label prints the workout summary id.
        return TAG + "[ status=" + mStatus +
                " err=" + mError +
                " attempts=" + mAttempts +
                " start=" + mStartTime +
                " connAppClId=" + mConnAppClId +
                " summaryClId=" + mWorkoutSummaryId +
                "]";
    }

    //------------------------------------------------------------------------------------------------
    // CloudDao OVERRIDES
    //------------------------------------------------------------------------------------------------

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onChanged(@NonNull String intentTag) {
        // The base handling runs first, and only then are listeners told about the change.
        super.onChanged(intentTag);
        // Broadcasts the row's own cloud id, so Listener hooks receive the same value getClIdInt
        // returns here.
        Listener.notifyConnectedAppUploadChanged(StdDatabaseManager.db().getContext(), getClIdInt(), intentTag);
    }

    //------------------------------------------------------------------------------------------------
    // CloudConnectedAppUpload UPDATERS
    //------------------------------------------------------------------------------------------------

    /**
     * Local update only. Batch job going to db.
     */
    public boolean updateFrom(@NonNull CloudConnectedAppUpload cloudUpload) {
        boolean changed = false;
        // Each result is combined with |= rather than ||, so every setter runs even after an
        // earlier one reported a change. If status differs but start time does not, changed
        // becomes true and start time, app id and the rest are still copied.
        changed |= setClId(cloudUpload.getClIdInt());
        changed |= setUserClId(cloudUpload.getUserClIdInt());
        changed |= setStatus(cloudUpload.getStatus());
        changed |= setStartTime(cloudUpload.getStartTime());
        changed |= setConnectedAppClId(cloudUpload.getConnectedAppId());
        changed |= setWorkoutSummaryId(cloudUpload.getWorkoutSummaryId());
        changed |= setError(cloudUpload.getError());
        changed |= setAttempts(cloudUpload.getAttempts());
        // True if any of the eight fields differed; nothing reaches the database until commit.
        return changed;
    }

    /**
     * Local update only. Batch job going to db.
     */
    boolean setAttempts(int attempts) {
        boolean changed = mAttempts != attempts;
        mAttempts = attempts;
        return changed;
    }

    /**
     * Local update only. Batch job going to db.
     */
    boolean setError(String error) {
        // Two nulls count as equal, while null against a string counts as a change.
        boolean changed = !Objects.equals(mError, error);
        mError = error;
        return changed;
    }

    /**
     * Local update only. Batch job going to db.
     */
    boolean setStartTime(@NonNull String startTime) {
        // Relies on mStartTime being non-null, which the "" initializer and the @NonNull parameter
        // maintain.
        boolean changed = ! mStartTime.equals(startTime);
        mStartTime = startTime;
        return changed;
    }

    /**
     * Local update only. Batch job going to db.
     */
    boolean setStatus(@NonNull String status) {
        // Setting "pending" when the status is already "pending" returns false and leaves the row
        // unchanged.
        boolean changed = ! mStatus.equals(status);
        mStatus = status;
        return changed;
    }

    //------------------------------------------------------------------------------------------------
    // Queries
    //------------------------------------------------------------------------------------------------

    /**
     * @return never null.
     */
    @NonNull
    public static List<CloudConnectedAppUploadDao> queryAllForUser(@NonNull CloudId cloudId) {
        ThreadChecker.assertWorker();

        // Only the user column is filtered, so every row for that user is returned.
        ColVal userCol = CloudDao.QUERY_USER(cloudId, false);

        return StdDatabaseManager.db().query(CloudConnectedAppUploadDao.class, null, userCol);
    }

    /**
     * @return never null.
     */
    @NonNull
    public static List<CloudConnectedAppUploadDao> queryAllForWorkoutSummaryAndUser(int summaryClId, int userClId) {
        ThreadChecker.assertWorker();

        // Ids must be positive. A non-positive id is logged and answered with a fresh empty list
        // instead of a query, so callers can still iterate over the result or add to it.
        if (summaryClId <= 0) {
            Log.e(TAG, "queryAllForWorkoutSummaryAndUser invalid summaryClId", summaryClId);
            return new ArrayList<>();
        }

        if (userClId <= 0) {
            Log.e(TAG, "queryAllForWorkoutSummaryAndUser invalid userClId", userClId);
            return new ArrayList<>();
        }

        ColVal userCol = CloudDao.QUERY_USER_CLID(userClId, false);
        ColVal summaryCol = new ColVal(KEY_WORKOUT_SUMMARY_ID, summaryClId);

        // Both the user filter and the summary filter are passed to the query.
        return StdDatabaseManager.db().query(CloudConnectedAppUploadDao.class, null, userCol, summaryCol);
    }

    /**
     * @return null if not found
     */
    @Nullable
    public static CloudConnectedAppUploadDao queryAppAndSummary(long connAppClId, int summaryClId) {
        ThreadChecker.assertWorker();

        // Positive ids only. A failed check is logged and returns null, the same result as no
        // match, so callers cannot tell the two apart.
        if (connAppClId <= 0) {
            Log.e(TAG, "queryAppAndSummary invalid connAppClId=" + connAppClId);
            return null;
        }

        if (summaryClId <= 0) {
            Log.e(TAG, "queryAppAndSummary invalid summaryClId=" + summaryClId);
            return null;
        }

        // This literal must match the columnName of mConnAppClId.
        ColVal connAppCol = new ColVal("connectedAppId", connAppClId);
        ColVal summaryCol = new ColVal(KEY_WORKOUT_SUMMARY_ID, summaryClId);

        // Only the first matching row is returned, even if several rows share this app and
        // summary.
        return StdDatabaseManager.db().queryForFirst(CloudConnectedAppUploadDao.class, null, connAppCol, summaryCol);
    }

    /**
     * @return null if not found
     */
    @Nullable
    public static CloudConnectedAppUploadDao queryCloudId(int cloudUploadId) {
        ThreadChecker.assertWorker();

        // A non-positive id is logged and gives null, the same as a missing row.
        if (cloudUploadId <= 0) {
            Log.e(TAG, "queryCloudId invalid cloudObjectId", cloudUploadId);
            return null;
        }

        ColVal clIdCol = QUERY_CLID(cloudUploadId);

        // The lookup is keyed by the row's own cloud id, which updateFrom copies from the remote
        // upload.
        return StdDatabaseManager.db().queryForFirst(CloudConnectedAppUploadDao.class, null, clIdCol);
    }

    //------------------------------------------------------------------------------------------------

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public int getCruxBoltTableType() {
        return 13;
    }

}
