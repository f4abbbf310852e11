/*
 * Keeps the master user's local configuration in step with the signed-in cloud account. onSync
 * fetches the cloud user and, only on success, starts separate fetches for heart-rate, power and
 * speed zones, share settings, display preferences, goals and subscriptions. Each single cloud
 * object goes through syncCloudCfgProvider, which compares every supported cfg value with the
 * local one and either pulls it into StdCfgManager or pushes it back and saves. Zone lists are
 * mirrored into local DAO rows, and rows missing remotely are marked deleted. Foreground-only
 * listeners schedule the next sync on cfg changes and pub-sub notices, and mustLock guards the
 * cached cloud user and the one-shot forcePull flag.
 */
package com.ralrevio.support.cloud;

import android.content.Context;

import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.util.net.Downloader;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltTableType;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.database.StdCfgUser;
import com.ralrevio.support.database.StdCfgUtils;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.managers.StdApp;

import java.io.File;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * Standard Cloud User Sync Manager.
 * <p>
 * Used to perform necessary background syncing of the CloudUser.
 */
public class StdCloudUserSyncManager extends StdCloudSyncManager {

    /**
     * Log tag; also passed to the base constructor, used as the commit tag for zone DAOs and as
     * the prefix of analytics error text and cfg provider tags.
     */
    private static final String TAG = "StdCloudUserSyncManager";

    @Override
    protected String TAG() {
        return TAG;
    }

    //## Cruxbolt ##

    /**
     * Constant used as USER_ID to record master StdCfgUser.
     */
    public static final int MASTER = 0xFFFF;

    /**
     * The two bolt table types this manager reports to its base class through
     * getCruxBoltTableTypes.
     */
    private static final int[] TABLE_TYPES = {CruxBoltTableType.POWER_ZONE_CFGS, CruxBoltTableType.HEARTRATE_ZONE_CFGS};

    @Override
    protected int[] getCruxBoltTableTypes() {
        return TABLE_TYPES;
    }

    //## CloudCIdChange Start

    @Override
    protected void onCloudIdChanged(boolean hasCloudId) {
        // Losing the cloud id removes the master email, avatar path and subscription status, so no
        // account-specific values outlive the sign-out.
        super.onCloudIdChanged(hasCloudId);

        synchronized (mustLock) {
            if (!hasCloudId) {
                StdCfgManager cfgManager = StdCfgManager.get();
                cfgManager.removeValue(null, MASTER, StdCfgType.EMAIL);
                cfgManager.removeValue(null, MASTER, StdCfgType.AVATAR_PATH);
                cfgManager.removeValue(null, MASTER, StdCfgType.WAHOO_CLOUD_SUBSCRIPTION_STATUS);
            }
            // Set whether the id was gained or lost, so the next fetch callback computes allowPush
            // as false and pulls every differing value instead of pushing local ones.
            mustLock.forcePull = true;
        }
    }

    //## Foreground Start / Stop

    @Override
    protected void onStartForeground() {
        super.onStartForeground();
        // Both listeners live only between onStartForeground and onStopForeground, so cfg edits
        // and pub-sub notices schedule syncs only while in the foreground.
        Context context = getContext();
        mStdCfgManagerListener.start(context);
        mStdCloudPubSubManagerListener.start(context);
    }

    @Override
    protected void onStopForeground() {
        super.onStopForeground();
        mStdCfgManagerListener.stop();
        mStdCloudPubSubManagerListener.stop();
    }

    //## Sync

    /**
     * Sync local user with cloud user.
     */
    @Override
    protected Object onSync(final String reason) {
        // The whole check-and-fetch runs under mustLock; the fetch callback takes the same monitor
        // again, which works whether it runs later or on this thread because Java monitors are
        // reentrant. The method always returns null.
        synchronized (mustLock) {
            final CloudId cloudId = CloudId.getCurrent();
            // Without a cloud id there is no account to sync against, so nothing is fetched.
            if (cloudId == null) {
                Log.v(TAG, "onSync no cloudId");
                return null;
            }

            if (!NetworkChecker.isNetworkAvailable(getContext())) {
                Log.v(TAG, "onSync no network");
                // A network listener is started so the missing connection is noticed; the
                // stopNetworkListener call below removes it on a later pass that finds the network
                // up.
                startNetworkListener();
                return null;
            }
            stopNetworkListener();

            Log.v(TAG, ">> CloudUser fetch in onSync");
            CloudUser.fetch(cloudId, new CloudUser.CloudUserCallback() {

                @Override
                public void onPreComplete(NetResult netResult,
                                          CloudUser fetchedCloudUser) {
                    // Success needs both a successful net result and a non-null user; either
                    // failure ends the callback after the cache update.
                    final boolean success = netResult.success() && fetchedCloudUser != null;
                    Log.de(TAG, success, "<< CloudUser onPreComplete in onSync", netResult, fetchedCloudUser);

                    final boolean forcePull;

                    // The cached user is replaced even with a null or failed result, and forcePull
                    // is read and cleared in one locked step, so one forced pull is consumed by
                    // exactly one fetch callback, including a failed one.
                    synchronized (mustLock) {
                        mustLock.cloudUser = fetchedCloudUser;
                        forcePull = mustLock.forcePull;
                        mustLock.forcePull = false;
                    }

                    if (!success) {
                        return;
                    }

                    // The cloud user itself is synced first, then the other fetches are launched
                    // one after another without waiting for each other; only the speed-zone and
                    // subscription fetches ignore forcePull, because neither goes through
                    // syncCloudCfgProvider.
                    syncCloudCfgProvider(fetchedCloudUser, forcePull, "CloudUser");
                    syncHeartrateZonesPart1(cloudId, forcePull);
                    syncPowerZonesPart1(cloudId, forcePull);
                    syncSpeedZones(cloudId);
                    syncShareSettings(cloudId, forcePull);
                    syncDisplayPreferences(cloudId, forcePull);
                    syncUserGoals(cloudId, forcePull);
                    syncSubscriptions(cloudId);
                }
            });

            return null;
        }
    }

