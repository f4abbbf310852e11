/*
 * Persists one power zone configuration as an ORMLite row and converts it to and from a cloud
 * record, a CruxBolt zone config wrapper and a CruxBolt biking profile. Static query helpers
 * either run synchronously on StdDatabaseManager.db(), mostly with a worker-thread check, or hand
 * off to StdDatabaseManager.get() with a typed callback. Zone boundaries are held as nine ceiling
 * columns, and getPwrZoneDefs turns the first zoneCount-1 of them into contiguous ZoneDefn ranges.
 * When the row changes, onChanged broadcasts a local intent carrying the row's dbId, which
 * Listener subclasses receive through onPowerZoneCfgChanged.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.avg.ZoneDefn;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.NumberUtils;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltBikingProfile;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPowerZoneCfg;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltTableType;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.resources.StdZonePower;

import java.util.List;
import java.util.Objects;

/**
 * Local database entry for CloudPowerZoneCfg.
 */
@DatabaseTable(tableName = "CloudPowerZoneCfgDao")
public class CloudPowerZoneCfgDao extends CloudDao {
   
    private static final String TAG = "CloudPowerZoneCfgDao";

    static final String FIELD_ORIGINATOR_TYPE = "originatorType";
    static final String FIELD_WORKOUT_TYPE = "workoutType";
    static final String FIELD_WORKOUT_TYPE_FAMILY = "workoutTypeFamily";
    static final String FIELD_WORKOUT_TYPE_LOCATION = "workoutTypeLocation";

    protected static final String KEY_IS_DELETED = "isDeleted";
   
    private static final String KEY_TOKEN = "token";
    
	/**
	 * Shared filter matching rows whose isDeleted column is 0; only the queries that pass it skip
	 * soft-deleted rows.
	 */
	private static final StdDatabase.ColVal QUERY_NOT_DELETED = new StdDatabase.ColVal(KEY_IS_DELETED, 0);

    /**
     * Concrete callback type for single-row async queries, so callers get CloudPowerZoneCfgDao
     * results without casting.
     */
    @SuppressWarnings("unchecked")
    public static class CloudPowerZoneCfgDaoCallback extends StdDatabaseManager.StdDatabaseResultCallback<CloudPowerZoneCfgDao> {
    }

    /**
     * Concrete callback type for async queries that return a list of rows.
     */
    @SuppressWarnings("unchecked")
    public static class CloudPowerZoneCfgDaosCallback extends StdDatabaseManager.StdDatabaseResultsCallback<CloudPowerZoneCfgDao> {
    }

    /**
     * Receives the local broadcast sent from onChanged; subclasses override onPowerZoneCfgChanged
     * to react to a saved or changed row.
     */
    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "com.ralrevio.support.cloud.CloudPowerZoneCfgDao.";

        private static final String POWER_ZONE_CFG_CHANGED = PREFIX + "POWER_ZONE_CFG_CHANGED";

        /**
         * The "dbId" and "intentTag" extra keys must match the ones read in onReceive.
         */
        private static void notifyPowerZoneCfgChanged(Context context, int dbId, String intentTag) {
            Intent intent = new Intent(POWER_ZONE_CFG_CHANGED);
            intent.putExtra("dbId", dbId);
            intent.putExtra("intentTag", intentTag);
            sendLocalBroadcast(context, intent);
        }

