/*
 * Keeps the cloud-sync fields shared by database rows (cloud id, owning user's cloud id, last
 * update time) and reads and writes typed settings as strings in a key/value map that subclasses
 * supply through values(). commitInternal must run on a worker thread. It stamps the update time,
 * saves the row through StdDatabaseManager and, when the save reports a change, sends a
 * CLOUD_DAO_CHANGED local broadcast. Listener turns that broadcast, plus Kotlin-common entity and
 * segment events, into overridable per-kind callbacks. The static QUERY_ helpers build column
 * filters on the same columns the fields map to.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.j256.ormlite.field.DatabaseField;
import com.ralrevio.common.codecs.Crc16;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Convert;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltTableType;
import com.ralrevio.kotlin_common.database.entity.KEntityType;
import com.ralrevio.support.database.StdDao;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.kc.StdKotlinCommonManager;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.segments.StdEffortId;
import com.ralrevio.support.segments.StdSegmentDao;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class CloudDao extends StdDao {

    public static final String CLID = "objectCloudId";

    protected static final String UPDATE_TIME_MS = "updateTimeMs";

    protected static final String USER_CLID = "userCloudId";

    @DatabaseField(columnName = CLID)
    protected int mClId;

    @DatabaseField(columnName = UPDATE_TIME_MS)
    protected long mUpdateTimeMs;

    /**
     * Owner's cloud id. QUERY_USER_CLID treats the values 0 and -1 as shared rows when a caller
     * asks for shared rows.
     */
    @DatabaseField(columnName = USER_CLID)
    protected int mUserClId;

    public static final String COMMIT_TAG_BTLE_SYNC_FRAMEWORK_PUSH = "BtleSyncFrameworkPush";

    public long getClId() {
        return mClId;
    }

    public int getClIdInt() {
        return mClId;
    }

    public abstract int getCruxBoltTableType();

    /**
     * Extends the parent checksum with the update time and the deleted flag, so a row whose only
     * change is a new timestamp or deletion state still gets a different CRC.
     */
    @Override
    public Crc16 getCrc() {
        Crc16 crc = super.getCrc();
        crc.addTimeMs(getUpdateTimeMs());
        crc.add(Boolean.valueOf(isDeleted()));
        return crc;
    }

    /**
     * Looks the key up in the subclass map from values(). With the default values(), which returns
     * a new empty map, this always returns defVal.
     */
    public String getString(String key, String defVal) {
        String str = values().get(key);
        return str != null ? str : defVal;
    }

    /**
     * Falls back to defVal when the subclass has no token. commitInternal uses this to log
     * "CLID:<id>" in place of a missing token.
     */
    public final String getToken(String defVal) {
        final String token = getToken();
        return token != null ? token : defVal;
    }

    public long getUpdateTimeMs() {
        return mUpdateTimeMs;
    }

    public long getUserClId() {
        return mUserClId;
    }

    public int getUserClIdInt() {
        return mUserClId;
    }

    /**
     * Defaults to false. The value feeds both getCrc and toJson, so a subclass that overrides it
     * changes both the checksum and the JSON.
     */
    public boolean isDeleted() {
        return false;
    }

    /**
     * The return value reports whether the stored id differed from the new one, comparing before
     * the int cast is applied.
     */
    public boolean setClId(long clId) {
        boolean changed = mClId != clId;
        mClId = (int) clId;
        return changed;
    }

    public boolean setClId(int clId) {
        boolean changed = mClId != clId;
        mClId = clId;
        return changed;
    }

    public boolean setUserClId(long userClId) {
        boolean changed = mUserClId != userClId;
        mUserClId = (int) userClId;
        return changed;
    }

    public boolean setUserClId(int userClId) {
        boolean changed = mUserClId != userClId;
        mUserClId = userClId;
        return changed;
    }

    @Override
    public void toJson(JsonWriter writer, boolean detailed) throws IOException {
        super.toJson(writer, detailed);
        writer.put("user", getUserClIdInt());
        writer.put("clId", getClId());
        writer.putTimeMs("updateTime", getUpdateTimeMs());
        writer.put("deleted", Boolean.valueOf(isDeleted()));
    }

    protected abstract String TAG();

    /**
     * Queues the commit on the database manager's worker and returns at once. Listeners are always
     * notified on a change, because notify is fixed to true.
     */
    protected void commitAsyncInternal(final long updateTimeMs, final String intentTag) {
        final String tag = TAG();

        StdDatabaseManager.get().post(new StdManager.StdRunnable<Void>(tag + "-commitAsync") {

            @Override
            protected Void onBackground() {
                commitInternal(updateTimeMs, intentTag, true);
                return null;
            }
        });
    }

    protected boolean commitInternal(Long updateTimeMs, String intentTag, boolean notify) {
        final String tag = TAG();

        // The database write below must not run on the calling UI thread. Callers that aren't on a
        // worker should use commitAsyncInternal.
        ThreadChecker.assertWorker();

        final long startTimeMs = TimePeriod.upTimeMs();
        final StdDatabase db = StdDatabaseManager.db();

        // The timestamp is set before the save so the stored row carries it. A null or negative
        // value becomes the current time.
        setUpdateTimeMs(updateTimeMs);
        boolean changed = db.createOrUpdate(this);

        final String token = getToken("CLID:" + getClId());

        Log.v(tag, "commit " + token, "took", TimePeriod.upTimeElapsedMs(startTimeMs) + "ms changed=" + changed, "[" + intentTag + "]");

        // Broadcasts only when the database reports a real change and the caller asked for
        // notification, so an unchanged save stays silent.
        if (changed && notify) {
            onChanged(intentTag);
        }

        return changed;
    }

    /**
     * Any stored value other than "0" reads as true, for example "1" or "5". A missing key gives
     * defVal.
     */
    protected boolean getBoolean(String key, boolean defVal) {
        String boo = values().get(key);
        return boo == null? defVal: !"0".equals(boo);
    }

    /**
     * Returns defVal both when the key is absent and when Convert.toNumber cannot parse the stored
     * text.
     */
    protected Number getNumber(String key, Number defVal) {
        String strVal = values().get(key);
        if (strVal == null)
            return defVal;
        Number numVal = Convert.toNumber(strVal);
        return (numVal != null)? numVal: defVal;
    }

    /**
     * Sends the row's tag, database id, cloud id, token, table type and intentTag to every
     * Listener. notifyChanged packs them under the extra keys that onReceive reads back.
     */
    protected void onChanged(String intentTag) {
        Listener.notifyChanged(StdDatabaseManager.db().getContext(), TAG(), getDbId(), getClIdInt(), getToken(), getCruxBoltTableType(), intentTag);
    }

    /**
     * Booleans are stored as the numbers 1 and 0 and then as the text "1" and "0", which
     * getBoolean reads back.
     */
    protected boolean setBoolean(String key, boolean set) {
        return setNumber(key, set ? 1 : 0);
    }

    protected boolean setNumber(String key, Number num) {
        return setString(key, "" + num);
    }

    /**
     * @return if the value changed
     */
    protected boolean setString(String key, String str) {
        String prevStr = values().put(key, str);
        // A key with no previous value gives a null prevStr and counts as changed. Only a change
        // is logged.
        boolean changed = !str.equals(prevStr);
        if (changed) {
            Log.v(TAG(), "setString " + key + " " + prevStr + " >> " + str);
        }
        return changed;
    }

    protected boolean setUpdateTimeMs(Long updateTimeMs) {
        // Example: -5 or null resolves to TimeInstant.nowMs(), while 1000 is kept as 1000. The
        // return value reports whether the stored time moved.
        Long time = (updateTimeMs == null || updateTimeMs < 0L) ? TimeInstant.nowMs() : updateTimeMs;
        boolean changed = mUpdateTimeMs != time;
        mUpdateTimeMs = time;
        return changed;
    }

    /**
     * Subclasses are expected to override this. The default logs an error and hands back a fresh
     * empty map on each call, so later reads see nothing that was written.
     */
    protected Map<String, String> values() {
        final String tag = TAG();
        Log.e(tag, "values forgot to override values()");
        return new HashMap<>();
    }

    // ------------------------------------------------------
    // QUERY_xxx
    // ------------------------------------------------------

    protected static StdDatabase.ColVal QUERY_CLID(int clId) {
        return new StdDatabase.ColVal(CLID, Integer.valueOf(clId));
    }

    protected static StdDatabase.ColVal QUERY_CLID2(long clId) {
        return new StdDatabase.ColVal(CLID, Integer.valueOf((int) clId));
    }

    /**
     * A non-positive time yields null instead of a filter, and callers must handle that null.
     * Otherwise the filter matches rows whose update time is strictly greater.
     */
    protected static StdDatabase.ColVal QUERY_UPDATED_AFTER_MS(long afterTimeMs) {
        return (afterTimeMs > 0) ? new StdDatabase.ColVal(UPDATE_TIME_MS, Long.valueOf(afterTimeMs), StdDatabase.ColVal.ColValCompareType.gt) : null;
    }

    protected static StdDatabase.ColVal QUERY_USER(CloudId cloudId, boolean includeShared) {
        // A null cloudId filters on user 0.
        final int userClId = (cloudId == null) ? 0 : cloudId.getUserClIdInt();
        return QUERY_USER_CLID(userClId, includeShared);
    }

    /**
     * Example: user 42 with includeShared gives the set {42, 0, -1}. Without includeShared the set
     * is only {42}. The set is matched with an "in" comparison.
     */
    protected static StdDatabase.ColVal QUERY_USER_CLID(long userClId, boolean includeShared) {
        final Set<Integer> userClIds = new HashSet<>();
        userClIds.add((int) userClId);
        if (includeShared) {
            userClIds.add(0);
            userClIds.add(-1);
        }
        return new StdDatabase.ColVal(USER_CLID, userClIds, StdDatabase.ColVal.ColValCompareType.in);
    }

    // ------------------------------------------------------
    // Listener (for the above methods)
    // ------------------------------------------------------

    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "CloudDao.";

        /**
         * Action string shared by notifyChanged (sender) and populateFilter/onReceive (receiver).
         */
        private static final String CLOUD_DAO_CHANGED = PREFIX + "CLOUD_DAO_CHANGED";

        /**
         * Forwards each Kotlin-common entity change first to onKEntityChanged. It then calls the
         * per-kind hook chosen by the numeric type: 1 route, 2 plan, 5 fitness app, 8 segment, 9
         * workout, 10 alert. Other values get no per-kind hook.
         */
        private final LocalIntentListener mStdKotlinCommonManagerListener = new StdKotlinCommonManager.Listener() {

            @Override
            public void onEntityChanged(final KEntityType entityType, final int btleFwType, final long localDbId, final long remoteDbId, final String fitnessAppToken, final String intentTag) {
                onKEntityChanged(entityType, btleFwType, localDbId, remoteDbId, fitnessAppToken, intentTag);

                switch (btleFwType) {
                    case 1:
                        onRouteChanged();
                        break;
                    case 2:
                        onPlanChanged();
                        break;
                    case 5:
                        onFitnessAppChanged();
                        break;
                    case 8:
                        onSegmentChanged();
                        break;
                    case 9:
                        onWorkoutChanged();
                        break;
                    case 10:
                        onAlertChanged();
                        break;
                }

                // Type 13 is excluded from onTableChanged here, as it is in onReceive. fromKEntity
                // is true on this path and false on the broadcast path.
                if (btleFwType != 13)
                    onTableChanged(btleFwType, localDbId, remoteDbId, true, intentTag);
            }
        };

        /**
         * Maps each segment-effort commit to onSegmentChanged, so subclasses see segment updates
         * through the same hook.
         */
        private final LocalIntentListener mStdSegmentDaoListener = new StdSegmentDao.Listener() {

            @Override
            protected void onCommit(StdEffortId effortId) {
                onSegmentChanged();
            }
        };

        /**
         * start(context) registers for CLOUD_DAO_CHANGED. The Kotlin-common listener is started
         * only when asked.
         */
        public void start(Context context, boolean withKotlinCommon) {
            start(context);
            if (withKotlinCommon)
                mStdKotlinCommonManagerListener.start(context);
        }

        /**
         * Like the two-argument start, but it can also start the segment listener.
         */
        public void start(Context context, boolean withKotlinCommon, boolean withSegments) {
            start(context);
            if (withKotlinCommon)
                mStdKotlinCommonManagerListener.start(context);
            if (withSegments)
                mStdSegmentDaoListener.start(context);
        }

        /**
         * Stops the broadcast registration and both inner listeners, whichever start overload was
         * used.
         */
        @Override
        public void stop() {
            super.stop();
            mStdKotlinCommonManagerListener.stop();
            mStdSegmentDaoListener.stop();
        }

        /**
         * Builds a log label. Example: tag "Route", dbId 5, clId 42, token "abc" and type 13 give
         * "[Route:5:42][abc]". Other types are prefixed with CruxBoltTableType.toString of the
         * type.
         */
        protected String getStr(String tag, long dbId, long clId, int btleFwType, String token) {
            if (btleFwType != 13) {
                return "[" + CruxBoltTableType.toString(btleFwType) + "][" + tag + ":" + dbId + ":" + clId + "][" + token + "]";
            } else {
                return "[" + tag + ":" + dbId + ":" + clId + "][" + token + "]";
            }
        }

        /**
         * Same label format, with "KC" or "AC" in place of the tag, depending on withKotlinCommon.
         */
        protected String getStr(int btleFwType, long dbId, long clId, boolean withKotlinCommon, String token) {
            String dst = withKotlinCommon ? "KC" : "AC";
            if (btleFwType != 13) {
                return "[" + CruxBoltTableType.toString(btleFwType) + "][" + dst + ":" + dbId + ":" + clId + "][" + token + "]";
            } else {
                return "[" + dst + ":" + dbId + ":" + clId + "][" + token + "]";
            }
        }

        /**
         * Unpacks the extras written by notifyChanged. The ids default to -1 and the table type to
         * 13 when an extra is missing.
         */
        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
                case CLOUD_DAO_CHANGED:
                    final String tag = intent.getStringExtra("tag");
                    final int dbId = intent.getIntExtra("dbId", -1);
                    final int clId = intent.getIntExtra("clId", -1);
                    final int btleFwType = intent.getIntExtra("tableType", 13);
                    final String intentTag = intent.getStringExtra("intentTag");
                    final String token = intent.getStringExtra("token");
                    // A broadcast without a tag skips onCloudDaoChanged, but can still reach
                    // onTableChanged below.
                    if (tag != null) {
                        onCloudDaoChanged(tag, btleFwType, dbId, clId, token, intentTag);
                    }
                    if (btleFwType != 13)
                        onTableChanged(btleFwType, dbId, clId, false, intentTag);
                    break;
            }
        }

        /**
         * Subscribes only to CLOUD_DAO_CHANGED, the one action onReceive handles.
         */
        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(CLOUD_DAO_CHANGED);
        }

        /**
         * Overload to be notified when a CloudDao has been committed with changes.
         */
        protected void onCloudDaoChanged(String tag, int btleFwType, int dbId, int clId, String token, String intentTag) {
        }

        /**
         * Overload to be notified when a Kotlin Entity has changed.
         */
        protected void onKEntityChanged(KEntityType entityType, int btleFwType, long localDbId, long remoteDbId, String fitnessAppToken, String intentTag) {
        }

        /**
         * Overload to be notified when any table has changed, either from a KEntity or from a CloudDao.
         */
        protected void onTableChanged(int btleFwType, long localDbId, long remoteDbId, boolean fromKEntity,
                                      String intentTag) {
        }

        /**
         * Overload to be notified when an ALERT like object has changed.
         */
        protected void onAlertChanged() {

        }

        /**
         * Overload to be notified when a FITNESS_APP object has changed.
         */
        protected void onFitnessAppChanged() {

        }

        /**
         * Overload to be notified when a PLAN object has changed.
         */
        protected void onPlanChanged() {

        }

        /**
         * Overload to be notified when a ROUTE object has changed.
         */
        protected void onRouteChanged() {

        }

        /**
         * Overload to be notified when a SEGMENT object has changed.
         */
        protected void onSegmentChanged() {

        }

        /**
         * Overload to be notified when a WORKOUT object has changed.
         */
        protected void onWorkoutChanged() {

        }

        /**
         * The extra keys here must match the ones onReceive reads, or receivers fall back to their
         * defaults.
         */
        private static void notifyChanged(Context context, String tag, int dbId, int clId, String token, int btleFwType, String intentTag) {
            Intent intent = new Intent(CLOUD_DAO_CHANGED);
            intent.putExtra("tag", tag);
            intent.putExtra("dbId", dbId);
            intent.putExtra("clId", clId);
            intent.putExtra("token", token);
            intent.putExtra("tableType", btleFwType);
            intent.putExtra("intentTag", intentTag);
            CloudDao.Listener.sendLocalBroadcast(context, intent);
        }
    }

}