    /**
     * Passes the reason and delay unchanged to the base scheduler; the listeners here use 2000 ms
     * or -1.
     */
    protected void syncSoon(String reason, int delayMs) {
        syncSoonInternal(reason, delayMs);
    }

    //## Internal

    private static class MustLock {
        /**
         * Last fetched or set cloud user; null until the first fetch and after a fetch that
         * returned no user.
         */
        private CloudUser cloudUser;

        /**
         * One-shot flag set by onCloudIdChanged and cleared by the next user-fetch callback.
         */
        private boolean forcePull;
    }

    /**
     * Serves both as the monitor and as the holder of the state it guards.
     */
    private final MustLock mustLock = new MustLock();

    /**
     * @return Local cache of the CloudUser.
     */
    CloudUser getCloudUser() {
        // Returns the cached value, which may be null, without fetching.
        synchronized (mustLock) {
            return mustLock.cloudUser;
        }
    }

    /**
     * @param cloudUser The new local CloudUser
     */
    public void setCloudUser(CloudUser cloudUser) {
        // Replaces the cache and copies each supported, non-null cfg value into the master config;
        // null values are logged and leave the local value alone. The "setCloudUser" provider tag
        // is not the one the cfg listener ignores, so these writes can schedule a sync.
        Log.v(TAG, "setCloudUser", cloudUser);

        synchronized (mustLock) {
            mustLock.cloudUser = cloudUser;

            StdCfgManager cfgManager = StdCfgManager.get();

            for (StdCfgType rcfgType : StdCfgType.VALUES) {
                if (cloudUser.supportsCfgType(rcfgType)) {
                    Object rvalue = cloudUser.getCfgValue(rcfgType);

                    if (rvalue == null) {
                        Log.e(TAG, "setCloudUser cloudUser doesn't have", rcfgType);
                    } else {
                        if (rcfgType == StdCfgType.AVATAR_PATH) {
                            // Clear the local avatar path instead of storing the remote url
                            cfgManager.removeValue(null, MASTER, StdCfgType.AVATAR_PATH);
                        } else {
                            Log.v(TAG, "setCloudUser setting", rcfgType, StdCfgUtils.getStr(rcfgType, rvalue));
                            cfgManager.setValue(null, MASTER, rcfgType, rvalue, null, "setCloudUser");
                        }
                    }
                }
            }
        }
    }

    //## Cloud-Sync-DisplayPrefs

    /**
     * Fetch the {@link CloudDisplayPreferences} from the cloud and sync them with the local cfg
     */
    private void syncDisplayPreferences(CloudId cloudId, final boolean forcePull) {
        // A non-null preferences object is synced even when the net result is not a success;
        // success only selects the log level.
        Log.v(TAG, ">> CloudDisplayPreferences fetch in syncDisplayPreferences");
        CloudDisplayPreferences.fetch(cloudId, new CloudObject.CloudObjectCallback<CloudDisplayPreferences>() {

            @Override
            public void onPreComplete(NetResult result, CloudDisplayPreferences prefs) {
                Log.ve(TAG, result.success(), "<< CloudDisplayPreferences onPreComplete in syncDisplayPreferences", result, prefs);
                if (prefs != null) {
                    syncCloudCfgProvider(prefs, forcePull, "CloudDisplayPreferences");
                }
            }

        });
    }

    //## Publish-Subscribe

