/*
 * Keeps workout summaries and their share-site uploads in step between the local database and the
 * cloud account of the current CloudId. Listeners for session stops, local workout edits,
 * transfer-state completions and pub/sub messages all funnel into syncSoon; the inherited
 * scheduling then reaches onSync on a worker thread. onSync registers as the active transfer
 * provider, loads locals changed since the stored sync time and fetches remotes. It then runs
 * syncSummaries before syncUploads, and advances the stored time only when both succeed.
 * onPostSync deregisters the provider and broadcasts the result through Listener. State shared
 * across threads sits in a MustLock object guarded by synchronizing on it, and the workout being
 * transferred is published through an AtomicReference that the transfer-state provider reads.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogTable;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.support.analytics.StdAnalyticsEvent_CloudWorkoutSync;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdWorkoutFit;
import com.ralrevio.support.stdworkout.StdWorkoutId;
import com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Sync STD workouts to/from the CLOUD.
 */
public class StdCloudWorkoutSyncManager extends StdCloudSyncManager {

    /**
     * Besides naming logs, this text marks changes that come from this manager. INTENT_TAG holds
     * the same characters, so every reason or provider string built from INTENT_TAG contains sTAG.
     * That lets the listeners below drop those changes instead of triggering another sync.
     */
    private final static String sTAG = "StdCloudWorkoutSyncManager";


    /**
     * Used as the prefix of the Listener broadcast actions and as the reason passed with every
     * database commit made here.
     */
    private static final String INTENT_TAG = "StdCloudWorkoutSyncManager";

    /**
     * Shared log tag whose first prefix is set to the workout id or share-site id being handled
     * inside the sync loops. The log-table rows use it as their Id column, so it is reset to an
     * empty prefix after each loop.
     */
    private final Log.LogTag TAG = new Log.LogTag(INTENT_TAG, "");

    /**
     * Lazily filled by get() and opt(); once either has stored a non-null manager, both return it
     * without asking StdApp again.
     */
    public static StdCloudWorkoutSyncManager sInstance;

    /**
     * Fail-count key prefix for an upload, completed by the upload's database id, so each upload
     * row keeps its own counter.
     */
    private final static String KEY_FAIL_WORKOUT_UPLOAD = "failedWorkoutUploads-";

    /**
     * When false, pulled summaries are marked complete without downloading or importing their FIT
     * file.
     */
    private final boolean mEnableFitPullFromCloud;

    // Non-null while a workout is being synced
    private final AtomicReference<StdWorkoutId> mSyncingStdWorkoutId = new AtomicReference<>(null);

    /**
     * Every read and write of its fields in this class happens inside synchronized(mustLock),
     * because listeners, the worker sync and report/JSON calls can reach them from different
     * threads.
     */
    private final MustLock mustLock = new MustLock();

    /**
     * Convenience constructor that keeps FIT downloads from the cloud enabled.
     */
    public StdCloudWorkoutSyncManager(Context context) {
        this(context, true);
    }

    /**
     * Passes INTENT_TAG to the superclass as this sync manager's name.
     */
    public StdCloudWorkoutSyncManager(Context context, boolean enableFitPullFromCloud) {
        super(context, INTENT_TAG);

        mEnableFitPullFromCloud = enableFitPullFromCloud;
    }

    /**
     * Assigns orphaned workouts, workout uploads and POIs (those without a user) to the current CLOUD user.
     * @param force - if true, a sync is scheduled once the orphaned workouts and uploads have been adopted.
     * @param reason - Why I am called.
     */
    public void adoptOrphansAndSync(final boolean force, final String reason) {
        Log.v(TAG, "adoptOrphansAndSync [" + reason + "]");

        // Without a current cloud identity there is no user to assign, so none of the three
        // queries are started.
        final CloudId cloudId = CloudId.getCurrent();

        if (cloudId == null) {
            Log.v(TAG, "adoptOrphansAndSync no cloudId");
            return;
        }

        // Captured once as a final local, so every asynchronous callback below assigns the same
        // user id even if the current CloudId changes meanwhile.
        final int userClId = cloudId.getUserClIdInt();

        Log.v(TAG, "adoptOrphansAndSync userClId=", userClId);

        Log.v(TAG, ">> StdPeriodDao queryOrphanedWorkouts in adoptOrphansAndSync");
        // The adopting commits sit in onPreComplete and the sync request in onComplete, so with
        // force the sync is only asked for from the completion callback.
        StdPeriodDao.queryOrphanedWorkouts(new StdPeriodDao.StdPeriodDaosCallback() {
            @Override
            public void onPreComplete(List<StdPeriodDao> stdPeriodDaos) {
                Log.v(TAG, "<< StdPeriodDao onPreComplete in adoptOrphansAndSync", stdPeriodDaos.size());
                for (StdPeriodDao stdPeriodDao : stdPeriodDaos) {
                    Log.v(TAG, "adoptOrphansAndSync", stdPeriodDao);
                    // setUserClId reports whether anything changed; only changed workouts are
                    // committed, and commitQuiet is used with a reason that contains INTENT_TAG.
                    if (stdPeriodDao.setUserClId(userClId)) {
                        stdPeriodDao.commitQuiet(INTENT_TAG + "-adoptOrphansAndSync");
                    }
                }
            }

            @Override
            public void onComplete(List<StdPeriodDao> stdPeriodDaos) {
                Log.v(TAG, "<< StdPeriodDao onComplete in adoptOrphansAndSync");
                // Both the workout query and the upload query request a sync on completion when
                // force is set, so one forced adoption calls syncSoon twice with a delay of 2.
                if (force) {
                    syncSoon(reason, 2);
                }
            }
        });

        CloudWorkoutUploadDao.queryOrphaned(new CloudWorkoutUploadDao.CloudWorkoutUploadDaosCallback() {
            @Override
            public void onPreComplete(List<CloudWorkoutUploadDao> cloudWorkoutUploadDaos) {
                Log.v(TAG, "<< CloudWorkoutUploadDao onPreComplete in adoptOrphansAndSync", cloudWorkoutUploadDaos.size());
                for (CloudWorkoutUploadDao cloudWorkoutUploadDao : cloudWorkoutUploadDaos) {
                    cloudWorkoutUploadDao.setUserClId(userClId);
                    // Unlike workouts, every orphaned upload is committed whether or not the user
                    // id actually changed.
                    cloudWorkoutUploadDao.commit(-1L, INTENT_TAG + "-adoptOrphansAndSync");
                    Log.v(TAG, "adoptOrphansAndSync", cloudWorkoutUploadDao);
                }
            }

            @Override
            public void onComplete(List<CloudWorkoutUploadDao> cloudWorkoutUploadDaos) {
                Log.v(TAG, "<< CloudWorkoutUploadDao onComplete in adoptOrphansAndSync");
                if (force) {
                    syncSoon(reason, 2);
                }
            }
        });

        Log.v(TAG, ">> CloudPoiDao queryOrphaned in adoptOrphanedPoi");
        // Orphaned POIs are adopted as well, but this callback overrides only onPreComplete, so
        // adopting them never schedules a sync.
        CloudPoiDao.queryOrphaned(new CloudPoiDao.CloudPoiDaosCallback() {
            @Override
            public void onPreComplete(List<CloudPoiDao> cloudPoiDaos) {
                Log.v(TAG, "<< CloudPoiDao onPreComplete in adoptOrphanedPoi", cloudPoiDaos.size());
                for (CloudPoiDao cloudPoiDao : cloudPoiDaos) {
                    cloudPoiDao.setUserClId(userClId);
                    cloudPoiDao.commit(-1L, INTENT_TAG + "-adoptOrphansAndSync");
                    Log.v(TAG, "adoptOrphansAndSync", cloudPoiDao);
                }
            }
        });
    }

    /**
     * Returns the event stored at the end of the last onSync that ran to completion. Early returns
     * in onSync, such as a missing CloudId, network loss or fetch failure, leave the previous
     * event in place.
     */
    public StdAnalyticsEvent_CloudWorkoutSync getLastEvent() {
        synchronized (mustLock) {
            return mustLock.lastEvent;
        }
    }

    /**
     * Only registers the provider here; becoming the active provider is attempted separately at
     * the start of each sync by checkRegisterActiveProvider.
     */
    @Override
    public void onAllStarted() {
        super.onAllStarted();

        final StdWorkoutTransferStateManager transferStateManager = StdWorkoutTransferStateManager.get();

        transferStateManager.registerProvider(mStdWorkoutTransferStateProvider);
    }

    @Override
    public void resetLastSyncTimeMs() {
        super.resetLastSyncTimeMs();
    }

    /**
     * A negative delay selects getSyncSoonDelayMs(), so the listeners' -1 becomes 2000 ms and is
     * logged as "2sec". The log divides by 1000, so the immediate requests that pass 0 log "0sec".
     */
    public void syncSoon(String reason, int delayMs) {
        if (delayMs < 0) {
            delayMs = getSyncSoonDelayMs();
        }
        Log.w(TAG, "syncSoon [" + reason + "]", delayMs / 1000 + "sec");
        syncSoonInternal(reason, delayMs);
    }

