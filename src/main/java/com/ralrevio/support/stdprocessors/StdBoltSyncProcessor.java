/*
 * Connects a native sync engine, reached through the BoltSync capability's crux processor, with
 * the phone's local database for a set of integer table types. The constructor registers a
 * listener whose six callbacks forward to the private onSyncer handlers, then enables sync for
 * thirteen table codes. When the engine asks for data, the query handlers read local rows by token
 * or by update time, convert them to native wrappers and hand back borrowed handles; when the
 * engine pushes a row, the commit handler finds or creates the local entity, updates it and
 * commits it tagged with the pull intent tag, then can acknowledge with
 * handleCommitLocalRowComplete. At sync start, filters are reset and denied provider types and
 * fitness app ids are applied; at completion, route or plan listeners are notified and an
 * analytics event is tracked. Local edits reach the engine through onLocalRowChanged, which drops
 * any change carrying the pull intent tag.
 */
package com.ralrevio.support.stdprocessors;

import android.util.SparseArray;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltSync;
import com.ralrevio.cruxjni.CruxJniObject;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltSyncStatus;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltAlert;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltBikingProfile;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFitnessApp;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFitnessProfile;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltHeartrateZoneCfg;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPlan;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPlanProviderType;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPoi;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPowerZoneCfg;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPrefs;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRoute;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRouteProviderType;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltSavedLocation;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltSegment;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltTableType;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltWorkout;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltWorkoutProfile;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorProcessorBoltSync;
import com.ralrevio.kotlin_common.adapter.sensor.KSensorProcessorBoltSync;
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltTableType;
import com.ralrevio.kotlin_common.database.KDatabaseCache;
import com.ralrevio.kotlin_common.database.KDatabaseManager;
import com.ralrevio.kotlin_common.database.entity.KCloudConnectedApp;
import com.ralrevio.kotlin_common.database.entity.KCloudConnectedAppUser;
import com.ralrevio.kotlin_common.database.entity.KCloudFitnessApp;
import com.ralrevio.kotlin_common.database.entity.KCloudFitnessProfile;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.kotlin_common.database.entity.KCloudSavedLocation;
import com.ralrevio.kotlin_common.database.entity.KCloudSegment;
import com.ralrevio.kotlin_common.database.entity.KCloudWorkout;
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutAlert;
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutProfile;
import com.ralrevio.kotlin_common.database.entity.KEntityType;
import com.ralrevio.kotlin_common.database.entity.KPlan;
import com.ralrevio.support.analytics.StdAnalyticsEvent;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.cloud.CloudBikingProfileDao;
import com.ralrevio.support.cloud.CloudHeartrateZoneCfgDao;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.CloudPoiDao;
import com.ralrevio.support.cloud.CloudPowerZoneCfgDao;
import com.ralrevio.support.cloud.KEntityJavaUtils;
import com.ralrevio.support.cloud.KFitnessProfileUtils;
import com.ralrevio.support.cloud.KPlanUtils;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.cloud.KSavedLocationUtils;
import com.ralrevio.support.cloud.KSegmentUtils;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.feature.StdFeatureType;
import com.ralrevio.support.share.ShareSiteDataStore;
import com.ralrevio.support.share.ShareSiteType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sync support for ELEMNT BOLT.
 *
 * @see BoltSync
 */
public class StdBoltSyncProcessor extends StdBoltProcessor implements KSensorProcessorBoltSync {

    /**
     * Static cache of log prefixes keyed by table type, shared by every instance and filled lazily
     * by tableTag, so each table's string is built once per process.
     */
    private static final SparseArray<String> sTableTags = new SparseArray<>();

    /**
     * Returns the cached "[name]" prefix for a table type, building it from
     * CruxBoltTableType.toString on the first request and storing it for reuse. For example, the
     * first call for table 1 concatenates "[", the table name and "]" and puts the result in
     * sTableTags; later calls for 1 return that same string without concatenating again. Unknown
     * codes are cached the same way, using whatever toString returns for them.
     */
    private static String tableTag(int tableType) {
        String tag = sTableTags.get(tableType);
        if (tag == null) {
            tag = "[" + CruxBoltTableType.toString(tableType) + "]";
            sTableTags.put(tableType, tag);
        }
        return tag;
    }

    /**
     * Capability this processor serves; every native call goes through its crux processor, fetched
     * fresh by getCruxProcessor rather than held in a field here.
     */
    private final BoltSync mCap;

    /**
     * Share-site authorisation store built from the parent's context; the provider checks read it
     * when a sync starts, so an authorisation change affects the next sync's filters, not one
     * already running.
     */
    private final ShareSiteDataStore mDataStore;

    /**
     * Builds the data store, stores the capability and wires its listener before enabling any
     * table, so the handlers are in place before the native engine is told which tables to sync.
     */
    public StdBoltSyncProcessor(final Parent parent, BoltSync cap) {
        super(parent, "StdBoltSyncProcessor");
        mDataStore = new ShareSiteDataStore(parent.getContext());

        mCap = cap;
        // Each listener method only forwards its arguments to the matching private onSyncer
        // handler, keeping the engine-facing callbacks and the local database work in one place.
        cap.addListener(new BoltSync.Listener() {

            @Override
            public void onCommitLocalRow(int tableType, CruxJniObject object,
                                         boolean callHandleCommitLocalRowComplete) {
                onSyncerCommitLocalRow(tableType, object, callHandleCommitLocalRowComplete);
            }

            @Override
            public void onQueryLocalRow(int tableType, String token) {
                onSyncerQueryLocalRow(tableType, token);
            }

            @Override
            public void onQueryLocalRows(int tableType, long updatedAfterMs) {
                onSyncerQueryLocalRows(tableType, updatedAfterMs);
            }

            @Override
            public void onSyncComplete(int tableType, int resultType) {
                onSyncerSyncComplete(tableType, resultType);
            }

            @Override
            public void onSyncRowComplete(int tableType, String token) {
                onSyncerSyncRowComplete(tableType, token);
            }

            @Override
            public void onSyncStarted(int tableType) {
                onSyncerSyncStarted(tableType);
            }
        });

        // Fetched once here because the constructor makes thirteen enableSync calls in a row.
        final CruxSensorProcessorBoltSync cruxProcessor = getCruxProcessor();

        // The table codes enabled below are the same codes the switch statements in the commit and
        // query handlers dispatch on; a code enabled here but missing from those switches would
        // get no local data and no completion calls.
        cruxProcessor.enableSync(0);
        cruxProcessor.enableSync(1);
        cruxProcessor.enableSync(8);
        cruxProcessor.enableSync(9);
        cruxProcessor.enableSync(10);

        cruxProcessor.enableSync(2);
        cruxProcessor.enableSync(3);
        cruxProcessor.enableSync(4);
        cruxProcessor.enableSync(5);

        cruxProcessor.enableSync(6);
        cruxProcessor.enableSync(11);
        cruxProcessor.enableSync(12);
        cruxProcessor.enableSync(7);
    }

    /**
     * Asks the native side to clone one table and wraps the clone. A returned handle of 0 means
     * nothing was cloned, and the method returns null; any other handle is wrapped with
     * createWrapperFromOwnedInstance, so the Java wrapper takes over the cloned instance rather
     * than borrowing it.
     */
    public CruxBoltPrefs getTableForTest(int tableType) {
        long clonedTable = getCruxProcessor().cloneTableForTest(tableType);
        if (clonedTable == 0) {
            return null;
        } else {
            return CruxBoltPrefs.createWrapperFromOwnedInstance(clonedTable);
        }
    }

    /**
     * Integer overload reporting whether the engine has a sync queued for the table; the override
     * below does the same after converting the Kotlin enum to its code.
     */
    public boolean isSyncPending(int tableType) {
        return getCruxProcessor().isSyncPending(tableType);
    }

    /**
     * Interface form of isSyncPending: converts the enum with getCode so both overloads reach the
     * same native query.
     */
    @Override
    public boolean isSyncPending(KCruxBoltTableType tableType) {
        return getCruxProcessor().isSyncPending(tableType.getCode());
    }

    /**
     * Integer overload reporting whether the engine is currently syncing this table.
     */
    public boolean isSyncing(int tableType) {
        return getCruxProcessor().isSyncing(tableType);
    }

    /**
     * Interface form of isSyncing, converting the enum with getCode before the native call.
     */
    @Override
    public boolean isSyncing(KCruxBoltTableType tableType) {
        return getCruxProcessor().isSyncing(tableType.getCode());
    }

    /**
     * Tells the engine that one local row changed so it can push it. Changes tagged with this
     * processor's pull intent tag are dropped first, since that tag is the one this class attaches
     * when it commits rows received from the engine. The check calls equals on the generated tag,
     * so a null intentTag is simply treated as a different tag.
     */
    public void onLocalRowChanged(int tableType, String token, String intentTag) {
        if (getBtleSyncFrameworkPullIntentTag().equals(intentTag)) {
            return;
        }

        final String tableTypeStr = CruxBoltTableType.toString(tableType);

        // A change with no token cannot be matched to a row, so it is logged as an error and not
        // forwarded.
        if (token == null) {
            Log.e(TAG, "onLocalRowChanged no token", tableTypeStr, intentTag);
            return;
        }

        Log.v(TAG, "<< onLocalRowChanged", tableTypeStr, intentTag);
        getCruxProcessor().handleLocalRowChanged(tableType, token);
    }

    /**
     * Fills a caller-supplied status object in place; only its borrowed native instance is passed,
     * so the caller keeps ownership of the status.
     */
    public void populateCruxBoltSyncStatus(int tableType,
                                           CruxBoltSyncStatus status) {
        getCruxProcessor().populateSyncStatus(tableType, status.getBorrowedInstance());
    }