    private final StdCloudPubSubManager.Listener mStdCloudPubSubManagerListener = new StdCloudPubSubManager.Listener() {

        // Each notice ignores its change id and provider tag and schedules a full onSync two
        // seconds later, so all parts are refetched, not only the one that changed.
        @Override
        protected void onDisplayPreferenceChanged(int changeId, String providerTag) {
            Log.v(TAG, "<< PUBSUB onDisplayPreferenceChanged");
            syncSoon("PUBSUB-onDisplayPreferenceChanged", 2000);
        }

        @Override
        protected void onHeartRateZoneChanged(int changeId, String providerTag) {
            Log.v(TAG, "<< PUBSUB onHeartRateZoneChanged");
            syncSoon("PUBSUB-onHeartRateZoneChanged", 2000);
        }

        @Override
        protected void onPowerZoneChanged(int changeId, String providerTag) {
            Log.v(TAG, "<< PUBSUB onPowerZoneChanged");
            syncSoon("PUBSUB-onPowerZoneChanged", 2000);
        }

        @Override
        protected void onUserProfileChanged() {
            Log.v(TAG, "<< PUBSUB onUserProfileChanged");
            syncSoon("PUBSUB-onUserProfileChanged", 2000);
        }

    };

    //## Cloud-Sync-HeartrateZones

    /**
     * Fetch the primary {@link CloudHeartrateZoneCfg} from the cloud and sync it with the local cfg
     */
    private void syncHeartrateZonesPart1(CloudId cloudId,
                                         final boolean forcePull) {
        // Part 1 syncs the primary heart-rate zone config into the master cfg; Part 2 is started
        // from onComplete whatever the result, so the zone list is refreshed even when the primary
        // fetch fails.
        Log.v(TAG, ">> CloudHeartrateZoneCfg fetch in syncHeartrateZonesPart1");
        CloudHeartrateZoneCfg.fetchPrimary(cloudId, new CloudObject.CloudObjectCallback<CloudHeartrateZoneCfg>() {

            @Override
            public void onPreComplete(NetResult result, CloudHeartrateZoneCfg cloudHeartrateZoneCfg) {
                Log.ve(TAG, result.success(), "<< CloudHeartrateZoneCfg onPreComplete in syncHeartrateZonesPart1", result, cloudHeartrateZoneCfg);
                if (cloudHeartrateZoneCfg != null)
                    syncCloudCfgProvider(cloudHeartrateZoneCfg, forcePull, "syncHeartrateZonesPart1");
            }

            @Override
            public void onComplete(NetResult result, CloudHeartrateZoneCfg aCloudHeartrateZoneCfg) {
                syncHeartrateZonesPart2(cloudId);
            }

        });
    }

    /**
     * Fetch all {@link CloudHeartrateZoneCfg}s from the cloud and sync with the local db.
     */
    private void syncHeartrateZonesPart2(CloudId cloudId) {
        // Mirrors every remote heart-rate zone config into a local DAO keyed by cloud id. For
        // remote ids {3,5} and local rows {3,4}: row 3 is committed only if updateFrom reports a
        // change, row 5 is created, and row 4 is marked deleted.
        Log.v(TAG, ">> CloudHeartrateZoneCfg fetchAll in syncHeartrateZonesPart2");
        CloudHeartrateZoneCfg.fetchAll(cloudId, new CloudObject.CloudObjectsCallback<CloudHeartrateZoneCfg>() {

            @Override
            public void onPreComplete(NetResult result, Array<CloudHeartrateZoneCfg> cloudHeartrateZoneCfgs) {
                // Returning before the deletion pass means a failed or empty-handed fetch never
                // marks local rows as deleted.
                if (!result.success() || cloudHeartrateZoneCfgs == null) {
                    Log.e(TAG, "<< CloudHeartrateZoneCfg onPreComplete in syncHeartrateZonesPart2 FAILED", result);
                    return;
                }
                Log.ve(TAG, result.success(), "<< CloudHeartrateZoneCfg onPreComplete in syncHeartrateZonesPart2", result, cloudHeartrateZoneCfgs.size());

                // Collects every remote id so the second loop can find local rows with no remote
                // counterpart.
                Set<Integer> remoteClIds = new HashSet<>();

                // iterate over cloudHeartrateZones and update the db to represent it
                for (CloudHeartrateZoneCfg cz : cloudHeartrateZoneCfgs) {
                    int clId = cz.getClIdInt();
                    remoteClIds.add(clId);

                    CloudHeartrateZoneCfgDao czDao = CloudHeartrateZoneCfgDao.queryForClId(clId);
                    String msg = czDao == null ? "create" : "update";

                    if (czDao == null)
                        czDao = new CloudHeartrateZoneCfgDao();

                    // A commit happens only when updateFrom reports a change, and it is stamped
                    // with the cloud object's update time; unchanged rows are left untouched.
                    if (czDao.updateFrom(cz)) {
                        Log.v(TAG, "syncHeartrateZonesPart2", msg, "local", czDao);
                        czDao.commit(cz.getUpdateTimeMs(), TAG);
                    } else {
                        Log.v(TAG, "syncHeartrateZonesPart2 local up-to-date", czDao);
                    }
                }

                // iterate over all local hr zones and check if they exist on the cloud
                // if not then this means they've been deleted
                for (CloudHeartrateZoneCfgDao czDao : CloudHeartrateZoneCfgDao.Companion.queryAll()) {
                    if (!remoteClIds.contains(czDao.getClIdInt())) {
                        if (czDao.setDeleted(true)) {
                            Log.v(TAG, "syncHeartrateZonesPart2 delete local", czDao);
                            // -1L is used as the commit time because the deletion has no cloud
                            // timestamp.
                            czDao.commit(-1L, TAG);
                        } else {
                            Log.v(TAG, "syncHeartrateZonesPart2 local already deleted", czDao);
                        }
                    }
                }
            }

        });
    }