    /**
     * Adds lastEvent under the lock and only once a sync has stored one, so a fresh manager writes
     * just the superclass fields.
     */
    @Override
    public void toJson(JsonWriter jw, boolean forFile) throws IOException {
        super.toJson(jw, forFile);
        synchronized (mustLock) {
            if (mustLock.lastEvent != null) {
                jw.put("lastEvent", mustLock.lastEvent, forFile);
            }
        }
    }

    @Override
    protected String TAG() {
        return sTAG;
    }

    /**
     * Default delay used whenever syncSoon is called with a negative delay.
     */
    @Override
    protected int getSyncSoonDelayMs() {
        return 2000;
    }

    // Returns one of the StdCloudSyncManager.SyncAction values
    protected int getSyncAction(StdCloudSyncable localSyncable,
                                StdCloudSyncable remoteSyncable) {
        // Both sides missing is treated as a programming error: it asserts and falls back to 9.
        if (localSyncable == null && remoteSyncable == null) {
            Log.assert_();
            return 9;
        }
        // Only a remote exists: 8 when it is a deletion, otherwise 6, which syncSummaries and
        // syncUploads handle by writing the remote into a local row.
        if (localSyncable == null) {
            return remoteSyncable.isDeleted() ? 8 : 6;
        }
        // Only a local exists: 8 when it is deleted, otherwise 3, which the callers move to their
        // push list.
        if (remoteSyncable == null) {
            return localSyncable.isDeleted() ? 8 : 3;
        }

        // Both locals and remotes exist

        if (remoteSyncable.isDeleted()) {
            // Both sides exist and the remote is deleted: 0 when the local is deleted too,
            // otherwise 7, which the callers pull so the deletion reaches the local row.
            return localSyncable.isDeleted() ? 0 : 7;
        }

        if (localSyncable.isDeleted()) {
            // The remote is known not to be deleted at this point, so a deleted local always
            // yields 10, which the callers push.
            return remoteSyncable.isDeleted() ? 0 : 10;
        }

        // Neither side is deleted, so the newer update time decides. For example, local 5000 and
        // remote 4000 give 1 (push), local 4000 and remote 5000 give 4 (pull), and equal times
        // give 0.
        final long localUpdateTimeMs = localSyncable.getUpdateTimeMs();
        final long remoteUpdateTImeMs = remoteSyncable.getUpdateTimeMs();

        if (localUpdateTimeMs > remoteUpdateTImeMs) {
            return 1;
        } else if (localUpdateTimeMs < remoteUpdateTImeMs) {
            return 4;
        } else {
            return 0;
        }
    }

    @Override
    protected void onCloudIdChanged(boolean changed) {
        super.onCloudIdChanged(changed);
        if (changed) {
            adoptOrphansAndSync(true, StdCloudWorkoutSyncReason.onAdoptOrphansAfterCloudIdChanged);
        }
    }

    private final StdSessionManager.Listener mStdSessionManagerListener = new StdSessionManager.Listener() {

        @Override
        protected void onSessionEvent(StdWorkoutId stdWorkoutId,
                                      StdSessionManager.Event event,
                                      String msg) {
            // Only STOP matters: the finished workout gets the current user before a sync is
            // scheduled with the default delay. All other session events are ignored.
            switch (event) {
                case STOP:
                    Log.v(TAG, "<< StdSessionManager onSessionEvent", stdWorkoutId, event);
                    checkAssignUserToSummary(stdWorkoutId);
                    syncSoon(StdCloudWorkoutSyncReason.onWorkoutStopped, -1);
                    break;
                default:

                    break;
            }
        }
    };

    private final LocalIntentListener mStdWorkoutTransferStateManagerListener =
            new StdWorkoutTransferStateManager.Listener() {

                @Override
                protected void onTransferPartComplete(StdWorkoutId stdWorkoutId,
                                                      boolean complete,
                                                      String cloudProvider,
                                                      int transferProviderType) {
                    // setTransferPartComplete in this class reports INTENT_TAG as the provider,
                    // which contains sTAG, so completions caused by this manager's own pulls do
                    // not schedule yet another sync.
                    if (cloudProvider.contains(StdCloudWorkoutSyncManager.sTAG)) {
                        Log.v(TAG, "<< StdWorkoutTransferStateManager onTransferPartComplete", stdWorkoutId, cloudProvider, "ignore (my change)");
                        return;
                    }
                    if (!complete) {
                        Log.v(TAG, "<< StdWorkoutTransferStateManager onTransferPartComplete", stdWorkoutId, cloudProvider, "ignore (incomplete)");
                        return;
                    }
                    Log.v(TAG, "<< StdWorkoutTransferStateManager onTransferPartComplete", stdWorkoutId, cloudProvider, "syncSoon");
                    syncSoon(StdCloudWorkoutSyncReason.onTransferPartComplete, -1);
                }

                @Override
                protected void onActiveProviderDeregistered() {
                    // transferPending is set when an onSync could not become the active provider.
                    // When the transfer-state manager later reports an active provider
                    // deregistered, a sync is scheduled at once with delay 0 to retry.
                    synchronized (mustLock) {
                        if (mustLock.transferPending) {
                            syncSoon(StdCloudWorkoutSyncReason.onActiveProviderDeregisteredWhileTransferPending, 0);
                        }
                    }
                }
            };

    private final LocalIntentListener mStdCloudPubSubManagerListener = new StdCloudPubSubManager.Listener() {

        @Override
        protected void onWorkoutFileUploaded(int summaryClId,
                                             String status,
                                             String error) {
            // Matching is done on the lowercased status, so "IN_PROGRESS" or "Error" match too.
            // Statuses containing pending, in_progress, duplicate or error never trigger a sync.
            // Duplicate is checked first, so a status containing both "duplicate" and "error"
            // broadcasts only the duplicate notice.
            final String statusLowerCase = status.toLowerCase();

            if (statusLowerCase.contains("pending") ||
                    statusLowerCase.contains("in_progress") ||
                    statusLowerCase.contains("duplicate") ||
                    statusLowerCase.contains("error")) {
                Log.v(TAG, "<< PUBSUB onWorkoutFileUploaded (ignore)", summaryClId, statusLowerCase, error);
                if (statusLowerCase.contains("duplicate")) {
                    Listener.notifyPushWorkoutDuplicate(getContext());
                } else if (statusLowerCase.contains("error")) {
                    Listener.notifyPushWorkoutError(getContext());
                }
            } else {
                Log.v(TAG, "<< PUBSUB onWorkoutFileUploaded", summaryClId, statusLowerCase, error);
                // Any status outside those four substrings means the upload produced something to
                // pull, so a sync is scheduled with the default delay.
                syncSoon(StdCloudWorkoutSyncReason.onPubSubWorkoutFileUploaded, -1);
            }
        }

        @Override
        protected void onWorkoutSummaryChanged(int summaryClId, String summaryToken) {
            Log.v(TAG, "<< PUBSUB onWorkoutSummaryChanged", summaryClId, summaryToken);
            synchronized (mustLock) {
                // Remembered so the next pull of this summary can tell listeners it recently
                // changed in the cloud. syncSummaries removes one occurrence when it pulls that
                // summary id.
                mustLock.summaryClIdsRecentlyChangedInCloud.add(summaryClId);
            }
            syncSoon(StdCloudWorkoutSyncReason.onPubSubWorkoutSummaryChanged, -1);
        }
    };

    /**
     * Local-broadcast bridge for sync progress. The static notify methods build the intents, and
     * onReceive unpacks the extras and calls the overridable hooks, which do nothing by default.
     * The extra keys used on both sides must match exactly.
     */
    public static class Listener extends LocalIntentListener {

        /**
         * Every action is namespaced with INTENT_TAG, for example
         * "StdCloudWorkoutSyncManager.PULL".
         */
        private final static String PREFIX = INTENT_TAG + ".";

        private final static String PRE_PUSH    = PREFIX + "PRE_PUSH";

        private final static String PULL        = PREFIX + "PULL";
        private final static String PUSH_WORKOUT_DUPLICATE  = PREFIX + "PUSH_WORKOUT_DUPLICATE";
        private final static String PUSH_WORKOUT_ERROR      = PREFIX + "PUSH_WORKOUT_ERROR";

        private final static String SYNC_STARTED        = PREFIX + "SYNC_STARTED";
        private final static String SYNC_COMPLETE       = PREFIX + "SYNC_COMPLETE";

        @Override
        protected final void populateFilter(IntentFilter intentFilter) {
            intentFilter.addAction(SYNC_STARTED);
            intentFilter.addAction(SYNC_COMPLETE);
            intentFilter.addAction(PULL);
            intentFilter.addAction(PRE_PUSH);
            intentFilter.addAction(PUSH_WORKOUT_ERROR);
            intentFilter.addAction(PUSH_WORKOUT_DUPLICATE);
        }

        protected void onSyncStarted(boolean containsWorkoutFromThisApp,
                                     String reason) {}

        protected void onSyncComplete(boolean success) {}

        protected void onPull(StdWorkoutId stdWorkoutId,
                              int summaryClId,
                              boolean recentlyChangedInCloud,
                              boolean summaryClIdLearned) {}

        protected void onPrePush(StdWorkoutId stdWorkoutId,
                                 List<Integer> connectedAppClIds,
                                 boolean isPushCreate) {}

