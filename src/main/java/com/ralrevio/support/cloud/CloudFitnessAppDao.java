/*
 * Stores fitness apps from the cloud, each with a token, display name and icon URL, and keeps a
 * process-wide cache from object cloud id to display name. getAll and save refresh that cache, and
 * save broadcasts a name-changed intent when a cached name changes. The onChanged override
 * separately broadcasts a per-row change. getAppName reads the cache and falls back to
 * CruxWahooAppType for ids below 1000. The two update methods copy fields in from a Bolt app
 * wrapper or a cloud object and report any change, while toBoltFitnessApp, toCodec and toJson
 * export the row outward.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.codecs.Codec;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.cruxjni.crux.data_types.CruxWahooAppType;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFitnessApp;
import com.ralrevio.support.database.Database;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.intents.IntentReceiver;

import java.io.IOException;
import java.util.List;

@DatabaseTable(tableName = "CloudFitnessAppDao")
public class CloudFitnessAppDao extends CloudObject {
    @NonNull
    private static final String TAG = "CloudFitnessAppDao";

    /**
     * Column name matched by findByToken and updateByToken, and the same name used for mToken's
     * column.
     */
    private static final String TOKEN_COLUMN = "token";

    /**
     * Shared across threads and guarded by synchronizing on the cache itself. Entries are added or
     * replaced only by updateNameCache and are not removed in this class.
     */
    @NonNull
    private static final SparseArray<String> nameCache = new SparseArray<>();

    /**
     * Returns true only when the cached name for the object cloud id is missing or differs. For
     * example, with id 5 cached as "Run", a dao named "Run" returns false, while "Ride" replaces
     * the entry and returns true.
     */
    private static boolean updateNameCache(@Nullable CloudFitnessAppDao dao) {
        if (dao == null) return false;

        final int id = dao.getObjectCloudId();
        final String displayName = dao.getDisplayName();

        synchronized (nameCache) {
            if (displayName.equals(nameCache.get(id))) {
                return false;
            }

            nameCache.put(id, displayName);
            return true;
        }
    }

    @Nullable
    public static String getAppName(int id) {
        String name;
        // The lock is held only for the lookup, not for the fallback below.
        synchronized (nameCache) {
            name = nameCache.get(id);
        }
        if (name != null) return name;

        // An uncached id below 1000 falls back to CruxWahooAppType, and an uncached id of 1000 or
        // more gives null.
        if (id < 1000) return CruxWahooAppType.toString(id);

        return null;
    }

    @NonNull
    public static String getAppNameOrDefault(int id) {
        String name = getAppName(id);
        if (name != null) return name;

        // For example, an uncached id of 1234 yields "FitnessApp:1234".
        return "FitnessApp:" + id;
    }

    @WorkerThread
    @NonNull
    public static List<CloudFitnessAppDao> getAll() {
        ThreadChecker.checkThread();
        // No criterion is passed, so every row is returned, and each one refreshes the name cache.
        List<CloudFitnessAppDao> list = Database.getInstance().queryList(CloudFitnessAppDao.class, null);
        for (CloudFitnessAppDao app : list) {
            updateNameCache(app);
        }
        return list;
    }

    @WorkerThread
    @Nullable
    public static CloudFitnessAppDao getById(int dbId) {
        ThreadChecker.checkThread();
        return Database.getInstance().queryById(CloudFitnessAppDao.class, dbId);
    }

    /**
     * Unlike the lookups, this does not check the thread. The account and row id criteria and the
     * callback are handed to the database updater.
     */
    public static void deleteById(@Nullable CloudAccount account, long dbId, @NonNull FitnessAppListCallback callback) {
        StdDatabase.Criterion where1 = accountCriterion(account, true);
        StdDatabase.Criterion where2 = dbIdCriterion(dbId);
        Database.getUpdater().deleteById(CloudFitnessAppDao.class, TAG, callback, null, where1, where2);
    }

    @WorkerThread
    @Nullable
    public static CloudFitnessAppDao findByToken(@NonNull String token) {
        ThreadChecker.checkThread();
        StdDatabase.Criterion where = new StdDatabase.Criterion(TOKEN_COLUMN, token);
        return Database.getInstance().queryOne(CloudFitnessAppDao.class, null, where);
    }

    @WorkerThread
    public static void updateByToken(@NonNull String token, @NonNull FitnessAppCallback callback) {
        StdDatabase.Criterion where = new StdDatabase.Criterion(TOKEN_COLUMN, token);
        Database.getUpdater().updateByToken(CloudFitnessAppDao.class, TAG, callback, null, where);
    }

    @WorkerThread
    @Nullable
    public static CloudFitnessAppDao findByObjectCloudId(int objectCloudId) {
        ThreadChecker.checkThread();
        // Matches on the object cloud id column by its literal name.
        StdDatabase.Criterion where = new StdDatabase.Criterion("objectCloudId", objectCloudId);
        return Database.getInstance().queryOne(CloudFitnessAppDao.class, null, where);
    }

    /**
     * This class streamlines listening for CloudFitnessApp updates
     */
    public static class FitnessAppListCallback extends Database.ResultCallback<CloudFitnessAppDao> {
    }

    /**
     * This class streamlines listening for CloudFitnessApp updates
     */
    public static class FitnessAppCallback extends Database.ObjectCallback<CloudFitnessAppDao> {
    }

    //
    // Database Columns
    //

    @DatabaseField(columnName = "token")
    private String mToken;

    @DatabaseField(columnName = "displayName")
    private String mDisplayName;

    // URL to an icon for this app that can be used to display of the app
    @DatabaseField(columnName = "iconUrl")
    private String mIconUrl;

    //
    // Constructors
    //

    public CloudFitnessAppDao() {
    }

    //
    // Cloud Sync
    //

    @WorkerThread
    public boolean save(long objectId, @Nullable String intentTag) {
        ThreadChecker.checkThread();
        // The cache update and name broadcast happen before saveInternal runs, so they occur
        // whatever saveInternal returns.
        if (updateNameCache(this)) FitnessAppReceiver.broadcastNameChanged(Database.getInstance().getContext());
        return saveInternal(objectId, intentTag, true);
    }

    @Override
    protected void onChanged(@Nullable String intentTag) {
        FitnessAppReceiver.broadcastChanged(Database.getInstance().getContext(), getDbId(), intentTag);
    }

    //
    // Cloud Setters
    //

    @NonNull
    public CruxBoltFitnessApp toBoltFitnessApp() {
        // Exports the cloud id, name, icon and update time. The token is not copied into the
        // wrapper.
        CruxBoltFitnessApp result = CruxBoltFitnessApp.createWrapper();

        result.setCloudId(getCloudId());
        result.setDisplayName(getDisplayName());
        result.setIconUrl(getIconUrl());
        result.setUpdateAbsTimeMs(getUpdateAbsTime());

        return result;
    }

    //
    // Codec
    //

    @NonNull
    @Override
    public Codec toCodec() {
        // Appends the display name and icon URL after the base class fields, in that order. The
        // token is not included.
        Codec codec = super.toCodec();
        codec.add(mDisplayName);
        codec.add(mIconUrl);
        return codec;
    }

    //
    // Specific field updaters
    //

    public boolean setDisplayName(@Nullable String displayName) {
        // A null value is logged and ignored, which keeps the old value and reports no change, so
        // a partial source cannot blank a stored field. setIconUrl and setToken behave the same
        // way.
        if (displayName == null) {
            Logger.warning(TAG, "setDisplayName no displayName");
            return false;
        }

        // A previously unset field always counts as changed once a non-null value arrives.
        final boolean changed = mDisplayName == null || !mDisplayName.equals(displayName);
        mDisplayName = displayName;
        return changed;
    }

    public boolean setIconUrl(@Nullable String iconUrl) {
        if (iconUrl == null) {
            Logger.warning(TAG, "setIconUrl no iconUrl");
            return false;
        }

        final boolean changed = mIconUrl == null || !mIconUrl.equals(iconUrl);
        mIconUrl = iconUrl;
        return changed;
    }

    public boolean setToken(@Nullable String token) {
        if (token == null) {
            Logger.warning(TAG, "setToken no token");
            return false;
        }

        final boolean changed = mToken == null || !mToken.equals(token);
        mToken = token;
        return changed;
    }

    //
    // Get helpers
    //

    public boolean updateFromBoltApp(@NonNull CruxBoltFitnessApp app) {
        boolean isDirty = false;

        // The Bolt app's cloud id is narrowed to int before it is stored as the object cloud id.
        isDirty |= setObjectCloudId((int) app.getCloudId());
        isDirty |= setDisplayName(app.getDisplayName());
        isDirty |= setIconUrl(app.getIconUrl());
        isDirty |= setToken(app.getToken());
        isDirty |= setUpdateAbsTime(app.getUpdateAbsTimeMs());

        return isDirty;
    }

    public boolean updateFromCloudObject(@NonNull CloudFitnessApp app) {
        boolean isDirty = false;

        isDirty |= setObjectCloudId(app.getCloudId());
        isDirty |= setDisplayName(app.getDisplayName());
        isDirty |= setIconUrl(app.getIconUrl());
        isDirty |= setToken(app.getToken());
        isDirty |= setUpdateAbsTime(app.getUpdateAbsTime());

        return isDirty;
    }

    //
    // JSON
    //

    @Override
    public void toJson(@NonNull JsonWriter writer, boolean includeSubObject) throws IOException {
        // Writes the same two extra fields as toCodec, after the base class fields.
        super.toJson(writer, includeSubObject);
        writer.writeString("displayName", mDisplayName);
        writer.writeString("iconUrl", mIconUrl);
    }

    //
    // Getters
    //

    @NonNull
    public String getDisplayName() {
        // A null name reads as an empty string, which also lets updateNameCache call equals
        // without a null check.
        return mDisplayName == null ? "" : mDisplayName;
    }

    @NonNull
    public String getIconUrl() {
        return mIconUrl == null ? "" : mIconUrl;
    }

    // The token serves as the sync key
    @NonNull
    @Override
    public String getSyncKey() {
        // Token-based key, which is an empty string when no token has been set.
        return mToken == null ? "" : mToken;
    }

    //
    // Listeners
    //

    public static void addListener(int objectCloudId, @NonNull FitnessAppCallback callback) {
        // Registers the callback with the database updater for the row with this object cloud id.
        Database.getUpdater().addListener(CloudFitnessAppDao.class, TAG, objectCloudId, callback);
    }

    //
    // toString
    //

    @NonNull
    @Override
    public String toString() {
        // Uses the raw fields, so an unset name prints as "null".
        return "CloudFitnessAppDao [" + mObjectCloudId + " " + mDisplayName + "]";
    }

    @NonNull
    @Override
    protected String getTypeName() {
        return TAG;
    }

    /**
     * This class streamlines listening for CloudFitnessApp related Intents.
     */
    public static class FitnessAppReceiver extends IntentReceiver {
        private static final String ACTION_PREFIX = "CloudFitnessAppDao.";
        /**
         * Both actions share a prefix, so the action strings can be told apart from those of other
         * receivers.
         */
        private static final String ACTION_CHANGED = ACTION_PREFIX + "CHANGED";
        private static final String ACTION_NAME_CHANGED = ACTION_PREFIX + "NAME_CHANGED";

        private static void broadcastChanged(@NonNull Context ctx, int dbId, @Nullable String intentTag) {
            Intent intent = new Intent(ACTION_CHANGED);
            intent.putExtra("dbId", dbId);
            intent.putExtra("intentTag", intentTag);
            broadcast(ctx, intent);
        }

        private static void broadcastNameChanged(@NonNull Context ctx) {
            Intent intent = new Intent(ACTION_NAME_CHANGED);
            broadcast(ctx, intent);
        }

        @Override
        protected final void onAction(@NonNull String action, @NonNull Intent intent) {
            switch (action) {
                case ACTION_CHANGED:
                    // A missing id extra reads as 0 and is still passed on, unlike the connected
                    // app user receiver, which rejects a missing id.
                    onChanged(intent.getIntExtra("dbId", 0), intent.getStringExtra("intentTag"));
                    return;
                case ACTION_NAME_CHANGED:
                    onNameChanged();
                    return;
            }

            // Reached only by actions other than the two handled above.
            Logger.errorDetails(TAG, "onReceive", action, "FAILED");
        }

        /**
         * Empty hooks that subclasses override. onAction and addFilterActions are final, so
         * subclasses cannot change the dispatch or the filter.
         */
        protected void onChanged(int dbId, @Nullable String intentTag) {
        }

        protected void onNameChanged() {
        }

        @Override
        protected final void addFilterActions(@NonNull IntentFilter intentFilter) {
            // Registers both actions that onAction dispatches.
            intentFilter.addAction(ACTION_CHANGED);
            intentFilter.addAction(ACTION_NAME_CHANGED);
        }

    }
}
