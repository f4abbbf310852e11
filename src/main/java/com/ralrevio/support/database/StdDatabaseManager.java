/*
 * Wraps one StdDatabase in an app-level manager singleton that offers synchronous counts and
 * asynchronous query helpers. Each helper posts a StdRunnable that runs the database call, reports
 * the raw result through onPreComplete inside the task, and later delivers it through onComplete.
 * When all managers have started, it posts a one-off task that sets up the workout numbering
 * counters kept by StdPeriodDao. In verbose mode, toJson dumps Kotlin cache entities and several
 * StdDao tables with lengths and CRC16 totals for state inspection. Between onStart and onStop, a
 * GlobalIntentListener handles test broadcasts that clear tables, delete, undelete or orphan
 * workouts, create sample records, edit stored values or write the state dump.
 */
package com.ralrevio.support.database;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.codecs.Crc16;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxPeriodType;
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltPlanProviderType;
import com.ralrevio.kotlin_common.crux.gen.KCruxPlanType;
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutLocationType;
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup;
import com.ralrevio.kotlin_common.database.KDatabaseCache;
import com.ralrevio.kotlin_common.database.entity.KCloudEntity;
import com.ralrevio.kotlin_common.database.entity.KCloudPlan;
import com.ralrevio.kotlin_common.database.entity.KPlan;
import com.ralrevio.support.cloud.Cloud247DaySummaryDao;
import com.ralrevio.support.cloud.CloudBikingProfileDao;
import com.ralrevio.support.cloud.CloudConnectedAppUploadDao;
import com.ralrevio.support.cloud.CloudDao;
import com.ralrevio.support.cloud.CloudHeartrateZoneCfgDao;
import com.ralrevio.support.cloud.CloudParticipantDao;
import com.ralrevio.support.cloud.CloudPoiDao;
import com.ralrevio.support.cloud.CloudPowerZoneCfgDao;
import com.ralrevio.support.cloud.CloudSummaryNoteDao;
import com.ralrevio.support.cloud.CloudWorkoutDao;
import com.ralrevio.support.cloud.CloudWorkoutUploadDao;
import com.ralrevio.support.cloud.KEntityJavaUtils;
import com.ralrevio.support.cloud.KPlanUtils;
import com.ralrevio.support.database.StdDatabase.ColVal;
import com.ralrevio.support.database.StdDatabase.SortDefn;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.segments.StdSegmentDao;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdPeriodDao.StdPeriodDaoCallback;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one StdDatabase for the manager's lifetime; every query helper and test action below goes
 * through that instance.
 */
public class StdDatabaseManager extends StdManager {
    private static final String TAG = "StdDatabaseManager";

    //
    // Instance Members
    //

    private final StdDatabase mStdDatabase;

    /**
     * The database is opened by the caller and handed in here; deinitForUnitTest later closes it
     * through this same reference.
     */
    public StdDatabaseManager(@NonNull Context context, @NonNull StdDatabase stdDatabase) {
        super(context);
        this.mStdDatabase = stdDatabase;
    }

    //
    // StdDatabase API
    //

    public int getCount(@NonNull Class<? extends StdDao> clazz) {
        // Runs synchronously on the calling thread, unlike the posted query helpers further down.
        return mStdDatabase.getCount(clazz);
    }

    //
    // StdManager
    //

    @Override
    public void onAllStarted() {
        // Posted rather than run inline, so the counter setup happens inside a StdRunnable task
        // and not directly on the thread that calls onAllStarted.
        post(new StdRunnable<Void>(TAG + "-onAllStarted") {
            @Override
            protected Void onBackground() {
                // The next workout number is seeded for this device's app token first, then the
                // last non-deleted workout number, then the workout count; each call passes false.
                StdPeriodDao.checkInitNextWorkoutNum(StdDeviceIdManager.get().getAppToken(), false);
                StdPeriodDao.checkInitLastNonDeletedWorkoutNum(false);
                StdPeriodDao.checkInitWorkoutCount(false);
                return null;
            }
        });
    }

