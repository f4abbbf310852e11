/*
 * Maps one connected app row in the CloudConnectedAppDao table through ORMLite and keeps a
 * process-wide cache of each app's name and fitness app id, keyed by its id. loadAll and
 * saveWithTag fill that cache. The static lookups by id read only the cache, so they return
 * fallbacks until one of those has run for that id. updateFrom copies incoming values through
 * change-detecting setters and reports whether anything differed. Changes are announced through
 * ConnectedAppChangedReceiver, whose broadcast carries the app id and an optional tag.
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@DatabaseTable(tableName = "CloudConnectedAppDao")
public class CloudConnectedAppDao extends CloudObject {

    @NonNull
    private static final String TAG = "CloudConnectedAppDao";

    /**
     * Concurrent map from app id to a snapshot of name and fitness app id; this class only ever
     * puts into it, replacing any older entry for the same id.
     */
    @NonNull
    private static final Map<Integer, CacheEntry> cache = new ConcurrentHashMap<>();

    /**
     * Typed callback through which queryConnectedApps delivers its asynchronous result.
     */
    public static class ResultCallback extends Database.ResultCallback<CloudConnectedAppDao> {

    }

    public static class ConnectedAppChangedReceiver extends IntentReceiver {

        private static final String ACTION_PREFIX = "CloudConnectedAppDao.";

        private static final String ACTION_CONNECTED_APP_CHANGED = ACTION_PREFIX + "CONNECTED_APP_CHANGED";

        /**
         * The extra keys written here must match the ones read in onReceive, or receivers see the
         * -1 default and log a failure.
         */
        private static void sendChangeBroadcast(@NonNull Context context,
                                                int connectedAppClId,
                                                @Nullable String tag) {
            Intent intent = new Intent(ACTION_CONNECTED_APP_CHANGED);
            intent.putExtra("connectedAppClId", connectedAppClId);
            intent.putExtra("intentTag", tag);
            sendBroadcast(context, intent);
        }

        @Override
        protected void addActions(@NonNull IntentFilter intentFilter) {
            intentFilter.addAction(ACTION_CONNECTED_APP_CHANGED);
        }

        @Override
        protected void onReceive(@NonNull String action, @NonNull Intent intent) {
            // Anything other than the change action, or a change intent without a usable id, falls
            // out of the switch to the error log; -1 is the missing-extra marker, so an app id of
            // -1 can never be delivered.
            switch (action) {
            case ACTION_CONNECTED_APP_CHANGED:
                int connectedAppClId = intent.getIntExtra("connectedAppClId", -1);
                if (connectedAppClId != -1) {
                    String tag = intent.getStringExtra("intentTag");
                    onConnectedAppChanged(connectedAppClId, tag);
                    return;
                }
            }

            Logger.error(TAG, "onReceive action FAILED", action);
        }

        /**
         * Does nothing here; a subclass overrides it to react to one app's change, and tag may be
         * null.
         */
        protected void onConnectedAppChanged(int connectedAppClId, @Nullable String tag) {

        }
    }

    private static class ColumnNames {

        static final String PUBLISHED = "published";

        static final String FITNESS_APP_ID = "fitnessAppId";

        static final String NAME = "name";

        static final String IMPORT_PLANS = "importPlans";

        static final String IMPORT_ROUTES = "importRoutes";

        static final String IMPORT_SUMMARIES = "importSummaries";

        static final String SHARE_SUMMARIES = "shareSummaries";

        static final String AUTHORIZE_URL = "authorizeUrl";

        static final String DEAUTHORIZE_URL = "deauthorizeUrl";

        static final String ICON_URL = "iconUrl";

        static final String ICON_THUMBNAIL_URL = "iconThumbnailUrl";
    }

    /**
     * Defaults to 14, the same value getFitnessAppIdById returns when an id is not cached.
     */
    @DatabaseField(columnName = ColumnNames.FITNESS_APP_ID)
    private int mFitnessAppId = 14;

    @DatabaseField(columnName = ColumnNames.NAME)
    @NonNull
    private String mName = "";

    /**
     * Stored as an int though the API is boolean: setImportPlans writes 1 or 0, and isImportPlans
     * treats any value above 0 as true.
     */
    @DatabaseField(columnName = ColumnNames.IMPORT_PLANS)
    private int mImportPlans = 0;// 0 means don't import

    @DatabaseField(columnName = ColumnNames.IMPORT_ROUTES)
    private boolean mImportRoutes;

    @DatabaseField(columnName = ColumnNames.IMPORT_SUMMARIES)
    private boolean mImportSummaries;

    @DatabaseField(columnName = ColumnNames.PUBLISHED)
    private boolean mPublished;

    @DatabaseField(columnName = ColumnNames.SHARE_SUMMARIES)
    private boolean mShareSummaries;

    @DatabaseField(columnName = ColumnNames.AUTHORIZE_URL)
    @NonNull
    private String mAuthorizeUrl = "";

    @DatabaseField(columnName = ColumnNames.DEAUTHORIZE_URL)
    @NonNull
    private String mDeauthorizeUrl = "";

    @DatabaseField(columnName = ColumnNames.ICON_URL)
    @NonNull
    private String mIconUrl = "";

    @DatabaseField(columnName = ColumnNames.ICON_THUMBNAIL_URL)
    @NonNull
    private String mIconThumbnailUrl = "";

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public CloudConnectedAppDao() {
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @NonNull
    public static String getDisplayNameById(int connectedAppClId) {
        // Never null: an uncached id such as 7 yields "ConnectedApp:7".
        String name = getNameById(connectedAppClId);
        return name == null ? "ConnectedApp:" + connectedAppClId : name;
    }

    @Nullable
    public static String getNameById(int connectedAppClId) {
        // Reads only the cache, never the database, so an id not yet seen by loadAll or
        // saveWithTag returns null.
        CacheEntry cacheItem = cache.get(connectedAppClId);
        return cacheItem != null ? cacheItem.name : null;
    }

    public static int getFitnessAppIdById(int connectedAppClId) {
        CacheEntry cacheItem = cache.get(connectedAppClId);
        // A miss is logged at debug level and answered with the field's default of 14 rather than
        // an error.
        if (cacheItem == null) {
            Logger.debug(TAG, "getFitnessAppId no cacheItem for connectedAppClId=" + connectedAppClId);
            return 14;
        }
        return cacheItem.fitnessAppId;
    }

    @WorkerThread
    @NonNull
    public static List<CloudConnectedAppDao> loadAll() {
        ThreadChecker.check();

        // Every loaded row is cached before the list is returned, so afterwards the static lookups
        // by id resolve for all stored apps.
        List<CloudConnectedAppDao> connectedApps = Database.getInstance().queryAll(CloudConnectedAppDao.class);
        for (CloudConnectedAppDao connectedApp : connectedApps) {
            cacheDao(connectedApp);
        }
        return connectedApps;
    }

    public static void queryConnectedApps(boolean publishedOnly, @NonNull ResultCallback callback) {
        // Results come back through the callback rather than being returned, ordered on the name
        // column; when publishedOnly is false the filter argument is null, and unlike loadAll
        // these results are not cached.
        StdDatabase.OrderBy nameOrder = new StdDatabase.OrderBy(ColumnNames.NAME, true);
        StdDatabase.Filter publishedFilter = publishedOnly ? new StdDatabase.Filter(ColumnNames.PUBLISHED, true) : null;
        Database.getAsyncDatabase().queryAsync(CloudConnectedAppDao.class, "CloudConnectedAppDao", callback, nameOrder, publishedFilter);
    }

    @WorkerThread
    @Nullable
    public static CloudConnectedAppDao findByClId(int cloudObjectId) {
        // Looks the row up through an id filter without touching the cache; returns null when no
        // row matches.
        StdDatabase.Filter idFilter = idFilter(cloudObjectId);
        CloudConnectedAppDao connectedApp = Database.getInstance().queryOne(CloudConnectedAppDao.class, null, idFilter);
        return connectedApp;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean updateFrom(@NonNull ConnectedAppValues connectedAppValues) {
        // Each setter call sits left of the ||, so all twelve setters always run; with dirty on
        // the left, short-circuiting would skip every later setter once one field had changed.
        // Returns true if at least one field differed.
        boolean dirty = false;

        dirty = setSyncKey(connectedAppValues.getSyncKey()) || dirty;
        dirty = setFitnessAppId(connectedAppValues.getFitnessAppId()) || dirty;
        dirty = setIconUrl(connectedAppValues.getIconUrl()) || dirty;
        dirty = setIconThumbnailUrl(connectedAppValues.getIconThumbnailUrl()) || dirty;
        dirty = setName(connectedAppValues.getName()) || dirty;
        dirty = setPublished(connectedAppValues.isPublished()) || dirty;
        dirty = setImportRoutes(connectedAppValues.isImportRoutes()) || dirty;
        dirty = setImportPlans(connectedAppValues.isImportPlans()) || dirty;
        dirty = setImportSummaries(connectedAppValues.isImportSummaries()) || dirty;
        dirty = setShareSummaries(connectedAppValues.isShareSummaries()) || dirty;
        dirty = setAuthorizeUrl(connectedAppValues.getAuthorizeUrl()) || dirty;
        dirty = setDeauthorizeUrl(connectedAppValues.getDeauthorizeUrl()) || dirty;

        return dirty;
    }

    @Override
    protected void broadcastChange(@Nullable String tag) {
        // The broadcast carries getId(), the same id the cache is keyed by, so a receiver can pass
        // it straight to getNameById.
        ConnectedAppChangedReceiver.sendChangeBroadcast(Database.getInstance().getContext(),
                                                        getId(),
                                                        tag);
    }

    @WorkerThread
    public boolean saveWithTag(long cloudId, @Nullable String tag) {
        ThreadChecker.check();

        // The cache is refreshed before save runs, so lookups by id see this object's name and
        // fitness app id whether or not save returns true.
        cacheDao(this);

        boolean ok = save(cloudId, tag, true);

        return ok;
    }

    @Override
    public boolean setCloudId(int cloudObjectId) {
        // Ignores the argument and reports no change, so this method stores nothing on this type.
        return false;
    }

    /**
     * Like every setter here, assigns only when the value differs and returns whether it did,
     * which feeds the dirty flag in updateFrom.
     */
    boolean setFitnessAppId(int fitnessAppId) {
        boolean changed = false;
        if (mFitnessAppId != fitnessAppId) {
            changed = true;
            mFitnessAppId = fitnessAppId;
        }
        return changed;
    }

    boolean setImportPlans(boolean importPlans) {
        // Maps true to 1 and false to 0; the int comparison means a stored 2 counts as changed
        // when set to true, ending up as 1.
        int y = importPlans ? 1 : 0;
        boolean changed = false;
        if (mImportPlans != y) {
            changed = true;
            mImportPlans = y;
        }
        return changed;
    }

    boolean setImportRoutes(boolean importRoutes) {
        boolean changed = false;
        if (mImportRoutes != importRoutes) {
            changed = true;
            mImportRoutes = importRoutes;
        }
        return changed;
    }

    boolean setImportSummaries(boolean importSummaries) {
        boolean changed = false;
        if (mImportSummaries != importSummaries) {
            changed = true;
            mImportSummaries = importSummaries;
        }
        return changed;
    }

    boolean setName(@NonNull String name) {
        boolean changed = false;
        // Compares with equals, so an equal string held in a different instance is not counted as
        // a change.
        if (!mName.equals(name)) {
            changed = true;
            mName = name;
        }
        return changed;
    }

    boolean setPublished(boolean published) {
        boolean changed = false;
        if (mPublished != published) {
            changed = true;
            mPublished = published;
        }
        return changed;
    }

    boolean setShareSummaries(boolean shareSummaries) {
        boolean changed = false;
        if (mShareSummaries != shareSummaries) {
            changed = true;
            mShareSummaries = shareSummaries;
        }
        return changed;
    }

    boolean setAuthorizeUrl(@NonNull String authorizeUrl) {
        boolean changed = false;
        if (!mAuthorizeUrl.equals(authorizeUrl)) {
            changed = true;
            mAuthorizeUrl = authorizeUrl;
        }
        return changed;
    }

    boolean setDeauthorizeUrl(@NonNull String deauthorizeUrl) {
        boolean changed = false;
        if (!mDeauthorizeUrl.equals(deauthorizeUrl)) {
            changed = true;
            mDeauthorizeUrl = deauthorizeUrl;
        }
        return changed;
    }

    boolean setIconUrl(@NonNull String url) {
        boolean changed = false;
        if (!mIconUrl.equals(url)) {
            changed = true;
            mIconUrl = url;
        }
        return changed;
    }

    boolean setIconThumbnailUrl(@NonNull String url) {
        boolean changed = false;
        if (!mIconThumbnailUrl.equals(url)) {
            changed = true;
            mIconThumbnailUrl = url;
        }
        return changed;
    }

    @NonNull
    public String getAuthorizeUrl() {
        return mAuthorizeUrl;
    }

    @NonNull
    public String getDeauthorizeUrl() {
        return mDeauthorizeUrl;
    }

    public int getFitnessAppId() {
        return mFitnessAppId;
    }

    @NonNull
    public String getIconThumbnailUrl() {
        return mIconThumbnailUrl;
    }

    @NonNull
    public String getIconUrl() {
        return mIconUrl;
    }

    public boolean isImportPlans() {
        // Any positive stored value counts as true, not just 1.
        return mImportPlans > 0;
    }

    public boolean isImportRoutes() {
        return mImportRoutes;
    }

    @NonNull
    public String getName() {
        return mName;
    }

    public boolean isImportSummaries() {
        return mImportSummaries;
    }

    public boolean isPublished() {
        return mPublished;
    }

    @Nullable
    @Override
    public String getDescription() {
        return null;
    }

    public boolean isShareSummaries() {
        return mShareSummaries;
    }

    @WorkerThread
    @NonNull
    public List<CloudConnectedAppDeviceDao> getDevices(@NonNull CloudAccount account) {
        // Passes this app's id, which matches the connected-app column of the device link table.
        return CloudConnectedAppDeviceDao.queryByConnectedApp(account, getId());
    }

    @WorkerThread
    @NonNull
    public List<CloudConnectedAppUserDao> getUsers(@NonNull CloudAccount account) {
        // Uses this app's id as the key for the user query.
        return CloudConnectedAppUserDao.queryAllByCloudId(account, getId());
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @NonNull
    @Override
    public String toString() {
        return "CloudConnectedAppDao [" + getName() + "]";
    }

    @NonNull
    @Override
    protected String getTableName() {
        return "CloudConnectedAppDao";
    }

    @Nullable
    private static CloudConnectedAppDao cacheDao(@Nullable CloudConnectedAppDao connectedApp) {
        // Null in, null out, with nothing cached.
        if (connectedApp == null) {
            return null;
        }

        int connectedAppClId = connectedApp.getId();

        // The entry copies the values at this moment; later setter calls do not reach the cache
        // until the object is cached again.
        cache.put(connectedAppClId, new CacheEntry(connectedApp));

        return connectedApp;
    }

    private static class CacheEntry {

        @NonNull
        final String name;

        final int fitnessAppId;

        CacheEntry(@NonNull CloudConnectedAppDao dao) {
            this.name = dao.getName();
            this.fitnessAppId = dao.getFitnessAppId();
        }
    }
}