    /**
     * Asks the engine to fetch the table for test purposes; the result is later read back through
     * getTableForTest.
     */
    public void sendGetTableForTest(int tableType) {
        final String tableTag = tableTag(tableType);
        Log.v(TAG, tableTag, "sendGetTableForTest");
        getCruxProcessor().sendGetTableForTest(tableType);
    }

    /**
     * Forwards whether an HTTP sync of this table is in progress to the native engine; the flag is
     * logged alongside the table tag.
     */
    public void setHttpSyncState(int tableType, boolean isSyncing) {
        final String tableTag = tableTag(tableType);
        Log.v(TAG, tableTag, "setHttpSyncState isSyncing=" + isSyncing);
        getCruxProcessor().setHttpSyncState(tableType, isSyncing);
    }

    /**
     * Starts a sync of one table. The full and now flags go to the engine; the token only appears
     * in the log line and is not passed on.
     */
    public void startSync(int tableType, boolean full, boolean now,
                          String token) {
        final String tableTag = tableTag(tableType);
        Log.v(TAG, tableTag, "startSync full=" + full, "now=" + now, "[" + token + "]");
        getCruxProcessor().startSync(tableType, full, now);
    }

    /**
     * Does not sync immediately: it registers a delayed sync with the engine for this table.
     */
    public void syncAfterCloudAndProviderComplete(int tableType) {
        final String tableTag = tableTag(tableType);
        Log.v(TAG, tableTag, "syncAfterCloudAndProviderComplete");
        getCruxProcessor().registerDelayedSync(tableType);
    }

    /// PRIVATE

    private String getBtleSyncFrameworkPullIntentTag() {
        // Builds the intent tag "BtleSyncFrameworkPull-" followed by this sensor's id. The commit
        // handlers pass it with every commit, and onLocalRowChanged compares against it, so
        // changing the format in one place must be matched in the other.
        return "BtleSyncFrameworkPull-" + getSensorId();
    }

    /**
     * All native calls go through the capability's current crux processor; nothing is cached here.
     */
    private CruxSensorProcessorBoltSync getCruxProcessor() {
        return mCap.getCruxProcessor();
    }

    /**
     * Collects the fitness app ids of connected apps the current user has not authorised, so the
     * engine can be told to skip them. Only table types 2, 8 and 1 get a filter; every other
     * table, a user id of 0 and a missing database cache all give an empty set. For example, with
     * connected apps whose clIds are 10 and 20 and fitness app ids 100 and 200, and authorised
     * users referencing only connected app 10, the result is {200}.
     */
    private Set<Long> getDeniedFitAppClIds(int tableType) {
        final Set<Long> deniedClIds = new HashSet<>();

        // Tables other than 2, 8 and 1 return the empty set straight away, before any database
        // lookup.
        switch (tableType) {
            case 2:
            case 8:
            case 1:
                break;
            default:
                return deniedClIds;
        }

        final long currentUserClId = CloudId.getCurrentUserClId();
        if (currentUserClId == 0) {
            // Not logged in
            return deniedClIds;
        }

        // The cache may be absent; in that case both lists below are empty and no app is denied.
        final KDatabaseCache databaseCache = KDatabaseCache.opt();

        final List<KCloudConnectedApp> connApps = databaseCache != null ? databaseCache
                .queryConnApps(false, true) : new ArrayList<>();
        final List<KCloudConnectedAppUser> authApps = databaseCache != null ? databaseCache
                .queryAuthApps(currentUserClId, false, false, null) : new ArrayList<>();

        // A connected app counts as denied when findConnAppClId finds no authorised user whose
        // connected app id matches its clId; its fitness app id is then added. Duplicates collapse
        // in the HashSet.
        for (KCloudConnectedApp connApp : connApps) {
            final KCloudConnectedAppUser authApp = findConnAppClId(authApps, connApp.getClId());
            if (authApp == null) {
                deniedClIds.add(connApp.getFitAppClId());
            }
        }

        return deniedClIds;
    }

    /**
     * Lists the provider types the engine should skip for a table. For tables 2, 1 and 8 it walks
     * every value of the matching provider-type enum and keeps those whose allow check returns
     * false; all other tables get an empty set. Because the checks read mDataStore, the result
     * reflects authorisations at the time the sync starts.
     */
    private Set<Integer> getDeniedProviderTypes(int tableType) {
        final Set<Integer> deniedProviderTypes = new HashSet<>();

        switch (tableType) {
            case 2:
                for (int providerType : CruxBoltPlanProviderType.VALUES) {
                    if (!isPlanProviderAllowed(providerType)) {
                        deniedProviderTypes.add(providerType);
                    }
                }
                break;
            case 1:
                for (int providerType : CruxBoltRouteProviderType.VALUES) {
                    if (!isRouteProviderAllowed(providerType)) {
                        deniedProviderTypes.add(providerType);
                    }
                }
                break;
            case 8:
                for (int providerType : CruxBoltSegment.CruxBoltSegmentProviderType.VALUES) {
                    if (!isSegmentProviderAllowed(providerType)) {
                        deniedProviderTypes.add(providerType);
                    }
                }
                break;
            default:
                break;
        }

        return deniedProviderTypes;
    }

    /**
     * Decides whether plan rows from a provider type may sync. Some types are always allowed,
     * others only when the named share site is authorised in mDataStore. Any value not listed,
     * such as 4, logs an assertion and is still allowed, so an unrecognised provider is never
     * denied here.
     */
    private boolean isPlanProviderAllowed(int providerType) {
        switch (providerType) {
            case 0:
                return true;
            case 1:
                return mDataStore.isAuthorized(ShareSiteType.TRAINING_PEAKS);
            case 2:
                return mDataStore.isAuthorized(ShareSiteType.TODAYS_PLAN);
            case 3:
                return true;
            case 5:
            case 9:
                return true;
            case 6:
                return mDataStore.isAuthorized(ShareSiteType.TRAINER_ROAD);
            case 7:
                return mDataStore.isAuthorized(ShareSiteType.TODAYS_PLAN_WORLD_TOUR);
            case 8:
                return mDataStore.isAuthorized(ShareSiteType.WAHOO_CLOUD);
            case 255:
                return true;
            // Unknown values fall through to allowed after the assertion is logged, matching the
            // listed always-allowed cases rather than the authorised ones.
            default:
                Log.assert_("isPlanProviderAllowed unexpected providerType=" + providerType);
                return true;
        }
    }

    /**
     * Same scheme for route providers: each listed type is either always allowed or tied to one
     * share site's authorisation, with 1002 and 1003 both depending on the same site. Unlisted
     * types log an assertion and are allowed.
     */
    private boolean isRouteProviderAllowed(int providerType) {
        switch (providerType) {
            case 0:
                return mDataStore.isAuthorized(ShareSiteType.WAHOO_CLOUD);
            case 8:
                return mDataStore.isAuthorized(ShareSiteType.STRAVA);
            case 11:
                return mDataStore.isAuthorized(ShareSiteType.RIDE_WITH_GPS);
            case 12:
            case 13:
            case 14:
            case 15:
                return true;
            case 18:
                return mDataStore.isAuthorized(ShareSiteType.KOMOOT);
            case 32:
                return mDataStore.isAuthorized(ShareSiteType.SINGLE_TRACKS);
            case 33:
                return mDataStore.isAuthorized(ShareSiteType.MTB_PROJECT);
            case 1002:
            case 1003:
                return mDataStore.isAuthorized(ShareSiteType.BEST_BIKE_SPLIT);
            case 65535:
                return true;
            default:
                Log.assert_("isRouteProviderAllowed unexpected providerType=" + providerType);
                return true;
        }
    }

    /**
     * Segment providers: type 0 is always allowed and type 1 needs the WAHOO_CLOUD authorisation;
     * anything else logs an assertion and is allowed.
     */
    private boolean isSegmentProviderAllowed(int providerType) {
        switch (providerType) {
            case 0:
                return true;
            case 1:
                return mDataStore.isAuthorized(ShareSiteType.WAHOO_CLOUD);
            default:
                // unsupported/unknown CruxBoltSegmentProviderType
                Log.assert_("isSegmentProviderAllowed unexpected providerType=" + providerType);
                return true;
        }
    }