    //## Cloud-Sync-PowerZones

    /**
     * Fetch the primary {@link CloudPowerZoneCfg} from the cloud and sync it with the local cfg
     */
    private void syncPowerZonesPart1(CloudId cloudId,
                                     final boolean forcePull) {
        // Same two-step flow as heart-rate zones: the primary config goes to the master cfg, then
        // onComplete starts Part 2 regardless of the result.
        Log.v(TAG, ">> CloudPowerZones fetch in syncPowerZonesPart1");
        CloudPowerZoneCfg.fetchPrimary(cloudId, new CloudObject.CloudObjectCallback<CloudPowerZoneCfg>() {

            @Override
            public void onPreComplete(NetResult result, CloudPowerZoneCfg cloudPowerZoneCfg) {
                Log.ve(TAG, result.success(), "<< CloudPowerZones onPreComplete in syncPowerZonesPart1", result, cloudPowerZoneCfg);
                if (cloudPowerZoneCfg != null)
                    syncCloudCfgProvider(cloudPowerZoneCfg, forcePull, "syncPowerZonesPart1");
            }

            @Override
            public void onComplete(NetResult result, CloudPowerZoneCfg aCloudPowerZoneCfg) {
                syncPowerZonesPart2(cloudId);
            }

        });
    }

    /**
     * Fetch all {@link CloudPowerZoneCfg}s from the cloud and sync with the local db.
     */
    private void syncPowerZonesPart2(CloudId cloudId) {
        // Mirrors all remote power zone configs into local DAO rows using the same create, update
        // and mark-deleted passes as the heart-rate version.
        Log.v(TAG, ">> CloudPowerZones fetchAll in syncPowerZonesPart2");
        CloudPowerZoneCfg.fetchAll(cloudId, new CloudObject.CloudObjectsCallback<CloudPowerZoneCfg>() {

            @Override
            public void onPreComplete(NetResult result, Array<CloudPowerZoneCfg> cloudPowerZoneCfgs) {
                // Returning before the deletion pass keeps a failed fetch from marking local power
                // zones as deleted.
                if (!result.success()) {
                    Log.e(TAG, "<< CloudPowerZones onPreComplete in syncPowerZonesPart2 FAILED", result);
                    return;
                }
                Log.ve(TAG, result.success(), "<< CloudPowerZones onPreComplete in syncPowerZonesPart2", result, cloudPowerZoneCfgs.size());

                Set<Integer> remoteClIds = new HashSet<>();

                for (CloudPowerZoneCfg cz : cloudPowerZoneCfgs) {
                    int clId = cz.getClIdInt();
                    remoteClIds.add(clId);

                    CloudPowerZoneCfgDao czDao = CloudPowerZoneCfgDao.queryForClId(clId);
                    String msg = czDao == null ? "create" : "update";

                    if (czDao == null)
                        czDao = new CloudPowerZoneCfgDao();

                    // Commits only rows whose contents changed, stamped with the cloud update
                    // time.
                    if (czDao.updateFrom(cz)) {
                        Log.v(TAG, "syncPowerZonesPart2", msg, "local", czDao);
                        czDao.commit(cz.getUpdateTimeMs(), TAG);
                    } else {
                        Log.v(TAG, "syncPowerZonesPart2 local up-to-date", czDao);
                    }
                }

                // iterate over all local power zones and check if they exist on the cloud
                // if not then this means they've been deleted
                for (CloudPowerZoneCfgDao czDao : CloudPowerZoneCfgDao.queryAll()) {
                    // Local rows absent from the remote list are marked deleted once and committed
                    // with -1L.
                    if (!remoteClIds.contains(czDao.getClIdInt())) {
                        if (czDao.setDeleted(true)) {
                            Log.v(TAG, "syncPowerZonesPart2 delete local", czDao);
                            czDao.commit(-1L, TAG);
                        } else {
                            Log.v(TAG, "syncPowerZonesPart2 local already deleted", czDao);
                        }
                    }
                }
            }

        });
    }

    //## Cloud-Sync-ShareSettings