        protected void onPushWorkoutError() {}

        protected void onPushWorkoutDuplicate() {}

        public static void notifySyncStarted(Context context,
                                             boolean containsWorkoutFromThisApp,
                                             String reason) {

            Intent intent = new Intent(SYNC_STARTED);
            intent.putExtra("containsWorkoutFromThisApp", containsWorkoutFromThisApp);
            intent.putExtra("reason", reason);

            sendLocalBroadcast(context, intent);
        }

        /**
         * Private because only onPostSync reports completion; success is false whenever the sync
         * result was not a true Boolean.
         */
        private static void notifySyncComplete(Context context, boolean success) {

            Intent intent = new Intent(SYNC_COMPLETE);
            intent.putExtra("success", success);

            sendLocalBroadcast(context, intent);
        }

        public static void notifyPull(Context context,
                                      StdWorkoutId stdWorkoutId,
                                      int summaryClId,
                                      boolean recentlyChangedInCloud,
                                      boolean summaryClIdLearned) {

            // The workout id is packed with populateIntent under "stdWorkoutId", and onReceive
            // reads it back with StdWorkoutId.fromIntent under the same key.
            Intent intent = new Intent(PULL);
            stdWorkoutId.populateIntent(intent, "stdWorkoutId");
            intent.putExtra("summaryClId", summaryClId);
            intent.putExtra("recentlyChangedInCloud", recentlyChangedInCloud);
            intent.putExtra("summaryClIdLearned", summaryClIdLearned);

            sendLocalBroadcast(context, intent);
        }

        public static void notifyPrePush(Context context,
                                         StdWorkoutId stdWorkoutId,
                                         List<Integer> sharedConnectedAppClIds, boolean isPushCreate) {

            Intent intent = new Intent(PRE_PUSH);
            stdWorkoutId.populateIntent(intent, "stdWorkoutId");
            // A null list is sent as an empty int array, because onReceive drops PRE_PUSH intents
            // whose array extra is missing. Receivers therefore get an empty list rather than
            // nothing.
            intent.putExtra("sharableConnectedAppClIds", Array.toInts(
                    sharedConnectedAppClIds == null ? new ArrayList<Integer>() : sharedConnectedAppClIds));
            intent.putExtra("isPushCreate", isPushCreate);

            sendLocalBroadcast(context, intent);
        }

        /**
         * Private; raised only from the pub/sub listener when an uploaded file's status contains
         * "duplicate".
         */
        private static void notifyPushWorkoutDuplicate(Context context) {
            sendLocalBroadcast(context, new Intent(PUSH_WORKOUT_DUPLICATE));
        }

        private static void notifyPushWorkoutError(Context context) {
            sendLocalBroadcast(context, new Intent(PUSH_WORKOUT_ERROR));
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            // Each well-formed case returns after calling its hook. SYNC_STARTED without a reason,
            // PULL without a decodable workout id, PRE_PUSH without an id or array, and unknown
            // actions all fall through to the error log. A missing summaryClId arrives as -1, and
            // missing booleans arrive as false.
            switch (action) {
                case SYNC_STARTED: {
                    final boolean containsWorkoutFromThisApp = intent.getBooleanExtra("containsWorkoutFromThisApp",false);
                    final String reason = intent.getStringExtra("reason");
                    if (reason != null) {
                        onSyncStarted(containsWorkoutFromThisApp, reason);
                        return;
                    }
                    break;
                }
                case SYNC_COMPLETE: {
                    final boolean success = intent.getBooleanExtra("success",false);
                    onSyncComplete(success);
                    return;
                }
                case PULL: {
                    final StdWorkoutId stdWorkoutId = StdWorkoutId.fromIntent(intent, "stdWorkoutId");
                    if (stdWorkoutId != null) {
                        final int summaryClId = intent.getIntExtra("summaryClId", -1);
                        final boolean recentlyChangedInCloud = intent.getBooleanExtra("recentlyChangedInCloud", false);
                        final boolean summaryClIdLearned = intent.getBooleanExtra("summaryClIdLearned", false);
                        onPull(stdWorkoutId, summaryClId, recentlyChangedInCloud, summaryClIdLearned);
                        return;
                    }
                    break;
                }
                case PRE_PUSH: {
                    final StdWorkoutId stdWorkoutId = StdWorkoutId.fromIntent(intent, "stdWorkoutId");
                    final int[] sharableConnectedAppClIds = intent.getIntArrayExtra("sharableConnectedAppClIds");
                    if (stdWorkoutId != null && sharableConnectedAppClIds != null) {
                        final boolean isPushCreate = intent.getBooleanExtra("isPushCreate", false);
                        onPrePush(stdWorkoutId, Array.fromInts(sharableConnectedAppClIds), isPushCreate);
                        return;
                    }
                    break;
                }
                case PUSH_WORKOUT_DUPLICATE: {
                    onPushWorkoutDuplicate();
                    return;
                }
                case PUSH_WORKOUT_ERROR: {
                    onPushWorkoutError();
                    return;
                }
                default:
                    break;
            }
            Log.e(sTAG, "onReceive", action, "FAILED");
        }
    }

    private final StdWorkoutTransferStateManager.StdWorkoutTransferStateProvider mStdWorkoutTransferStateProvider =
            new StdWorkoutTransferStateManager.StdWorkoutTransferStateProvider() {

                @Override
                public int getTransferProgress(StdWorkoutId stdWorkoutId) {
                    // Reports 100 only for the workout that syncSummaries is currently
                    // transferring, and -1 for every other id, including while nothing is being
                    // synced.
                    if (stdWorkoutId.equals(mSyncingStdWorkoutId.get())) {
                        return 100;
                    } else {
                        return -1;
                    }
                }

                @Override
                public boolean isTransferInProgress(boolean anyCloudSync) {
                    // Ignores anyCloudSync and answers with the inherited isSyncing() state.
                    return isSyncing();
                }

                @Override
                public void retryTransfer(StdWorkoutId stdWorkoutId) {
                    Log.w(TAG, "retryTransfer not supported", stdWorkoutId);
                }

                @Override
                public boolean startTransfer() {
                    // Starting a transfer just schedules an immediate sync and always reports
                    // success, even though the sync itself runs later.
                    syncSoon(StdCloudWorkoutSyncReason.onTransferStateProviderStartTransfer, 0);
                    return true;
                }

                @Override
                public String toString() {
                    return sTAG;
                }

                @Override
                public int getTransferProviderType() {
                    // Provider type 2 matches the type that the static setTransferState helpers in
                    // this class pass to the transfer-state manager.
                    return 2;
                }
            };

    private final StdPeriodDao.Listener mStdPeriodDaoListener = new StdPeriodDao.Listener() {

        @Override
        protected void onWorkoutChanged(StdWorkoutId stdWorkoutId,
                                        String reason) {
            // Commits made by this manager pass INTENT_TAG or INTENT_TAG plus a suffix as their
            // reason, which contains sTAG, so they do not re-trigger a sync. A null reason is
            // treated as an outside change.
            if (reason != null && reason.contains(sTAG)) {
                Log.v(TAG, "<< StdPeriodDao onWorkoutChanged", stdWorkoutId, reason, "ignore (my change)");
                return;
            }
            // Workouts whose transfer is not complete would be filtered out by queryLocals anyway,
            // so syncing for them would have nothing to push.
            if (!StdWorkoutTransferStateManager.get().isComplete(stdWorkoutId)) {
                Log.v(TAG, "<< StdPeriodDao onWorkoutChanged", stdWorkoutId, reason, "ignore (incomplete)");
                return;
            }
            Log.v(TAG, "<< StdPeriodDao onWorkoutChanged", stdWorkoutId, reason, "syncSoon");
            syncSoon("WorkoutDbChanged " + stdWorkoutId + " " + reason, -1);
        }

        @Override
        protected void onWorkoutDeleted(StdWorkoutId stdWorkoutId,
                                        String reason) {
            // Deletions skip the completeness check that changes get, so any outside deletion
            // schedules a sync.
            if (reason != null && reason.contains(sTAG)) {
                Log.v(TAG, "<< StdPeriodDao onWorkoutDeleted", stdWorkoutId, reason, "ignore (my change)");
                return;
            }
            Log.v(TAG, "<< StdPeriodDao onWorkoutDeleted", stdWorkoutId, "syncSoon");
            syncSoon("WorkoutDbDeleted " + stdWorkoutId + " " + reason, -1);
        }
    };

    /**
     * Increments the failure count of this workout and returns true once it has failed 5 or more times.
     */
    private boolean tooManySummaryFailures(StdWorkoutId stdWorkoutId) {
        // The same per-workout key is used for pull, push-delete and push-file failures, so
        // failures of all three kinds add to one counter.
        return incrementFailCount(getSummaryFailKey(stdWorkoutId)) >= 5;
    }

    private static String getSummaryFailKey(StdWorkoutId stdWorkoutId) {
        return "failedSummaries-" + stdWorkoutId;
    }

