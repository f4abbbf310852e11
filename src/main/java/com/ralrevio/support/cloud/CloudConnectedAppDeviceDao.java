/*
 * Maps one link between a connected app and a device, with an auto-share flag, to the
 * CloudConnectedAppDeviceDao table through ORMLite. Worker-thread queries select links by account,
 * optionally narrowed by connected app id and device id, or fetch one by id. Display names come
 * from the static cache in CloudConnectedAppDao rather than a join. Change broadcasts carry this
 * row's database id plus an optional tag.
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

import java.util.List;

import nullness.MaybeNull;
import nullness.NeverNull;

@DatabaseTable(tableName = "CloudConnectedAppDeviceDao")
public class CloudConnectedAppDeviceDao extends CloudObject {

    /**
     * Column names are public so callers can build filters on the same columns the queries below
     * use.
     */
    public static final String COLUMN_CONNECTED_APP_CLOUD_ID = "connectedAppCloudId";

    public static final String COLUMN_DEVICE_ID = "deviceId";

    @NonNull
    private static final String TAG = "CloudConnectedAppDeviceDao";

    public static class ConnectedAppDeviceChangedReceiver extends IntentReceiver {

        private static final String ACTION_PREFIX = "com.ralrevio.support.cloud.CloudConnectedAppDeviceDao.";

        private static final String ACTION_CONNECTED_APP_DEVICE_CHANGED = ACTION_PREFIX + "CONNECTED_APP_DEVICE_CHANGED";

        /**
         * Extra keys must match those read in onReceive; a missing id reads as -1 there and is
         * logged as a failure.
         */
        private static void sendChangeBroadcast(@NonNull Context context, int connectedAppDeviceDbId, @MaybeNull String tag) {
            Intent intent = new Intent(ACTION_CONNECTED_APP_DEVICE_CHANGED);
            intent.putExtra("connectedAppDeviceDbId", connectedAppDeviceDbId);
            intent.putExtra("intentTag", tag);
            sendBroadcast(context, intent);
        }

        @Override
        protected void addActions(@NonNull IntentFilter intentFilter) {
            intentFilter.addAction(ACTION_CONNECTED_APP_DEVICE_CHANGED);
        }

        @Override
        protected void onReceive(@NonNull String action, @NonNull Intent intent) {
            // The braces give the case its own scope; an unknown action or an id of -1 drops past
            // the switch to the error log.
            switch (action) {
            case ACTION_CONNECTED_APP_DEVICE_CHANGED: {
                int connectedAppDeviceDbId = intent.getIntExtra("connectedAppDeviceDbId", -1);
                if (connectedAppDeviceDbId != -1) {
                    String tag = intent.getStringExtra("intentTag");
                    onConnectedAppDeviceChanged(connectedAppDeviceDbId, tag);
                    return;
                }
            }
            }

            Logger.error(TAG, "onReceive action FAILED", action);
        }

        /**
         * Empty hook for subclasses to override; tag may be null.
         */
        protected void onConnectedAppDeviceChanged(int connectedAppDeviceDbId, @MaybeNull String tag) {

        }
    }

    /**
     * Holds a CloudConnectedAppDao id, the value its getDevices passes to queryByConnectedApp and
     * the key used for the name lookups below.
     */
    @DatabaseField(columnName = COLUMN_CONNECTED_APP_CLOUD_ID)
    private int mConnectedAppClId;

    @DatabaseField(columnName = COLUMN_DEVICE_ID)
    private int mDeviceClId;

    /**
     * New links default to auto-sharing summaries until updateFrom or setAutoShareSummaries
     * changes it.
     */
    @DatabaseField(columnName = "autoShareSummaries")
    private boolean mAutoShareSummaries = true;

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public CloudConnectedAppDeviceDao() {
    }

    public CloudConnectedAppDeviceDao(int connectedAppDbId, int cloudDeviceId, int cloudId) {
        // The setters' change flags are ignored here; they only store the three ids.
        setConnectedAppClId(connectedAppDbId);
        setDeviceClId(cloudDeviceId);
        setCloudId(cloudId);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @WorkerThread
    @NonNull
    public static List<CloudConnectedAppDeviceDao> queryAll(@NonNull CloudAccount account) {
        ThreadChecker.check();

        // Only the account narrows this query, so it returns every link stored for that account.
        StdDatabase.Filter accountFilter = accountFilter(account, false);

        List<CloudConnectedAppDeviceDao> connectedAppDevices = Database.getInstance().queryList(CloudConnectedAppDeviceDao.class, null, accountFilter);
        return connectedAppDevices;
    }

    @WorkerThread
    @NeverNull
    public static List<CloudConnectedAppDeviceDao> queryByConnectedApp(@NeverNull CloudAccount account, int connectedAppClId) {
        ThreadChecker.check();

        StdDatabase.Filter accountFilter = accountFilter(account, false);
        // Matches rows whose connected-app column equals the given id, passed alongside the
        // account filter.
        StdDatabase.Filter connectedAppFilter = new StdDatabase.Filter(COLUMN_CONNECTED_APP_CLOUD_ID, connectedAppClId);

        List<CloudConnectedAppDeviceDao> connectedAppDevices = Database.getInstance().queryList(CloudConnectedAppDeviceDao.class, null, accountFilter, connectedAppFilter);
        return connectedAppDevices;
    }

    @WorkerThread
    @NeverNull
    public static List<CloudConnectedAppDeviceDao> queryByDevice(@NeverNull CloudAccount account, int fitnessDeviceId) {
        ThreadChecker.check();

        StdDatabase.Filter accountFilter = accountFilter(account, false);

        StdDatabase.Filter deviceFilter = new StdDatabase.Filter(COLUMN_DEVICE_ID, fitnessDeviceId);

        List<CloudConnectedAppDeviceDao> connectedAppDevices = Database.getInstance().queryList(CloudConnectedAppDeviceDao.class, null, accountFilter, deviceFilter);
        return connectedAppDevices;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @WorkerThread
    @MaybeNull
    public static CloudConnectedAppDeviceDao findByCloudId(int cloudObjectId) {
        ThreadChecker.check();

        // Ids of zero or below are rejected before any query: findByCloudId(0) logs an error and
        // returns null.
        if (cloudObjectId <= 0) {
            Logger.error(TAG, "queryCloudId invalid cloudObjectId", cloudObjectId);
            return null;
        } else {
            StdDatabase.Filter idFilter = idFilter(cloudObjectId);

            CloudConnectedAppDeviceDao connectedAppDevice = Database.getInstance().queryOne(CloudConnectedAppDeviceDao.class, null, idFilter);
            return connectedAppDevice;
        }
    }

    @WorkerThread
    @MaybeNull
    public static CloudConnectedAppDeviceDao findByConnectedAppAndDevice(@NeverNull CloudAccount account, int connectedAppClId, int fitnessDeviceId) {
        ThreadChecker.check();

        StdDatabase.Filter accountFilter = accountFilter(account, false);
        StdDatabase.Filter connectedAppFilter = new StdDatabase.Filter(COLUMN_CONNECTED_APP_CLOUD_ID, connectedAppClId);
        StdDatabase.Filter deviceFilter = new StdDatabase.Filter(COLUMN_DEVICE_ID, fitnessDeviceId);

        // Passes the account, app and device filters together and returns the single result, or
        // null when none matches.
        CloudConnectedAppDeviceDao connectedAppDevice = Database.getInstance().queryOne(CloudConnectedAppDeviceDao.class, null, accountFilter, connectedAppFilter, deviceFilter);

        return connectedAppDevice;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private boolean setConnectedAppClId(int connectedAppClId) {
        // Private and called only from the constructor, so no public method here changes the app
        // or device id.
        boolean changed = false;
        if (mConnectedAppClId != connectedAppClId) {
            changed = true;
            mConnectedAppClId = connectedAppClId;
        }
        return changed;
    }

    private boolean setDeviceClId(int deviceClId) {
        boolean changed = false;
        if (mDeviceClId != deviceClId) {
            changed = true;
            mDeviceClId = deviceClId;
        }
        return changed;
    }

    @WorkerThread
    public final boolean saveWithTag(long cloudAccountId, @NeverNull String tag) {
        ThreadChecker.check();
        // Unlike the connected-app class, saving here touches no cache; it only forwards the
        // account id and tag to save.
        return save(cloudAccountId, tag, true);
    }

    public boolean setAutoShareSummaries(boolean autoShareSummaries) {
        boolean changed = false;
        if (mAutoShareSummaries != autoShareSummaries) {
            changed = true;
            mAutoShareSummaries = autoShareSummaries;
        }
        return changed;
    }

    public boolean updateFrom(@NeverNull ConnectedAppDeviceValues connectedAppDeviceValues) {
        // Setter calls sit left of the ||, so both always run; only the sync key and the
        // auto-share flag are taken from the values, never the app or device ids.
        boolean dirty = false;

        dirty = setSyncKey(connectedAppDeviceValues.getSyncKey()) || dirty;
        dirty = setAutoShareSummaries(connectedAppDeviceValues.isAutoShareSummaries()) || dirty;

        return dirty;
    }

    @Override
    protected void broadcastChange(@MaybeNull String tag) {
        // Uses getDbId() rather than the cloud id, so receivers get the local row id in
        // connectedAppDeviceDbId.
        ConnectedAppDeviceChangedReceiver.sendChangeBroadcast(Database.getInstance().getContext(),
                                                              getDbId(),
                                                              tag);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean isAutoShareSummaries() {
        return mAutoShareSummaries;
    }

    public int getConnectedAppClId() {
        return mConnectedAppClId;
    }

    public int getDeviceClId() {
        return mDeviceClId;
    }

    @NonNull
    public String getConnectedAppName() {
        // Never null: falls back to a "ConnectedApp:<id>" label when the app is not in the cache
        // of CloudConnectedAppDao.
        return CloudConnectedAppDao.getDisplayNameById(mConnectedAppClId);
    }

    @Nullable
    public String getName() {
        // Returns null instead of a label when the app id is not cached.
        return CloudConnectedAppDao.getNameById(mConnectedAppClId);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @NonNull
    @Override
    public String toString() {
        // Uses the display name so that an uncached app still prints a label.
        return "CloudConnectedAppDeviceDao [" + getConnectedAppName() + " deviceClId=" + mDeviceClId + " autoShare=" + mAutoShareSummaries + "]";
    }

    @MaybeNull
    @Override
    public String getDescription() {
        return null;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @NeverNull
    @Override
    protected String getTableName() {
        return "CloudConnectedAppDeviceDao";
    }
}