    /**
     * Fetch the {@link CloudShareSettings} from the cloud and sync them with the local cfg
     */
    private void syncShareSettings(CloudId cloudId, final boolean forcePull) {
        // Share settings are synced through syncCloudCfgProvider whenever a non-null object
        // arrives, independent of result.success().
        Log.v(TAG, ">> CloudShareSettings fetch in syncShareSettings");
        CloudShareSettings.fetch(cloudId, new CloudObject.CloudObjectCallback<CloudShareSettings>() {

            @Override
            public void onPreComplete(NetResult result, CloudShareSettings shareSettings) {
                Log.ve(TAG, result.success(), "<< CloudShareSettings onPreComplete in syncShareSettings", result, shareSettings);
                if (shareSettings != null) {
                    syncCloudCfgProvider(shareSettings, forcePull, "CloudShareSettings");
                }
            }

        });
    }

    //## Cloud-Sync-SpeedZones

    /**
     * Fetch all {@link CloudSpeedZoneCfg}s from the cloud and sync with the local db.
     */
    private void syncSpeedZones(CloudId cloudId) {
        // Speed zones have no primary config step; only the DAO mirror is kept, using the same
        // upsert and mark-deleted passes, so forcePull does not apply.
        Log.v(TAG, ">> CloudSpeedZoneCfg fetch in syncSpeedZones");
        CloudSpeedZoneCfg.Companion.fetchAll(cloudId, new CloudObject.CloudObjectsCallback<CloudSpeedZoneCfg>() {

            @Override
            public void onPreComplete(NetResult result, Array<CloudSpeedZoneCfg> cloudSpeedZoneCfgs) {
                // A failed result returns before any DAO is touched, so local speed zones are
                // neither updated nor marked deleted.
                if (!result.success()) {
                    Log.e(TAG, "<< CloudSpeedZoneCfg onPreComplete in syncSpeedZones FAILED", result);
                    return;
                }
                Log.ve(TAG, result.success(), "<< CloudSpeedZoneCfg onPreComplete in syncSpeedZones", result, cloudSpeedZoneCfgs.size());

                Set<Integer> remoteClIds = new HashSet<>();

                for (CloudSpeedZoneCfg cz : cloudSpeedZoneCfgs) {
                    int clId = cz.getClIdInt();
                    remoteClIds.add(clId);

                    CloudSpeedZoneCfgDao czDao = CloudSpeedZoneCfgDao.queryForClId(clId);
                    String msg = czDao == null ? "create" : "update";

                    if (czDao == null)
                        czDao = new CloudSpeedZoneCfgDao();

                    if (czDao.updateFrom(cz)) {
                        Log.v(TAG, "syncSpeedZones", msg, "local", czDao);
                        czDao.commit(cz.getUpdateTimeMs(), TAG);
                    } else {
                        Log.v(TAG, "syncSpeedZones local up-to-date", czDao);
                    }
                }

                // iterate over all local speed zones and check if they exist on the cloud
                // if not then this means they've been deleted
                for (CloudSpeedZoneCfgDao czDao : CloudSpeedZoneCfgDao.Companion.queryAll()) {
                    if (!remoteClIds.contains(czDao.getClIdInt())) {
                        if (czDao.setDeleted(true)) {
                            Log.v(TAG, "syncSpeedZones delete local", czDao);
                            czDao.commit(-1L, TAG);
                        } else {
                            Log.v(TAG, "syncSpeedZones local already deleted", czDao);
                        }
                    }
                }
            }

        });
    }

    //## Cloud-Sync-Subscriptions

    /**
     * Fetch {@link CloudSubscriptions} from the cloud
     */
    private void syncSubscriptions(CloudId cloudId) {
        Log.v(TAG, ">> CloudSubscriptions fetch in syncSubscriptions");
        // The subscription status is written straight into the user config and never pushed back,
        // so the remote value always wins here.
        CloudSubscriptions.fetch(cloudId, new CloudObject.CloudObjectCallback<CloudSubscriptions>() {

            @Override
            public void onPreComplete(NetResult result, CloudSubscriptions subscriptions) {
                Log.ve(TAG, result.success(), "<< CloudSubscriptions onPreComplete in syncSubscriptions", result, subscriptions);
                if (subscriptions != null) {
                    StdCfgUser.setWahooCloudSubscriptionStatus(subscriptions.getSubscriptionStatus(), TAG + "-syncSubscriptions");
                }
            }

        });
    }

    //## Cloud-Sync-UserGoals

    /**
     * Fetch {@link CloudUserGoal} from the cloud
     */
    private void syncUserGoals(CloudId cloudId, final boolean forcePull) {
        // User goals go through syncCloudCfgProvider like the other single cloud objects; a null
        // result leaves the local goals unchanged.
        Log.v(TAG, ">> CloudUserGoal fetch in syncUserGoals");
        CloudUserGoal.fetch(cloudId, new CloudObject.CloudObjectCallback<CloudUserGoal>() {

            @Override
            public void onPreComplete(NetResult result, CloudUserGoal userGoal) {
                Log.ve(TAG, result.success(), "onPreComplete", result, userGoal);
                if (userGoal != null) {
                    syncCloudCfgProvider(userGoal, forcePull, "CloudUserGoal");
                }
            }

        });
    }