    private void syncSummaries(SyncState state) {
        //
        // (1) PULL remote changes to local
        // (2) PUSH remaining local changes to remote
        //
        state.syncSummariesOk = true;

        // Both lists are mutated in place. The pull loop removes every local it settles and moves
        // locals that need pushing to the end, so whatever is left after that loop is exactly what
        // the push loop sends.
        final List<StdPeriodDao> localSummaries = state.localSummaries;
        final List<CloudSummary> remoteSummaries = state.remoteSummaries;
        final File fitFolder = StdFileManager.get().getFitFolder();

        // Without a FIT folder no download could be stored, so the whole summary step fails before
        // touching any remote and leaves the result codes as they were.
        if (fitFolder == null) {
            Log.e(TAG, "syncSummaries FS error");
            state.syncSummariesOk = false;
            return;
        }

        // A result code of 0 means no pull or push failure was recorded during this pass.
        state.lastSummaryPullResult = 0;
        state.lastSummaryPushResult = 0;

        // Counts are taken before the lists are altered, so the analytics event reports the sizes
        // as they were fetched and queried.
        final int localCount = localSummaries.size();
        final int remoteCount = remoteSummaries.size();

        Log.v(TAG, "syncSummaries syncing", localCount, "locals", remoteCount, "remotes");

        final Context context = getContext();

        for (CloudSummary remoteSummary : remoteSummaries) {
            final StdWorkoutId stdWorkoutId = remoteSummary.getStdWorkoutId();

            // A remote with no workout id cannot be matched or created locally; it is skipped and
            // gets no log-table row.
            if (stdWorkoutId == null) {
                Log.w(TAG, "syncSummaries no StdWorkoutId", remoteSummary);
                continue;
            }

            TAG.setPrefix1(stdWorkoutId.toString());

            // ABORT if no network
            if (!NetworkChecker.isNetworkAvailable(context)) {
                // Losing the network stops the remaining pulls with code 13. Control still reaches
                // the push loop, which checks the network again before sending anything.
                Log.w(TAG, "syncSummaries no network");
                state.syncSummariesOk = false;
                state.lastSummaryPullResult = 13;
                break;
            }

            String localSyncStr = "";

            // The pair's second value is the local summaryClId as it was before queryLocalSummary
            // possibly assigned the remote's id. A positive value means the local already knew its
            // cloud record, and its negation is reported to listeners as summaryClIdLearned.
            PairNonNull<StdPeriodDao, Integer> localPair = queryLocalSummary(remoteSummary);
            StdPeriodDao localSummary = localPair != null ? localPair.first : null;
            boolean existsInCloud = localPair != null ? localPair.second > 0 : false;

            if (localSummary != null) {
                //
                // The cached remote update time is newer than the remote's, use the cached one
                //
                final long cached = localSummary.getRemoteSummaryUpdateTimeSec() * 1000L;
                final long remote = remoteSummary.getUpdateTimeMs();
                // The stored remote time is in seconds, so 1700 becomes 1,700,000 ms. If the
                // fetched remote says 1,699,500, it is raised to 1,700,000, so getSyncAction
                // compares against the later of the two remote times.
                if (cached > remote) {
                    final TimePeriod fix = TimePeriod.fromMs(cached - remote);
                    Log.v(TAG, "syncSummaries cached remote summary detected, updating", remoteSummary, fix);
                    remoteSummary.setUpdateTimeMs(cached);
                }
            }

            int action = getSyncAction(localSummary, remoteSummary);

            Log.v(TAG, "syncSummaries syncAction=", SyncAction.toString(action));

            switch (action) {
                // Nothing needs to move, but a local whose cloud transfer state is not COMPLETE is
                // repaired so the UI stops showing it as pending; it is also dropped from the push
                // list.
                case 0: {
                    if (localSummary != null && localSummary.getTransferStateCloud()
                            != StdWorkoutTransferStateManager.StdWorkoutTransferState.COMPLETE) {
                        Log.v(TAG, "syncSummaries CLOUD state mismatch, setting COMPLETE");
                        setTransferStateComplete(localSummary);
                    }
                    state.event.incrementSummarySyncActionNone();
                    remove(localSummary, localSummaries);
                    break;
                }
                // remove then add ensures the local appears exactly once, at the end of the push
                // list. It also adds locals that queryLocals had filtered out, such as ones with
                // an unchanged update second, so they still get pushed.
                case 1:
                case 2:
                case 3:
                case 10: {
                    remove(localSummary, localSummaries);
                    localSummaries.add(localSummary);
                    break;
                }
                // Remote wins: the local is created or overwritten from the remote, and then its
                // FIT file is fetched.
                case 4:
                case 5:
                case 6:
                case 7: {
                    state.event.incrementSummarySyncActionPull();

                    // Makes the transfer-state provider report 100 for this workout until the push
                    // loop moves on or the step finishes.
                    mSyncingStdWorkoutId.set(stdWorkoutId);

                    if (localSummary == null) {
                        localSyncStr = "create-local ";
                        // A missing local is created under this sync's cloud identity with the
                        // remote's start time, then filled by updateFrom below.
                        localSummary = StdPeriodDao.createWorkout(state.cloudId, stdWorkoutId, remoteSummary.getStartTimeMs());
                    } else {
                        localSyncStr = "update-local ";
                    }

                    // Marked incomplete before the summary and FIT are replaced. The StdPeriodDao
                    // listener skips incomplete workouts, and the transfer state only turns
                    // complete once the file import succeeds.
                    setTransferStateIncomplete(localSummary);

                    localSummary.updateFrom(remoteSummary);

                    final long updateTimeMs = remoteSummary.getLatestUpdateTimeMs();
                    // commitSummary stores the remote's latest update time, in seconds, as the
                    // cached remote time that later syncs compare against.
                    commitSummary(localSummary, updateTimeMs, "pull");
                    final int summaryClId = localSummary.getSummaryClId();

                    //
                    // Now we have safely create the local summary, try and update the local fit file
                    //
                    final boolean downloadedFit;

                    // A deleted remote has no file to fetch, so the pull counts as successful once
                    // the deletion is committed.
                    if (remoteSummary.isDeleted()) {
                        Log.v(TAG, "syncSummaries remote deleted, skip download");
                        downloadedFit = true;
                    } else if (mEnableFitPullFromCloud) {
                        Log.v(TAG, "syncSummaries downloading FIT");

                        // downloadFit writes into fitFolder, and importFit then locates the file
                        // there by workout id.
                        final NetResult downloadFitResult = remoteSummary.downloadFit(fitFolder);
                        final boolean downloadSuccess = downloadFitResult.success();

                        Log.ve(TAG, downloadSuccess, "syncSummaries downloadFit", downloadFitResult);

                        if (downloadSuccess) {
                            downloadedFit = importFit(state, fitFolder, stdWorkoutId, updateTimeMs);
                            Log.ve(TAG, downloadedFit, "syncSummaries importFit", ToString.ok(downloadedFit));
                        } else {
                            // A failed download removes any partial file so a later attempt starts
                            // clean, and records code 7.
                            deleteFit(fitFolder, stdWorkoutId);
                            state.lastSummaryPullResult = 7;
                            downloadedFit = false;
                        }
                    }
                    else {
                        Log.v(TAG, "syncSummaries skip downloading FIT");
                        downloadedFit = true;
                    }

                    if (downloadedFit) {
                        // The part-complete report carries INTENT_TAG, so this manager's own
                        // transfer listener ignores it.
                        setTransferStateComplete(localSummary);
                        setTransferPartComplete(localSummary);
                    } else {
                        // On the failure that reaches the limit, the pull is abandoned with code 3
                        // and syncSummariesOk stays true, so the sync time can still advance.
                        // Earlier failures clear syncSummariesOk, which keeps the sync time and
                        // retries this summary next time. The transfer state is set to failed in
                        // both cases.
                        if (tooManySummaryFailures(stdWorkoutId)) {
                            Log.e(TAG, "syncSummaries pull FAILED give up");
                            state.lastSummaryPullResult = 3;
                            StdAnalyticsManager.trackError(TAG + " syncSummaries ERROR_IGNORED", null);
                        } else {
                            Log.w(TAG, "syncSummaries pull FAILED try again later");
                            state.syncSummariesOk = false;
                        }
                        setTransferStateFailed(localSummary);
                    }

                    // ============================================================
                    // After commit, notify the UI of the pulled summary
                    // ============================================================

                    boolean recentlyChangedInCloud = false;

                    synchronized (mustLock) {
                        // Removes a single occurrence of this id, so repeated pub/sub notices for
                        // the same summary are consumed one pull at a time.
                        recentlyChangedInCloud = mustLock.summaryClIdsRecentlyChangedInCloud.remove(Integer.valueOf(summaryClId));
                    }

                    // Sent after the commits, so listeners reading the database see the pulled
                    // data. summaryClIdLearned is true when the local had no cloud id before this
                    // pull.
                    Listener.notifyPull(context, stdWorkoutId, summaryClId, recentlyChangedInCloud, !existsInCloud);

                    // ============================================================

                    remove(localSummary, localSummaries);

                    // The local summary has been removed from the push list, so the push loop will
                    // not send back the data just pulled.
                    Log.v(TAG, "syncSummaries local created/updated");

                    break;
                }
                // These codes need no transfer; the local, if any, is counted as unchanged and
                // dropped from the push list.
                case 8:
                case 9:
                case 11:
                case 12:
                case 13:
                case 14: {
                    state.event.incrementSummarySyncActionNone();
                    remove(localSummary, localSummaries);
                    break;
                }
                default:
                    break;
            }

            // Every handled remote gets one row with its sync action and whether a local row was
            // created or updated.
            state.logTable.addRow("SUMMARY", TAG.getPrefix1(), SyncAction.toString(action), localSyncStr);
        }

        TAG.setPrefix1("");

        Log.v(TAG, "syncSummaries sending", localSummaries.size(), "locals");

        // Contains locals changed since the last sync that no remote matched, plus the ones that
        // the pull loop moved to the end for codes 1, 2, 3 and 10.
        for (StdPeriodDao localSummary : localSummaries) {
            final StdWorkoutId stdWorkoutId = localSummary.getStdWorkoutId();

            TAG.setPrefix1(stdWorkoutId.toString());

            // ABORT if no network
            if (!NetworkChecker.isNetworkAvailable(context)) {
                // Network loss stops the remaining pushes and records 13 as the push result.
                Log.w(TAG, "syncSummaries no network");
                state.syncSummariesOk = false;
                state.lastSummaryPushResult = 13;
                break;
            }

            state.event.incrementSummarySyncActionPush();

            // Reloaded from the database so the push uses the values currently stored, including
            // any that were committed during the pull loop.
            localSummary .refresh();

            mSyncingStdWorkoutId.set(stdWorkoutId);

            // A summaryClId of 0 means the cloud has never issued an id for this workout.
            int summaryClId = localSummary.getSummaryClId();

            if (localSummary.isDeleted()) {
                // A deletion that never reached the cloud has nothing to delete remotely. The
                // continue also skips this workout's log-table row below.
                if (summaryClId == 0) {
                    Log.v(TAG, "syncSummaries no summaryClId, skip push delete");
                    continue;
                } else {
                    Log.v(TAG, "syncSummaries pushing delete");
                    // A positive return is the cloud's update time for the deletion, which is
                    // committed as the cached remote time.
                    final long updateTimeMs = CloudSummary.delete(state.cloudId, summaryClId);
                    if (updateTimeMs > 0) {
                        Log.v(TAG, "syncSummaries push delete OK");
                        commitSummary(localSummary, updateTimeMs, "push delete");
                        setTransferStateComplete(localSummary);
                    } else {
                        // Reaching the failure limit gives up with code 2 without failing the
                        // sync; earlier failures fail it with code 1 so it is retried.
                        if (tooManySummaryFailures(stdWorkoutId)) {
                            Log.e(TAG, "syncSummaries delete FAILED give up");
                            state.lastSummaryPushResult = 2;
                            StdAnalyticsManager.trackError(TAG + " syncSummaries DELETE_FAIL_IGNORE", null);
                        } else {
                            Log.w(TAG, "syncSummaries delete FAILED try again later");
                            state.syncSummariesOk = false;
                            state.lastSummaryPushResult = 1;
                        }
                        setTransferStateFailed(localSummary);
                    }
                }
            } else {
                final List<Integer> sharableConnectedAppClIds = localSummary.getConnectedAppIdsToShare();
                boolean isPushCreate = false;

                // For a workout that already has a cloud id, name and workout type are sent first.
                // A failure there is only logged and does not clear syncSummariesOk, and the file
                // upload below happens either way.
                if (summaryClId > 0) {
                    // UPDATE only
                    final String name = localSummary.getName();
                    final int workoutType = localSummary.getCruxWorkoutType();
                    Log.v(TAG, "syncSummaries pushing name=" + name,
                            "WT=" + CruxWorkoutType_.CruxWorkoutType.toString(workoutType));

                    final long updateTimeMs = CloudSummary.sendSummaryInfo(state.cloudId, summaryClId,
                            name, workoutType);
                    if (updateTimeMs > 0) {
                        Log.v(TAG, "syncSummaries push name/WT OK");
                        commitSummary(localSummary, updateTimeMs, "push name/WT");
                    } else {
                        Log.e(TAG, "syncSummaries push name/WT FAILED");
                    }
                } else {
                    // CREATE and UPDATE (handled by file upload)
                    isPushCreate = true;
                }

                Log.v(TAG, "syncSummaries pushing file");

                // Notify immediately before the summary is sent to the cloud
                Listener.notifyPrePush(context, stdWorkoutId, sharableConnectedAppClIds, isPushCreate);

                // The note is looked up by the summary's database id and sent with the upload. It
                // is hard-deleted only after a successful upload, so a failed upload resends it
                // next time.
                final CloudSummaryNoteDao noteDao = CloudSummaryNoteDao.queryForSummaryDbId(localSummary.getDbId());
                final String note = noteDao != null ? noteDao.getBody() : null;

                final CloudWorkoutFileUpload cloudWorkoutFileUpload =
                        CloudWorkoutFileUpload.send(state.cloudId, localSummary, note, sharableConnectedAppClIds);

                // A null upload result is the failure case; on success only the transfer state
                // changes here.
                if (cloudWorkoutFileUpload != null) {
                    Log.v(TAG, "syncSummaries push file OK");
                    if (noteDao != null) {
                        Log.v(TAG, "syncSummaries deleting note", noteDao);
                        noteDao.hardDelete();
                    }
                    setTransferStateComplete(localSummary);
                } else {
                    // As with deletes, the failure that reaches the limit gives up with code 15,
                    // while earlier failures fail the sync with code 14.
                    if (tooManySummaryFailures(stdWorkoutId)) {
                        Log.e(TAG, "syncSummaries push file FAILED give up");
                        state.lastSummaryPushResult = 15;
                        StdAnalyticsManager.trackError(TAG + " syncSummaries PUSH_FAIL_IGNORE", null);
                    } else {
                        Log.w(TAG, "syncSummaries push file FAILED try again later");
                        state.syncSummariesOk = false;
                        state.lastSummaryPushResult = 14;
                    }
                    setTransferStateFailed(localSummary);
                }
            }

            // A row is added only if the pull loop did not already log this id, so workouts moved
            // from the pull loop keep their original action row.
            if (!state.logTable.contains(TAG.getPrefix1())) {
                state.logTable.addRow("SUMMARY", TAG.getPrefix1(), "   PUSH           >>", "");
            }
        }

        TAG.setPrefix1("");

        // Cleared once both loops finish, including after a network break, so the provider reports
        // -1 for every workout between syncs.
        mSyncingStdWorkoutId.set(null);

        // The counts given here are the sizes captured before the loops changed the lists.
        state.event.setSummariesResult(
                state.syncSummariesOk,
                state.lastSummaryPullResult, state.lastSummaryPushResult,
                localCount, remoteCount);
    }