    /**
     * Stores one row the engine pulled into the local database. The object is cast to the wrapper
     * class for its table, so a mismatched type and object would fail the cast. Every branch
     * commits with the row's own update time and the pull intent tag. When
     * callHandleCommitLocalRowComplete is true, the engine is acknowledged from the asynchronous
     * onComplete callback, so the acknowledgement only comes after the local commit step has run.
     */
    private void onSyncerCommitLocalRow(int tableType, CruxJniObject object,
                                        boolean callHandleCommitLocalRowComplete) {
        final String tableTag = tableTag(tableType);
        Log.v(TAG, tableTag, "<< onSyncerCommitLocalRow callComplete=" +
                callHandleCommitLocalRowComplete);

        switch (tableType) {
            case 0:
                // Table 0 rows arrive as CruxBoltPoi. The token is captured before the
                // asynchronous query so the completion callback can acknowledge the same row.
                final CruxBoltPoi cPoi = (CruxBoltPoi) object;
                final String token = cPoi.getToken();
                Log.v(TAG, tableTag, ">> CloudPoiDao queryForToken in onSyncerCommitLocalRow", token);
                CloudPoiDao.queryForToken(token, new CloudPoiDao.CloudPoiDaoCallback() {

                    @Override
                    public void onPreComplete(CloudPoiDao poiDao) {
                        // No stored row with this token means the pulled row is new, so an empty
                        // DAO is created and then filled from the native object.
                        if (poiDao == null) {
                            poiDao = new CloudPoiDao();
                        }

                        poiDao.updateFrom(cPoi);

                        Log.v(TAG, tableTag, "<< CloudPoiDao onPreComplete in onSyncerCommitLocalRow", poiDao);

                        // Passing the row's update time keeps the stored timestamp equal to the
                        // engine's, and the pull intent tag is what onLocalRowChanged matches to
                        // ignore this write.
                        poiDao.commit(cPoi.getUpdateAbsTimeMs(), getBtleSyncFrameworkPullIntentTag());
                    }

                    @Override
                    public void onComplete(CloudPoiDao poiDao) {
                        Log.v(TAG, tableTag, "<< CloudPoiDao onComplete in onSyncerCommitLocalRow", token);

                        // Only acknowledged when the engine asked for it; otherwise the engine is
                        // not told about this commit.
                        if (callHandleCommitLocalRowComplete) {
                            getCruxProcessor().handleCommitLocalRowComplete(tableType, token);
                        }
                    }
                });

                break;
            case 1:
                // Routes follow the same find-or-create, update and commit sequence as POIs, but
                // the update goes through the route's JSON from cloneJson and the commit uses
                // commitLocalSync.
                final CruxBoltRoute cRoute = (CruxBoltRoute) object;
                final String token1 = cRoute.getToken();
                Log.v(TAG, tableTag, ">> KRouteUtils queryForToken in onSyncerCommitLocalRow", token1);
                KRouteUtils.queryToken(token1, new KRouteUtils.KCloudRouteCallback() {

                    @Override
                    public void onPreComplete(KCloudRoute kRoute) {
                        if (kRoute == null) {
                            kRoute = KRouteUtils.createKRoute();
                        }
                        kRoute.updateFrom(cRoute.cloneJson());

                        Log.v(TAG, tableTag, "<< KRouteUtils onPreComplete in onSyncerCommitLocalRow", kRoute);

                        kRoute.commitLocalSync(cRoute.getUpdateAbsTimeMs(),
                                getBtleSyncFrameworkPullIntentTag());
                    }

                    @Override
                    public void onComplete(KCloudRoute kRoute) {
                        Log.v(TAG, tableTag, "<< KRouteUtils onComplete in onSyncerCommitLocalRow", kRoute);

                        if (callHandleCommitLocalRowComplete) {
                            getCruxProcessor().handleCommitLocalRowComplete(tableType, token1);
                        }
                    }
                });
                break;
            case 2:
                final CruxBoltPlan cPlan = (CruxBoltPlan) object;
                final String token2 = cPlan.getToken();
                Log.v(TAG, tableTag, ">> KPlanUtils queryForToken in onSyncerCommitLocalRow", token2);
                KPlanUtils.queryToken(token2, new KPlanUtils.KPlanCallback() {
                    @Override
                    public void onPreComplete(KPlan kPlan) {
                        if (kPlan == null) {
                            // A new plan is created with this processor's tag string when the
                            // token is not found locally.
                            kPlan = KPlanUtils.create(TAG.toString());
                        }

                        // Plans are updated through KPlanUtils.updateFrom with the native object
                        // directly, not through a JSON copy.
                        KPlanUtils.updateFrom(kPlan, cPlan);

                        Log.v(TAG, tableTag, "<< KPlanUtils onPreComplete in onSyncerCommitLocalRow", kPlan);

                        kPlan.commitLocalSync(cPlan.getUpdateAbsTimeMs(),
                                getBtleSyncFrameworkPullIntentTag());
                    }

                    @Override
                    public void onComplete(KPlan kPlan) {
                        Log.v(TAG, tableTag, "<< KPlanUtils onComplete in onSyncerCommitLocalRow",
                                token2);

                        if (callHandleCommitLocalRowComplete) {
                            getCruxProcessor().handleCommitLocalRowComplete(tableType, token2);
                        }
                    }
                });
                break;
            case 3:
                // Power zone configurations use their DAO's queryForToken, updateFrom and commit
                // in the same order as the POI branch.
                final CruxBoltPowerZoneCfg cPwrZoneCfg = (CruxBoltPowerZoneCfg) object;
                final String token3 = cPwrZoneCfg.getToken();
                Log.v(TAG, tableTag,
                        ">> CloudPowerZoneCfgDao queryForToken in onSyncerCommitLocalRow",
                        token3);
                CloudPowerZoneCfgDao.queryForToken(token3,
                        new CloudPowerZoneCfgDao.CloudPowerZoneCfgDaoCallback() {
                            @Override
                            public void onPreComplete(CloudPowerZoneCfgDao dao) {

                                if (dao == null) {
                                    dao = new CloudPowerZoneCfgDao();
                                }

                                dao.updateFrom(cPwrZoneCfg);

                                Log.v(TAG, tableTag,
                                        "<< CloudPowerZoneCfgDao onPreComplete in onSyncerCommitLocalRow",
                                        dao);

                                dao.commit(cPwrZoneCfg.getUpdateAbsTimeMs(),
                                        getBtleSyncFrameworkPullIntentTag());
                            }

                            @Override
                            public void onComplete(CloudPowerZoneCfgDao dao) {
                                Log.v(TAG, tableTag,
                                        "<< CloudPowerZoneCfgDao onComplete in onSyncerCommitLocalRow",
                                        token3);

                                if (callHandleCommitLocalRowComplete) {
                                    getCruxProcessor()
                                            .handleCommitLocalRowComplete(tableType, token3);
                                }

                            }
                        });
                break;
            // Heart-rate zone configurations use queryForTokenAsync, but the callback shape and
            // commit steps match the power zone branch.
            case 7:
                final CruxBoltHeartrateZoneCfg cHrZoneCfg = (CruxBoltHeartrateZoneCfg) object;
                final String token4 = cHrZoneCfg.getToken();
                Log.v(TAG, tableTag,
                        ">> CloudHeartrateZoneCfgDao queryForToken in onSyncerCommitLocalRow",
                        token4);
                CloudHeartrateZoneCfgDao.queryForTokenAsync(token4,
                        new CloudHeartrateZoneCfgDao.CloudHeartrateZoneCfgDaoCallback() {

                            @Override
                            public void onPreComplete(CloudHeartrateZoneCfgDao dao) {

                                if (dao == null) {
                                    dao = new CloudHeartrateZoneCfgDao();
                                }

                                dao.updateFrom(cHrZoneCfg);

                                Log.v(TAG, tableTag,
                                        "<< CloudHeartrateZoneCfgDao onPreComplete in onSyncerCommitLocalRow",
                                        dao);

                                dao.commit(cHrZoneCfg.getUpdateAbsTimeMs(),
                                        getBtleSyncFrameworkPullIntentTag());

                            }

                            @Override
                            public void onComplete(CloudHeartrateZoneCfgDao dao) {
                                Log.v(TAG, tableTag,
                                        "<< CloudHeartrateZoneCfgDao onComplete in onSyncerCommitLocalRow",
                                        token4);

                                if (callHandleCommitLocalRowComplete) {
                                    getCruxProcessor()
                                            .handleCommitLocalRowComplete(tableType, token4);
                                }
                            }
                        });
                break;
            // Biking profiles repeat the DAO pattern: find by token, create if missing, update,
            // commit, then optionally acknowledge.
            case 4:
                final CruxBoltBikingProfile cBikingProfile = (CruxBoltBikingProfile) object;
                final String token5 = cBikingProfile.getToken();
                Log.v(TAG, tableTag,
                        ">> CloudBikingProfileDao queryForToken in onSyncerCommitLocalRow",
                        token5);
                CloudBikingProfileDao.queryForToken(token5,
                        new CloudBikingProfileDao.CloudBikingProfileDaoCallback() {
                            @Override
                            public void onPreComplete(CloudBikingProfileDao dao) {
                                if (dao == null) {
                                    dao = new CloudBikingProfileDao();
                                }

                                dao.updateFrom(cBikingProfile);

                                Log.v(TAG, tableTag,
                                        "<< CloudBikingProfileDao onPreComplete in onSyncerCommitLocalRow",
                                        dao);

                                dao.commit(cBikingProfile.getUpdateAbsTimeMs(),
                                        getBtleSyncFrameworkPullIntentTag());
                            }

                            @Override
                            public void onComplete(CloudBikingProfileDao dao) {
                                Log.v(TAG, tableTag,
                                        "<< CloudBikingProfileDao onComplete in onSyncerCommitLocalRow",
                                        token5);

                                if (callHandleCommitLocalRowComplete) {
                                    getCruxProcessor()
                                            .handleCommitLocalRowComplete(tableType, token5);
                                }
                            }
                        });
                break;
            // Segments, and the workout, alert and fitness app branches after it, use a batch
            // commit API, so the single row is wrapped in a one-element list. There is no per-row
            // query or update here: commitForBtleSync receives the native rows and the pull intent
            // tag together.
            case 8:
                final CruxBoltSegment cSegment = (CruxBoltSegment) object;
                final List<CruxBoltSegment> cSegments = new ArrayList<>();
                cSegments.add(cSegment);
                KEntityJavaUtils.commitForBtleSync(cSegments, getBtleSyncFrameworkPullIntentTag(),
                        new KEntityJavaUtils.KCloudSegmentsCallback() {
                            @Override
                            public void onComplete(List<KCloudSegment> kSegments) {
                                if (callHandleCommitLocalRowComplete) {
                                    // The token is read from the native segment when the batch
                                    // commit completes, so the wrapper must still be usable at
                                    // that point.
                                    getCruxProcessor().handleCommitLocalRowComplete(tableType,
                                            cSegment.getToken());
                                }
                            }
                        });
                break;
            case 9:
                final CruxBoltWorkout cWorkout = (CruxBoltWorkout) object;
                final List<CruxBoltWorkout> cWorkouts = new ArrayList<>();
                cWorkouts.add(cWorkout);
                KEntityJavaUtils.commitForBtleSync(cWorkouts, getBtleSyncFrameworkPullIntentTag(),
                        new KEntityJavaUtils.KCloudWorkoutsCallback() {
                            @Override
                            public void onComplete(List<KCloudWorkout> kWorkouts) {
                                if (callHandleCommitLocalRowComplete) {
                                    getCruxProcessor().handleCommitLocalRowComplete(tableType,
                                            cWorkout.getToken());
                                }
                            }
                        });
                break;
            case 10:
                final CruxBoltAlert cAlert = (CruxBoltAlert) object;
                final List<CruxBoltAlert> cAlerts = new ArrayList<>();
                cAlerts.add(cAlert);
                KEntityJavaUtils.commitForBtleSync(cAlerts, getBtleSyncFrameworkPullIntentTag(),
                        new KEntityJavaUtils.KCloudAlertsCallback() {
                            @Override
                            public void onComplete(List<KCloudWorkoutAlert> kAlerts) {
                                if (callHandleCommitLocalRowComplete) {
                                    getCruxProcessor().handleCommitLocalRowComplete(tableType,
                                            cAlert.getToken());
                                }
                            }
                        });
                break;
            case 5:
                final CruxBoltFitnessApp cFitApp = (CruxBoltFitnessApp) object;
                final List<CruxBoltFitnessApp> cFitApps = new ArrayList<>();
                cFitApps.add(cFitApp);
                KEntityJavaUtils.commitForBtleSync(cFitApps, getBtleSyncFrameworkPullIntentTag(),
                        new KEntityJavaUtils.KCloudFitAppsCallback() {
                            @Override
                            public void onComplete(List<KCloudFitnessApp> kFitApps) {
                                if (callHandleCommitLocalRowComplete) {
                                    getCruxProcessor().handleCommitLocalRowComplete(tableType,
                                            cFitApp.getToken());
                                }
                            }
                        });
                break;
            // Workout profiles, fitness profiles and saved locations look up a Kotlin entity by
            // token and, if absent, create one through KDatabaseManager with the matching entity
            // type, then update it from the row's JSON and commit through KEntityJavaUtils.commit.
            case 6:
                final CruxBoltWorkoutProfile cProfile = (CruxBoltWorkoutProfile) object;
                final String token11 = cProfile.getToken();
                Log.v(TAG, tableTag, ">> DB queryForToken in onSyncerCommitLocalRow", token11);
                KEntityJavaUtils.queryToken(token11, new KEntityJavaUtils.KCloudWorkoutProfileCallback() {

                    @Override
                    public void onPreComplete(KCloudWorkoutProfile entity) {
                        if (entity == null) {
                            // The created entity is cast to the concrete class; this relies on
                            // createEntity returning that class for WORKOUT_PROFILE.
                            entity = (KCloudWorkoutProfile) KDatabaseManager.Companion.get()
                                    .createEntity(KEntityType.WORKOUT_PROFILE, null);
                        }
                        entity.updateFrom(cProfile.cloneJson());
                        Log.v(TAG, tableTag, "<< DB onPreComplete in onSyncerCommitLocalRow", entity);
                        KEntityJavaUtils.commit(entity, cProfile.getUpdateAbsTimeMs(),
                                getBtleSyncFrameworkPullIntentTag());
                    }

                    @Override
                    public void onComplete(KCloudWorkoutProfile entity) {
                        Log.v(TAG, tableTag, "<< DB onComplete in onSyncerCommitLocalRow", token11);

                        if (callHandleCommitLocalRowComplete) {
                            getCruxProcessor().handleCommitLocalRowComplete(tableType, token11);
                        }
                    }
                });
                break;
            case 11:
                final CruxBoltFitnessProfile cProfile2 = (CruxBoltFitnessProfile) object;
                final String token12 = cProfile2.getToken();
                Log.v(TAG, tableTag, ">> DB queryForToken in onSyncerCommitLocalRow", token12);
                KFitnessProfileUtils.queryToken(token12, new KFitnessProfileUtils.KCloudFitnessProfileCallback() {

                    @Override
                    public void onPreComplete(KCloudFitnessProfile entity) {
                        if (entity == null) {
                            entity = (KCloudFitnessProfile) KDatabaseManager.Companion.get()
                                    .createEntity(KEntityType.FITNESS_PROFILE, null);
                        }
                        entity.updateFrom(cProfile2.cloneJson());
                        Log.v(TAG, tableTag, "<< DB onPreComplete in onSyncerCommitLocalRow", entity);
                        KEntityJavaUtils.commit(entity, cProfile2.getUpdateAbsTimeMs(),
                                getBtleSyncFrameworkPullIntentTag());
                    }

                    @Override
                    public void onComplete(KCloudFitnessProfile entity) {
                        Log.v(TAG, tableTag, "<< DB onComplete in onSyncerCommitLocalRow", token12);

                        if (callHandleCommitLocalRowComplete) {
                            getCruxProcessor().handleCommitLocalRowComplete(tableType, token12);
                        }
                    }
                });
                break;
            case 12:
                final CruxBoltSavedLocation cLocation = (CruxBoltSavedLocation) object;
                final String token13 = cLocation.getToken();
                Log.v(TAG, tableTag, ">> DB queryForToken in onSyncerCommitLocalRow", token13);
                KSavedLocationUtils.queryToken(token13, new KSavedLocationUtils.KCloudSavedLocationCallback() {

                    @Override
                    public void onPreComplete(KCloudSavedLocation entity) {
                        if (entity == null) {
                            entity = (KCloudSavedLocation) KDatabaseManager.Companion.get()
                                    .createEntity(KEntityType.SAVED_LOCATION, null);
                        }
                        entity.updateFrom(cLocation.cloneJson());
                        Log.v(TAG, tableTag, "<< DB onPreComplete in onSyncerCommitLocalRow", entity);
                        KEntityJavaUtils.commit(entity, cLocation.getUpdateAbsTimeMs(),
                                getBtleSyncFrameworkPullIntentTag());
                    }

                    @Override
                    public void onComplete(KCloudSavedLocation entity) {
                        Log.v(TAG, tableTag, "<< DB onComplete in onSyncerCommitLocalRow", token13);

                        if (callHandleCommitLocalRowComplete) {
                            getCruxProcessor().handleCommitLocalRowComplete(tableType, token13);
                        }
                    }
                });
                break;
            // Unhandled table types do nothing, so the engine receives no commit acknowledgement
            // for them even if one was requested.
            default:
                break;
        }
    }