    //## StdCfgManager Start / Stop

    private final StdCfgManager.Listener mStdCfgManagerListener = new StdCfgManager.Listener() {

        @Override
        protected void onCfgChanged(String userTag, int userNum, StdCfgType cfgType, String providerTag) {
            // Changes written by syncCloudCfgProvider carry this provider tag and are skipped, so
            // pulling a value does not schedule another sync.
            if (providerTag != null && providerTag.equals("syncCloudCfgProvider")) {
                Log.v(TAG, "<< CFG onCfgChanged", StdCfgUtils.getStr(userTag, userNum, cfgType, providerTag), "(ignore mine)");
                return;
            }

            // The empty branches only accept types owned by one of these six cloud objects; any
            // other type, for example one only in speed zones or subscriptions, returns without
            // scheduling a sync.
            if (CloudUser.CFG_ITEMS.contains(cfgType)) {
            } else if (CloudHeartrateZoneCfg.CFG_ITEMS.contains(cfgType)) {
            } else if (CloudPowerZoneCfg.CFG_ITEMS.contains(cfgType)) {
            } else if (CloudShareSettings.CFG_ITEMS.contains(cfgType)) {
            } else if (CloudDisplayPreferences.CFG_ITEMS.contains(cfgType)) {
            } else if (CloudUserGoal.CFG_ITEMS.contains(cfgType)) {
            } else {
                return;
            }

            Log.v(TAG, "<< CFG onCfgChanged", StdCfgUtils.getStr(userTag, userNum, cfgType, providerTag));
            // The -1 delay is handed unchanged to syncSoonInternal.
            syncSoon("cfg changed", -1);
        }

    };

    //## StdCloudUserSyncManager - StdManager Start / Stop / In-State

    private static StdCloudUserSyncManager sInstance = null;

    public StdCloudUserSyncManager(Context context) {
        super(context, TAG);
    }

    /**
     * Memoizes the first non-null manager from StdApp under the class lock; a null result leaves
     * sInstance null, so the next call asks again.
     */
    public synchronized static StdCloudUserSyncManager get() {
        if (sInstance == null)
            sInstance = StdApp.getManager(StdCloudUserSyncManager.class);

        return sInstance;
    }

    /**
     * Like get but uses optManager; while it yields null, each call retries the lookup.
     */
    public synchronized static StdCloudUserSyncManager opt() {
        if (sInstance == null)
            sInstance = StdApp.optManager(StdCloudUserSyncManager.class);

        return sInstance;
    }

    // When false, local values are never pushed to the cloud; remote values are pulled instead
    private static boolean sPushAllowed = true;

    /**
     * isCloudUserLocalRemoteCheckEnabled
     *
     * @param cloudUserLocalRemoteCheckEnabled true to allow pushing local values to the cloud
     */
    public static void setIsCloudUserLocalRemoteCheckEnabled(boolean cloudUserLocalRemoteCheckEnabled) {
        Log.v(TAG, "setIsCloudUserLocalRemoteCheckEnabled", cloudUserLocalRemoteCheckEnabled);
        // Static, so the setting covers every instance and takes effect on the next
        // syncCloudCfgProvider call, where it is combined with forcePull to give allowPush.
        sPushAllowed = cloudUserLocalRemoteCheckEnabled;
    }

    //## Sync

    /**
     * @param avatarPath Remote avatar url
     * @param avatarDir  Local avatar dir
     * @return Local file for the remote avatar url inside the avatar dir
     */
    private static File getAvatarLocalFile(String avatarPath, File avatarDir) {
        // Flattens the remote path into one file name: "img/u/7.png" becomes "img_u_7.png" and
        // "a:b/c.png" becomes "ab_c.png". Neither character is special in a regex, so replaceAll
        // matches them literally.
        avatarPath = avatarPath.replaceAll("/", "_"); // replace path separators
        avatarPath = avatarPath.replaceAll(":", ""); // remove disallowed character
        return new File(avatarDir, avatarPath);
    }

    /**
     * Validate an StdCfg value.
     *
     * @param cfgType The StdCfgType.
     * @param val     The value
     * @return true if this val is valid.
     */
    private static boolean isCfgValueValid(StdCfgType cfgType,
                                           Object val) {
        // Only three types are range-checked, each cast to Integer: HR_MAX must exceed 0,
        // WEIGHT_HG 1 and HEIGHT_CM 10. For example, a height of 10 is invalid and 11 is valid,
        // and every other type counts as valid.
        switch (cfgType) {
            case HR_MAX:
                return (Integer) val > 0;
            case WEIGHT_HG:
                return (Integer) val > 1;
            case HEIGHT_CM:
                return (Integer) val > 10;
            default:
                return true;
        }
    }