    /**
     * Both overrides only delegate to StdManager; every query helper and the startup task route
     * their work through post.
     */
    @Override
    public void post(StdRunnable<?> task) {
        super.post(task);
    }

    @Override
    public void postDelayed(StdRunnable<?> task, int delayMillis) {
        super.postDelayed(task, delayMillis);
    }

    //
    // StdDatabase API
    //
    // - Each method is asynchronous (executed on a background thread)
    //

    public static class StdDatabaseResultsCallback<T> {
        /**
         * Called inside onBackground with the raw results, which may be null, before the task
         * completes; the test receiver relies on this stage to edit and commit a row within the
         * same task.
         */
        public void onPreComplete(@Nullable List<T> results) {
        }

        /**
         * Always receives a non-null list, because the query helpers replace a null database
         * result with an empty list.
         */
        public void onComplete(@NonNull List<T> results) {
        }
    }

    /**
     * Runs StdDatabase.query with the optional sort and where clauses; tag is only appended to the
     * runnable's name.
     */
    public <T extends StdDao> void query(@NonNull final Class<T> clazz, @NonNull String tag,
                                         @NonNull final StdDatabaseResultsCallback<T> callback,
                                         @Nullable final SortDefn sortDefn, @Nullable final ColVal... where) {
        post(new StdRunnable<List<T>>("StdDatabaseManager-query-" + tag) {
            @Override
            protected List<T> onBackground() {
                // onPreComplete is called before returning, so the callback sees the results while
                // the posted task is still running.
                List<T> results = mStdDatabase.query(clazz, sortDefn, where);
                callback.onPreComplete(results);
                return results;
            }

            @Override
            protected void onComplete(@Nullable List<T> result) {
                // A null result becomes an empty ArrayList to honour onComplete's NonNull
                // parameter, so callers cannot tell an empty table from a null query result.
                if (result != null) {
                    callback.onComplete(result);
                } else {
                    callback.onComplete(new ArrayList<T>());
                }
            }
        });
    }

    /**
     * Same two-stage flow as query, limited to rows whose column lies between min and max; how the
     * bounds are compared is left to StdDatabase.queryBetween.
     */
    public <T extends StdDao> void queryBetween(@NonNull final Class<T> clazz, @NonNull String tag,
                                                @NonNull final StdDatabaseResultsCallback<T> callback,
                                                @Nullable final SortDefn sortDefn, @NonNull String column, @NonNull final Object min, @NonNull final Object max,
                                                @Nullable final ColVal... where) {
        post(new StdRunnable<List<T>>("StdDatabaseManager-queryBetween-" + tag) {
            @Override
            protected List<T> onBackground() {
                List<T> results = mStdDatabase.queryBetween(clazz, sortDefn, column, min, max, where);
                callback.onPreComplete(results);
                return results;
            }

            @Override
            protected void onComplete(@Nullable List<T> result) {
                // As in query, a null list is replaced with an empty one before onComplete.
                if (result != null) {
                    callback.onComplete(result);
                } else {
                    callback.onComplete(new ArrayList<T>());
                }
            }
        });
    }

    /**
     * Single-row counterpart of the list callback; here onComplete may receive null when no row
     * matched.
     */
    public static class StdDatabaseResultCallback<T> {
        public void onPreComplete(@Nullable T result) {
        }

        public void onComplete(@Nullable T result) {
        }
    }

    /**
     * Looks up one row by its database id; a missing row reaches both onPreComplete and onComplete
     * as null.
     */
    public <T extends StdDao> void queryDbId(@NonNull final Class<T> clazz, @NonNull String tag,
                                             final int dbId, @NonNull final StdDatabaseResultCallback<T> callback) {
        post(new StdRunnable<T>("StdDatabaseManager-queryDbId-" + tag) {
            @Override
            protected T onBackground() {
                T result = mStdDatabase.queryDbId(clazz, dbId);
                callback.onPreComplete(result);
                return result;
            }

            @Override
            protected void onComplete(@Nullable T result) {
                callback.onComplete(result);
            }
        });
    }