    /**
     * Answers the engine's request for a single local row by token. Each branch queries
     * asynchronously and, on completion, calls handleQueryLocalRowResult exactly once: with the
     * borrowed handle of a freshly built native wrapper when the row exists, or with 0L when it
     * does not. For the callbacks that use onPreComplete, the conversion happens there and
     * onComplete sends the stored wrapper, which relies on onPreComplete running first on the same
     * callback object.
     */
    private void onSyncerQueryLocalRow(int tableType, String token) {
        final String tableTag = tableTag(tableType);
        Log.v(TAG, tableTag, "<< onSyncerQueryLocalRow", token);

        switch (tableType) {
            case 0:
                Log.v(TAG, tableTag, ">> CloudPoiDao queryForToken in onSyncerQueryLocalRow", token);
                CloudPoiDao.queryForToken(token, new CloudPoiDao.CloudPoiDaoCallback() {
                    @Override
                    public void onComplete(CloudPoiDao poiDao) {
                        Log.v(TAG, tableTag, "<< CloudPoiDao onComplete in onSyncerQueryLocalRow",
                                poiDao);

                        // The DAO is converted to a native POI only when found; its borrowed
                        // instance is passed, so the wrapper keeps ownership of the native object.
                        if (poiDao != null) {
                            final CruxBoltPoi cPoi = poiDao.createCruxBoltPoi();
                            getCruxProcessor()
                                    .handleQueryLocalRowResult(tableType, token,
                                            cPoi.getBorrowedInstance());
                        } else {
                            // A 0L handle is how a missing row is reported; the engine still gets
                            // an answer for the token it asked about.
                            getCruxProcessor()
                                    .handleQueryLocalRowResult(tableType, token, 0L);
                        }
                    }
                });

                break;
            case 1:
                Log.v(TAG, tableTag, ">> KRouteUtils queryForToken in onSyncerQueryLocalRow", token);
                KRouteUtils.queryToken(token,
                        new KRouteUtils.KCloudRouteCallback() {
                            // Holds the converted route between onPreComplete and onComplete. A
                            // new callback object is created for each query, so results from
                            // different tokens never share this field.
                            CruxBoltRoute cRoute;

                            @Override
                            public void onComplete(KCloudRoute route) {
                                Log.v(TAG, tableTag,
                                        "<< KRouteUtils onComplete in onSyncerQueryLocalRow",
                                        cRoute);

                                if (cRoute != null) {
                                    getCruxProcessor()
                                            .handleQueryLocalRowResult(tableType, token,
                                                    cRoute.getBorrowedInstance());
                                } else {
                                    getCruxProcessor()
                                            .handleQueryLocalRowResult(tableType, token, 0L);
                                }
                            }

                            @Override
                            public void onPreComplete(KCloudRoute route) {
                                Log.v(TAG, tableTag,
                                        "<< KRouteUtils onPreComplete in onSyncerQueryLocalRow",
                                        route);
                                if (route != null) {
                                    // Only a found route is converted; if onPreComplete sees null,
                                    // cRoute stays null and onComplete reports 0L.
                                    cRoute = KRouteUtils.createCRoute(route, true);
                                }
                            }
                        });
                break;
            case 2:
                Log.v(TAG, tableTag, ">> KPlanUtils queryForToken in onSyncerQueryLocalRow", token);

                // Plans mirror the route branch: convert in onPreComplete with createCPlan, send
                // in onComplete, 0L when absent.
                KPlanUtils.queryToken(token,
                        new KPlanUtils.KPlanCallback() {
                            CruxBoltPlan cPlan;

                            @Override
                            public void onComplete(KPlan plan) {
                                Log.v(TAG, tableTag,
                                        "<< KPlanUtils onComplete in onSyncerQueryLocalRow", cPlan);

                                if (cPlan != null) {
                                    getCruxProcessor()
                                            .handleQueryLocalRowResult(tableType, token,
                                                    cPlan.getBorrowedInstance());
                                } else {
                                    getCruxProcessor()
                                            .handleQueryLocalRowResult(tableType, token, 0L);
                                }
                            }

                            @Override
                            public void onPreComplete(KPlan plan) {
                                Log.v(TAG, tableTag,
                                        "<< KPlanUtils onPreComplete in onSyncerQueryLocalRow", plan);

                                if (plan != null) {
                                    cPlan = KPlanUtils.createCPlan(plan, true);
                                }
                            }
                        });

                break;
            case 3:
                Log.v(TAG, tableTag,
                        ">> CloudPowerZoneCfgDao queryForToken in onSyncerQueryLocalRow", token);

                CloudPowerZoneCfgDao.queryForToken(token,
                        new CloudPowerZoneCfgDao.CloudPowerZoneCfgDaoCallback() {
                            @Override
                            public void onComplete(CloudPowerZoneCfgDao dao) {
                                Log.v(TAG,
                                        tableTag,
                                        "<< CloudPowerZoneCfgDao onComplete in onSyncerQueryLocalRow",
                                        dao);

                                if (dao != null) {
                                    final CruxBoltPowerZoneCfg cPwrZoneCfg = dao
                                            .createCruxBoltPowerZoneCfg();
                                    getCruxProcessor()
                                            .handleQueryLocalRowResult(tableType, token,
                                                    cPwrZoneCfg.getBorrowedInstance());
                                } else {
                                    getCruxProcessor()
                                            .handleQueryLocalRowResult(tableType, token, 0L);
                                }

                            }
                        });

                break;
            case 7:
                Log.v(TAG, tableTag,
                        ">> CloudHeartrateZoneCfgDao queryForToken in onSyncerQueryLocalRow", token);

                CloudHeartrateZoneCfgDao.queryForTokenAsync(token,
                        new CloudHeartrateZoneCfgDao.CloudHeartrateZoneCfgDaoCallback() {
                            @Override
                            public void onComplete(CloudHeartrateZoneCfgDao dao) {
                                Log.v(TAG,
                                        tableTag,
                                        "<< CloudHeartrateZoneCfgDao onComplete in onSyncerQueryLocalRow",
                                        dao);

                                if (dao != null) {
                                    final CruxBoltHeartrateZoneCfg cHrZoneCfg = dao
                                            .createCruxBoltHeartrateZoneCfg();
                                    getCruxProcessor()
                                            .handleQueryLocalRowResult(tableType, token,
                                                    cHrZoneCfg.getBorrowedInstance());
                                } else {
                                    getCruxProcessor()
                                            .handleQueryLocalRowResult(tableType, token, 0L);
                                }

                            }
                        });

                break;
            case 4:
                Log.v(TAG, tableTag,
                        ">> CloudBikingProfileDao queryForToken in onSyncerQueryLocalRow", token);
                CloudBikingProfileDao.queryForToken(token,
                        new CloudBikingProfileDao.CloudBikingProfileDaoCallback() {
                            @Override
                            public void onComplete(CloudBikingProfileDao dao) {
                                Log.v(TAG,
                                        tableTag,
                                        "<< CloudBikingProfileDao onComplete in onSyncerQueryLocalRow",
                                        dao);

                                if (dao != null) {
                                    final CruxBoltBikingProfile cBikingProfile = dao
                                            .createCruxBoltBikingProfile();
                                    getCruxProcessor()
                                            .handleQueryLocalRowResult(tableType, token,
                                                    cBikingProfile.getBorrowedInstance());
                                } else {
                                    getCruxProcessor()
                                            .handleQueryLocalRowResult(tableType, token, 0L);
                                }

                            }
                        });

                break;
            case 8:
                // Segments, workouts and alerts follow the same two-step pattern through
                // KEntityJavaUtils callbacks, each keeping its converted wrapper in a field of
                // that callback.
                Log.v(TAG, tableTag, ">> KUtils queryForToken in onSyncerQueryLocalRow", token);
                KEntityJavaUtils.queryToken(token, new KEntityJavaUtils.KCloudSegmentCallback() {
                    CruxBoltSegment cSegment;

                    @Override
                    public void onComplete(KCloudSegment segment) {
                        Log.v(TAG, tableTag,
                                "<< KUtils onComplete in onSyncerQueryLocalRow", cSegment);

                        if (cSegment != null) {
                            getCruxProcessor()
                                    .handleQueryLocalRowResult(tableType, token,
                                            cSegment.getBorrowedInstance());
                        } else {
                            getCruxProcessor()
                                    .handleQueryLocalRowResult(tableType, token, 0L);
                        }
                    }

                    @Override
                    public void onPreComplete(KCloudSegment segment) {
                        Log.v(TAG, tableTag,
                                "<< KUtils onPreComplete in onSyncerQueryLocalRow", segment);
                        if (segment != null) {
                            cSegment = KSegmentUtils.createCSegment(segment, true);
                        }
                    }
                });
                break;
            case 9:
                Log.v(TAG, tableTag, ">> KUtils queryForToken in onSyncerQueryLocalRow", token);
                KEntityJavaUtils.queryToken(token, new KEntityJavaUtils.KCloudWorkoutCallback() {
                    CruxBoltWorkout cWorkout;

                    @Override
                    public void onComplete(KCloudWorkout workout) {
                        Log.v(TAG, tableTag,
                                "<< KUtils onComplete in onSyncerQueryLocalRow", cWorkout);

                        if (cWorkout != null) {
                            getCruxProcessor()
                                    .handleQueryLocalRowResult(tableType, token,
                                            cWorkout.getBorrowedInstance());
                        } else {
                            getCruxProcessor()
                                    .handleQueryLocalRowResult(tableType, token, 0L);
                        }
                    }

                    @Override
                    public void onPreComplete(KCloudWorkout workout) {
                        Log.v(TAG, tableTag,
                                "<< KUtils onPreComplete in onSyncerQueryLocalRow", workout);
                        if (workout != null) {
                            // Workouts are converted with createCWorkout, which takes only the
                            // entity, unlike the route, plan and segment converters that take a
                            // second argument.
                            cWorkout = KEntityJavaUtils.createCWorkout(workout);
                        }
                    }
                });
                break;
            case 10:
                Log.v(TAG, tableTag, ">> KUtils queryForToken in onSyncerQueryLocalRow", token);
                KEntityJavaUtils.queryToken(token, new KEntityJavaUtils.KCloudAlertCallback() {
                    CruxBoltAlert cAlert;

                    @Override
                    public void onComplete(KCloudWorkoutAlert alert) {
                        Log.v(TAG, tableTag,
                                "<< KUtils onComplete in onSyncerQueryLocalRow", cAlert);

                        if (cAlert != null) {
                            getCruxProcessor()
                                    .handleQueryLocalRowResult(tableType, token,
                                            cAlert.getBorrowedInstance());
                        } else {
                            getCruxProcessor()
                                    .handleQueryLocalRowResult(tableType, token, 0L);
                        }
                    }

                    @Override
                    public void onPreComplete(KCloudWorkoutAlert alert) {
                        Log.v(TAG, tableTag,
                                "<< KUtils onPreComplete in onSyncerQueryLocalRow", alert);
                        if (alert != null) {
                            cAlert = KEntityJavaUtils.createCAlert(alert);
                        }
                    }
                });
                break;
            case 5:
                Log.v(TAG, tableTag, ">> KUtils queryForToken in onSyncerQueryLocalRow", token);
                KEntityJavaUtils
                        .queryToken(token, new KEntityJavaUtils.KCloudFitAppCallback() {
                            CruxBoltFitnessApp cFitApp;

                            @Override
                            public void onComplete(KCloudFitnessApp kFitApp) {
                                Log.v(TAG, tableTag,
                                        "<< KUtils onComplete in onSyncerQueryLocalRow", cFitApp);

                                if (cFitApp != null) {
                                    getCruxProcessor()
                                            .handleQueryLocalRowResult(tableType, token,
                                                    cFitApp.getBorrowedInstance());
                                } else {
                                    getCruxProcessor()
                                            .handleQueryLocalRowResult(tableType, token, 0L);
                                }
                            }

                            @Override
                            public void onPreComplete(KCloudFitnessApp kFitApp) {
                                Log.v(TAG, tableTag,
                                        "<< KUtils onPreComplete in onSyncerQueryLocalRow", kFitApp);
                                if (kFitApp != null) {
                                    // Fitness apps, workout profiles, fitness profiles and saved
                                    // locations are converted by parsing the entity's stored JSON
                                    // string into a native wrapper.
                                    cFitApp = CruxBoltFitnessApp
                                            .createWrapperFromJson(kFitApp.getJsonStr());
                                }
                            }
                        });
                break;
            case 6:
                Log.v(TAG, tableTag, ">> DB queryForToken in onSyncerQueryLocalRow", token);
                KEntityJavaUtils.queryToken(token, new KEntityJavaUtils.KCloudWorkoutProfileCallback() {
                    CruxBoltWorkoutProfile cProfile;

                    @Override
                    public void onComplete(KCloudWorkoutProfile entity) {
                        Log.v(TAG, tableTag, "<< DB onComplete in onSyncerQueryLocalRow", cProfile);

                        if (cProfile != null) {
                            getCruxProcessor()
                                    .handleQueryLocalRowResult(tableType, token,
                                            cProfile.getBorrowedInstance());
                        } else {
                            getCruxProcessor()
                                    .handleQueryLocalRowResult(tableType, token, 0L);
                        }
                    }

                    @Override
                    public void onPreComplete(KCloudWorkoutProfile entity) {
                        Log.v(TAG, tableTag, "<< DB onPreComplete in onSyncerQueryLocalRow", entity);
                        if (entity != null) {
                            cProfile = CruxBoltWorkoutProfile
                                    .createWrapperFromJson(entity.getJsonStr());
                        }
                    }
                });
                break;
            case 11:
                Log.v(TAG, tableTag, ">> DB queryForToken in onSyncerQueryLocalRow", token);
                KFitnessProfileUtils.queryToken(token, new KFitnessProfileUtils.KCloudFitnessProfileCallback() {
                    CruxBoltFitnessProfile cProfile;

                    @Override
                    public void onComplete(KCloudFitnessProfile entity) {
                        Log.v(TAG, tableTag, "<< DB onComplete in onSyncerQueryLocalRow", cProfile);

                        if (cProfile != null) {
                            getCruxProcessor()
                                    .handleQueryLocalRowResult(tableType, token,
                                            cProfile.getBorrowedInstance());
                        } else {
                            getCruxProcessor()
                                    .handleQueryLocalRowResult(tableType, token, 0L);
                        }
                    }

                    @Override
                    public void onPreComplete(KCloudFitnessProfile entity) {
                        Log.v(TAG, tableTag, "<< DB onPreComplete in onSyncerQueryLocalRow", entity);
                        if (entity != null) {
                            cProfile = CruxBoltFitnessProfile
                                    .createWrapperFromJson(entity.getJsonStr());
                        }
                    }
                });
                break;
            case 12:
                Log.v(TAG, tableTag, ">> DB queryForToken in onSyncerQueryLocalRow", token);
                KSavedLocationUtils.queryToken(token, new KSavedLocationUtils.KCloudSavedLocationCallback() {
                    CruxBoltSavedLocation cLocation;

                    @Override
                    public void onComplete(KCloudSavedLocation entity) {
                        Log.v(TAG, tableTag, "<< DB onComplete in onSyncerQueryLocalRow", cLocation);

                        if (cLocation != null) {
                            getCruxProcessor()
                                    .handleQueryLocalRowResult(tableType, token,
                                            cLocation.getBorrowedInstance());
                        } else {
                            getCruxProcessor()
                                    .handleQueryLocalRowResult(tableType, token, 0L);
                        }
                    }

                    @Override
                    public void onPreComplete(KCloudSavedLocation entity) {
                        Log.v(TAG, tableTag, "<< DB onPreComplete in onSyncerQueryLocalRow", entity);
                        if (entity != null) {
                            cLocation = CruxBoltSavedLocation
                                    .createWrapperFromJson(entity.getJsonStr());
                        }
                    }
                });
                break;
            // Unknown table types get no reply at all, not even a 0L result.
            default:
                break;
        }
    }