    private void deleteFit(File fitFolder, StdWorkoutId stdWorkoutId) {
        // Uses the first FIT file found for the workout; if none was written, nothing is deleted.
        final StdFitFile stdFitFile = StdFitFile.queryFirst(fitFolder, stdWorkoutId);

        if (stdFitFile == null) {
            return;
        }

        final boolean deleted = stdFitFile.getFile().delete();

        Log.w(TAG, "deleteFit download FAILED, delete partial=", deleted);
    }

    /**
     * Returns true only when the downloaded file is found and decodes. The decoded workout is
     * committed with INTENT_TAG as the reason, so the StdPeriodDao listener ignores the change.
     * Failures record code 10 when no file is found and 6 when it cannot be decoded.
     */
    private boolean importFit(SyncState state,
                              File fitFolder,
                              StdWorkoutId stdWorkoutId,
                              long updateTimeMs) {
        StdFitFile stdFitFile = StdFitFile.queryFirst(fitFolder, stdWorkoutId);

        if (stdFitFile == null) {
            Log.e(TAG, "importFit no stdFitFile");
            state.lastSummaryPullResult = 10;
            return false;
        }

        final StdWorkoutFit stdWorkout = StdWorkoutFit.decodeSync(stdFitFile);

        if (stdWorkout == null) {
            Log.e(TAG, "importFit no stdWorkout");
            state.lastSummaryPullResult = 6;
            return false;
        }

        StdPeriodDao.commitStdPeriodDaos(stdWorkoutId, stdWorkout, updateTimeMs, INTENT_TAG);
        return true;
    }