    /**
     * Delivers the row StdDatabase.queryForFirst picks for the given sort and where clauses, or
     * null when nothing matches.
     */
    public <T extends StdDao> void queryForFirst(@NonNull final Class<T> clazz, @NonNull String tag,
                                                 @NonNull final StdDatabaseResultCallback<T> callback,
                                                 @Nullable final SortDefn sortDefn, @Nullable final ColVal... where) {
        post(new StdRunnable<T>("StdDatabaseManager-queryForFirst-" + tag) {
            @Override
            protected T onBackground() {
                T result = mStdDatabase.queryForFirst(clazz, sortDefn, where);
                callback.onPreComplete(result);
                return result;
            }

            @Override
            protected void onComplete(@Nullable T result) {
                callback.onComplete(result);
            }
        });
    }

    /**
     * Mirror of queryForFirst, backed by StdDatabase.queryForLast.
     */
    public <T extends StdDao> void queryForLast(@NonNull final Class<T> clazz, @NonNull String tag,
                                                @NonNull final StdDatabaseResultCallback<T> callback,
                                                @Nullable final SortDefn sortDefn, @Nullable final ColVal... where) {
        post(new StdRunnable<T>("StdDatabaseManager-queryForLast-" + tag) {
            @Override
            protected T onBackground() {
                T result = mStdDatabase.queryForLast(clazz, sortDefn, where);
                callback.onPreComplete(result);
                return result;
            }

            @Override
            protected void onComplete(@Nullable T result) {
                callback.onComplete(result);
            }
        });
    }

    /**
     * Non-verbose output holds only StdManager's fields; the verbose branch runs many synchronous
     * queries on the calling thread.
     */
    @Override
    public void toJson(@NonNull JsonWriter jw, boolean verbose) throws IOException {
        super.toJson(jw, verbose);

        if (!verbose) return;

        KDatabaseCache kDatabaseCache = KDatabaseCache.get();

        // Kotlin cache collections go through toJsonKc and land in an "entities" array; the StdDao
        // tables further down use toJson and a "daos" array.
        toJsonKc(jw, "kAlerts", kDatabaseCache.queryAlerts(null, true, null));

        toJsonKc(jw, "kAuthApps", kDatabaseCache.queryAuthApps(null, true, null, null));

        toJsonKc(jw, "kConnApps", kDatabaseCache.queryConnApps(null, null));

        toJsonKc(jw, "kFitApps", kDatabaseCache.queryFitApps(null));

        toJsonKc(jw, "kPlans", kDatabaseCache.queryPlans(null, true, null));

        toJsonKc(jw, "kProfiles", kDatabaseCache.queryProfiles(null, true, null));

        toJsonKc(jw, "kRoutes", kDatabaseCache.queryRoutes(null, true, null));

        toJsonKc(jw, "kSegments", kDatabaseCache.querySegments(null, true, null));

        // Workouts come from KEntityJavaUtils.queryAllWorkouts rather than from a KDatabaseCache
        // query like the entries above.
        toJsonKc(jw, "kWorkouts", KEntityJavaUtils.queryAllWorkouts());

        // Called with no sort and no where clauses, so each of these tables is dumped whole.
        toJson(jw, "poi", mStdDatabase.query(CloudPoiDao.class, null));

        toJson(jw, "powerZones", mStdDatabase.query(CloudPowerZoneCfgDao.class, null));
        toJson(jw, "heartrateZones", mStdDatabase.query(CloudHeartrateZoneCfgDao.class, null));

        toJson(jw, "bikingProfiles", mStdDatabase.query(CloudBikingProfileDao.class, null));

        toJson(jw, "workouts", mStdDatabase.query(CloudWorkoutDao.class, null));
        toJson(jw, "participants", mStdDatabase.query(CloudParticipantDao.class, null));
        // Summaries are the rows returned by StdPeriodDao.queryWorkouts, not a raw table query.
        toJson(jw, "summaries", StdPeriodDao.queryWorkouts());

        // Segments are dumped only when the device id manager reports app type 1; for other app
        // types the "segments" key is left out entirely.
        if (StdDeviceIdManager.get().getWahooAppType() == 1) {
            toJson(jw, "segments", mStdDatabase.query(StdSegmentDao.class, null));
        }

        toJson(jw, "summaryNotes", mStdDatabase.query(CloudSummaryNoteDao.class, null));
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");

        Context context = getContext();

        // The test receiver is started here and stopped in onStop, which limits test broadcast
        // handling to the manager's started lifetime.
        mTestReceiver.start(context);
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");

        mTestReceiver.stop();
    }