    /**
     * Answers the engine's request for all local rows of a table changed after a given time. Each
     * branch queries asynchronously, sends every converted row with handleQueryLocalRowsResult and
     * then calls handleQueryLocalRowsComplete once, so an empty result still produces the
     * completion call. DAO-based tables are scoped by the current CloudId, the Kotlin-entity
     * tables by the current user's id, and fitness apps by time alone.
     */
    private void onSyncerQueryLocalRows(int tableType, long updatedAfterMs) {
        final String tableTag = tableTag(tableType);
        Log.v(TAG, tableTag, "<< onSyncerQueryLocalRows after=" + updatedAfterMs);

        // A time that fails the check is logged as an assertion and replaced by 0, which queries
        // from the beginning instead of rejecting the request. For example, 5,000,000,000,000 ms
        // is 5,000,000,000 s, which is not below 4294967295, so it becomes 0.
        if (!isValidUpdateTimeMs(updatedAfterMs)) {
            Log.assert_(TAG, tableTag,
                    "onSyncerQueryLocalRows invalid updatedAfterMs=" + updatedAfterMs);
            updatedAfterMs = 0;
        }

        // Both identities are read once, before the switch, so all branches of one request use the
        // same user.
        final CloudId current = CloudId.getCurrent();
        final long currentUserClId = CloudId.getCurrentUserClId();

        switch (tableType) {
            case 0:
                Log.v(TAG, tableTag, ">> CloudPoiDao queryForBtleSync in onSyncerQueryLocalRows");
                CloudPoiDao.queryForBtleSync(current, updatedAfterMs,
                        new CloudPoiDao.CloudPoiDaosCallback() {
                            @Override
                            public void onComplete(List<CloudPoiDao> daos) {
                                Log.v(TAG, tableTag,
                                        "<< CloudPoiDao queryForBtleSync in onSyncerQueryLocalRows",
                                        daos.size(), "results");

                                final CruxSensorProcessorBoltSync sync = getCruxProcessor();
                                // Each DAO becomes a native POI whose borrowed handle is handed
                                // over immediately, inside the loop.
                                for (CloudPoiDao poiDao : daos) {
                                    final CruxBoltPoi cPoi = poiDao.createCruxBoltPoi();
                                    sync.handleQueryLocalRowsResult(tableType,
                                            cPoi.getBorrowedInstance());
                                }
                                // Sent after the loop, so the engine sees every row before being
                                // told the query finished.
                                sync.handleQueryLocalRowsComplete(tableType);
                            }
                        });
                break;
            case 1:
                Log.v(TAG, tableTag,
                        ">> KRouteUtils queryForBtleSync in onSyncerQueryLocalRows");
                KRouteUtils.queryForBtleSync(currentUserClId, updatedAfterMs,
                        new KRouteUtils.KCloudRoutesCallback() {
                            // Conversion and sending are split: onPreComplete fills this list and
                            // onComplete sends it. The list belongs to this callback object, so
                            // each request starts empty.
                            final List<CruxBoltRoute> cRoutes = new ArrayList<>();

                            @Override
                            public void onComplete(List<KCloudRoute> kRoutes) {
                                Log.v(TAG,
                                        tableTag,
                                        "<< KRouteUtils onComplete in onSyncerQueryLocalRows",
                                        cRoutes.size(),
                                        "results");

                                final CruxSensorProcessorBoltSync sync = getCruxProcessor();
                                for (CruxBoltRoute cRoute : cRoutes) {
                                    sync.handleQueryLocalRowsResult(tableType,
                                            cRoute.getBorrowedInstance());
                                }
                                sync.handleQueryLocalRowsComplete(tableType);
                            }

                            @Override
                            public void onPreComplete(List<KCloudRoute> kRoutes) {
                                Log.v(TAG,
                                        tableTag,
                                        "<< KRouteUtils onPreComplete in onSyncerQueryLocalRows",
                                        kRoutes.size(),
                                        "results");
                                // The second argument to createCRoute is the same one used in the
                                // single-row query, so single and bulk results are built alike.
                                for (KCloudRoute kRoute : kRoutes) {
                                    final CruxBoltRoute cRoute = KRouteUtils
                                            .createCRoute(kRoute, true);
                                    cRoutes.add(cRoute);
                                }
                            }
                        });
                break;
            case 2:
                Log.v(TAG, tableTag,
                        ">> KPlanUtils queryForBtleSync in onSyncerQueryLocalRows");

                // The plan query also passes a flag from the parent's
                // isEnabledAndSupported(CUSTOM_ALERTS). This table's result set therefore depends
                // on that setting as well as on the user and the time.
                KPlanUtils.queryForBtleSync(currentUserClId, updatedAfterMs,
                        getParent().isEnabledAndSupported(StdFeatureType.CUSTOM_ALERTS),
                        new KPlanUtils.KPlansCallback() {
                            private final List<CruxBoltPlan> cPlans = new ArrayList<>();

                            @Override
                            public void onComplete(List<KPlan> kPlans) {
                                Log.v(TAG,
                                        tableTag,
                                        "<< KPlanUtils onComplete in onSyncerQueryLocalRows",
                                        cPlans.size(),
                                        "results");

                                final CruxSensorProcessorBoltSync sync = getCruxProcessor();
                                for (CruxBoltPlan cPlan : cPlans) {
                                    sync.handleQueryLocalRowsResult(tableType,
                                            cPlan.getBorrowedInstance());
                                }
                                sync.handleQueryLocalRowsComplete(tableType);
                            }

                            @Override
                            public void onPreComplete(List<KPlan> kPlans) {
                                Log.v(TAG,
                                        tableTag,
                                        "<< KPlanUtils onPreComplete in onSyncerQueryLocalRows",
                                        kPlans.size(),
                                        "results");
                                for (KPlan kPlan : kPlans) {
                                    final CruxBoltPlan cPlan = KPlanUtils.createCPlan(kPlan, true);
                                    cPlans.add(cPlan);
                                }
                            }
                        });

                break;
            case 3:
                Log.v(TAG, tableTag,
                        ">> CloudPowerZoneCfgDao queryForBtleSync in onSyncerQueryLocalRows");

                // Zone configurations and biking profiles use their DAOs' queryForBtleSync with
                // the current CloudId and convert and send inside onComplete, with no
                // onPreComplete step.
                CloudPowerZoneCfgDao.queryForBtleSync(current, updatedAfterMs,
                        new CloudPowerZoneCfgDao.CloudPowerZoneCfgDaosCallback() {
                            @Override
                            public void onComplete(List<CloudPowerZoneCfgDao> daos) {
                                Log.v(TAG,
                                        tableTag,
                                        "<< CloudPowerZoneCfgDao queryForBtleSync in onSyncerQueryLocalRows",
                                        daos.size(),
                                        "results");

                                final CruxSensorProcessorBoltSync sync = getCruxProcessor();
                                for (CloudPowerZoneCfgDao dao : daos) {
                                    final CruxBoltPowerZoneCfg cfg = dao.createCruxBoltPowerZoneCfg();
                                    sync.handleQueryLocalRowsResult(tableType,
                                            cfg.getBorrowedInstance());
                                }
                                sync.handleQueryLocalRowsComplete(tableType);
                            }
                        });

                break;

            case 7:
                Log.v(TAG, tableTag,
                        ">> CloudHeartrateZoneCfgDao queryForBtleSync in onSyncerQueryLocalRows");

                CloudHeartrateZoneCfgDao.queryForBtleSync(current, updatedAfterMs,
                        new CloudHeartrateZoneCfgDao.CloudHeartrateZoneCfgDaosCallback() {
                            @Override
                            public void onComplete(List<CloudHeartrateZoneCfgDao> daos) {
                                Log.v(TAG,
                                        tableTag,
                                        "<< CloudHeartrateZoneCfgDao queryForBtleSync in onSyncerQueryLocalRows",
                                        daos.size(),
                                        "results");

                                final CruxSensorProcessorBoltSync sync = getCruxProcessor();
                                for (CloudHeartrateZoneCfgDao dao : daos) {
                                    final CruxBoltHeartrateZoneCfg cfg = dao
                                            .createCruxBoltHeartrateZoneCfg();
                                    sync.handleQueryLocalRowsResult(tableType,
                                            cfg.getBorrowedInstance());
                                }
                                sync.handleQueryLocalRowsComplete(tableType);
                            }
                        });

                break;

            case 4:
                Log.v(TAG, tableTag,
                        ">> CloudBikingProfileDao queryForBtleSync in onSyncerQueryLocalRows");
                CloudBikingProfileDao.queryForBtleSync(current, updatedAfterMs,
                        new CloudBikingProfileDao.CloudBikingProfileDaosCallback() {
                            @Override
                            public void onComplete(List<CloudBikingProfileDao> daos) {
                                Log.v(TAG,
                                        tableTag,
                                        "<< CloudBikingProfileDao queryForBtleSync in onSyncerQueryLocalRows",
                                        daos.size(),
                                        "results");

                                final CruxSensorProcessorBoltSync sync = getCruxProcessor();
                                for (CloudBikingProfileDao dao : daos) {
                                    final CruxBoltBikingProfile cBikingProfile = dao
                                            .createCruxBoltBikingProfile();
                                    sync.handleQueryLocalRowsResult(tableType,
                                            cBikingProfile.getBorrowedInstance());
                                }
                                sync.handleQueryLocalRowsComplete(tableType);
                            }
                        });

                break;
            case 8:
                Log.v(TAG, tableTag, ">> KEntityJavaUtils queryForBtleSync in onSyncerQueryLocalRows");
                KEntityJavaUtils.queryForBtleSync(currentUserClId, updatedAfterMs,
                        new KEntityJavaUtils.KCloudSegmentsCallback() {
                            final List<CruxBoltSegment> cSegments = new ArrayList<>();

                            @Override
                            public void onComplete(List<KCloudSegment> segments) {
                                Log.v(TAG,
                                        tableTag,
                                        "<< KEntityJavaUtils onComplete in onSyncerQueryLocalRows",
                                        cSegments.size(),
                                        "cSegments");

                                final CruxSensorProcessorBoltSync sync = getCruxProcessor();
                                for (CruxBoltSegment cSegment : cSegments) {
                                    sync.handleQueryLocalRowsResult(tableType,
                                            cSegment.getBorrowedInstance());
                                }
                                sync.handleQueryLocalRowsComplete(tableType);
                            }

                            @Override
                            public void onPreComplete(List<KCloudSegment> kSegments) {
                                Log.v(TAG,
                                        tableTag,
                                        "<< KEntityJavaUtils onPreComplete in onSyncerQueryLocalRows",
                                        kSegments.size(),
                                        "kSegments");
                                for (KCloudSegment kSegment : kSegments) {
                                    final CruxBoltSegment cSegment = KSegmentUtils
                                            .createCSegment(kSegment, true);
                                    cSegments.add(cSegment);
                                }
                            }
                        });
                break;
            case 9:
                Log.v(TAG, tableTag, ">> KEntityJavaUtils queryForBtleSync in onSyncerQueryLocalRows");
                KEntityJavaUtils.queryForBtleSync(currentUserClId, updatedAfterMs,
                        new KEntityJavaUtils.KCloudWorkoutsCallback() {
                            final List<CruxBoltWorkout> cWorkouts = new ArrayList<>();

                            @Override
                            public void onComplete(List<KCloudWorkout> workouts) {
                                Log.v(TAG,
                                        tableTag,
                                        "<< KEntityJavaUtils onComplete in onSyncerQueryLocalRows",
                                        cWorkouts.size(),
                                        "cWorkouts");

                                final CruxSensorProcessorBoltSync sync = getCruxProcessor();
                                for (CruxBoltWorkout cWorkout : cWorkouts) {
                                    sync.handleQueryLocalRowsResult(tableType,
                                            cWorkout.getBorrowedInstance());
                                }
                                sync.handleQueryLocalRowsComplete(tableType);
                            }

                            @Override
                            public void onPreComplete(List<KCloudWorkout> workouts) {
                                Log.v(TAG,
                                        tableTag,
                                        "<< KEntityJavaUtils onPreComplete in onSyncerQueryLocalRows",
                                        workouts.size(),
                                        "kWorkouts");
                                for (KCloudWorkout kWorkout : workouts) {
                                    final CruxBoltWorkout cWorkout = KEntityJavaUtils
                                            .createCWorkout(kWorkout);
                                    cWorkouts.add(cWorkout);
                                }
                            }
                        });
                break;
            case 10:
                Log.v(TAG, tableTag, ">> KEntityJavaUtils queryForBtleSync in onSyncerQueryLocalRows");
                KEntityJavaUtils.queryForBtleSync(currentUserClId, updatedAfterMs,
                        new KEntityJavaUtils.KCloudAlertsCallback() {
                            final List<CruxBoltAlert> cAlerts = new ArrayList<>();

                            @Override
                            public void onComplete(List<KCloudWorkoutAlert> alerts) {
                                Log.v(TAG,
                                        tableTag,
                                        "<< KEntityJavaUtils onComplete in onSyncerQueryLocalRows",
                                        cAlerts.size(),
                                        "cAlerts");

                                final CruxSensorProcessorBoltSync sync = getCruxProcessor();
                                for (CruxBoltAlert cAlert : cAlerts) {
                                    sync.handleQueryLocalRowsResult(tableType,
                                            cAlert.getBorrowedInstance());
                                }
                                sync.handleQueryLocalRowsComplete(tableType);
                            }

                            @Override
                            public void onPreComplete(List<KCloudWorkoutAlert> alerts) {
                                Log.v(TAG,
                                        tableTag,
                                        "<< KEntityJavaUtils onPreComplete in onSyncerQueryLocalRows",
                                        alerts.size(),
                                        "kAlerts");
                                for (KCloudWorkoutAlert kAlert : alerts) {
                                    final CruxBoltAlert cAlert = KEntityJavaUtils
                                            .createCAlert(kAlert);
                                    cAlerts.add(cAlert);
                                }
                            }
                        });
                break;
            case 5:
                Log.v(TAG, tableTag,
                        ">> KEntityJavaUtils queryForBtleSync in onSyncerQueryLocalRows");
                // Fitness apps are queried by time only, with no user or CloudId argument, so
                // every matching app row is sent.
                KEntityJavaUtils.queryForBtleSync(updatedAfterMs,
                        new KEntityJavaUtils.KCloudFitAppsCallback() {
                            final List<CruxBoltFitnessApp> cFitApps = new ArrayList<>();

                            @Override
                            public void onComplete(List<KCloudFitnessApp> kFitApps) {
                                Log.v(TAG,
                                        tableTag,
                                        "<< KEntityJavaUtils onComplete in onSyncerQueryLocalRows",
                                        cFitApps.size(),
                                        "cFitApps");

                                final CruxSensorProcessorBoltSync sync = getCruxProcessor();
                                for (CruxBoltFitnessApp cFitApp : cFitApps) {
                                    sync.handleQueryLocalRowsResult(tableType,
                                            cFitApp.getBorrowedInstance());
                                }
                                sync.handleQueryLocalRowsComplete(tableType);
                            }

                            @Override
                            public void onPreComplete(List<KCloudFitnessApp> kFitApps) {
                                Log.v(TAG,
                                        tableTag,
                                        "<< KEntityJavaUtils onPreComplete in onSyncerQueryLocalRows",
                                        kFitApps.size(),
                                        "kFitApps");
                                for (KCloudFitnessApp kFitApp : kFitApps) {
                                    final CruxBoltFitnessApp cFitApp = CruxBoltFitnessApp
                                            .createWrapperFromJson(kFitApp.getJsonStr());
                                    cFitApps.add(cFitApp);
                                }
                            }
                        });
                break;
            case 6:
                Log.v(TAG, tableTag, ">> DB queryForBtleSync in onSyncerQueryLocalRows");
                // Workout profiles, fitness profiles and saved locations take the user id and
                // time, collect JSON-built wrappers in onPreComplete and send them in onComplete.
                KEntityJavaUtils.queryForBtleSync(currentUserClId, updatedAfterMs,
                        new KEntityJavaUtils.KCloudWorkoutProfilesCallback() {
                            private final List<CruxBoltWorkoutProfile> cProfiles = new ArrayList<>();

                            @Override
                            public void onComplete(List<KCloudWorkoutProfile> entities) {
                                Log.v(TAG,
                                        tableTag,
                                        "<< DB onComplete in onSyncerQueryLocalRows",
                                        cProfiles.size(),
                                        "results");

                                final CruxSensorProcessorBoltSync sync = getCruxProcessor();
                                for (CruxBoltWorkoutProfile cProfile : cProfiles) {
                                    sync.handleQueryLocalRowsResult(tableType,
                                            cProfile.getBorrowedInstance());
                                }
                                sync.handleQueryLocalRowsComplete(tableType);
                            }

                            @Override
                            public void onPreComplete(List<KCloudWorkoutProfile> entities) {
                                Log.v(TAG,
                                        tableTag,
                                        "<< DB onPreComplete in onSyncerQueryLocalRows",
                                        entities.size(),
                                        "results");
                                for (KCloudWorkoutProfile profile : entities) {
                                    final CruxBoltWorkoutProfile cProfile = CruxBoltWorkoutProfile
                                            .createWrapperFromJson(profile.getJsonStr());
                                    cProfiles.add(cProfile);
                                }
                            }
                        });
                break;
            case 11:
                Log.v(TAG, tableTag, ">> DB queryForBtleSync in onSyncerQueryLocalRows");
                KFitnessProfileUtils.queryForBtleSync(currentUserClId, updatedAfterMs,
                        new KFitnessProfileUtils.KCloudFitnessProfilesCallback() {
                            private final List<CruxBoltFitnessProfile> cProfiles = new ArrayList<>();

                            @Override
                            public void onComplete(List<KCloudFitnessProfile> entities) {
                                Log.v(TAG,
                                        tableTag,
                                        "<< DB onComplete in onSyncerQueryLocalRows",
                                        cProfiles.size(),
                                        "results");

                                final CruxSensorProcessorBoltSync sync = getCruxProcessor();
                                for (CruxBoltFitnessProfile cProfile : cProfiles) {
                                    sync.handleQueryLocalRowsResult(tableType,
                                            cProfile.getBorrowedInstance());
                                }
                                sync.handleQueryLocalRowsComplete(tableType);
                            }

                            @Override
                            public void onPreComplete(List<KCloudFitnessProfile> entities) {
                                Log.v(TAG,
                                        tableTag,
                                        "<< DB onPreComplete in onSyncerQueryLocalRows",
                                        entities.size(),
                                        "results");
                                for (KCloudFitnessProfile profile : entities) {
                                    final CruxBoltFitnessProfile cProfile = CruxBoltFitnessProfile
                                            .createWrapperFromJson(profile.getJsonStr());
                                    cProfiles.add(cProfile);
                                }
                            }
                        });
                break;
            case 12:
                Log.v(TAG, tableTag, ">> DB queryForBtleSync in onSyncerQueryLocalRows");
                KSavedLocationUtils.queryForBtleSync(currentUserClId, updatedAfterMs,
                        new KSavedLocationUtils.KCloudSavedLocationsCallback() {
                            private final List<CruxBoltSavedLocation> cLocations = new ArrayList<>();

                            @Override
                            public void onComplete(List<KCloudSavedLocation> entities) {
                                Log.v(TAG,
                                        tableTag,
                                        "<< DB onComplete in onSyncerQueryLocalRows",
                                        cLocations.size(),
                                        "results");

                                final CruxSensorProcessorBoltSync sync = getCruxProcessor();
                                for (CruxBoltSavedLocation cLocation : cLocations) {
                                    sync.handleQueryLocalRowsResult(tableType,
                                            cLocation.getBorrowedInstance());
                                }
                                sync.handleQueryLocalRowsComplete(tableType);
                            }

                            @Override
                            public void onPreComplete(List<KCloudSavedLocation> entities) {
                                Log.v(TAG,
                                        tableTag,
                                        "<< DB onPreComplete in onSyncerQueryLocalRows",
                                        entities.size(),
                                        "results");
                                for (KCloudSavedLocation location : entities) {
                                    final CruxBoltSavedLocation cLocation = CruxBoltSavedLocation
                                            .createWrapperFromJson(location.getJsonStr());
                                    cLocations.add(cLocation);
                                }
                            }
                        });
                break;


            // Unknown tables get no results and no completion call.
            default:
                break;
        }
    }

