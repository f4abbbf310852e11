/*
 * Stores points of interest as ORMLite rows. Each row has a type, a random UUID token, a name, an
 * address, coordinates with a geohash derived from them, a serialized custom map and an integer
 * soft-delete flag. Instances are filled by the full constructor or by updateFrom and saved
 * through the inherited commit paths, and createCruxBoltPoi converts them back to the native
 * wrapper. A change triggers onChanged, which sends a local POI_CHANGED broadcast with the row's
 * db id to Listener subclasses. The static queries either post results to callbacks through
 * StdDatabaseManager.get() or, on a db worker thread, return them directly from
 * StdDatabaseManager.db().
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPoi;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltTableType;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.location.StdGeoHashHelper;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Represents the points of interest stored in the db.
 */
@DatabaseTable(tableName = "CloudPoiDao")
public class CloudPoiDao extends CloudDao {
    private static final String TAG = "CloudPoiDao";

    private static final String KEY_POI_TYPE = "poiType";

    private static final String KEY_POI_TOKEN = "poiToken";

    protected static final String IS_DELETED = "isDeleted";

    /**
     * Shared filter that matches only active rows, those with isDeleted equal to 0;
     * queryAllSortedByUpdateTime applies it unless deleted rows are requested.
     */
    private static final StdDatabase.ColVal QUERY_NOT_DELETED = new StdDatabase.ColVal(IS_DELETED, 0);

    @DatabaseField(columnName = KEY_POI_TYPE) // CruxBoltPoiType
    protected int mPoiType;

    @DatabaseField(columnName = KEY_POI_TOKEN)
    protected String mPoiToken;

    @DatabaseField(columnName = "name")
    protected String mName;

    @DatabaseField(columnName = "address")
    protected String mAddress;

    @DatabaseField(columnName = "latDeg")
    protected double mLatDeg;

    @DatabaseField(columnName = "lonDeg")
    protected double mLonDeg;

    /**
     * Derived value. setLocation and updateFrom recompute it whenever the coordinates change, so
     * writing mLatDeg or mLonDeg directly would leave it stale.
     */
    @DatabaseField(columnName = "geoHash")
    protected String mGeoHash;

    /**
     * Initialised empty, so every instance, including one built by the no-arg constructor, starts
     * with a non-null map.
     */
    @DatabaseField(columnName = "custom", dataType = DataType.SERIALIZABLE)
    protected HashMap<String, String> mCustom = new HashMap<String, String>();

    /**
     * Kept as an int so that queries can compare it to 0; isDeleted treats any non-zero value as
     * deleted.
     */
    @DatabaseField(columnName = IS_DELETED)
    protected int mIsDeleted; // 0 = active 1 = deleted

    /**
     * ORMLite needs a no-arg constructor to build rows on load; all fields keep their defaults
     * until the row's columns are applied.
     */
    public CloudPoiDao() {}