    private static boolean isSameAvatar(String remotePath,
                                        String localPath) {
        // the local path ends with the file name of the remote path

        int lastSlashIndex = remotePath.lastIndexOf("/");
        // Takes the part after the last slash, or the whole string when there is none. For remote
        // "x/y/7.png" the name is "7.png" (5 chars), which is the tail of a local ".../x_y_7.png"
        // built by getAvatarLocalFile, so the result is true.
        String remoteAvatar = remotePath.substring(lastSlashIndex + 1);
        int avatarLen = remoteAvatar.length();

        // A local path shorter than the remote file name cannot end with it.
        if (localPath.length() < avatarLen) {
            return false;
        } else {
            String localAvatar = localPath.substring(localPath.length() - avatarLen);
            return remoteAvatar.equals(localAvatar);
        }
    }

    /**
     * Sync the specified CloudCfgProvider obj with the local db
     *
     * @param cloudCfgProvider The obj
     */
    private static void syncCloudCfgProvider(final CloudCfgProvider cloudCfgProvider,
                                             boolean forcePull,
                                             String caller) {
        // Must run on a worker thread because the avatar pull below downloads synchronously.
        ThreadChecker.assertWorker();

        StdCfgManager stdCfgManager = StdCfgManager.get();

        // Pushing is allowed only when it is enabled globally and this sync is not a forced pull.
        boolean allowPush = sPushAllowed && !forcePull;
        final String TAG2 = "syncCloudCfgProvider-" + caller;
        Log.v(TAG, TAG2, cloudCfgProvider);

        // Records the types pushed to the cloud object so the save callback can restamp their
        // local times with the server's time.
        final Set<StdCfgType> pushedCfgTypes = EnumSet.noneOf(StdCfgType.class);

        // For each type the provider supports, the decision works like this. When both values are
        // valid, the newer timestamp wins; a local time of 200 against a cloud time of 100 pushes,
        // and equal times skip. An invalid side loses to a valid one, and two invalid values are
        // skipped.
        for (StdCfgType cfgType : StdCfgType.VALUES) {
            if (cloudCfgProvider.supportsCfgType(cfgType)) {
                Object localValue = stdCfgManager.getValue(null, MASTER, cfgType);
                Object remoteValue = cloudCfgProvider.getCfgValue(cfgType);

                String localStr = StdCfgUtils.getStr(cfgType, localValue);
                String remoteStr = StdCfgUtils.getStr(cfgType, remoteValue);

                // Equal values are skipped outright, leaving both timestamps unchanged.
                if (localValue.equals(remoteValue)) {
                    Log.v(TAG, TAG2 + " val match " + cfgType, remoteStr);
                    continue;
                }

                boolean pushOrPull;

                // A null remote value counts as invalid, which sends the comparison toward a push.
                final boolean remoteIsValid = remoteValue != null && isCfgValueValid(cfgType, remoteValue);
                final boolean localIsValid = isCfgValueValid(cfgType, localValue);

                // The cloud time belongs to the whole provider object, not to a single field, so a
                // remote edit to any field makes every differing field of that object look newer
                // remotely.
                final long cloudTimeMs = cloudCfgProvider.getUpdateTimeMs();
                final long localTimeMs = stdCfgManager.getUpdateTimeMs(cfgType);

                if (localIsValid && remoteIsValid) {
                    // Locale is never synced when both sides hold valid values, whatever their
                    // times.
                    if (cfgType == StdCfgType.LOCALE) {
                        // never sync locale when both values are valid
                        continue;
                    } else if (localTimeMs > cloudTimeMs) {
                        pushOrPull = true;
                    } else if (localTimeMs < cloudTimeMs) {
                        pushOrPull = false;
                    } else {
                        Log.v(TAG, TAG2, "times match " + cfgType, "local=" + localStr, "remote=" + remoteStr, localTimeMs);
                        continue;
                    }
                } else if (!localIsValid) {
                    if (remoteIsValid) {
                        // prefer valid remote value over invalid local value
                        Log.v(TAG, TAG2, "local invalid, pull", cfgType, "local=" + localStr, "remote=" + remoteStr);
                        // Replacing an invalid local value is reported as an analytics error
                        // before the pull.
                        StdAnalyticsManager.trackError(TAG + ": fixing invalid local " + cfgType, null);
                        pushOrPull = false;
                    } else {
                        Log.w(TAG, TAG2, "local and remote invalid" + cfgType, "local=" + localStr, "remote=" + remoteStr);
                        continue;
                    }
                } else { // !remoteIsValid
                    // A valid local value replaces an invalid or missing remote value, subject to
                    // the push check below.
                    Log.v(TAG, TAG2, "remote invalid, push", cfgType, "local=" + localStr, "remote=" + remoteStr);
                    pushOrPull = true;
                }

                if (pushOrPull && !allowPush) {
                    // local wins but push not allowed, pull
                    Log.v(TAG, TAG2, "local wins but push not allowed, pull", cfgType, "local=" + localStr, "remote=" + remoteStr);
                    // A push is turned into a pull when pushing is disabled or forced off, so the
                    // remote value overwrites the local one.
                    pushOrPull = false; // override and pull
                }

                if (pushOrPull) {
                    // Only the in-memory cloud object changes here; a single save after the loop
                    // sends all pushed values together.
                    cloudCfgProvider.setCfgValue(cfgType, localValue);
                    Log.v(TAG, TAG2, ">> push >>", cfgType, localStr);
                    pushedCfgTypes.add(cfgType);
                } else {
                    // A pull with nothing to pull only logs, so the local value stays.
                    if (remoteValue == null) {
                        Log.e(TAG, TAG2, cfgType, "no remoteValue");
                    } else if (cfgType == StdCfgType.AVATAR_PATH) {
                        String avatarPath = (String) remoteValue;

                        // The local value is a file path and the remote value a url, so they never
                        // compare equal; a matching file-name suffix is what prevents a fresh
                        // download.
                        if (isSameAvatar(avatarPath, (String) localValue)) {
                            // the local path already refers to this avatar
                            Log.v(TAG, TAG2, cfgType, "isSameAvatar, skip");
                        } else {
                            File avatarDir = StdFileManager.get().getAvatarFolder();

                            if (avatarDir != null) {
                                File f = getAvatarLocalFile(avatarPath, avatarDir);
                                // An existing file is deleted first so the download writes a fresh
                                // copy; a failed delete is only logged.
                                if (f.isFile() && !f.delete())
                                    Log.w(TAG, TAG2, cfgType, "delete failed", f);

                                String localFilePath = f.getAbsolutePath();
                                Log.v(TAG, TAG2, "<< pull <<", cfgType, localFilePath);

                                // The local path and time change only after a successful download;
                                // on failure the local cfg is unchanged and the next sync tries
                                // again.
                                if (Downloader.downloadSync(avatarPath, f, null, null).success()) {
                                    // set local path
                                    stdCfgManager.setValue(null, MASTER, cfgType, localFilePath, null, "syncCloudCfgProvider");
                                    // Setting the local time equal to the cloud time means a later
                                    // pass with still-differing values hits the equal-times case
                                    // and skips, instead of pushing the local path back.
                                    stdCfgManager.setUpdateTimeMs(cfgType, cloudTimeMs); // updated time to be equal to cloud value
                                } else {
                                    Log.e(TAG, TAG2, cfgType, "downloadSync FAILED", avatarPath);
                                }
                            } else {
                                Log.e(TAG, TAG2, cfgType, "FS error");
                            }
                        }
                    } else {
                        Log.v(TAG, TAG2, "<< pull <<", cfgType, remoteStr);
                        // Heart-rate and power zone values go through the StdCfgUser helpers,
                        // which receive the cloud time; all other types are set here and then
                        // stamped with the cloud time.
                        if (cfgType.isHrZone()) {
                            StdCfgUser.checkFixHrCeilSetValue(cfgType, (Integer) remoteValue, cloudTimeMs, TAG2);
                        } else if (cfgType.isPwrZone()) {
                            StdCfgUser.checkFixPwrCeilSetValue(cfgType, (Integer) remoteValue, cloudTimeMs, TAG2);
                        } else {
                            stdCfgManager.setValue(null, MASTER, cfgType, remoteValue, null, "syncCloudCfgProvider");
                            stdCfgManager.setUpdateTimeMs(cfgType, cloudTimeMs); // updated time to be equal to cloud value
                        }
                    }
                }
            }
        }

        // A save is sent only when at least one value was pushed, at most once per provider
        // object.
        if (!pushedCfgTypes.isEmpty()) {
            Log.v(TAG, ">> CloudCfgProvider save in", TAG2);
            cloudCfgProvider.save(new NetResult.NetResultCallback() {

                @Override
                public void onComplete(NetResult result) {
                    boolean success = result.success();
                    JsonObject jo = result.getJsonObject();

                    Log.ve(TAG, success, "<< CloudCfgProvider save in", TAG2, result);

                    // On success, the server's updated_at is parsed and stamped onto every pushed
                    // type so local and cloud times agree. On failure or a missing body, local
                    // times stay as they were, so the same comparison is made on the next sync.
                    if (success && jo != null) {
                        String updatedAt = jo.getString("updated_at");
                        if (updatedAt == null) {
                            Log.e(TAG, TAG2, "no updatedAt");
                        } else {
                            long timeMs = CloudObject.getTimeMsFromTimeStr(updatedAt);
                            for (StdCfgType cfgType : pushedCfgTypes) {
                                StdCfgManager.get().setUpdateTimeMs(cfgType, timeMs);
                            }
                        }
                    }
                }

            });
        }
    }

}