    /**
     * Handles the end of one table's sync: logs with a success flag, notifies configuration
     * listeners for tables 1 and 2, and reports the outcome to analytics. The notifications are
     * sent whatever the result, so listeners refresh after failures and cancellations too.
     */
    private void onSyncerSyncComplete(int tableType, int resultType) {
        final String tableTag = tableTag(tableType);
        // Only result code 0 counts as success, matching the "SUCCESS" entry in getResultTypeStr.
        final boolean success = (resultType == 0);
        Log.ve(TAG, success, tableTag, "<< onSyncerSyncComplete resultType=" + resultType);

        final String syncResult = getResultTypeStr(resultType);

        // Routes and plans notify through StdCfgManager with the app token and this processor's
        // tag; the same pair of calls runs when a sync starts, so listeners hear about both
        // transitions.
        switch (tableType) {
            case 1:
                StdCfgManager.get().notifyRouteSyncStatusChanged(getElemntAppToken(), TAG.tag);
                break;
            case 2:
                StdCfgManager.get().notifyPlanSyncStatusChanged(getElemntAppToken(), TAG.tag);
                break;
            default:
                break;
        }

        // One analytics event per completed table sync, carrying the table tag and the readable
        // result, for example "[name]" with "CANCELLED" for result 6.
        final StdAnalyticsEvent ae = StdAnalyticsEvent.create("BtleSyncFrameworkV2", tableTag,
                syncResult);
        StdAnalyticsManager.trackEvent(ae);
    }