    /**
     * Used to create a new in-memory CloudPoiDao.
     * This is NOT saved to the db - you must call commit().
     * 
     * @param type
     * @param name
     * @param address
     * @param latDeg
     * @param lonDeg
     */
    public CloudPoiDao(int type, String name, String address, double latDeg, double lonDeg) {
        // Each new POI gets a fresh random token, separate from its db id; getToken and
        // queryForToken use this token as the identity.
        final UUID uuid = UUID.randomUUID();
        mPoiType = type;
        mPoiToken = uuid.toString();
        mName = name;
        mAddress = address;
        // Goes through setLocation rather than assigning directly, so the geohash is computed
        // together with the coordinates.
        setLocation(latDeg, lonDeg);
        mIsDeleted = 0;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    public boolean commit(long intentTag, String intentTagItem) {
        return commitInternal(intentTag, intentTagItem, true);
    }

    public void commitAsync(long intentTag, String intentTagItem) {
        commitAsyncInternal(intentTag, intentTagItem);
    }

    /**
     * Creates a CruxBoltPoi based on the data in this POI.
     */
    public CruxBoltPoi createCruxBoltPoi() {
        final int type = getPoiType();
        final long updateTimeMs = getUpdateTimeMs();
        final String token = getPoiToken();
        final String name = getName();
        final String address = getAddress();
        // The wrapper takes floats, so coordinates are narrowed to about 7 significant digits,
        // e.g. 51.5074123 may come back as roughly 51.50741; a later updateFrom from this wrapper
        // stores the narrowed value.
        final float latDeg = (float) getLatDeg();
        final float lonDeg = (float) getLonDeg();
        final boolean deleted = isDeleted();
        // The address is the one text field whose getter may return null, so it is replaced with
        // an empty string here; the name and token getters already map null to "".
        return CruxBoltPoi.createWrapper(type, updateTimeMs, token, name, address != null ? address : "", latDeg, lonDeg,
                deleted);
    }

    /**
     * NB This does NOT update the updateTimeMs, caller must update if required.
     */
    public void delete() {
        // Only sets the flag in memory. The row stays in the table after commit, and the isDeleted
        // filter then leaves it out of non-deleted queries.
        mIsDeleted = 1;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    /**
     * Unlike the no-argument getter, which can return null, this overload substitutes the caller's
     * fallback when no address is stored.
     */
    public String getAddress(String defaultValue) {
        return mAddress != null ? mAddress : defaultValue;
    }

    public String getGeoHash() {
        // A row with no stored hash yields an empty string, never null.
        return mGeoHash == null ? "" : mGeoHash;
    }

    public double getLatDeg() {
        return mLatDeg;
    }

    public double getLonDeg() {
        return mLonDeg;
    }

    public String getName() {
        return mName == null ? "" : mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPoiToken() {
        return mPoiToken == null ? "" : mPoiToken;
    }

    public int getPoiType() {
        return mPoiType;
    }

    public void setPoiType(int type) {
        mPoiType = type;
    }

    @Override
    public int getCruxBoltTableType() {
        return CruxBoltTableType.POI;
    }

    @Override
    public String getToken() {
        return getPoiToken();
    }

    @Override
    public boolean isDeleted() {
        // Any non-zero value counts as deleted, not only 1.
        return mIsDeleted != 0;
    }

    public void setDeleted(boolean deleted) {
        mIsDeleted = deleted ? 1 : 0;
    }
    
    public void setLocation(double latDeg, double lonDeg) {
        mLatDeg = latDeg;
        mLonDeg = lonDeg;
        // Besides updateFrom, this is the only place the coordinates are written, which keeps the
        // hash consistent with them.
        mGeoHash = StdGeoHashHelper.encodeHash(latDeg, lonDeg);
    }

    @Override
    public String toString() {
        // Reads the raw fields, so missing values print as "null" instead of the empty strings the
        // getters return.
        return "CloudPoiDao [token=" + mPoiToken + " name=" + mName + " address=" + mAddress + " lat=" + mLatDeg
                + " lon=" + mLonDeg + " hash=" + mGeoHash + " del=" + mIsDeleted + "]";
    }

    /**
     * NB This does NOT update the updateTimeMs, caller must update if required.
     * 
     * @param poi
     */
    public void updateFrom(CruxBoltPoi poi) {
        mPoiType = poi.getType();
        // The wrapper's token replaces the one generated locally, so a row updated this way then
        // matches the same token in queryForToken.
        mPoiToken = poi.getToken();
        mName = poi.getName();
        mAddress = poi.getAddress();
        mLatDeg = poi.getLatDeg();
        mLonDeg = poi.getLonDeg();
        // Same derivation as setLocation, applied to the coordinates just copied from the wrapper.
        mGeoHash = StdGeoHashHelper.encodeHash(mLatDeg, mLonDeg);
        mIsDeleted = poi.isDeleted() ? 1 : 0;
    }

    @Override
    protected void onChanged(String intentTag) {
        super.onChanged(intentTag);

        // Runs after the base class's handling and broadcasts this row's db id through the
        // database's context to every registered Listener.
        Listener.notifyPoiChanged(StdDatabaseManager.db().getContext(), getDbId(), intentTag);
    }

    // ////////////////////////////////////////////////////////////////////////
    // CALLBACKS
    // ////////////////////////////////////////////////////////////////////////

    /**
     * @see StdDatabaseManager.StdDatabaseResultCallback
     */
    public static class CloudPoiDaoCallback extends StdDatabaseManager.StdDatabaseResultCallback<CloudPoiDao> {
    }

    /**
     * @see StdDatabaseManager.StdDatabaseResultsCallback
     */
    public static class CloudPoiDaosCallback extends StdDatabaseManager.StdDatabaseResultsCallback<CloudPoiDao> {
    }

    // ////////////////////////////////////////////////////////////////////////
    // LISTENER
    // ////////////////////////////////////////////////////////////////////////

    public static class Listener extends LocalIntentListener {
        private static final String PREFIX = "com.ralrevio.support.cloud.CloudPoiDao.";

        private static final String POI_CHANGED = PREFIX + "POI_CHANGED";

        /**
         * Called from onChanged; the extra keys "poiDbId" and "intentTag" must match the ones
         * onReceive reads.
         */
        private static void notifyPoiChanged(Context context, int poiDbId, String intentTag) {
            final Intent intent = new Intent(POI_CHANGED);
            intent.putExtra("poiDbId", poiDbId);
            intent.putExtra("intentTag", intentTag);
            sendLocalBroadcast(context, intent);
        }

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(POI_CHANGED);
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
            case POI_CHANGED: {
                // -1 is the fallback when the extra is absent, and it is treated as a malformed
                // broadcast.
                final int poiDbId = intent.getIntExtra("poiDbId", -1);
                final String intentTag = intent.getStringExtra("intentTag");

                if (poiDbId == -1) {
                    Log.e(TAG, "onReceive no poiDbId");
                    return;
                }

                // intentTag may be null if the sender did not attach one.
                onPoiChanged(poiDbId, intentTag);
                break;
            }
            }
        }

        /**
         * No-op hook that subclasses override; it is reached only for broadcasts carrying a valid
         * db id.
         */
        protected void onPoiChanged(int poiDbId, String intentTag) {
        }
    }

    // //////////////////////////////////////////////////////////////////////////////
    // QUERIES
    // //////////////////////////////////////////////////////////////////////////////

    /**
     * Queries for all CloudPoiDao, optionally including deleted ones, sorted by updateTimeMs.
     * 
     * @param callback
     * @see StdDatabaseResultsCallback
     * @see CloudPoiDaosCallback
     */
    public static void queryAllSortedByUpdateTime(boolean includeDeleted, CloudPoiDaosCallback callback) {
        // When includeDeleted is true, null is passed in place of the deleted filter.
        final StdDatabase.ColVal isNotDeleted = includeDeleted ? null : QUERY_NOT_DELETED;
        // Sorts on the updateTimeMs column, with false as the direction flag.
        final StdDatabase.SortDefn sortDefn = new StdDatabase.SortDefn("updateTimeMs", false);
        final StdDatabaseManager dbm = StdDatabaseManager.get();
        dbm.query(CloudPoiDao.class, TAG, callback, sortDefn, isNotDeleted);
    }

    /**
     * Queries the db for a CloudPoiDao with the specified db id.
     * 
     * @param dbId
     * @param callback
     * @see StdDatabaseResultCallback
     * @see CloudPoiDaoCallback
     */
    public static void queryDbId(int dbId, CloudPoiDaoCallback callback) {
        final StdDatabaseManager dbm = StdDatabaseManager.get();
        dbm.queryDbId(CloudPoiDao.class, TAG, dbId, callback);
    }

    /**
     * Returns all Locations that belong to the specified user AND were updated since the specified date AND have poi type 0.
     * 
     * @param userCloudId
     * @param updatedTimeMs
     * @param callback
     */
    public static void queryForBtleSync(CloudId userCloudId, long updatedTimeMs, CloudPoiDaosCallback callback) {
        // User, update-time and type-0 criteria are all passed together; there is no isDeleted
        // filter, so soft-deleted POIs are returned too.
        final StdDatabase.ColVal userCol = QUERY_USER(userCloudId, true);
        final StdDatabase.ColVal updatedCol = QUERY_UPDATED_AFTER_MS(updatedTimeMs);
        final StdDatabase.ColVal type = new StdDatabase.ColVal(KEY_POI_TYPE, 0);
        StdDatabaseManager.get().query(CloudPoiDao.class, TAG, callback, null, userCol, updatedCol, type);
    }

    /**
     * Returns the db CloudPoiDao with the specified token, if there is one.
     * 
     * @param poiToken
     * @param callback
     * @see StdDatabaseResultCallback
     * @see CloudPoiDaoCallback
     */
    public static void queryForToken(String poiToken, CloudPoiDaoCallback callback) {
        final StdDatabase.ColVal token = new StdDatabase.ColVal(KEY_POI_TOKEN, poiToken);
        // queryForFirst delivers a single row even if several rows share the token.
        StdDatabaseManager.get().queryForFirst(CloudPoiDao.class, TAG, callback, null, token);
    }

    /**
     * Queries for the specified CloudPoiDao by token.
     * 
     * MUST be called from a db worker thread.
     * 
     * @param poiToken
     * @return The CloudPoiDao with the specified token if there is one, null otherwise.
     */
    public static CloudPoiDao queryForToken(String poiToken) {
        // The synchronous lookup below touches the db directly, so the thread is checked first.
        ThreadChecker.assertWorker();
        final StdDatabase.ColVal tokenEq = new StdDatabase.ColVal(KEY_POI_TOKEN, poiToken);
        // Per the Javadoc, null is returned when no row has the token.
        return StdDatabaseManager.db().queryForFirst(CloudPoiDao.class, null, tokenEq);
    }

    /**
     * Returns all CloudPoiDao with a userCloudId of 0.
     * 
     * @param callback
     * @see StdDatabaseResultsCallback
     * @see CloudPoiDaosCallback
     */
    public static void queryOrphaned(CloudPoiDaosCallback callback) {
        // Matches rows whose userCloudId column is 0, meaning rows not tied to any user.
        final StdDatabase.ColVal userCloudIdIsZero = new StdDatabase.ColVal("userCloudId", 0);
        StdDatabaseManager.get().query(CloudPoiDao.class, TAG, callback, null, userCloudIdIsZero);
    }

    public static void querySavedLocationsUpdatedAfter(long updatedTimeMs, boolean sort,
            CloudPoiDaosCallback callback) {
        final StdDatabase.ColVal updatedCol = QUERY_UPDATED_AFTER_MS(updatedTimeMs);
        // Same type-0 filter as queryForBtleSync, but with no user restriction.
        final StdDatabase.ColVal type = new StdDatabase.ColVal(KEY_POI_TYPE, 0);
        // Without sorting, null is passed and no order is requested.
        final StdDatabase.SortDefn sortDefn = sort ? new StdDatabase.SortDefn("updateTimeMs", false) : null;
        StdDatabaseManager.get().query(CloudPoiDao.class, TAG, callback, sortDefn, updatedCol, type);
    }

    /**
     * MUST be called from a db worker thread.
     * 
     * @param updatedTimeMs
     */
    public static List<CloudPoiDao> queryUpdatedAfter(long updatedTimeMs) {
        ThreadChecker.assertWorker();
        final StdDatabase.ColVal updatedCol = QUERY_UPDATED_AFTER_MS(updatedTimeMs);
        // No type or deleted filter is applied, so every POI updated after the time is returned,
        // including soft-deleted ones.
        return StdDatabaseManager.db().query(CloudPoiDao.class, null, updatedCol);
    }

    /**
     * @see StdDatabaseResultsCallback
     * @see CloudPoiDaosCallback
     * @param updatedTimeMs
     * @param callback
     */
    public static void queryUpdatedAfter(long updatedTimeMs, CloudPoiDaosCallback callback) {
        final StdDatabase.ColVal updatedCol = QUERY_UPDATED_AFTER_MS(updatedTimeMs);
        // Callback counterpart of the worker-thread overload above, with the same single filter.
        StdDatabaseManager.get().query(CloudPoiDao.class, TAG, callback, null, updatedCol);
    }

}