    /**
     * get and opt share one static cache, so after either has stored a manager both return it.
     */
    public static StdCloudWorkoutSyncManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdCloudWorkoutSyncManager.class);
        }
        return sInstance;
    }

    public static StdCloudWorkoutSyncManager opt() {
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdCloudWorkoutSyncManager.class);
        }
        return sInstance;
    }


    /**
     * Uploaded local uploads that have no summary cloud id yet take the one their workout has
     * received since, found through the workout token.
     *
     * @return true if an upload was changed
     */
    private boolean resolveLocalUploads(CloudId cloudId) {
        // A null query result is treated as nothing to resolve.
        List<CloudWorkoutUploadDao> unresolved = CloudWorkoutUploadDao.queryNoSummaryCloudId(cloudId);
        if (unresolved == null) {
            return false;
        }
        boolean changed = false;
        for (CloudWorkoutUploadDao upload : unresolved) {
            String workoutToken = upload.getWorkoutToken();
            // The chain token, then workout id, then local workout stops at the first missing
            // link, and that upload is left unchanged.
            StdWorkoutId stdWorkoutId = workoutToken != null ? StdWorkoutId.fromCloudSummaryToken(workoutToken) : null;
            StdPeriodDao workout = stdWorkoutId != null ? StdPeriodDao.queryWorkout(stdWorkoutId) : null;
            // Only a workout that has already received a non-zero summary id can supply one; the
            // first sync after its summary is pulled or learned provides it.
            if (workout != null && workout.getSummaryClId() != 0) {
                Log.v(TAG, "resolveLocalUploads", upload, workout.getSummaryClId());
                upload.setSummaryClId(workout.getSummaryClId());
                upload.commit(-1L, INTENT_TAG + "-resolveLocalUploads");
                changed = true;
            }
        }
        return changed;
    }

    private void syncUploads(SyncState state) {

        final CloudId cloudId = state.cloudId;
        List<CloudWorkoutUploadDao> localUploads = state.localUploads;
        final List<CloudWorkoutUpload> remoteUploads = state.remoteUploads;


        state.syncUploadsOk = true;

        // Runs after syncSummaries so summary ids learned in that step can be copied to uploads.
        // When any upload changed, the local list is queried again with the same lastSyncTimeMs,
        // replacing only this method's reference to it.
        if (resolveLocalUploads(cloudId)) {
            localUploads = CloudWorkoutUploadDao.queryUploadedUpdatedAfter(cloudId, state.lastSyncTimeMs);
        }

        // Counts reflect the list after any re-query and before the loops change it.
        final int localCount = localUploads.size();
        final int remoteCount = remoteUploads.size();

        Log.v(TAG, "syncUploads syncing", localCount, "locals", remoteCount, "remotes");

        // Unlike the summary pull loop, this loop does not check the network.
        for (CloudWorkoutUpload remote : remoteUploads) {
            TAG.setPrefix1(remote.getShareSiteWorkoutId());

            String localSyncStr = "";

            // The first lookup does not use findByExactOnly; a second lookup with it set to true
            // is tried only when a pull finds no local.
            CloudWorkoutUploadDao local = queryLocalUpload(remote, false);

            int action = getSyncAction(local, remote);

            Log.v(TAG, "syncUploads", SyncAction.toString(action), local, remote);

            switch (action) {
                // No transfer needed; the matching local is dropped from the push list.
                case 0:
                case 8:
                case 9:
                case 11:
                case 12:
                case 13:
                case 14: {
                    remove(local, localUploads);
                    break;
                }
                // remove then add leaves the local once at the end, so it is sent in the push
                // loop.
                case 1:
                case 2:
                case 3:
                case 10: {
                    remove(local, localUploads);
                    localUploads.add(local);
                    break;
                }
                // Remote wins: an existing row is reused when the exact-only lookup finds one,
                // otherwise a new row is created for this cloud identity.
                case 4:
                case 5:
                case 6:
                case 7: {
                    if (local == null) {
                        local = queryLocalUpload(remote, true);
                        if (local == null) {
                            local = CloudWorkoutUploadDao.create(cloudId);
                            localSyncStr = "create-local";
                        } else {
                            localSyncStr = "update-local";
                        }
                    }

                    // Update locals as necessary
                    local.updateFrom(remote);
                    // The local is committed with the remote's update time, and it is then dropped
                    // from the push list so it is not sent back.
                    final long updateTimeMs = remote.getUpdateTimeMs();
                    local.commit(updateTimeMs, INTENT_TAG);

                    remove(local, localUploads);
                    Log.v(TAG, "syncUploads localUpload created/updated", local);
                    break;
                }
                default:
                    break;
            }

            state.logTable.addRow("UPLOAD", TAG.getPrefix1(), SyncAction.toString(action), localSyncStr);
        }

        TAG.setPrefix1("");

        Log.v(TAG, "syncUploads sending", localUploads.size(), "locals");

        // Only network loss sets this code; individual send failures change just syncUploadsOk.
        int lastUploadPushResult = 0;

        for (CloudWorkoutUploadDao local : localUploads) {
            TAG.setPrefix1(local.getShareSiteWorkoutId());

            if (!NetworkChecker.isNetworkAvailable(getContext())) {
                Log.w(TAG, "syncUploads pushing - no network");
                state.syncUploadsOk = false;
                lastUploadPushResult = 13;
                break;
            }

            Log.v(TAG, "syncUploads sending", local);

            //
            // Ignore workout uploads without a WorkoutSummary record.
            //
            if (local.getSummaryClId() == 0) {
                // Such an upload stays unsent until resolveLocalUploads gives it a summary id in a
                // later sync.
                continue;
            }

            CloudWorkoutUpload pushResult = CloudWorkoutUpload.send(cloudId, local);

            if (pushResult == null) {
                // Each upload row counts its own failures; from the fifth onward it is only
                // reported to analytics and no longer keeps the sync from succeeding.
                final boolean tooManyFailures = incrementFailCount(KEY_FAIL_WORKOUT_UPLOAD + local.getDbId()) >= 5;
                Log.e(TAG, "syncUploads send FAILED", local, "tooMany=" + tooManyFailures);
                // Give up on this upload after too many failures
                if (tooManyFailures) {
                    StdAnalyticsManager.trackError(TAG + " syncUploads PUSH FAILED", null);
                } else {
                    state.syncUploadsOk = false;
                }
                continue;
            } else {
                Log.v(TAG, "syncUploads send OK", pushResult);
                // Stores the cloud id that the send returned and commits with the cloud's update
                // time, so the local mirrors the remote record.
                local.setClId(pushResult.getClIdInt());
                local.commit(pushResult.getUpdateTimeMs(), INTENT_TAG);
            }
            // Adds a push row only when the remote loop did not already log this upload.
            if (!state.logTable.contains(TAG.getPrefix1())) {
                state.logTable.addRow("UPLOAD", TAG.getPrefix1(), "   PUSH           >>", "");
            }
        }

        TAG.setPrefix1("");

        state.event.setUploadResult(
                state.syncUploadsOk,
                lastUploadPushResult,
                localCount, remoteCount);
    }

    @Override
    protected Object onSync(String reason) {
        ThreadChecker.assertWorker();

        Log.v(TAG, "onSync reason=[" + reason + "]");

        final long t0 = TimePeriod.upTimeMs();

        final Context context = getContext();

        CloudId cloudId = CloudId.getCurrent();

        // Returning before any work also leaves lastEvent from the previous sync untouched.
        if (cloudId == null) {
            Log.w(TAG, "onSync no cloudId");
            return false;
        }

        // SyncState holds the locals, remotes and results of the current sync
        final SyncState state = new SyncState(cloudId);

        // If another provider holds the active slot, transferPending is recorded and the sync
        // ends; the deregistration listener retries later. This return happens before the reason
        // is counted for spam detection.
        if (!checkRegisterActiveProvider()) {
            Log.v(TAG, "onSync checkRegisterActiveProvider FAILED");
            return false;
        }

        // Only syncs that got past the provider check are counted for spam detection.
        registerSyncReasonToSpamDetection(reason);

        // Stored per cloud identity; both the local queries and the remote fetch only consider
        // changes after this time.
        state.lastSyncTimeMs = getLastSyncTimeMs(state.cloudId);

        Log.v(TAG, "onSync lastSyncTimeMs=" + toString(state.lastSyncTimeMs));

        queryLocals(state);

        // ABORT if not network
        if (!NetworkChecker.isNetworkAvailable(context)) {
            // With no network, a listener is started so connectivity can retrigger sync, and
            // locals whose cloud state is not already complete are marked failed.
            Log.v(TAG, "onSync no network");
            startNetworkListener();
            setTransferStateFailed(state.localSummaries);
            return false;
        } else {
            stopNetworkListener();
        }

        //
        // GET REMOTES since lastSyncTime
        //
        if (!CloudWorkout.fetchAll(
                state.cloudId, state.lastSyncTimeMs,
                state.remoteSummaries, state.remoteUploads)) {
            // A failed fetch ends the sync before SYNC_STARTED is broadcast and before any local
            // is touched.
            Log.e(TAG, "onSync CloudWorkout.fetchAll FAILED");
            return false;
        }

        {
            LogTable lt = new LogTable("Type", "Locals", "Remotes");
            lt.addRow("SUMMARIES", state.localSummaries.size(), state.remoteSummaries.size());
            lt.addRow("UPLOADS", state.localUploads.size(), state.remoteUploads.size());
            lt.log(sTAG, "onSync");
        }

        // Computed before syncSummaries can raise a remote's update time to the cached value, so
        // the stored sync time comes only from fetched values. With no remotes it stays 0 and the
        // sync time is not advanced.
        long maxRemoteUpdateTimeMs = getMaxUpdateAtTimeMs(state);

        /**
         * We now have the locals and the remotes, so let's sync them!!! WooHoo!
         */

        final String appToken = StdDeviceIdManager.get().getAppToken();
        // Tells listeners whether any filtered local summary was created by this app installation.
        final boolean workoutFromThisApp = contains(state.localSummaries, appToken);

        Listener.notifySyncStarted(context, workoutFromThisApp, reason);

        // Summaries run first because summary ids learned while pulling are what
        // resolveLocalUploads copies onto uploads.
        syncSummaries(state);
        Log.ve(TAG, state.syncSummariesOk, "onSync syncSummaries", ToString.ok(state.syncSummariesOk));
        boolean syncOk = state.syncSummariesOk;

        syncUploads(state);
        Log.ve(TAG, state.syncUploadsOk, "onSync syncUploads", ToString.ok(state.syncUploadsOk));
        // Both steps have already run, so the non-short-circuit & only combines their results.
        syncOk = syncOk & state.syncUploadsOk;

        //
        // Only advance the sync timestamp if the whole sync succeeded
        //
        if (syncOk && maxRemoteUpdateTimeMs > state.lastSyncTimeMs) {
            // For example, with a stored time of 1,000,000 and a maximum remote time of 1,200,000,
            // a full success stores 1,200,000. Any failure keeps 1,000,000, so the same remotes
            // are fetched again next time.
            setLastSyncTimeMs(state.cloudId, maxRemoteUpdateTimeMs);
        }

        if (!syncOk) {
            // Only failed syncs are sent to analytics; a successful event is kept just as
            // lastEvent.
            state.event.setResults(false);
            StdAnalyticsManager.trackEvent(state.event);
        }

        Log.v(TAG, "onSync took", TimePeriod.upTimeElapsedMs(t0), "ms");

        synchronized (mustLock) {
            mustLock.lastEvent = state.event;
        }

        state.logTable.log(sTAG, "sync");

        return syncOk;
    }

    private boolean checkRegisterActiveProvider() {
        // Becoming the active provider is what allows a sync to proceed. transferPending is
        // cleared on success so a later deregistration does not start an extra sync.
        final StdWorkoutTransferStateManager transferStateManager = StdWorkoutTransferStateManager.get();

        final boolean ok = transferStateManager.registerActiveProvider(mStdWorkoutTransferStateProvider);

        synchronized (mustLock) {
            if (ok) {
                mustLock.transferPending = false;
                return true;
            } else {
                mustLock.transferPending = true;
                return false;
            }
        }
    }

    @Override
    protected void getSystemInfoReport(StringBuilder sb) {
        sb.append("\n= StdCloudWorkoutSyncManager =\n");
        synchronized (mustLock) {
            // Lists the reasons remembered for the last 30 minutes; old entries are pruned only
            // when a new reason is registered.
            for (PairNonNull<Long, String> reason : mustLock.reasons30min) {
                sb.append("Reason: ").append(reason).append("\n");
            }
        }
    }

    private void registerSyncReasonToSpamDetection(String reason) {
        final boolean spam;
        synchronized (mustLock) {
            // The new reason is added first, then entries older than 30 minutes are pruned. Ten or
            // more remaining entries count as spam: with nine recent reasons, the tenth sync makes
            // it spam.
            mustLock.reasons30min.add(new PairNonNull(TimePeriod.upTimeMs(), reason));

            for (Iterator<PairNonNull<Long, String>> iterator = mustLock.reasons30min.iterator(); iterator.hasNext(); ) {
                PairNonNull<Long, String> pnn = iterator.next();
                if (TimePeriod.upTimeHasElapsed(pnn.first, 30L * 60L * 1000L)) {
                    iterator.remove();
                }
            }

            {
                spam = mustLock.reasons30min.size() >= 10;
            }

            if (spam) {
                Log.w(TAG, "registerSyncReasonToSpamDetection spam detected, starting special log");
                // The analytics error is sent once per spam episode. The flag resets only when a
                // later registration finds fewer than ten reasons, so the next episode reports
                // again.
                if (!mustLock.spamErrorSent) {
                    Log.w(TAG, "registerSyncReasonToSpamDetection spam detected, sending event");
                    StdAnalyticsManager.trackError("StdCloudWorkoutSyncManagerSpam", null);
                    mustLock.spamErrorSent = true;
                }
            } else {
                mustLock.spamErrorSent = false;
            }

            for (PairNonNull<Long, String> pnn : mustLock.reasons30min) {
                // Each remembered reason is logged, with the spam flag passed to Log.ve.
                Log.ve(TAG, !spam, "registerSyncReasonToSpamDetection reason", pnn);
            }
        }
    }

    /**
     * True as soon as one local summary's workout id carries this app's token; an empty list gives
     * false.
     */
    private static boolean contains(List<StdPeriodDao> localSummaries, String appToken) {
        for (StdPeriodDao localSummary : localSummaries) {
            final StdWorkoutId stdWorkoutId = localSummary.getStdWorkoutId();
            if (stdWorkoutId.getAppToken().equals(appToken)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPostSync(Object resultObj) {
        final StdWorkoutTransferStateManager transferStateManager = StdWorkoutTransferStateManager.get();

        // Always gives up the active slot taken in onSync. A null result is reported to listeners
        // as a failed sync.
        transferStateManager.deregisterActiveProvider(mStdWorkoutTransferStateProvider);

        final boolean result = resultObj != null ? (Boolean)resultObj : false;

        Listener.notifySyncComplete(getContext(), result);
    }

    @Override
    protected void onStartForeground() {
        super.onStartForeground();

        Context context = getContext();

        // The four listeners run only while in the foreground and are stopped as a set in
        // onStopForeground, so no sync is triggered by their events in the background.
        mStdSessionManagerListener.start(context);
        mStdPeriodDaoListener.start(context);
        mStdWorkoutTransferStateManagerListener.start(context);
        mStdCloudPubSubManagerListener.start(context);
    }

    @Override
    protected void onStopForeground() {
        super.onStopForeground();

        mStdSessionManagerListener.stop();
        mStdPeriodDaoListener.stop();
        mStdWorkoutTransferStateManagerListener.stop();
        mStdCloudPubSubManagerListener.stop();
    }

    private static void setTransferPartComplete(StdPeriodDao stdPeriodDao) {
        // Reports INTENT_TAG as the provider, which makes this manager's own transfer listener
        // ignore the resulting completion.
        StdWorkoutTransferStateManager.get().setTransferPartComplete(stdPeriodDao.getStdWorkoutId(), true, INTENT_TAG,
                2);
    }

    private static void setTransferStateComplete(StdPeriodDao stdPeriodDao) {
        StdWorkoutTransferStateManager.get().setTransferStateComplete(stdPeriodDao.getStdWorkoutId(),
                2);
    }

    private static void setTransferStateFailed(StdPeriodDao stdPeriodDao) {
        StdWorkoutTransferStateManager.get().setTransferStateFailed(stdPeriodDao.getStdWorkoutId(),
                2);
    }

    private static void setTransferStateFailed(List<StdPeriodDao> stdPeriodDaos) {
        // Only locals not already complete are marked failed; a null cloud state counts as not
        // complete.
        for (StdPeriodDao stdPeriodDao : stdPeriodDaos) {
            StdWorkoutTransferStateManager.StdWorkoutTransferState state = stdPeriodDao.getTransferStateCloud();
            if (state != null && state.complete()) {
                continue;
            }
            setTransferStateFailed(stdPeriodDao);
        }
    }

    private static void setTransferStateIncomplete(StdPeriodDao stdPeriodDao) {
        StdWorkoutTransferStateManager.get().setTransferStateIncomplete(stdPeriodDao.getStdWorkoutId(),
                2);
    }

    /**
     * Finds the local for a remote first by summary cloud id and then by workout id. In the second
     * case the remote's id is written onto the local, and the pair returns the id the local had
     * before. For example, a local with 0 matched to remote 42 is set to 42 and returns (local,
     * 0), while a local already holding 42 returns (local, 42).
     */
    private static PairNonNull<StdPeriodDao, Integer> queryLocalSummary(CloudSummary remoteSummary) {

        // 1st check for a local with the remote's summaryClId
        int summaryClId = remoteSummary.getClIdInt();
        StdPeriodDao localSummary = StdPeriodDao.queryForSummaryClId(summaryClId);

        if (localSummary != null) {
            return new PairNonNull<>(localSummary, localSummary.getSummaryClId());
        }

        // 2nd Search for a local by the remote's StdWorkoutId
        StdWorkoutId remoteWorkoutId = remoteSummary.getStdWorkoutId();

        if (remoteWorkoutId == null) {
            Log.e(sTAG, "queryLocalSummary remoteSummary has no remoteWorkoutId", remoteSummary);
            return null;
        }

        localSummary = StdPeriodDao.queryWorkout(remoteWorkoutId);
        if (localSummary == null) {
            return null;
        }

        int localSummaryClId = localSummary.getSummaryClId();

        Log.v(sTAG, "queryLocalSummary set local summaryClId=" + summaryClId, "for", remoteWorkoutId);

        localSummary.setSummaryClId(summaryClId);
        // Committed with a reason containing INTENT_TAG, so the StdPeriodDao listener does not
        // schedule a sync for this id assignment.
        localSummary.commitQuiet(INTENT_TAG + "-setLocalSummaryClId");
        return new PairNonNull<>(localSummary, localSummaryClId);
    }

    /**
     * Looks up the local upload by cloud id first. Otherwise every local with the same summary id
     * and the same share site gets the remote's cloud id and is committed, and the last such match
     * is returned; with no match it returns null.
     */
    private static CloudWorkoutUploadDao queryLocalUpload(CloudWorkoutUpload remote,
                                                          boolean findByExactOnly) {

        final int remoteClId = remote.getClIdInt();
        CloudWorkoutUploadDao local = CloudWorkoutUploadDao.queryCloudId(remoteClId, findByExactOnly);

        if (local != null) {
            return local;
        }

        // Look for locals with the same summaryClId and share site and give them the remote's clId
        List<CloudWorkoutUploadDao> locals = CloudWorkoutUploadDao.querySummaryCloudId(remote.getSummaryClId(), findByExactOnly);

        for (CloudWorkoutUploadDao duplicate : locals) {
            if (remote.getBShareSiteId() == duplicate.getBShareSiteId()) {
                Log.e(sTAG, "queryLocalUpload duplicate found", remoteClId, duplicate.getClId());
                duplicate.setClId(remoteClId);
                duplicate.commit(0L, INTENT_TAG);
                local = duplicate;
            }
        }

        return local;
    }

    /**
     * Renders a time for logs as whole seconds plus the cloud time string; 1,234,567 ms gives
     * "1234/" followed by that string.
     */
    private static String toString(long updateTimeMs) {
        final int updateTimeS = (int)(updateTimeMs / 1000);
        final String updateTimeMsStr = CloudObject.getTimeStrFromTimeMs(updateTimeMs);
        return updateTimeS + "/" + updateTimeMsStr;
    }

    /**
     * Assigns the current user to a just-stopped workout asynchronously; without a current CloudId
     * nothing is queried.
     */
    private static void checkAssignUserToSummary(final StdWorkoutId stdWorkoutId) {

        final CloudId cloudId = CloudId.getCurrent();

        if (cloudId == null) {
            return;
        }

        Log.v(sTAG, ">> StdPeriodDao queryWorkout in checkAssignUserToSummary");
        StdPeriodDao.queryWorkout(stdWorkoutId, new StdPeriodDao.StdPeriodDaoCallback() {
            @Override
            public void onPreComplete(StdPeriodDao stdPeriodDao) {
                Log.ve(sTAG, stdPeriodDao != null, "<< StdPeriodDao onPreComplete in checkAssignUserToSummary", stdPeriodDao);

                if (stdPeriodDao == null) {
                    return;
                }

                // Commits only when setUserClId reports a change, and the reason contains
                // INTENT_TAG so the change does not trigger another sync.
                if (stdPeriodDao.setUserClId(cloudId.getUserClIdInt())) {
                    stdPeriodDao.commitQuiet(INTENT_TAG + "-checkAssignUserToSummary-setUserClId");
                }
            }
        });
    }

    private static void queryLocals(SyncState state) {

        // Loads every workout and upload of this identity changed after lastSyncTimeMs, then
        // filters the workouts in a single pass.
        state.localSummaries.clear();
        state.localSummaries.addAll(StdPeriodDao.queryUserWorkouts(state.cloudId, state.lastSyncTimeMs));

        state.localUploads.clear();
        state.localUploads.addAll(CloudWorkoutUploadDao.queryUploadedUpdatedAfter(state.cloudId, state.lastSyncTimeMs));

        {
            final StdWorkoutTransferStateManager stdWorkoutTransferStateManager = StdWorkoutTransferStateManager.get();
            final Set<String> cloudWorkoutTokens = new HashSet<>();

            for (Iterator<StdPeriodDao> iterator = state.localSummaries.iterator(); iterator.hasNext(); ) {
                final StdPeriodDao stdPeriodDao = iterator.next();
                final StdWorkoutId stdWorkoutId = stdPeriodDao.getStdWorkoutId();

                // No point in progressing this workout until transfer complete
                boolean remove = false;

                if (!stdWorkoutTransferStateManager.isComplete(stdWorkoutId)) {
                    Log.w(sTAG, "filterLocalSummaries removing (incomplete)", stdWorkoutId);
                    remove = true;
                }

                // Needs a FIT file to upload it
                {
                    final StdFitFile stdFitFile = stdPeriodDao.getStdFitFile();
                    // A non-deleted workout needs its FIT file on disk to be pushed; deleted
                    // workouts are kept without one so the deletion can still be sent.
                    if (!stdPeriodDao.isDeleted() && (stdFitFile == null || !stdFitFile.getFile().isFile())) {
                        remove = true;
                    }
                }

                // If the local's last update second is the same as the last remote update second it has not changed
                if ((int)(stdPeriodDao.getUpdateTimeMs() / 1000) == stdPeriodDao.getRemoteSummaryUpdateTimeSec()) {
                    Log.v(sTAG, "filterLocalSummaries removing (no change)", stdWorkoutId);
                    remove = true;
                }

                // Duplicate check, this should never happen
                if (!cloudWorkoutTokens.add(stdPeriodDao.getCloudWorkoutToken())) {
                    Log.e(sTAG, "filterLocalSummaries removing (duplicate)", stdWorkoutId);
                    StdAnalyticsManager.trackError("StdCloudWorkoutSyncManager-DupSummary", null);
                    remove = true;
                }

                if (remove) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Created fresh for each onSync and handed through every step, so the lists, result codes,
     * analytics event and log table describe one sync only.
     */
    private static class SyncState {

        CloudId cloudId;

        final List<StdPeriodDao> localSummaries = new ArrayList<>();
        final List<CloudWorkoutUploadDao> localUploads = new ArrayList<>();

        final List<CloudSummary> remoteSummaries = new ArrayList<>();
        final List<CloudWorkoutUpload> remoteUploads = new ArrayList<>();

        long lastSyncTimeMs;

        boolean syncSummariesOk;
        boolean syncUploadsOk;

        final StdAnalyticsEvent_CloudWorkoutSync event = new StdAnalyticsEvent_CloudWorkoutSync();
        final LogTable logTable = new LogTable("Type", "Id", "Action", "Notes");

        int lastSummaryPullResult = 0;
        int lastSummaryPushResult = 0;

        SyncState(CloudId cloudId) {
            this.cloudId = cloudId;
        }
    }

    /**
     * Truncates to whole seconds, so 1,700,999 ms is stored as 1700. That is the value
     * queryLocals' no-change filter and the cached-remote-time check in syncSummaries compare
     * against.
     */
    private static void commitSummary(StdPeriodDao stdWorkoutDao,
                                      long remoteSummaryUpdateTimeMs, String dbg) {
        Log.v(sTAG, "commitSummary", toString(remoteSummaryUpdateTimeMs), dbg);

        stdWorkoutDao.setRemoteSummaryUpdateTimeSec((int) (remoteSummaryUpdateTimeMs / 1000));
        stdWorkoutDao.commit(remoteSummaryUpdateTimeMs, INTENT_TAG);
    }

    /**
     * Starts from 0 and takes the largest update time across both fetched summaries and fetched
     * uploads.
     */
    private static long getMaxUpdateAtTimeMs(SyncState state) {
        long maxUpdatedTimeMs = getMaxSummaryUpdateAtTimeMs(0L, state.remoteSummaries);
        maxUpdatedTimeMs = getMaxUpdateAtTimeMs(maxUpdatedTimeMs, state.remoteUploads);
        return maxUpdatedTimeMs;
    }

    /**
     * Reason strings passed to syncSoon; they end up in logs, in the spam-detection history and in
     * the SYNC_STARTED broadcast.
     */
    public static class StdCloudWorkoutSyncReason extends StdCloudSyncReason {
        public final static String onTransferPartComplete = "onTransferPartComplete";
        public final static String onWorkoutStopped = "onWorkoutStopped";
        public final static String onPubSubWorkoutFileUploaded = "onPubSubWorkoutFileUploaded";
        public final static String onPubSubWorkoutSummaryChanged = "onPubSubWorkoutSummaryChanged";
        public final static String onActiveProviderDeregisteredWhileTransferPending = "onActiveProviderDeregisteredWhileTransferPending";
        public final static String onAdoptOrphansAfterCloudIdChanged = "onAdoptOrphansAfterCloudIdChanged";
        public final static String onTransferStateProviderStartTransfer = "onTransferStateProviderStartTransfer";

        public final static String onBoltAppWifiConnected = "onBoltAppWifiConnected";

        public final static String WebServer = "WebServer";

        @Retention(RetentionPolicy.SOURCE)
        public @interface StdCloudWorkoutSyncReasonEnum {}
    }

    /**
     * Holds every field that listeners and the sync thread share; callers synchronize on the
     * instance itself.
     */
    private static class MustLock {

        /**
         * Replaced at the end of each onSync that runs to completion, and read by getLastEvent and
         * toJson.
         */
        StdAnalyticsEvent_CloudWorkoutSync lastEvent;

        // Sync reasons of the last 30 min; 10 or more are treated as spam
        private final List<PairNonNull<Long, String>> reasons30min = new ArrayList<>();

        /**
         * Set once the spam error has been reported, so it is not sent again until the reason
         * count drops below ten.
         */
        boolean spamErrorSent;

        /**
         * True after a sync failed to become the active provider; cleared as soon as one succeeds.
         */
        boolean transferPending = false;

        /**
         * Filled by onWorkoutSummaryChanged so that the pull notification can tell whether the
         * summary recently changed in the cloud.
         */
        List<Integer> summaryClIdsRecentlyChangedInCloud = new ArrayList<>();
    }
}