    /**
     * A finished row needs no local action; it is only logged, with the table name repeated after
     * the tag.
     */
    private void onSyncerSyncRowComplete(int tableType, String token) {
        final String tableTag = tableTag(tableType);
        Log.v(TAG, tableTag, "<< onSyncerSyncRowComplete",
                CruxBoltTableType.toString(tableType), token);
    }

    /**
     * Prepares the engine's filters before a table syncs, then notifies route or plan listeners
     * that sync status changed.
     */
    private void onSyncerSyncStarted(int tableType) {
        final String tableTag = tableTag(tableType);
        Log.v(TAG, tableTag, "<< onSyncerSyncStarted");

        final CruxSensorProcessorBoltSync cruxProcessor = getCruxProcessor();

        // Called before any deny call, so clearing the filters cannot undo the denials added for
        // this sync.
        cruxProcessor.resetFilters(tableType);

        // Provider denials are recomputed at every sync start from the current authorisations in
        // mDataStore.
        for (Integer providerType : getDeniedProviderTypes(tableType)) {
            cruxProcessor.denyProviderType(tableType, providerType);
        }

        // Ids are stored as long but the engine takes int; intValue keeps only the low 32 bits.
        for (Long fitAppId : getDeniedFitAppClIds(tableType)) {
            cruxProcessor.denyFitnessAppId(tableType, fitAppId.intValue());
        }

        // Same notifications as on completion, so listeners are told both when a route or plan
        // sync starts and when it ends.
        switch (tableType) {
            case 1:
                StdCfgManager.get().notifyRouteSyncStatusChanged(getElemntAppToken(), TAG.tag);
                break;
            case 2:
                StdCfgManager.get().notifyPlanSyncStatusChanged(getElemntAppToken(), TAG.tag);
                break;
            default:
                break;
        }
    }

