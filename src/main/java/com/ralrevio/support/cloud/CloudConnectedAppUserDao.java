/*
 * Stores one row per connected app for a cloud account, linking that app's cloud id to flags for
 * importing plans, routes and summaries and for sharing summaries. The static queries run on a
 * worker thread and read rows through the shared Database instance. updateFrom copies a
 * CloudConnectedAppUser into a row and returns whether any field changed, so callers can decide
 * whether to call save. The onChanged override broadcasts the row's database id, and
 * ConnectedAppUserReceiver subclasses receive it. Name lookups go to CloudConnectedAppDao, keyed
 * by the connected app cloud id.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.support.database.Database;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.intents.IntentReceiver;

import java.util.Collection;
import java.util.List;

@DatabaseTable(tableName = "CloudConnectedAppUserDao")
public class CloudConnectedAppUserDao extends CloudObject {
    @NonNull
    private static final String TAG = "CloudConnectedAppUserDao";

    /**
     * Cloud id of the connected app this row belongs to. findInCollection and queryAllByCloudId
     * match on it, and the name and app lookups pass it to CloudConnectedAppDao.
     */
    @DatabaseField(columnName = ColumnNames.CONNECTED_APP_CLOUD_ID)
    private int mConnectedAppClId;

    // Should this app import plans from this connected account?
    @DatabaseField(columnName = ColumnNames.IMPORT_PLANS)
    private int mImportPlans = 0;

    /**
     * Routes and summaries are stored as boolean columns, while plans and sharing are ints that
     * read back as true when above zero.
     */
    @DatabaseField(columnName = ColumnNames.IMPORT_ROUTES)
    private boolean mImportRoutes;

    @DatabaseField(columnName = ColumnNames.IMPORT_SUMMARIES)
    private boolean mImportSummaries;

    // Should this app share activity summaries with this connected account?
    @DatabaseField(columnName = ColumnNames.SHARE_SUMMARIES)
    private int mShareSummaries = 0;

    public CloudConnectedAppUserDao() {
    }

    /**
     * Scans the collection in iteration order and returns the first entry whose connected app
     * cloud id equals cloudId. With duplicates the earlier entry wins, and an empty collection or
     * no match gives null.
     */
    @Nullable
    public static CloudConnectedAppUserDao findInCollection(@NonNull Collection<CloudConnectedAppUserDao> collection, int cloudId) {
        for (CloudConnectedAppUserDao dao : collection) {
            if (dao.mConnectedAppClId == cloudId) return dao;
        }
        return null;
    }

    @WorkerThread
    @NonNull
    public static List<CloudConnectedAppUserDao> queryAll(@NonNull CloudAccount account) {
        ThreadChecker.checkThread();
        // Only the account criterion is applied, so the list holds every connected app row the
        // criterion matches for this account.
        StdDatabase.Criterion where = accountCriterion(account, false);
        return Database.getInstance().queryList(CloudConnectedAppUserDao.class, null, where);
    }

    @WorkerThread
    @NonNull
    public static List<CloudConnectedAppUserDao> queryAllByCloudId(@NonNull CloudAccount account, int connectedAppCloudId) {
        ThreadChecker.checkThread();
        StdDatabase.Criterion where = accountCriterion(account, false);
        // Adds the connected app id as a second criterion, passed to queryList together with the
        // account criterion.
        StdDatabase.Criterion where2 = new StdDatabase.Criterion(ColumnNames.CONNECTED_APP_CLOUD_ID, connectedAppCloudId);
        return Database.getInstance().queryList(CloudConnectedAppUserDao.class, null, where, where2);
    }

    @WorkerThread
    @Nullable
    public static CloudConnectedAppUserDao queryByCloudId(int cloudObjectId) {
        ThreadChecker.checkThread();
        // Ids of zero or below are logged as errors and return null before any query runs. For
        // example, queryByCloudId(0) does not reach the database.
        if (cloudObjectId <= 0) {
            Logger.error(TAG, "queryCloudId invalid cloudObjectId", cloudObjectId);
            return null;
        }
        StdDatabase.Criterion where = cloudIdCriterion(cloudObjectId);
        return Database.getInstance().queryOne(CloudConnectedAppUserDao.class, null, where);
    }

    private static class ColumnNames {
        static final String IMPORT_SUMMARIES = "importSummaries";
        static final String IMPORT_ROUTES = "importRoutes";
        static final String IMPORT_PLANS = "importPlans";
        static final String SHARE_SUMMARIES = "shareSummaries";
        static final String CONNECTED_APP_CLOUD_ID = "connectedAppCloudId";
    }

    /**
     * Sets the connected app id and the object's cloud id through setCloudId from the base class.
     * The change results returned by both setters are ignored.
     */
    public CloudConnectedAppUserDao(int connectedAppCloudId, int cloudObjectId) {
        setConnectedAppCloudId(connectedAppCloudId);
        setCloudId(cloudObjectId);
    }

    //
    // Cloud Sync
    //

    @WorkerThread
    public final boolean save(long objectId, @NonNull String intentTag) {
        ThreadChecker.checkThread();
        return saveInternal(objectId, intentTag, true);
    }

    @Override
    protected void onChanged(@Nullable String intentTag) {
        // Sends this row's database id and the caller's tag, so receivers can tell which row
        // changed and which save caused it.
        ConnectedAppUserReceiver.broadcastChanged(Database.getInstance().getContext(), getDbId(), intentTag);
    }

    //
    // Specific field updaters
    //

    boolean setConnectedAppCloudId(int mConnectedAppClId) {
        // Each setter returns true only when the stored value actually differs, so updateFrom can
        // OR the results into one dirty flag.
        final boolean changed = this.mConnectedAppClId != mConnectedAppClId;
        this.mConnectedAppClId = mConnectedAppClId;
        return changed;
    }

    boolean setImportPlans(boolean importPlans) {
        // Plans are stored as an int: true becomes 1 and false becomes 0, and the comparison uses
        // that encoding. A stored 1 followed by setImportPlans(true) reports no change.
        final boolean changed = mImportPlans != (importPlans ? 1 : 0);
        mImportPlans = importPlans ? 1 : 0;
        return changed;
    }

    boolean setImportRoutes(boolean importRoutes) {
        final boolean changed = mImportRoutes != importRoutes;
        mImportRoutes = importRoutes;
        return changed;
    }

    boolean setImportSummaries(boolean importSummaries) {
        final boolean changed = mImportSummaries != importSummaries;
        mImportSummaries = importSummaries;
        return changed;
    }

    boolean setShareSummaries(boolean shareSummaries) {
        final boolean changed = mShareSummaries != (shareSummaries ? 1 : 0);
        mShareSummaries = shareSummaries ? 1 : 0;
        return changed;
    }

    //
    // Get helpers
    //

    public boolean updateFrom(@NonNull CloudConnectedAppUser user) {
        // The |= operator does not short-circuit, so every setter runs even after an earlier one
        // reports a change. The user's cloud id goes into the object cloud id, and the connected
        // app id is left unchanged.
        boolean isDirty = false;
        isDirty |= setObjectCloudId(user.getCloudId());
        isDirty |= setImportRoutes(user.isImportRoutes());
        isDirty |= setImportPlans(user.isImportPlans());
        isDirty |= setImportSummaries(user.isImportSummaries());
        isDirty |= setShareSummaries(user.isShareSummaries());
        return isDirty;
    }

    public int getConnectedAppCloudId() {
        return mConnectedAppClId;
    }

    public int getConnectedApp() {
        return CloudConnectedAppDao.getFitnessAppIdById(mConnectedAppClId);
    }

    public boolean isImportPlans() {
        // Any positive stored value counts as true, and zero or a negative value counts as false.
        // The same applies to isShareSummaries.
        return this.mImportPlans > 0;
    }

    public boolean isImportRoutes() {
        return mImportRoutes;
    }

    public boolean isImportSummaries() {
        return mImportSummaries;
    }

    @NonNull
    public String getConnectedAppDisplayName() {
        return CloudConnectedAppDao.getDisplayNameById(mConnectedAppClId);
    }

    public boolean isShareSummaries() {
        return mShareSummaries > 0;
    }

    @Nullable
    public String getName() {
        return CloudConnectedAppDao.getNameById(mConnectedAppClId);
    }

    //
    // Cloud Sync
    //

    @Nullable
    @Override
    public String getSyncKey() {
        return null;
    }

    //
    // toString
    //

    @NonNull
    @Override
    public String toString() {
        // Builds the text from a CloudConnectedAppDao display name lookup rather than from this
        // row's own fields.
        return "CloudConnectedAppUserDao [" + getConnectedAppDisplayName() + "]";
    }

    @NonNull
    @Override
    protected String getTypeName() {
        return TAG;
    }

    /**
     * This class streamlines listening for CloudConnectedAppUserDao related Intents.
     */
    public static class ConnectedAppUserReceiver extends IntentReceiver {
        private static final String ACTION_PREFIX = "CloudConnectedAppUserDao.";
        private static final String ACTION_CHANGED = ACTION_PREFIX + "CONNECTED_APP_USER_CHANGED";

        private static void broadcastChanged(@NonNull Context ctx, int dbId, @Nullable String intentTag) {
            Intent intent = new Intent(ACTION_CHANGED);
            intent.putExtra("connectedAppUserDbId", dbId);
            intent.putExtra("intentTag", intentTag);
            broadcast(ctx, intent);
        }

        @Override
        protected void onAction(@NonNull String action, @NonNull Intent intent) {
            switch (action) {
                case ACTION_CHANGED:
                    // A missing id extra reads as -1. That skips the callback and breaks out to
                    // the error log, the same path an unhandled action takes.
                    final int dbId = intent.getIntExtra("connectedAppUserDbId", -1);
                    if (dbId != -1) {
                        onConnectedAppUserChanged(dbId, intent.getStringExtra("intentTag"));
                        return;
                    }
                    break;
            }

            Logger.error(TAG, "onReceive action FAILED", action);
        }

        /**
         * Empty hook that subclasses override to react to a changed row.
         */
        protected void onConnectedAppUserChanged(int dbId, @Nullable String intentTag) {
        }

        @Override
        protected void addFilterActions(@NonNull IntentFilter intentFilter) {
            // Registers only the change action, which is the only action onAction dispatches.
            intentFilter.addAction(ACTION_CHANGED);
        }
    }
}