        @Override
        protected final void populateFilter(IntentFilter intentFilter) {
            intentFilter.addAction(POWER_ZONE_CFG_CHANGED);
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
                case POWER_ZONE_CFG_CHANGED: {
                    // -1 is the "missing" default, so an intent without a dbId is logged and
                    // dropped instead of reaching the hook.
                    int dbId = intent.getIntExtra("dbId", -1);
                    String intentTag = intent.getStringExtra("intentTag");
                    if (dbId == -1) {
                        Log.e(TAG, "onReceive no dbId");
                    } else {
                        onPowerZoneCfgChanged(dbId, intentTag);
                    }
                    break;
                }
            }
        }

        /**
         * Empty hook; intentTag is whatever the caller passed to onChanged and may be null.
         */
        protected void onPowerZoneCfgChanged(int dbId, String intentTag) {
        }
    }

    /**
     * Async lookup by local row id; the result arrives on the callback.
     */
    public static void queryDbId(int dbId, CloudPowerZoneCfgDaoCallback callback) {
        StdDatabaseManager.get().queryDbId(CloudPowerZoneCfgDao.class, TAG, dbId, callback);
    }

    /**
     * Same filters as queryUpdatedAfter except that QUERY_USER gets true here; neither excludes
     * deleted rows, so soft-deleted rows are returned for syncing.
     */
    public static void queryForBtleSync(CloudId userClId, long updatedAfterMs, CloudPowerZoneCfgDaosCallback callback) {
        StdDatabase.ColVal clIdUsr  = QUERY_USER(userClId, true);
        StdDatabase.ColVal clIdTime = QUERY_UPDATED_AFTER_MS(updatedAfterMs);
        StdDatabaseManager.get().query(CloudPowerZoneCfgDao.class, TAG, callback, null, clIdUsr, clIdTime);
    }

    /**
     * Synchronous; ThreadChecker.warnWorker is used here where the sibling synchronous queries
     * call assertWorker.
     */
    public static CloudPowerZoneCfgDao queryForClId(long cloudId) {
        ThreadChecker.warnWorker(TAG, "queryForClId");

        StdDatabase.ColVal clId = QUERY_CLID2(cloudId);
        return StdDatabaseManager.db().queryForFirst(CloudPowerZoneCfgDao.class, null, clId);
    }
    
    /**
     * Token lookup scoped to one user; the overload below matches the token across every user.
     */
    public static CloudPowerZoneCfgDao queryForToken(CloudId userClId, String token) {
        ThreadChecker.assertWorker();

        StdDatabase.ColVal clId = QUERY_USER( userClId, false);
        StdDatabase.ColVal tok = new StdDatabase.ColVal(KEY_TOKEN, token); 
        return StdDatabaseManager.db().queryForFirst(CloudPowerZoneCfgDao.class, null, clId, tok);
    }
    
    public static CloudPowerZoneCfgDao queryForToken(String token) {
        ThreadChecker.assertWorker();

        StdDatabase.ColVal tok = new StdDatabase.ColVal(KEY_TOKEN, token); 
        return StdDatabaseManager.db().queryForFirst(CloudPowerZoneCfgDao.class, null, tok);
    }

    public static void queryForToken(String token, CloudPowerZoneCfgDaoCallback callback) {
        StdDatabase.ColVal tok = new StdDatabase.ColVal(KEY_TOKEN, token); 
        StdDatabaseManager.get().queryForFirst(CloudPowerZoneCfgDao.class, TAG, callback, null, tok);
    }

    /**
     * Async variant; unlike the synchronous overload below it does not add QUERY_NOT_DELETED, so a
     * soft-deleted row can be returned.
     */
    public static void queryForWorkoutFamily(CloudId userClId, int workoutTypeFamily, CloudPowerZoneCfgDaoCallback callback) {
        StdDatabase.ColVal clId   = QUERY_USER(userClId, false);
        StdDatabase.ColVal family = new StdDatabase.ColVal(FIELD_WORKOUT_TYPE_FAMILY, workoutTypeFamily);
        StdDatabaseManager.get().queryForFirst(CloudPowerZoneCfgDao.class, TAG, callback, null, clId, family);
    }

    /**
     * Synchronous and limited to rows that are not deleted, but it has no worker-thread check, so
     * the caller decides which thread runs it.
     */
    public static CloudPowerZoneCfgDao queryForWorkoutFamily(CloudId userClId, int workoutFamily) {
        StdDatabase.ColVal clId = QUERY_USER(userClId, false);
        StdDatabase.ColVal family = new StdDatabase.ColVal(FIELD_WORKOUT_TYPE_FAMILY, workoutFamily);
        return StdDatabaseManager.db().queryForFirst(CloudPowerZoneCfgDao.class, null, clId, family, QUERY_NOT_DELETED);
    }
    
    /**
     * Combines user, update-time and not-deleted filters in one synchronous query.
     */
    public static List<CloudPowerZoneCfgDao> queryNotDeletedUpdatedAfter(CloudId userClId, long updatedAfterMs) {
        ThreadChecker.assertWorker();

        StdDatabase.ColVal clId       = QUERY_USER(userClId, false);
        StdDatabase.ColVal clIdTime   = QUERY_UPDATED_AFTER_MS(updatedAfterMs);
        return StdDatabaseManager.db().query(CloudPowerZoneCfgDao.class, null, clId, clIdTime, QUERY_NOT_DELETED);
    }

    /**
     * Every row in the table, deleted ones and every user's rows included.
     */
    public static List<CloudPowerZoneCfgDao> queryAll() {
        ThreadChecker.assertWorker();

        return StdDatabaseManager.db().query(CloudPowerZoneCfgDao.class, null);
    }

    /**
     * Async; deleted rows are not filtered out.
     */
    public static void queryUpdatedAfter(CloudId userClId, long updatedAfterMs, CloudPowerZoneCfgDaosCallback callback) {
        StdDatabase.ColVal clId     = QUERY_USER(userClId, false);
        StdDatabase.ColVal clIdTime = QUERY_UPDATED_AFTER_MS(updatedAfterMs);
        StdDatabaseManager.get().query(CloudPowerZoneCfgDao.class, TAG, callback, null, clId, clIdTime);
    }

    /**
     * All of one user's rows, deleted ones included.
     */
    public static void queryUser(CloudId userClId, CloudPowerZoneCfgDaosCallback callback) {
        StdDatabase.ColVal clId = QUERY_USER(userClId, false);
        StdDatabaseManager.get().query(CloudPowerZoneCfgDao.class, TAG, callback, null, clId);
    }

    // //////////////////////////////////////////////////////////////////
    // REMOTE->LOCAL
    // //////////////////////////////////////////////////////////////////

    public boolean updateFrom(CloudPowerZoneCfg cloudPowerZoneCfg) {
        // The result is found by comparing hashCode before and after the copy, so only fields
        // covered by hashCode count; mClId and mUserClId changes are visible only through the
        // token derived from the cloud id.
        final int oldHC = hashCode();

        // A record arriving from the cloud always revives the row locally.
        mIsDeleted = 0;
        
        // The token is the decimal text of the cloud id, e.g. cloud id 42 gives "42", the same
        // fallback createCruxBoltPowerZoneCfg uses when mToken is null.
        mToken = String.valueOf(cloudPowerZoneCfg.getClIdInt());
        mClId  = cloudPowerZoneCfg.getClIdInt();
        mUserClId = cloudPowerZoneCfg.getUserClIdInt();

        setName(cloudPowerZoneCfg.getName());
        setPrimary(cloudPowerZoneCfg.isPrimary() ? 1 : 0);
        
        // setZoneCount and setCeilingW turn null Integers from the cloud record into 0.
        setZoneCount(cloudPowerZoneCfg.getZoneCount());
        
        setCeilingW(1, cloudPowerZoneCfg.getZone1());
        setCeilingW(2, cloudPowerZoneCfg.getZone2());
        setCeilingW(3, cloudPowerZoneCfg.getZone3());
        setCeilingW(4, cloudPowerZoneCfg.getZone4());
        setCeilingW(5, cloudPowerZoneCfg.getZone5());
        setCeilingW(6, cloudPowerZoneCfg.getZone6());
        setCeilingW(7, cloudPowerZoneCfg.getZone7());
        setCeilingW(8, cloudPowerZoneCfg.getZone8());
        setCeilingW(9, cloudPowerZoneCfg.getZone9());
        setCeilingW(10, cloudPowerZoneCfg.getZone10());

        setCriticalPower(cloudPowerZoneCfg.getCriticalPower());

        mWorkoutType = cloudPowerZoneCfg.getWorkoutType();
        mWorkoutTypeFamily = cloudPowerZoneCfg.getWorkoutTypeGroup();
        mWorkoutLocationType = cloudPowerZoneCfg.getWorkoutLocationType();  

        mOriginatorType = NumberUtils.tryOrZero(cloudPowerZoneCfg.getOriginatorTypeID());  
        mFitnessApp = NumberUtils.tryOrZero(cloudPowerZoneCfg.getFitnessAppID());  
        
        // One column holds both values: run workout families take the cloud's CTP figure, every
        // other family takes FTP.
        if (CruxWorkoutType_.is_run(mWorkoutTypeFamily)) {
            mFtpOrCp = cloudPowerZoneCfg.getCtp(); 
        } else {
            mFtpOrCp = cloudPowerZoneCfg.getFtp();
        }

        mMap = cloudPowerZoneCfg.getMap();
        mAc = cloudPowerZoneCfg.getAc();
        mNm = cloudPowerZoneCfg.getNm();
        
        final int newHC = hashCode();
        
        return (oldHC != newHC);
    }

    /**
     * Copies every field from the device wrapper, including update time and deleted flag, and
     * reports no change result; both mCriticalPower and mFtpOrCp come from getFtpOrCp.
     */
    public void updateFrom(CruxBoltPowerZoneCfg cruxBoltPowerZoneCfg) {
        mAc = cruxBoltPowerZoneCfg.get4dpAc();
        mCriticalPower = cruxBoltPowerZoneCfg.getFtpOrCp();
        mFitnessApp = cruxBoltPowerZoneCfg.getFitnessAppId();
        mFtpOrCp = cruxBoltPowerZoneCfg.getFtpOrCp();
        mIsDeleted = cruxBoltPowerZoneCfg.isDeleted() ? 1 : 0;
        mMap = cruxBoltPowerZoneCfg.get4dpMap();
        mName = cruxBoltPowerZoneCfg.getName();
        mNm = cruxBoltPowerZoneCfg.get4dpNm();
        
        // The long ids are cast to int, so values outside the int range wrap.
        mClId = (int) cruxBoltPowerZoneCfg.getCloudId();
        mOriginatorType = cruxBoltPowerZoneCfg.getOriginatorType();
        mPrimary = cruxBoltPowerZoneCfg.isPrimary() ? 1 : 0;
        mToken = cruxBoltPowerZoneCfg.getToken();
        mUpdateTimeMs = cruxBoltPowerZoneCfg.getUpdateAbsTimeMs();
        mUserClId = (int) cruxBoltPowerZoneCfg.getCloudUserId();
        mWorkoutLocationType = cruxBoltPowerZoneCfg.getScopeWorkoutLocationType();
        mWorkoutType = cruxBoltPowerZoneCfg.getScopeWorkoutType();
        mWorkoutTypeFamily = cruxBoltPowerZoneCfg.getScopeWorkoutTypeGroup();
        mZoneCount = cruxBoltPowerZoneCfg.getZoneCount();
        
        // Zones 1 through 9 match the nine ceiling columns.
        for (int zoneNum = 1; zoneNum < 10; zoneNum++) {
            setCeilingW(zoneNum, cruxBoltPowerZoneCfg.getCeiling(zoneNum));
        }
    }

    // //////////////////////////////////////////////////////////////////
    // LOCAL->REMOTE
    // //////////////////////////////////////////////////////////////////

    public boolean commit(long oldCloudId, String oldToken) {
        // Delegates to the base class's commitInternal with its flag set to true.
        return commitInternal(oldCloudId, oldToken, true);
    }

    /**
     * Builds a device wrapper from this row's fields; mCriticalPower is not written to it.
     */
    public CruxBoltPowerZoneCfg createCruxBoltPowerZoneCfg() {
        CruxBoltPowerZoneCfg cruxBoltPowerZoneCfg = CruxBoltPowerZoneCfg.createWrapperDefault();

        cruxBoltPowerZoneCfg.set4dpAc(mAc);
        cruxBoltPowerZoneCfg.set4dpMap(mMap);
        cruxBoltPowerZoneCfg.set4dpNm(mNm);
        cruxBoltPowerZoneCfg.setCloudId(mClId);
        cruxBoltPowerZoneCfg.setCloudUserId(mUserClId);
        cruxBoltPowerZoneCfg.setFitnessAppId(mFitnessApp);
        cruxBoltPowerZoneCfg.setFtpOrCp(mFtpOrCp);
        cruxBoltPowerZoneCfg.setIsDeleted(mIsDeleted > 0);
        cruxBoltPowerZoneCfg.setIsPrimary(mPrimary > 0);
        cruxBoltPowerZoneCfg.setName(mName);
        cruxBoltPowerZoneCfg.setOriginatorType(mOriginatorType);
        cruxBoltPowerZoneCfg.setScopeWorkoutLocationType(mWorkoutLocationType);
        cruxBoltPowerZoneCfg.setScopeWorkoutType(mWorkoutType);
        cruxBoltPowerZoneCfg.setScopeWorkoutTypeGroup(mWorkoutTypeFamily);
        // A null token falls back to the cloud id as text, e.g. mClId 42 sends "42".
        cruxBoltPowerZoneCfg.setToken(mToken != null ? mToken : ("" + mClId));
        cruxBoltPowerZoneCfg.setUpdateAbsTimeMs(mUpdateTimeMs);
        cruxBoltPowerZoneCfg.setZoneCount(mZoneCount);

        // getCeilingW returns 0 for zones above mZoneCount and logs an error, so with zoneCount 5
        // zones 6 to 9 are sent as 0.
        for (int i = 1; i < 10; i++)
            cruxBoltPowerZoneCfg.setCeiling(i, getCeilingW(i));

        return cruxBoltPowerZoneCfg;
    }

    /**
     * Maps the four power values onto the profile: mAc to 1 minute, mFtpOrCp to 20 minutes, mMap
     * to 5 minutes, mNm to 5 seconds.
     */
    public CruxBoltBikingProfile createCruxBoltBikingProfile() {
        CruxBoltBikingProfile cruxBoltBikingProfile = CruxBoltBikingProfile.createWrapper();

        // A value of 0 is treated as unset and leaves that profile field untouched.
        if (mAc != 0) {
            cruxBoltBikingProfile.set4dpPower1m(this.mAc);
        }

        if (mFtpOrCp != 0) {
            cruxBoltBikingProfile.set4dpPower20m(this.mFtpOrCp);
        }

        if (mMap != 0) {
            cruxBoltBikingProfile.set4dpPower5m(this.mMap);
        }

        if (mNm != 0) {
            cruxBoltBikingProfile.set4dpPower5s(this.mNm);
        }

        cruxBoltBikingProfile.setCloudId(this.getClIdInt());
        cruxBoltBikingProfile.setCloudUserId(this.getUserClIdInt());
        cruxBoltBikingProfile.setDeleted(this.isDeleted());
        cruxBoltBikingProfile.setScopeLocationType(this.getWorkoutTypeLocation());
        cruxBoltBikingProfile.setToken(this.getToken(""));
        cruxBoltBikingProfile.setUpdateAbsTimeMs(this.getUpdateTimeMs());

        return cruxBoltBikingProfile;
    }

    /**
     * Logs only a subset of fields; workout scope, originator and fitness app are omitted.
     */
    @Override
    public String toString() {
        return "CloudPowerZoneCfgDao [tok=" + mToken + " name=" + mName + " primary="
                + mPrimary + " count=" + mZoneCount + " ftpCp=" + mFtpOrCp + " map=" + mMap + " ac=" + mAc + " nm="
                + mNm + " del=" + mIsDeleted + " ceils=[" + mCeiling1 + "," + mCeiling2 + "," + mCeiling3 + ","
                + mCeiling4 + "," + mCeiling5 + "," + mCeiling6 + "," + mCeiling7 + "," + mCeiling8 + "," + mCeiling9
                + "] criticalPower=" + mCriticalPower + " " + mUpdateTimeMs + "]";
    }

    /**
     * Supplies this class's log tag to the base class.
     */
    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * The base class runs first, then the broadcast carries getDbId() so Listener.onReceive can
     * find the row.
     */
    @Override
    protected void onChanged(String intentTag) {
        super.onChanged(intentTag);
        Listener.notifyPowerZoneCfgChanged(StdDatabaseManager.db().getContext(), getDbId(), intentTag);
    }

    @DatabaseField(columnName = "name")
    protected String mName = "";

    @DatabaseField(columnName = "primary")
    protected int mPrimary = 0;

    @DatabaseField(columnName = "zoneCount")
    protected int mZoneCount = 0;
    
    @DatabaseField(columnName = FIELD_WORKOUT_TYPE)
    protected int mWorkoutType = 255;
    
    @DatabaseField(columnName = FIELD_WORKOUT_TYPE_FAMILY)
    protected int mWorkoutTypeFamily = 255;
    
    @DatabaseField(columnName = FIELD_WORKOUT_TYPE_LOCATION)
    protected int mWorkoutLocationType = 255;
    
    @DatabaseField(columnName = FIELD_ORIGINATOR_TYPE)
    protected int mOriginatorType = 0;
    
    @DatabaseField(columnName = "fitnessApp")
    protected int mFitnessApp = 0;
    
    @DatabaseField(columnName = "ftpOrCp")
    protected int mFtpOrCp = 0;

    @DatabaseField(columnName = "map")
    protected int mMap = 0;

    @DatabaseField(columnName = "ac")
    protected int mAc = 0;
    
    @DatabaseField(columnName = "nm")
    protected int mNm = 0;

    @DatabaseField(columnName = "ceiling1")
    protected int mCeiling1 = 0;

    @DatabaseField(columnName = "ceiling2")
    protected int mCeiling2 = 0;

    @DatabaseField(columnName = "ceiling3")
    protected int mCeiling3 = 0;

    @DatabaseField(columnName = "ceiling4")
    protected int mCeiling4 = 0;

    @DatabaseField(columnName = "ceiling5")
    protected int mCeiling5 = 0;

    @DatabaseField(columnName = "ceiling6")
    protected int mCeiling6 = 0;

    @DatabaseField(columnName = "ceiling7")
    protected int mCeiling7 = 0;

    @DatabaseField(columnName = "ceiling8")
    protected int mCeiling8 = 0;

    @DatabaseField(columnName = "ceiling9")
    protected int mCeiling9 = 0;

    @DatabaseField(columnName = "criticalPower")
    protected int mCriticalPower = 0;
    
    /**
     * Stored as 0 or 1; isDeleted treats any non-zero value as deleted.
     */
    @DatabaseField(columnName = KEY_IS_DELETED)
    protected int mIsDeleted = 0;
    
    /**
     * No default, so it stays null until set; createCruxBoltPowerZoneCfg substitutes the cloud id.
     */
    @DatabaseField(columnName = "token")
    protected String mToken;

    public int getCriticalPower() {
        return mCriticalPower;
    }

    public void setCriticalPower(int criticalPower) {
        this.mCriticalPower = criticalPower;
    }
    
    public int getFitnessApp() {
        return mFitnessApp;
    }

    public int getFtpOrCp() {
        return mFtpOrCp;
    }
    
    /**
     * Returns true only when the stored 0/1 flag actually flips.
     */
    public boolean setDeleted(boolean isDeleted) {
        final boolean didChange = (mIsDeleted != (isDeleted ? 1 : 0));
        mIsDeleted = isDeleted ? 1 : 0;
        return didChange;
    }

    public void setFtpOrCp(int ftpOrCp) {
        this.mFtpOrCp = ftpOrCp;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getOriginatorType() {
        return mOriginatorType;
    }

    /** Returns an array containing the defn for each zone */
    public ZoneDefn[] getPwrZoneDefs() {
        // Zone counts outside 5 to 8 are reported through Log.assert_ before the arrays are built.
        int zoneCount = getZoneCount();
        if (zoneCount < 5 || zoneCount > 8) {
            Log.assert_("Invalid zoneCount " + zoneCount);
        }

        // Integer.MAX_VALUE closes the list so the last zone has an open upper bound.
        double[] zoneVals = new double[] { mCeiling1, mCeiling2, mCeiling3, mCeiling4, mCeiling5, mCeiling6, mCeiling7,
                mCeiling8, mCeiling9, Integer.MAX_VALUE };
        ZoneDefn[] pwrZones = new ZoneDefn[zoneCount];

        // Trace with zoneCount 5 and ceilings 100, 150, 200, 250: zones become [0,100], [100,150],
        // [150,200], [200,250], [250,MAX]; mCeiling5 and above are not read.
        pwrZones[0] = new ZoneDefn(0, zoneVals[0]);
        pwrZones[zoneCount - 1] = new ZoneDefn(zoneVals[zoneCount - 2], Integer.MAX_VALUE);

        // Middle zones each run from the previous ceiling to their own, so the ranges are
        // contiguous with no gaps.
        for (int i = 1; i < zoneCount - 1; i++) {
            pwrZones[i] = new ZoneDefn(zoneVals[i-1], zoneVals[i]);
        }

        return pwrZones;
    }

    /**
     * Converts the same ranges into StdZonePower values through StdZonePower.fromZoneDefs.
     */
    public StdZonePower[] getStdPowerZones() {
        return StdZonePower.fromZoneDefs(getPwrZoneDefs());
    }

    @Override
    public String getToken() {
        return mToken;
    }
    
    public void setToken(String token) {
        mToken = token;
    }
    
    public int getWorkoutType() {
        return mWorkoutType;
    }

    public int getWorkoutTypeFamily() {
        return mWorkoutTypeFamily;
    }
    
    public void setWorkoutTypeFamily(int workoutTypeFamily) {
        mWorkoutTypeFamily = workoutTypeFamily;
    }

    public int getWorkoutTypeLocation() {
        return mWorkoutLocationType;
    }
    public int getZoneCount() {
        return mZoneCount;
    }

    /**
     * A null count is stored as 0.
     */
    public void setZoneCount(Integer zoneCount) {
        mZoneCount = zoneCount != null ? zoneCount : 0;
    }

    /**
     * Covers the same 24 fields that equals compares; mClId, mUserClId, mUpdateTimeMs and
     * base-class fields are not included. updateFrom(CloudPowerZoneCfg) relies on this hash to
     * detect changes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mToken, mName, mPrimary, mZoneCount, mWorkoutType, mWorkoutTypeFamily, mWorkoutLocationType, mOriginatorType, mFitnessApp,
                mFtpOrCp, mMap, mAc, mNm, mCeiling1, mCeiling2, mCeiling3, mCeiling4, mCeiling5, mCeiling6, mCeiling7,
                mCeiling8, mCeiling9, mCriticalPower, mIsDeleted);
    }

	/**
	 * The getClass check means an instance of a subclass never equals an instance of this class.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) 
			return true;
		
		if((o == null) || (getClass() != o.getClass())) 
			return false;
		  
		CloudPowerZoneCfgDao other = (CloudPowerZoneCfgDao) o; 
		return 
			(mZoneCount == other.mZoneCount) &&
			(mWorkoutType == other.mWorkoutType) &&
			(mWorkoutTypeFamily == other.mWorkoutTypeFamily) &&
			(mWorkoutLocationType == other.mWorkoutLocationType) &&
			(mOriginatorType == other.mOriginatorType) &&
			(mFitnessApp == other.mFitnessApp) &&
			(mFtpOrCp == other.mFtpOrCp) &&
			(mCeiling1 == other.mCeiling1) &&
			(mCeiling2 == other.mCeiling2) &&
			(mCeiling3 == other.mCeiling3) &&
			(mCeiling4 == other.mCeiling4) &&
			(mCeiling5 == other.mCeiling5) &&
			(mCeiling6 == other.mCeiling6) &&
			(mCeiling7 == other.mCeiling7) &&
			(mCeiling8 == other.mCeiling8) &&
			(mCeiling9 == other.mCeiling9) &&
			(mPrimary == other.mPrimary) &&
			(mMap == other.mMap) &&
			(mAc == other.mAc) &&
			(mNm == other.mNm) &&
			(mCriticalPower == other.mCriticalPower) &&
			Objects.equals(mName, other.mName) &&
			(mIsDeleted == other.mIsDeleted) &&
			Objects.equals(mToken, other.mToken);
	}

    @Override
    public boolean isDeleted() {
        return mIsDeleted != 0;
    }

    /**
     * Returns the stored int flag rather than a boolean; setPrimary and updateFrom write 1 for
     * primary.
     */
    public int isPrimary() {
        return mPrimary;
    }
    
    /**
     * Returns the ceiling watt for the indicated zone number, or Integer.MAX_VALUE for zone numbers from 10 up.
     * 
     * @param zoneNum
     *            starting (and most common case) from 1
     * @return ceiling watt for the specified zone number OR 0 if invalid zoneNum&gt;zoneCount.
     */
    public int getCeilingW(int zoneNum) {
        // This check runs before the switch, so a zone number above mZoneCount returns 0; e.g.
        // with zoneCount 8, zone 9 returns 0 and zone 10 returns MAX only when mZoneCount is at
        // least 10.
        if (zoneNum > mZoneCount) {
            Log.e(TAG, "getCeilingW index higher than zone count");
            return 0;
        }

        switch (zoneNum) {
        // Negative zone numbers pass the count check and reach the default branch, which returns
        // Integer.MAX_VALUE.
        case 0:
            Log.w(TAG, "getCeilingW unexpected zoneNum=0");
            return 0;
        case 1:
            return mCeiling1;
        case 2:
            return mCeiling2;
        case 3:
            return mCeiling3;
        case 4:
            return mCeiling4;
        case 5:
            return mCeiling5;
        case 6:
            return mCeiling6;
        case 7:
            return mCeiling7;
        case 8:
            return mCeiling8;
        case 9:
            return mCeiling9;
        case 10:
            return Integer.MAX_VALUE;
        default:
            Log.w(TAG, "getCeilingW unexpected zoneNum=" + zoneNum);
            return Integer.MAX_VALUE;
        }
    }

    public void setCeilingW(int zoneNum, Integer ceilingW) {
        // A null ceiling is stored as 0.
        ceilingW = ceilingW != null ? ceilingW : 0;
        switch (zoneNum) {
        case 1:
            mCeiling1 = ceilingW;
            break;
        case 2:
            mCeiling2 = ceilingW;
            break;
        case 3:
            mCeiling3 = ceilingW;
            break;
        case 4:
            mCeiling4 = ceilingW;
            break;
        case 5: 
            mCeiling5 = ceilingW;
            break;
        case 6:
            mCeiling6 = ceilingW;
            break;
        case 7:
            mCeiling7 = ceilingW;
            break;
        case 8:
            mCeiling8 = ceilingW;
            break;
        case 9:
            mCeiling9 = ceilingW;
            break;
        // Zone 10 logs an error and falls through to default; it and any other number outside 1 to
        // 9 change no field.
        case 10:
            Log.e(TAG, "setCeilingW unexpected zoneNum=" + zoneNum);
        default:
            break;
        }
    }
    
    public void setPrimary(int primary) {
        mPrimary = primary;
    }

	/**
	 * Reports POWER_ZONE_CFGS as the CruxBolt table type for this row kind.
	 */
	@Override
	public int getCruxBoltTableType() {
		return CruxBoltTableType.POWER_ZONE_CFGS;
	}
	

}