    /**
     * Linear scan returning the first authorised user whose connected app id equals connAppClId,
     * or null if none matches; an empty collection always gives null. getDeniedFitAppClIds treats
     * null as not authorised.
     */
    public static KCloudConnectedAppUser findConnAppClId(
            Collection<KCloudConnectedAppUser> users, long connAppClId) {
        for (KCloudConnectedAppUser user : users) {
            if (user.getConnAppClId() == connAppClId) {
                return user;
            }
        }
        return null;
    }

    /**
     * Maps a result code to the string sent to analytics. Listed codes get fixed names and any
     * other code becomes "UNKNOWN_" plus the number, for example 42 gives "UNKNOWN_42", so
     * distinct unexpected codes stay distinguishable.
     */
    private static String getResultTypeStr(int resultType) {
        switch (resultType) {
            case 0:
                return "SUCCESS";
            case 1:
                return "QUERY_LOCAL_ROWS_TIMEOUT";
            case 2:
                return "QUERY_REMOTE_ROWS_TIMEOUT";
            case 3:
                return "QUERY_LOCAL_EXTRA_TIMEOUT";
            case 4:
                return "PULLING_ROWS_TIMEOUT";
            case 5:
                return "PUSHING_ROWS_TIMEOUT";
            case 6:
                return "CANCELLED";
            case 255:
                return "UNKNOWN";
            default:
                return "UNKNOWN_" + resultType;
        }
    }

    /**
     * Converts milliseconds to whole seconds and requires the result to be below 4294967295, the
     * largest unsigned 32-bit value. For example, 1,500,000,000,000 ms gives 1,500,000,000 s and
     * passes. Integer division truncates toward zero, so negative inputs also pass this check.
     */
    private static boolean isValidUpdateTimeMs(long updatedAfterMs) {
        final long updatedAfterS = updatedAfterMs / 1000L;
        return (updatedAfterS < 4294967295L);
    }

}