    //
    // JsonObject helpers
    //

    private static void toJson(@NonNull JsonWriter jw, @NonNull String key, @NonNull List<? extends StdDao> daos) throws IOException {
        // Writes key as an object holding len, a daos array and crc; Collections.sort reorders the
        // caller's list in place.
        jw.beginObject(key);

        // len is the full list size, taken before sorting and counting deleted cloud rows that the
        // CRC skips.
        jw.put("len", daos.size());

        // Sorting by token makes the output order independent of query order for rows that have
        // tokens; any pair with a null token compares as equal.
        Collections.sort(daos, new Comparator<StdDao>() {
            @Override
            public int compare(StdDao lhs, StdDao rhs) {
                String ltoken = lhs.getToken();
                String rtoken = rhs.getToken();

                if (ltoken == null || rtoken == null) return 0;

                return ltoken.compareTo(rtoken);
            }
        });

        jw.beginArray("daos");
        Crc16 crc = new Crc16();
        for (StdDao dao : daos) {
            jw.beginObject();
            // Each dao writes itself in verbose form inside its own object.
            dao.toJson(jw, true);
            jw.endObject();

            // Deleted cloud daos are still written to the array but are skipped before their CRC
            // is folded in, so the total covers only live rows; non-cloud daos always contribute.
            if (dao instanceof CloudDao) {
                CloudDao cloudDao = (CloudDao) dao;

                if (cloudDao.isDeleted()) continue;
            }

            // Each row's own CRC is finished and added into the running CRC16, so a change in any
            // live row's checksum changes the total.
            crc.add(dao.getCrc().finish());
        }
        jw.endArray();

        // Example: three daos, one of them a deleted cloud row, give len 3 and three objects in
        // the array, while crc combines only two row CRCs.
        jw.put("crc", crc.finish());

        jw.endObject();
    }

    /**
     * Kotlin entity counterpart of toJson: each entity's stored JSON string is parsed and embedded
     * as an object in the "entities" array, after the same token sort.
     */
    private void toJsonKc(@NonNull JsonWriter jw, @NonNull String key, @NonNull List<? extends KCloudEntity> kEntities) throws IOException {
        Log.v(TAG, "toJsonKc", key, kEntities.size());

        jw.beginObject(key);

        // len counts every entity, including any whose JSON fails to parse and is therefore left
        // out of the array.
        jw.put("len", kEntities.size());

        Collections.sort(kEntities, new Comparator<KCloudEntity>() {
            @Override
            public int compare(KCloudEntity lhs, KCloudEntity rhs) {
                String ltoken = lhs.getToken();
                String rtoken = rhs.getToken();

                // As in toJson, a null token on either side makes the pair compare as equal.
                if (ltoken == null || rtoken == null) return 0;

                return ltoken.compareTo(rtoken);
            }
        });

        jw.beginArray("entities");
        Crc16 crc = new Crc16();
        for (KCloudEntity entity : kEntities) {
            try {
                // Parsing into a JSONObject embeds the entity as nested JSON instead of an escaped
                // string; the null key adds it as an array element.
                jw.put(null, new JSONObject(entity.getJsonStr()));
            } catch (JSONException e) {
                // A malformed JSON string is logged and skipped, and the dump carries on with the
                // next entity.
                Log.e(TAG, "toJsonKc JSONException", e);
                continue;
            }

            entity.isDeleted2();
        }
        jw.endArray();

        jw.put("crc", crc.finish());

        jw.endObject();
    }

    //
    // Static Members
    //

    private static StdDatabaseManager sInstance;

    @NonNull
    public static StdDatabase db() {
        // Shortcut to the singleton's database; it goes through get(), so the first call also
        // resolves the manager.
        return get().mStdDatabase;
    }

    @NonNull
    public static synchronized StdDatabaseManager get() {
        // Resolved from StdApp on the first call and cached; synchronized so concurrent first
        // calls share one lookup.
        if (null == sInstance) sInstance = StdApp.getManager(StdDatabaseManager.class);
        return sInstance;
    }

    //
    // Unit Test
    //

    public static synchronized void initForUnitTest(@NonNull Context context, @NonNull StdDatabase database) {
        // Does nothing if a manager is already cached; otherwise it prefers one registered with
        // StdApp and only then builds a new manager around the given database, without calling
        // onStart.
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdDatabaseManager.class);

            if (sInstance == null) {
                sInstance = new StdDatabaseManager(context, database);
            }
        }
    }

    /**
     * Closes the database and drops the cached instance, so a later get() or initForUnitTest
     * resolves a manager again.
     */
    public static synchronized void deinitForUnitTest() {
        if (sInstance != null) {
            sInstance.mStdDatabase.close();
            sInstance = null;
        }
    }

    //
    // Testing
    //

    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        // Every action string is this prefix plus a name; populateFilter registers all nine, and
        // onReceive switches on the full string.
        private static final String PREFIX = "com.ralrevio.support.database.StdDatabaseManager.";

        // CLEAR_TABLE -es tableName "StdPeriodDao|CloudSummaryNoteDao"
        final static String CLEAR_TABLE = PREFIX + "CLEAR_TABLE";

        final static String ORPHAN_WORKOUTS = PREFIX + "ORPHAN_WORKOUTS";

        final static String POI_CREATE_BNE = PREFIX + "POI_CREATE_BNE";
        final static String POI_EDIT_NAME = PREFIX + "POI_EDIT_NAME";

        final static String PLAN_CREATE_TPEAKS = PREFIX + "PLAN_CREATE_TPEAKS";

        final static String WO_DELETE_ALL = PREFIX + "WO_DELETE_ALL";
        final static String WO_SET_CDT_VALUE = PREFIX + "WO_SET_CDT_VALUE";
        final static String WO_UNDELETE_ALL = PREFIX + "WO_UNDELETE_ALL";

        final static String GET_STATE = PREFIX + "GET_STATE";

        // Each handled action returns from inside its case; a case that reaches break because of
        // missing or unusable extras falls through to the FAILED log at the end.
        @Override
        protected void onReceive(String action, Intent intent) {
            Log.w(TAG, "<< ADB onReceive", action);

            switch (action) {
                // Undelete and delete both walk every row from StdPeriodDao.queryWorkouts, passing
                // true and an ADB tag; the logged count is the number of rows visited.
                case WO_UNDELETE_ALL: {
                    List<StdPeriodDao> stdPeriodDaos = StdPeriodDao.queryWorkouts();
                    for (StdPeriodDao stdPeriodDao : stdPeriodDaos) {
                        stdPeriodDao.undelete(true, "StdDatabaseManager-ADB");
                    }
                    Log.w(TAG, "onReceive", stdPeriodDaos.size(), "workouts undeleted");
                    return;
                }

                case WO_DELETE_ALL: {
                    List<StdPeriodDao> stdPeriodDaos = StdPeriodDao.queryWorkouts();
                    for (StdPeriodDao stdPeriodDao : stdPeriodDaos) {
                        stdPeriodDao.delete(true, "StdDatabaseManager-ADB");
                    }
                    Log.w(TAG, "onReceive", stdPeriodDaos.size(), "workouts deleted");
                    return;
                }

                // ADB shell am broadcast -a com.ralrevio.support.database.StdDatabaseManager.POI_CREATE_BNE -es name "Brisbane Nth Easthills"
                case POI_CREATE_BNE: {
                    String name = intent.getStringExtra("name");
                    // The name extra is required; without it the action logs FAILED and creates
                    // nothing.
                    if (name == null) break;

                    Random random = new Random();
                    // Each offset is uniform in [-0.5, 0.5) degrees; for example, nextDouble 0.8
                    // gives +0.3. Repeated broadcasts therefore scatter points within half a
                    // degree of the fixed base coordinate.
                    double latOffset = -0.5 + 1.0 * random.nextDouble();
                    double lngOffset = -0.5 + 1.0 * random.nextDouble();

                    CloudPoiDao poiDao = new CloudPoiDao(0, name, null, -27.4698 + latOffset, 153.0251 + lngOffset);
                    poiDao.commitAsync(-1L, "StdDatabaseManager-ADB");
                    return;
                }

                // ADB shell am broadcast -a com.ralrevio.support.database.StdDatabaseManager.POI_EDIT_NAME -ei dbId 3 -es name "Noosa"
                case POI_EDIT_NAME: {
                    // -1 marks an absent dbId; both dbId and name are required, otherwise the
                    // action logs FAILED.
                    final int dbId = intent.getIntExtra("dbId", -1);
                    final String name = intent.getStringExtra("name");
                    if ((dbId == -1) || (name == null)) break;

                    CloudPoiDao.queryDbId(dbId, new CloudPoiDao.CloudPoiDaoCallback() {
                        @Override
                        public void onPreComplete(CloudPoiDao cloudPoiDao) {
                            // The rename runs in onPreComplete once the row is loaded; a missing
                            // row is only logged there, because the broadcast has already returned
                            // as handled.
                            if (cloudPoiDao == null) {
                                Log.e(TAG, "onReceive no cloudPoiDao", dbId);
                                return;
                            }
                            cloudPoiDao.setName(name);
                            cloudPoiDao.commit(-1L, "StdDatabaseManager-ADB");
                        }
                    });
                    return;
                }

                case PLAN_CREATE_TPEAKS: {
                    // The plan id is built from the provider type, a fixed string and 14, so
                    // repeated broadcasts reuse the same id.
                    KCloudPlan.KPlanId kPlanId = new KCloudPlan.KPlanId(KCruxBoltPlanProviderType.TRAINING_PEAKS,
                            "adb_test_plan",
                            14L);

                    KPlan kPlan = KPlanUtils.create(0L,
                            kPlanId,
                            KCruxPlanType.STRUCTURED_WORKOUT,
                            "ADB");
                    // The plan's deleted flag, location, name and workout type group are set
                    // before the local commit, so the stored row carries these values.
                    kPlan.setDeleted2(false);
                    kPlan.setLocationType(KCruxWorkoutLocationType.OUTDOOR);
                    kPlan.setName("ADB Test plan");
                    kPlan.setWorkoutTypeGroup(KCruxWorkoutTypeGroup.BIKING);

                    // The plan is committed synchronously before its file is looked up, so the
                    // file is written only after the row has been stored.
                    kPlan.commitLocalSync(null, "StdDatabaseManager-ADB");

                    // getPlanFile may return null; in that case only the database row is created
                    // and no file is written.
                    File file = KPlanUtils.getPlanFile(kPlanId, false);
                    if (file != null) {
                        FileHelper.writeString(file, "ADB TEST PLAN");
                    }

                    return;
                }

                case CLEAR_TABLE: {
                    // tableName is matched against DAO class simple names; the heart rate zone
                    // table also accepts the shorter "CloudHeartrateZoneCfg".
                    String tableName = intent.getStringExtra("tableName");
                    if (tableName == null) break;

                    switch (tableName) {
                        case "CloudBikingProfileDao":
                            mStdDatabase.clearTable(CloudBikingProfileDao.class);
                            return;
                        case "CloudConnectedAppUploadDao":
                            mStdDatabase.clearTable(CloudConnectedAppUploadDao.class);
                            return;
                        case "Cloud247DaySummaryDao":
                            mStdDatabase.clearTable(Cloud247DaySummaryDao.class);
                            return;
                        case "CloudHeartrateZoneCfgDao":
                        case "CloudHeartrateZoneCfg":
                            mStdDatabase.clearTable(CloudHeartrateZoneCfgDao.class);
                            return;
                        case "CloudParticipantDao":
                            mStdDatabase.clearTable(CloudParticipantDao.class);
                            return;
                        case "CloudPoiDao":
                            mStdDatabase.clearTable(CloudPoiDao.class);
                            return;
                        case "CloudPowerZoneCfgDao":
                            mStdDatabase.clearTable(CloudPowerZoneCfgDao.class);
                            return;
                        case "CloudSummaryNoteDao":
                            mStdDatabase.clearTable(CloudSummaryNoteDao.class);
                            return;
                        case "CloudWorkoutDao":
                            mStdDatabase.clearTable(CloudWorkoutDao.class);
                            return;
                        case "CloudWorkoutUploadDao":
                            mStdDatabase.clearTable(CloudWorkoutUploadDao.class);
                            return;
                        case "StdPeriodDao":
                            mStdDatabase.clearTable(StdPeriodDao.class);
                            return;
                        case "StdSegmentDao":
                            mStdDatabase.clearTable(StdSegmentDao.class);
                            return;
                        // An unrecognised table name breaks out of both switches and logs FAILED
                        // without clearing anything.
                        default:
                            break;
                    }
                    break;
                }

                case ORPHAN_WORKOUTS: {
                    // Every workout's user and summary cloud ids are set to 0 and committed one by
                    // one; after the loop, the cloud workout and participant tables are recreated.
                    List<StdPeriodDao> stdPeriodDaos = StdPeriodDao.queryWorkouts();
                    for (StdPeriodDao daoPeriod : stdPeriodDaos) {
                        daoPeriod.setUserClId(0);
                        daoPeriod.setSummaryClId(0);
                        daoPeriod.commit("StdDatabaseManager-ADB");
                    }
                    Log.w(TAG, "onReceive", stdPeriodDaos.size(), "workouts orphaned");
                    mStdDatabase.recreateTable(CloudWorkoutDao.class);
                    mStdDatabase.recreateTable(CloudParticipantDao.class);
                    return;
                }

                // WO_SET_CDT_VALUE -es workoutId 0022222222222222 -ei periodTypeCode 5 -ei cruxDataType 1000019 -ei avgTypeCode 5 -ei value 0
                case WO_SET_CDT_VALUE: {
                    String workoutId = intent.getStringExtra("workoutId");
                    if (workoutId == null) break;

                    final CruxPeriodType cruxPeriodType = CruxPeriodType.fromCode(intent.getIntExtra("periodTypeCode", 7));
                    // The index comes from the periodIndexCode extra, which the usage example
                    // above omits, so it defaults to 0; the other omitted extras use the defaults
                    // shown here.
                    final int periodIndex = intent.getIntExtra("periodIndexCode", 0);
                    final CruxDataType cruxDataType = CruxDataType.fromCode(intent.getIntExtra("cruxDataType", 0));
                    final CruxAvgType cruxAvgType = CruxAvgType.fromCode(intent.getIntExtra("avgTypeCode", 0));
                    final int value = intent.getIntExtra("value", 0);

                    // The token is split into an app token and a workout number; an unparsable
                    // token is logged, and the action then logs FAILED.
                    final StdWorkoutId stdWorkoutId = StdWorkoutId.fromCloudSummaryToken(workoutId);
                    if (null == stdWorkoutId) {
                        Log.e(TAG, "onReceive no stdWorkoutId", workoutId);
                        break;
                    }

                    // Rows are filtered on period type code, on deviceId holding the app token and
                    // on workoutId holding the workout number.
                    ColVal cvPeriodType = new ColVal("periodTypeCode", cruxPeriodType.getCode());
                    ColVal cvDeviceId = new ColVal("deviceId", stdWorkoutId.getAppToken());
                    ColVal cvWorkoutId = new ColVal("workoutId", stdWorkoutId.getWorkoutNum());

                    StdPeriodDaoCallback callback = new StdPeriodDaoCallback() {
                        @Override
                        public void onPreComplete(StdPeriodDao stdPeriodDao) {
                            // Runs inside the posted query task through onPreComplete, so the
                            // value is stored and the row committed there, before onComplete runs.
                            if (stdPeriodDao == null) {
                                Log.e(TAG, "onReceive no stdPeriodDao");
                                return;
                            }

                            //noinspection ConstantConditions
                            stdPeriodDao.put(cruxDataType, cruxAvgType, value);
                            stdPeriodDao.commit(TAG + "-ADB");
                        }
                    };

                    // SESSION and LAP add a sessionIndex or lapIndex filter to pick one
                    // sub-period; WORKOUT, LENGTH, TOTAL and DAY match only on type, device and
                    // workout, with no sort.
                    switch (cruxPeriodType) {
                        case WORKOUT:
                            StdDatabaseManager.get().queryForFirst(StdPeriodDao.class, TAG, callback, null,
                                    cvPeriodType, cvDeviceId, cvWorkoutId);
                            return;
                        case SESSION: {
                            ColVal cvPeriodIndex = new ColVal("sessionIndex", periodIndex);
                            StdDatabaseManager.get().queryForFirst(StdPeriodDao.class, TAG, callback, null,
                                    cvPeriodType, cvDeviceId, cvWorkoutId, cvPeriodIndex);
                            return;
                        }
                        case LAP: {
                            ColVal cvPeriodIndex = new ColVal("lapIndex", periodIndex);
                            StdDatabaseManager.get().queryForFirst(StdPeriodDao.class, TAG, callback, null,
                                    cvPeriodType, cvDeviceId, cvWorkoutId, cvPeriodIndex);
                            return;
                        }
                        case LENGTH:
                            StdDatabaseManager.get().queryForFirst(StdPeriodDao.class, TAG, callback, null,
                                    cvPeriodType, cvDeviceId, cvWorkoutId);
                            return;
                        case TOTAL:
                            StdDatabaseManager.get().queryForFirst(StdPeriodDao.class, TAG, callback, null,
                                    cvPeriodType, cvDeviceId, cvWorkoutId);
                            return;
                        case DAY:
                            StdDatabaseManager.get().queryForFirst(StdPeriodDao.class, TAG, callback, null,
                                    cvPeriodType, cvDeviceId, cvWorkoutId);
                            return;
                        // Any other period type breaks out of this switch and the case then
                        // returns, so it ends without the FAILED log.
                        default:
                            break;
                    }
                    return;
                }

                case GET_STATE: {
                    // Writes this manager's dump through StdFileManager under a fixed file name,
                    // passing true.
                    StdFileManager.get().writeJsonToAdb("StdDatabaseManager.STATE.json", StdDatabaseManager.this, true);
                    return;
                }
            }

            // Reached only through a break, when an action's required extras are missing or
            // unusable.
            Log.e(TAG, "onReceive", action, "FAILED");
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            // Each action that onReceive handles must be added here; the filter is what lets those
            // broadcasts reach this listener.
            filter.addAction(CLEAR_TABLE);
            filter.addAction(ORPHAN_WORKOUTS);
            filter.addAction(POI_CREATE_BNE);
            filter.addAction(POI_EDIT_NAME);
            filter.addAction(PLAN_CREATE_TPEAKS);
            filter.addAction(WO_DELETE_ALL);
            filter.addAction(WO_SET_CDT_VALUE);
            filter.addAction(WO_UNDELETE_ALL);
            filter.addAction(GET_STATE);
        }

    };

}
