/*
 * Queues a finished workout for upload to each share site it should reach, runs at most one upload
 * at a time, and reports queued, progress, success and failure events as local broadcasts. A
 * workout stop, a test broadcast from adb or a public register call turns the workout's FIT file
 * into one queue item per site. Items sit in an in-memory map and, as JSON, in a Prefs store, and
 * are reloaded from Prefs on start, on network connect, after a cloud workout sync and on RETRY.
 * checkStartNextUpload picks a current item, whose checks run on the database thread before the
 * site is called; the site's callbacks then record the result locally and in the cloud, drop the
 * item and start the next one. Per-user migration flags for connected apps are kept in a second
 * Prefs store.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.intents.NetworkIntentListener;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.io.JsonWriter.IJsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.kotlin_common.database.KDatabaseCache;
import com.ralrevio.support.analytics.StdAnalyticsEvent_WorkoutShares;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.CloudWorkoutUpload;
import com.ralrevio.support.cloud.CloudWorkoutUploadDao;
import com.ralrevio.support.cloud.CloudWorkoutUploadLock;
import com.ralrevio.support.cloud.StdCloudWorkoutSyncManager;
import com.ralrevio.support.database.StdCfgApp;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.share.ShareSite.UploadErrorType;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdPeriodDao.StdPeriodDaoCallback;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdWorkout;
import com.ralrevio.support.stdworkout.StdWorkoutFit;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every ShareSite upload is given this manager as its UploadListener, so progress, success and
 * failure callbacks from all sites come back here. Callers reach the single instance through get
 * or opt.
 */
public class StdShareSiteUploadManager extends StdManager implements ShareSite.UploadListener {
    private static final String TAG = "StdShareSiteUploadManager";

    /**
     * Connected-app id that onStart passes to setMigrationRequired when TRAINING_PEAKS is
     * authorized. It is narrowed to int when stored in the migration set.
     */
    public static final long TRAINING_PEAKS_CLID = 4;

    public static final long STRAVA_CLID = 1;
    
    /**
     * checkStartUpload fails an item with WAHOO_CLOUD_WORKOUT_SUMMARY_ID_MISSING while a cloud
     * sync is running or scheduled. Reloading here gives such items another try once the sync
     * ends, provided that error type kept them in Prefs.
     */
    private final StdCloudWorkoutSyncManager.Listener mStdCloudWorkoutSyncManagerListener = //
            new StdCloudWorkoutSyncManager.Listener() {
                @Override
                protected void onSyncComplete(boolean isScheduled) {
                    Log.v(TAG, "<< StdCloudWorkoutSyncManager onSyncComplete", isScheduled);
                    // populateFromPrefs clears the live map and rebuilds it from Prefs. Items
                    // whose last failure left them persisted can then run again.
                    mUploadQueue.populateFromPrefs();
                    checkStartNextUpload();
                }
            };

    /**
     * A missing network is the first check in checkStartUpload and fails the item with NO_NETWORK.
     * Reconnecting therefore reloads the persisted queue and tries again.
     */
    private final NetworkIntentListener mNetworkIntentListener = //
            new NetworkIntentListener() {
                @Override
                protected void onNetworkConnected(NetworkInfo.State state) {
                    Log.v(TAG, "<< NetworkIntentListener onNetworkConnected", state);
                    mUploadQueue.populateFromPrefs();
                    checkStartNextUpload();
                }
            };
    
    private final StdSessionManager.Listener mStdSessionManagerListener = //
            new StdSessionManager.Listener() {
                @Override
                protected void onSessionEvent(StdWorkoutId stdWorkoutId, StdSessionManager.Event event, String param) {
                    // Only STOP is handled. Other session events fall through the switch and have
                    // no effect.
                    switch (event) {
                        case STOP:
                            Log.d(TAG, "<< StdSessionManager onSessionEvent", stdWorkoutId, event);
                            onWorkoutStopped(stdWorkoutId);
                            break;
                    }
                }
            };
    
    /**
     * Global receiver for adb-driven testing and maintenance. Each action that succeeds returns
     * from onReceive, while bad extras or an unmatched action break out of the switch to the
     * FAILED log at its end.
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        static final String PREFIX = "com.ralrevio.support.share.StdShareSiteUploadManager.";

        static final String RETRY = PREFIX + "RETRY";

        // Writes this manager's toJson state to an adb dump file.
        static final String GET_STATE = PREFIX + "GET_STATE";

        // int extra "woId"
        static final String UPLOAD = PREFIX + "UPLOAD";

        // No extras. Queues the last workout recorded under this device's app token.
        static final String UPLOAD_LAST = PREFIX + "UPLOAD_LAST";

        // int extra "site", string extras "value1" and "value2"
        static final String AUTH = PREFIX + "AUTH";

        // No extras. Exports all stored share-site credentials to a fixed adb dump file.
        static final String BACKUP_AUTH = PREFIX + "BACKUP_AUTH";

        // No extras. Imports credentials from its own adb dump file, whose name differs from the
        // BACKUP_AUTH file.
        static final String RESTORE_AUTH = PREFIX + "RESTORE_AUTH";

        // int extras "connectedAppClId" and "register" (0=clear, >0=register)
        static final String REGISTER_MIGRATION = PREFIX + "REGISTER_MIGRATION";
        
        // int extra "site"
        static final String CORRUPT_ACCESS_TOKEN = PREFIX + "CORRUPT_ACCESS_TOKEN";

        @Override
        protected void onReceive(String action, Intent intent) {
            Log.w(TAG, "<< ADB", action);
            switch (action) {
                case RETRY:
                    // The reload is refused while the live map holds anything, because
                    // populateFromPrefs clears that map before it refills it.
                    if (!mUploadQueue.isEmpty()) {
                        Log.e(TAG, "onReceive cannot RETRY now, upload in progress");
                        break;
                    }
                    mUploadQueue.populateFromPrefs();
                    checkStartNextUpload();
                    return;

                case GET_STATE: {
                    StdFileManager.get().writeJsonToAdb("StdShareSiteUploadManager.STATE.json",
                            StdShareSiteUploadManager.this, true);
                    return;
                }

                case UPLOAD: {
                    // A missing extra reads as -1 and is rejected, so woId must be zero or more.
                    final int woId = intent.getIntExtra("woId", -1);
                    if (woId < 0) {
                        Log.e(TAG, "onReceive invalid woId", woId);
                        break;
                    }

                    // The workout id is built from this device's app token, so only this device's
                    // workouts can be named by woId.
                    String deviceId = StdDeviceIdManager.get().getAppToken();

                    // The query is asynchronous. Registration happens in the callback, after
                    // onReceive has already returned.
                    StdPeriodDao.queryWorkout(new StdWorkoutId(deviceId, woId), new StdPeriodDaoCallback() {
                        @Override
                        public void onComplete(StdPeriodDao stdPeriodDao) {
                            if (stdPeriodDao == null) {
                                Log.e(TAG, "onReceive workout not found", woId);
                                return;
                            }

                            // forceUpload=true targets every authorized site, not just
                            // auto-enabled ones. skipDuplicateCheck=true bypasses the
                            // local-record, login, summary-id and cloud-lock steps in
                            // checkStartUpload.
                            registerUpload_StdWorkoutIdToAll(stdPeriodDao.getStdWorkoutId(), true, true);
                        }
                    });
                    return;
                }

                case UPLOAD_LAST: {
                    String deviceId = StdDeviceIdManager.get().getAppToken();
                    StdPeriodDao.queryLastWorkout(deviceId, false, new StdPeriodDaoCallback() {
                        @Override
                        public void onComplete(StdPeriodDao stdPeriodDao) {
                            if (stdPeriodDao != null) {
                                registerUpload_StdWorkoutIdToAll(stdPeriodDao.getStdWorkoutId(), true, true);
                            } else {
                                Log.e(TAG, "onReceive last workout not found");
                            }
                        }
                    });
                    return;
                }

                case CORRUPT_ACCESS_TOKEN: {
                    int code = intent.getIntExtra("site", -1);
                    ShareSiteType shareSiteType = ShareSiteType.fromCode(code);
                    if (shareSiteType == null) {
                        Log.e(TAG, "onReceive no shareSiteType", code);
                        break;
                    } 

                    // Replaces the site's stored access and refresh tokens with fixed literal
                    // strings, so later uploads to that site run with those values.
                    mDataStore.setAccessToken(shareSiteType, "CORRUPT_ACCESS_TOKEN", "CORRUPT_REFRESH_TOKEN");
                    return;
                }
                
                case AUTH: {
                    int code = intent.getIntExtra("site", -1);
                    String value1 = intent.getStringExtra("value1");
                    String value2 = intent.getStringExtra("value2");

                    ShareSiteType shareSiteType = ShareSiteType.fromCode(code);
                    if (shareSiteType == null) {
                        Log.e(TAG, "onReceive no shareSiteType", code);
                        break;
                    }

                    // The branch taken depends on the auth type and on which extras are present.
                    // USERNAME_PASSWORD needs both values, and OAUTH stores both tokens, or the
                    // access token alone when only value1 is given. Every other case deletes the
                    // site's auth, including both extras missing. For example, an OAUTH site with
                    // only value1 calls setAccessToken(type, value1).
                    ShareSiteAuthType authType = shareSiteType.getAuthType();

                    if (authType == ShareSiteAuthType.USERNAME_PASSWORD && value1 != null && value2 != null) {
                        Log.d(TAG, "onReceive setUsernamePassword", shareSiteType);
                        mDataStore.setUsernamePassword(shareSiteType, value1, value2);
                    } else if (authType == ShareSiteAuthType.OAUTH && value1 != null && value2 != null) {
                        Log.d(TAG, "onReceive setAccessToken", shareSiteType);
                        mDataStore.setAccessToken(shareSiteType, value1, value2);
                    } else if (authType == ShareSiteAuthType.OAUTH && value1 != null) {
                        Log.d(TAG, "onReceive setAccessToken", shareSiteType);
                        mDataStore.setAccessToken(shareSiteType, value1);
                    } else {
                        Log.d(TAG, "onReceive delete", shareSiteType);
                        // delete takes the raw int code, not the enum looked up above.
                        mDataStore.delete(code);
                    }
                    return;
                }

                case BACKUP_AUTH: {
                    File file = StdFileManager.get().getAdbDumpFile("StdShareSiteUploadManager.BACKUP_AUTH.json");
                    // A null file means no adb dump location is available. The switch breaks and
                    // the action is logged as FAILED.
                    if (file == null) {
                        break;
                    }
                    mDataStore.exportToFile(file);
                    return;
                }

                case RESTORE_AUTH: {
                    File file = StdFileManager.get().getAdbDumpFile(
                            "StdShareSiteUploadManager.RESTORE_AUTH.json");
                    if (file == null) {
                        break;
                    }
                    mDataStore.importFromFile(file);
                    return;
                }

                case REGISTER_MIGRATION: {
                    // The extra is read as an int and widened to long. A missing extra gives -1,
                    // which is rejected.
                    long connectedAppClId = intent.getIntExtra("connectedAppClId", -1);
                    if (connectedAppClId < 0) {
                        break;
                    }
                    // Any positive value registers the migration. Zero, a negative value or a
                    // missing extra (default 0) clears it.
                    boolean val = intent.getIntExtra("register", 0) > 0;
                    setMigrationRequired(connectedAppClId, val);
                    return;
                }
            }

            Log.e(TAG, "onReceive", action, "FAILED");
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            // Each action handled in onReceive must be added here, or the broadcast never reaches
            // the receiver.
            filter.addAction(RETRY);
            filter.addAction(GET_STATE);
            filter.addAction(UPLOAD);
            filter.addAction(UPLOAD_LAST);
            filter.addAction(AUTH);
            filter.addAction(BACKUP_AUTH);
            filter.addAction(RESTORE_AUTH);
            filter.addAction(REGISTER_MIGRATION);
            filter.addAction(CORRUPT_ACCESS_TOKEN);
        }
    };

    /**
     * Base class for in-process observers of upload events: subclasses override the empty on*
     * hooks, and the static notify* helpers build and send the matching local broadcasts. The
     * action names and extra keys are private, so only this class's helpers build the intents its
     * onReceive decodes.
     */
    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "StdShareSiteUploadManager.";

        private static final String UPLOAD_FAILED = PREFIX + "UPLOAD_FAILED";
        private static final String UPLOAD_PROGRESS = PREFIX + "UPLOAD_PROGRESS";
        private static final String UPLOAD_SUCCESS = PREFIX + "UPLOAD_SUCCESS";
        private static final String UPLOAD_QUEUED = PREFIX + "UPLOAD_QUEUED";

        /**
         * Called once per failed item. errType is never null here, because onReceive drops failure
         * broadcasts that lack it.
         */
        protected void onUploadFailed(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType,
                UploadErrorType errType) {
        }

        /**
         * percent is -1 if the extra is missing. The manager broadcasts 0 right before each upload
         * starts, then relays whatever the site reports.
         */
        protected void onUploadPercent(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType, int percent) {
        }

        /**
         * Sent from UploadQueue.add after the item enters the live map, before it is persisted or
         * started.
         */
        protected void onUploadQueued(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType) {
        }

        /**
         * siteWorkoutId may be null, because notifyUploadSuccess only adds the extra when the site
         * reported an id.
         */
        protected void onUploadSuccess(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType,
                String siteWorkoutId) {
        }

        // /////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Implementation
        // /////////////////////////////////////////////////////////////////////////////////////////////////////////

        @Override
        protected final void populateFilter(IntentFilter filter) {
            // The method is final, so a subclass cannot drop an action that the final onReceive
            // dispatches on.
            filter.addAction(UPLOAD_SUCCESS);
            filter.addAction(UPLOAD_FAILED);
            filter.addAction(UPLOAD_PROGRESS);
            filter.addAction(UPLOAD_QUEUED);
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            // Every event carries both the workout id and the site type. A broadcast missing
            // either one is logged and dropped before any hook runs.
            StdWorkoutId stdWorkoutId = StdWorkoutId.fromIntent(intent, "stdWorkoutId");
            ShareSiteType shareSiteType = (ShareSiteType) intent
                    .getSerializableExtra("shareSiteType");
            if (stdWorkoutId == null || shareSiteType == null) {
                Log.e(TAG, "onReceive bad args", stdWorkoutId, shareSiteType);
                return;
            }

            switch (action) {
                case UPLOAD_SUCCESS: {
                    String siteWorkoutId = intent.getStringExtra("siteWorkoutId");
                    onUploadSuccess(stdWorkoutId, shareSiteType, siteWorkoutId);
                    break;
                }
                case UPLOAD_FAILED: {
                    // The error type travels as a Serializable extra and is cast back here.
                    // Without it the event is dropped rather than passed on as null.
                    UploadErrorType errType = (UploadErrorType) intent.getSerializableExtra("errType");
                    if (errType == null) {
                        Log.e(TAG, "onReceive errType null");
                        return;
                    }
                    onUploadFailed(stdWorkoutId, shareSiteType, errType);
                    break;
                }
                case UPLOAD_PROGRESS: {
                    int percent = intent.getIntExtra("percent", -1);
                    onUploadPercent(stdWorkoutId, shareSiteType, percent);
                    break;
                }
                case UPLOAD_QUEUED: {
                    onUploadQueued(stdWorkoutId, shareSiteType);
                    break;
                }
            }
        }

        /**
         * Shared by all notify helpers, so every broadcast carries the two extras that onReceive
         * checks first.
         */
        private static Intent createIntent(String action, StdWorkoutId stdWorkoutId,
                ShareSiteType shareSiteType) {
            Intent i = new Intent(action);
            i.putExtra("shareSiteType", shareSiteType);
            stdWorkoutId.populateIntent(i, "stdWorkoutId");
            return i;
        }

        /**
         * Only the error's type crosses the broadcast. Anything else held in ShareSiteUploadError
         * stays in the manager.
         */
        private static void notifyUploadFailed(Context context, ShareSiteType shareSiteType,
                StdWorkoutId stdWorkoutId, ShareSiteUploadError err) {
            Intent intent = createIntent(UPLOAD_FAILED, stdWorkoutId, shareSiteType);
            intent.putExtra("errType", err.getType());
            sendLocalBroadcast(context, intent);
        }

        /**
         * Sends the site's progress value unchanged. No range check is applied.
         */
        private static void notifyUploadProgress(Context context, ShareSiteType shareSiteType,
                StdWorkoutId stdWorkoutId, int percent) {
            Intent intent = createIntent(UPLOAD_PROGRESS, stdWorkoutId, shareSiteType);
            intent.putExtra("percent", percent);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyUploadQueued(Context context, StdWorkoutId stdWorkoutId,
                ShareSiteType shareSiteType) {
            Intent intent = createIntent(UPLOAD_QUEUED, stdWorkoutId, shareSiteType);
            sendLocalBroadcast(context, intent);
        }

        /**
         * The siteWorkoutId extra is left out when the id is null, so listeners read null back
         * from getStringExtra.
         */
        private static void notifyUploadSuccess(Context context, StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType,
                                                String siteWorkoutId) {
            Intent intent = createIntent(UPLOAD_SUCCESS, stdWorkoutId, shareSiteType);
            if (siteWorkoutId != null) {
                intent.putExtra("siteWorkoutId", siteWorkoutId);
            }
            sendLocalBroadcast(context, intent);
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // UploadQueueItem class
    // /////////////////////////////////////////////////////////////////////////

    private abstract class UploadQueueItem implements IJsonWriter {
        /**
         * Site instance the upload goes through. A Fit item built by registration holds a
         * ShareSiteFit here, which its startUpload casts to.
         */
        final ShareSite shareSite;

        /**
         * Part of the persisted JSON, so a reloaded item keeps the caller's choice of skipping the
         * duplicate checks.
         */
        final boolean skipDuplicateCheck;

        /**
         * Stays -1 until checkStartUpload is granted a cloud upload lock. onUploadFinished deletes
         * that lock when the upload did not succeed. It is not in the persisted JSON, so a
         * reloaded item starts at -1 again.
         */
        int cloudWorkoutUploadLockId = -1;

        UploadQueueItem(ShareSite shareSite, boolean skipDuplicateCheck) {
            this.shareSite = shareSite;
            this.skipDuplicateCheck = skipDuplicateCheck;
        }

        /**
         * Rebuilds the shared fields from a Prefs entry. Missing keys or an unknown site code
         * throw JSONException, which populateFromPrefs logs before skipping the entry.
         */
        UploadQueueItem(JSONObject jsonObject) throws JSONException {
            int shareSiteTypeCode = jsonObject.getInt("shareSite");
            ShareSiteType shareSiteType = ShareSiteType.fromCode(shareSiteTypeCode);
            if (shareSiteType == null) {
                throw new JSONException("Invalid shareSiteTypeCode " + shareSiteTypeCode);
            }
            this.shareSite = shareSiteType.createShareSite(StdShareSiteUploadManager.this.getContext());
            this.skipDuplicateCheck = jsonObject.getBoolean("skipDuplicateCheck");
        }
        
        /**
         * Decides whether UploadQueue.add also writes the item to Prefs. Both subclasses return
         * true.
         */
        public abstract boolean canQueue();

        /**
         * Together with the site type this forms the item's key in both the live map and Prefs.
         */
        abstract StdWorkoutId getStdWorkoutId();

        /**
         * Called only after checkStartUpload found nothing blocking. It must end in a success or
         * failure callback to the manager, because no other item starts while this one is
         * currentItem.
         */
        abstract void startUpload();

        /**
         * @return null if ok to upload
         */
        protected abstract UploadErrorType performPreChecks(StdPeriodDao stdPeriodDao);

        // /////////////////////////////////////////////////////////////////////
        // Implementation
        // /////////////////////////////////////////////////////////////////////

        @Override
        public String toString() {
            return new StringBuilder() //
                    .append("UploadQueueItem [") //
                    .append(shareSite) //
                    .append(" skipDuplicateCheck=").append(skipDuplicateCheck) //
                    .append("]") //
                    .toString();
        }

        /**
         * Gates the upload on the database thread. The checks run in order: network, workout
         * record and subclass pre-checks, then, unless skipDuplicateCheck is set, a local UPLOADED
         * record, login, summary id and the cloud upload lock. A null result means upload now; any
         * error goes through the manager's onUploadFailed, which finishes the item and moves on.
         */
        void checkStartUpload() {
            final ShareSiteType shareSiteType = shareSite.getShareSiteType();
            final String tag = TAG + "checkStartUpload " + shareSiteType;

            StdDatabaseManager.get().post(new StdRunnable<UploadErrorType>("checkStartUpload_" + shareSiteType) {
                @Override
                protected UploadErrorType onBackground() {
                    // Network is checked first, so an offline device fails with NO_NETWORK before
                    // any database query runs.
                    if (!NetworkChecker.isNetworkAvailable(StdShareSiteUploadManager.this.getContext())) { // don't have network access
                        Log.e(tag, "network not available");
                        return UploadErrorType.NO_NETWORK;
                    }

                    // This is the synchronous form of queryWorkout, which is allowed here because
                    // onBackground runs off the caller's thread.
                    StdPeriodDao stdPeriodDao = StdPeriodDao.queryWorkout(getStdWorkoutId());
                    if (stdPeriodDao == null) {
                        Log.assert_("checkStartUpload queryWorkout FAILED");
                        return UploadErrorType.IO_ERROR;
                    }

                    {
                        // Pre-checks come before every duplicate check, so skipDuplicateCheck
                        // never bypasses the workout-type, location or decode checks.
                        UploadErrorType err = performPreChecks(stdPeriodDao);

                        if (err != null) {
                            Log.e(tag, "doPreChecks FAILED", err);
                            return err;
                        }
                    }
                    
                    if (skipDuplicateCheck) {
                        Log.d(TAG, "skipDuplicateCheck, do upload");
                        return null;
                    }

                    // Finds any local record of an earlier upload of this workout to this site,
                    // using its summary id and cloud token. It is held in a variable because the
                    // record may be refreshed from the cloud further down.
                    CloudWorkoutUploadDao lastCloudWorkoutUploadDao = CloudWorkoutUploadDao.queryShareSiteId(
                            stdPeriodDao.getSummaryClId(), stdPeriodDao.getCloudWorkoutToken(), shareSiteType);
                    if (lastCloudWorkoutUploadDao != null) {
                        // Only an UPLOADED state skips the item. A record left NOT_UPLOADED by an
                        // earlier failure lets the upload go on.
                        if (lastCloudWorkoutUploadDao.getState().equals(ShareSiteUploadState.UPLOADED.getKey())) {
                            Log.d(tag, "local upload found, skipping");
                            return UploadErrorType.SKIP_UPLOAD;
                        }
                    }

                    // With no logged-in cloud user there is no lock to request, so only the local
                    // check above applies.
                    CloudId currentId = CloudId.getCurrent();
                    if (currentId == null) {
                        Log.d(TAG, "not logged in, do upload");
                        return null;
                    }

                    // A summary id of zero or less means the cloud has no summary for this workout
                    // yet. If a sync is running or scheduled, the item fails for now, and the sync
                    // listener reloads the queue once the sync completes.
                    if (stdPeriodDao.getSummaryClId() <= 0) {
                        StdCloudWorkoutSyncManager syncManager = StdCloudWorkoutSyncManager.opt();
                        boolean isSyncing = syncManager != null ? syncManager.isSyncing() : false;
                        boolean isSyncScheduled = syncManager != null ? syncManager.isSyncScheduled() : false;

                        if (isSyncing || isSyncScheduled) {
                            Log.v(tag, "summaryId missing, pending workout sync");
                            return UploadErrorType.WAHOO_CLOUD_WORKOUT_SUMMARY_ID_MISSING;
                        }
                    }

                    // There is no summary id and no sync pending to supply one, so the upload goes
                    // ahead without a lock.
                    if (stdPeriodDao.getSummaryClId() <= 0) {
                        Log.v(tag, "summaryId missing, no pending workout sync, do upload");
                        return null;
                    }

                    // Asks the cloud for this site's upload lock on the workout summary. The site
                    // type is converted through sst2bsst to the code passed to the cloud.
                    CloudWorkoutUploadLock uploadLock = CloudWorkoutUploadLock.fetch(currentId,
                            stdPeriodDao.getSummaryClId(), shareSiteType.sst2bsst().getCode());
                    // A null lock is treated as a failed request, and the upload proceeds instead
                    // of being dropped.
                    if (uploadLock == null) {
                        Log.d(TAG, "workout sync failed, do upload");
                        return null;
                    }

                    if (uploadLock.getLockGranted()) {
                        Log.d(tag, "lock granted, do upload");
                        // The granted lock id is stored on the item so that onUploadFinished can
                        // release it if the upload fails.
                        UploadQueueItem.this.cloudWorkoutUploadLockId = uploadLock.getClIdInt();
                        return null;
                    }

                    // The lock was refused, so another upload may already be recorded in the
                    // cloud. With no remote record the item is skipped. With one, the local record
                    // is updated from it and committed, so later local checks see the remote
                    // state.
                    final CloudWorkoutUpload remoteWorkoutUpload = uploadLock.getWorkoutUpload();
                    if (remoteWorkoutUpload == null) {
                        Log.d(tag, "lock NOT granted, no remote upload, skipping");
                        return UploadErrorType.SKIP_NO_WORKOUT_UPLOAD_LOCK;
                    }

                    Log.d(tag, "remote upload found for share site", remoteWorkoutUpload);

                    if (lastCloudWorkoutUploadDao == null) {
                        lastCloudWorkoutUploadDao = new CloudWorkoutUploadDao();
                    }

                    lastCloudWorkoutUploadDao.updateFrom(remoteWorkoutUpload);
                    lastCloudWorkoutUploadDao.commitAsync(-1, tag + "_checkStartUpload");
                    Log.d(tag, "remote found, local updated, skipping");
                    return UploadErrorType.SKIP_UPLOAD;
                }

                @Override
                protected void onComplete(UploadErrorType uploadErrorType) {
                    // Progress 0 is broadcast before the site is called, so listeners see the
                    // upload start even if the site sends no progress.
                    if (uploadErrorType == null) { // no issues, go ahead and start upload
                        onUploadProgress(getStdWorkoutId(), getShareSiteType(), 0);
                        startUpload();
                    } else { // issue stops upload
                        // Check failures take the same path as site failures, so analytics,
                        // auth-error counting, the failure broadcast and queue advancement all
                        // still happen.
                        onUploadFailed(getStdWorkoutId(), shareSiteType, new ShareSiteUploadError(uploadErrorType));
                    }
                }
            });
        }

        /**
         * Uses the appToken-workoutNum-siteCode format from toKey. Since the same key indexes the
         * live map and Prefs, a workout and site pair holds at most one entry in each.
         */
        String getKey() {
            return toKey(getShareSiteType(), getStdWorkoutId());
        }

        ShareSiteType getShareSiteType() {
            return shareSite.getShareSiteType();
        }

        /**
         * Persisted form. Subclasses add the FIT path and the "class" tag that fromJson uses to
         * choose the subclass on reload.
         */
        JSONObject toJson() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("shareSite", shareSite.getShareSiteType().getCode());
            jsonObject.put("skipDuplicateCheck", skipDuplicateCheck);
            return jsonObject;
        }

        /**
         * State-dump form used by GET_STATE. Unlike the persisted JSON, it includes the runtime
         * lock id.
         */
        @Override
        public void toJson(JsonWriter jw, boolean verbose) throws IOException {
            jw.put("shareSiteType", shareSite.getShareSiteType());
            jw.put("skipDuplicateCheck", skipDuplicateCheck);
            jw.put("cloudWorkoutUploadLockId", cloudWorkoutUploadLockId);
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // UploadQueueItemFit class
    // /////////////////////////////////////////////////////////////////////////

    private class UploadQueueItemFit extends UploadQueueItem {
        /**
         * FIT file uploaded as is. Only its absolute path is persisted.
         */
        final StdFitFile stdFitFile;

        UploadQueueItemFit(StdFitFile stdFitFile, ShareSiteFit shareSiteFit, boolean skipDuplicateCheck) {
            super(shareSiteFit, skipDuplicateCheck);
            this.stdFitFile = stdFitFile;
        }

        /**
         * Restores the item from Prefs. If StdFitFile.fromFile returns null for the stored path, a
         * JSONException is thrown and populateFromPrefs skips the entry.
         */
        UploadQueueItemFit(JSONObject jsonObject) throws JSONException {
            super(jsonObject);

            String stdFitFilePath = jsonObject.getString("stdFitFilePath");
            File stdFitFileFile = new File(stdFitFilePath);
            StdFitFile stdFitFile = StdFitFile.fromFile(stdFitFileFile);
            if (stdFitFile == null) {
                throw new JSONException("Invalid stdFitFile " + stdFitFileFile);
            }
            this.stdFitFile = stdFitFile;

        }

        // /////////////////////////////////////////////////////////////////////
        // Implementation
        // /////////////////////////////////////////////////////////////////////

        @Override
        public String toString() {
            return new StringBuilder() //
                    .append("UploadQueueItemFit [") //
                    .append("stdFitFile=").append(stdFitFile) //
                    .append(" ").append(super.toString()) //
                    .append("]") //
                    .toString();
        }

        /**
         * Fit items check the workout's database record that checkStartUpload queried, not the
         * file's contents.
         */
        @Override
        protected UploadErrorType performPreChecks(StdPeriodDao stdPeriodDao) {
            ShareSiteType shareSiteType = shareSite.getShareSiteType();
            return StdShareSiteUploadManager.this.performUploadPreChecks(shareSiteType, stdPeriodDao);
        }

        @Override
        StdWorkoutId getStdWorkoutId() {
            return stdFitFile.getStdWorkoutId();
        }

        /**
         * Hands the FIT file straight to the site, with the manager as listener for progress and
         * the final result.
         */
        @Override
        void startUpload() {
            ((ShareSiteFit) shareSite).uploadFitFile(stdFitFile, StdShareSiteUploadManager.this);
        }

        @Override
        JSONObject toJson() throws JSONException {
            JSONObject jsonObject = super.toJson();
            jsonObject.put("stdFitFilePath", stdFitFile.getFile().getAbsolutePath());
            // fromJson reads this tag to rebuild the item as a Fit item.
            jsonObject.put("class", "UploadQueueItemFit");
            return jsonObject;
        }

        @Override
        public boolean canQueue() {
            return true;
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // UploadQueueItemStdWorkout class
    // /////////////////////////////////////////////////////////////////////////

    private class UploadQueueItemStdWorkout extends UploadQueueItem {

        /**
         * Source FIT file. It is decoded into stdWorkout during pre-checks, for sites that are not
         * ShareSiteFit.
         */
        private final StdFitFile stdFitFile;

        /**
         * Null until performPreChecks decodes the file, and not persisted, so a reloaded item
         * decodes again on its next attempt.
         */
        private StdWorkout stdWorkout;

        public UploadQueueItemStdWorkout(StdFitFile stdFitFile, ShareSite shareSite, boolean skipDuplicateCheck) {
            super(shareSite, skipDuplicateCheck);
            this.stdFitFile = stdFitFile;
        }

        public UploadQueueItemStdWorkout(JSONObject jsonObject) throws JSONException {
            super(jsonObject);

            String stdFitFilePath = jsonObject.getString("stdFitFilePath");
            File stdFitFileFile = new File(stdFitFilePath);
            StdFitFile stdFitFile = StdFitFile.fromFile(stdFitFileFile);
            if (stdFitFile == null) {
                throw new JSONException("Invalid stdFitFile " + stdFitFileFile);
            }
            this.stdFitFile = stdFitFile;
        }

        // /////////////////////////////////////////////////////////////////////
        // Implementation
        // /////////////////////////////////////////////////////////////////////

        @Override
        public String toString() {
            return new StringBuilder() //
                    .append("UploadQueueItemStdWorkout [") //
                    .append(stdWorkout == null ? stdFitFile : stdWorkout) //
                    .append(" ").append(super.toString()) //
                    .append("]") //
                    .toString();
        }

        @Override
        protected UploadErrorType performPreChecks(StdPeriodDao stdPeriodDao) {
            ShareSiteType shareSiteType = shareSite.getShareSiteType();

            // Decoding runs here, on the database thread inside checkStartUpload, so startUpload
            // later has a decoded workout. A failed decode returns SKIP_UPLOAD, which the later
            // record update ignores.
            stdWorkout = StdWorkoutFit.decodeSync(stdFitFile);
            if (stdWorkout == null) {
                Log.e(TAG, "performPreChecks decodeSyncUseDb FAILED.");
                return UploadErrorType.SKIP_UPLOAD;
            }

            // Pre-checks run on the decoded workout's period, not on the database record passed
            // in.
            StdPeriod workout = stdWorkout.getWorkout();
            return StdShareSiteUploadManager.this.performUploadPreChecks(shareSiteType, workout);
        }

        @Override
        StdWorkoutId getStdWorkoutId() {
            return stdFitFile.getStdWorkoutId();
        }

        @Override
        void startUpload() {
            // A missing temp folder or decoded workout is reported as IO_ERROR through the
            // manager's failure path, so the item is still finished and the queue advances.
            File baseExportFolder = StdFileManager.get().getTmpFolder(TAG);
            if ((stdWorkout != null) && (baseExportFolder != null)) {
                // The site gets the decoded workout, the temp folder and this manager as listener,
                // and reports back through the same callbacks as a FIT upload.
                shareSite.checkExportAndUpload(stdWorkout, baseExportFolder, StdShareSiteUploadManager.this);

            } else {
                ShareSiteUploadError err = new ShareSiteUploadError(UploadErrorType.IO_ERROR,
                        "File system error");
                StdShareSiteUploadManager.this.onUploadFailed(getStdWorkoutId(), getShareSiteType(), err);
                Log.e(TAG, "startUpload FS error");
            }
        }

        @Override
        JSONObject toJson() throws JSONException {
            JSONObject jsonObject = super.toJson();
            jsonObject.put("class", "UploadQueueItemStdWorkout");
            jsonObject.put("stdFitFilePath", stdFitFile.getFile().getAbsolutePath());
            return jsonObject;
        }

        @Override
        public boolean canQueue() {
            return true;
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // UploadQueue class
    // /////////////////////////////////////////////////////////////////////////

    private class UploadQueue {

        /**
         * State that may only be read or changed while synchronized on ML: the live items by key
         * and the one item currently uploading.
         */
        class MustLock {
            /**
             * Because this is a HashMap, iteration order is unspecified, so the next item picked
             * is not necessarily the oldest one added.
             */
            final Map<String, UploadQueueItem> liveQueue = new HashMap<String, UploadQueueItem>();
            /**
             * Set by checkStartNextUpload and cleared by onUploadFinished. While it is set, no
             * other upload starts.
             */
            UploadQueueItem currentItem = null;
        }

        final MustLock ML = new MustLock();
        /**
         * Key-to-JSON store that outlives the process, keyed like the live map. populateFromPrefs
         * rebuilds the live map from it.
         */
        final Prefs persistentQueue;

        UploadQueue(Context context) {
            persistentQueue = new Prefs(context, "ShareSiteUploadService-UploadQueue2");
        }

        /**
         * The item goes into the live map first, replacing any item with the same key. The queued
         * event is broadcast next, and the item is persisted last when canQueue allows. A JSON
         * failure leaves the item live but not persisted.
         */
        void add(UploadQueueItem uploadQueueItem) {
            Log.d(TAG, "UploadQueue add", uploadQueueItem);

            final String key = uploadQueueItem.getKey();

            synchronized (ML) {
                ML.liveQueue.put(key, uploadQueueItem);
            }

            Listener.notifyUploadQueued(getContext(), uploadQueueItem.getStdWorkoutId(),
                    uploadQueueItem.getShareSiteType());

            if (uploadQueueItem.canQueue()) {
                try {
                    JSONObject jsonObject = uploadQueueItem.toJson();
                    String jsonString = jsonObject.toString();
                    Log.d(TAG, "UploadQueue add json", jsonString);
                    persistentQueue.putString(key, jsonString);
                } catch (JSONException e) {
                    Log.e(TAG, "UploadQueue add JSONException", e);
                    e.printStackTrace();
                }
            }
        }

        /**
         * Returns true if an upload was already running or has just been started. It returns false
         * only when the live map is empty, which the manager takes to mean all uploads are done.
         */
        boolean checkStartNextUpload() {
            synchronized (ML) {
                if (ML.currentItem != null) {
                    Log.d(TAG, "checkStartNextUpload task already running");
                    return true;
                }

                if (size() > 0) {
                    Log.d(TAG, "checkStartNextUpload starting next task");
                    // The item stays in the live map until it finishes, so isQueued keeps
                    // reporting it and registration will not add a second copy.
                    ML.currentItem = ML.liveQueue.values().iterator().next();
                    // checkStartUpload only posts work to the database thread, so holding ML here
                    // does not cover the checks themselves.
                    ML.currentItem.checkStartUpload();
                    return true;
                } else {
                    Log.d(TAG, "checkStartNextUpload no more tasks");
                    return false;
                }
            }
        }

        boolean isEmpty() {
            synchronized (ML) {
                return ML.liveQueue.isEmpty();
            }
        }

        /**
         * Prefs can hold entries that the live map lacks, such as those failing to parse or not
         * yet reloaded. The answer can therefore differ from isQueued.
         */
        boolean isPersistentQueued(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType) {
            synchronized (ML) {
                return persistentQueue.contains(toKey(shareSiteType, stdWorkoutId));
            }
        }

        boolean isQueued(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType) {
            synchronized (ML) {
                return ML.liveQueue.containsKey(toKey(shareSiteType, stdWorkoutId));
            }
        }

        /**
         * Acts on currentItem; the stdWorkoutId argument is only logged. It records the result on
         * the database thread, locally and, when logged in, in the cloud. It then removes the item
         * from the live map, and from Prefs unless the error type asks to keep it.
         */
        void onUploadFinished(final String shareSiteWorkoutId, final ShareSiteUploadError err,
                              final StdWorkoutId stdWorkoutId) {
            Log.d(TAG, "onUploadFinished", shareSiteWorkoutId, err, stdWorkoutId);

            // A null error means success. persistUpload on the resulting type decides whether the
            // Prefs entry survives for a later reload.
            final UploadErrorType errType = err == null ? UploadErrorType.SUCCESS : err.getType();
            final boolean persistUpload = errType.persistUpload();

            synchronized (ML) {
                if (ML.currentItem == null) {
                    Log.e(TAG, "onUploadFinished currentItem null");
                    return;
                }

                // These values are copied out under the lock, because currentItem is cleared at
                // the end of this method, before the posted task runs.
                final int cloudWorkoutUploadIdToDelete = ML.currentItem.cloudWorkoutUploadLockId;
                final StdWorkoutId workoutId = ML.currentItem.getStdWorkoutId();
                final ShareSiteType shareSiteType = ML.currentItem.shareSite.getShareSiteType();
                StdDatabaseManager.get().post(new StdRunnable<Void>("StdShareSiteUploadManager-onUploadFinished_UpdateCloudUpload") {
                    @Override
                    protected Void onBackground() {
                        // SKIP_UPLOAD leaves the local and cloud records untouched, whatever
                        // caused the skip.
                        if (errType == UploadErrorType.SKIP_UPLOAD) {
                            return null;
                        }

                        StdPeriodDao stdPeriodDao = StdPeriodDao.queryWorkout(workoutId);

                        if (stdPeriodDao == null) {
                            Log.e(TAG, "onUploadFinished onBackground no workout", workoutId);
                            return null;
                        }

                        final CloudId cloudId = CloudId.getCurrent();
                        // A user id of 0 stands for no logged-in cloud user.
                        final int userClId = (cloudId != null) ? cloudId.getUserClIdInt() : 0;

                        ShareSiteUploadState state = (errType == UploadErrorType.SUCCESS)
                                ? ShareSiteUploadState.UPLOADED : ShareSiteUploadState.NOT_UPLOADED;

                        // An existing record for this workout and site is reused, so repeated
                        // attempts update the same record instead of adding more.
                        CloudWorkoutUploadDao lastWorkoutUpload = CloudWorkoutUploadDao.queryShareSiteId(
                                stdPeriodDao.getSummaryClId(), stdPeriodDao.getCloudWorkoutToken(),
                                shareSiteType);
                        final CloudWorkoutUploadDao workoutUpload = lastWorkoutUpload == null
                                ? new CloudWorkoutUploadDao() : lastWorkoutUpload;

                        workoutUpload.setBShareSiteId(shareSiteType.sst2bsst().getCode());
                        workoutUpload.setUserClId(userClId);
                        workoutUpload.setWorkoutToken(stdPeriodDao.getCloudWorkoutToken());
                        workoutUpload.setStartTimeMs(stdPeriodDao.getStartTimeMs());
                        workoutUpload.setSummaryClId(stdPeriodDao.getSummaryClId());
                        // For example, a record already UPLOADED keeps that state after a failed
                        // retry, while a NOT_UPLOADED record becomes UPLOADED on success.
                        if (!workoutUpload.getState().equals(ShareSiteUploadState.UPLOADED.getKey())) {
                            workoutUpload.setState(state.getKey()); // never downgrade upload status
                        }
                        if (UploadErrorType.fromCode(workoutUpload.getUploadErrorType()) != UploadErrorType.SUCCESS) {
                            workoutUpload.setUploadErrorType(errType.getCode()); // never overwrite a recorded success
                        }
                        if (shareSiteWorkoutId != null) { // keep existing site id if none given
                            workoutUpload.setShareSiteWorkoutId(shareSiteWorkoutId);
                        }

                        // The commit is synchronous, so the local record is written before the
                        // cloud push below is posted.
                        workoutUpload.commit(-1, "StdShareSiteUploadManager_onUploadFinished");

                        // The local record is kept even without a login, which lets
                        // checkStartUpload's local check see it later.
                        if (cloudId == null) {
                            // do not push to cloud
                            return null;
                        }

                        // Captured on this thread for the nested task, which reads only final
                        // locals.
                        final boolean workoutDeleted = stdPeriodDao.isDeleted();

                        // A second posted task: a failure releases the granted lock, and a success
                        // pushes the record unless the workout was deleted.
                        StdDatabaseManager.get().post(new StdRunnable<CloudWorkoutUpload>("StdShareSiteUploadManager-onUploadFinished_PushCloudUpload") {
                            @Override
                            protected CloudWorkoutUpload onBackground() {
                                if (errType != UploadErrorType.SUCCESS) {
                                    // Only an item that was granted a lock has a non-negative id
                                    // to release. Items that went ahead without a lock skip the
                                    // delete.
                                    if (cloudWorkoutUploadIdToDelete >= 0) {
                                        CloudWorkoutUploadLock.deleteSync(
                                                cloudId,
                                                cloudWorkoutUploadIdToDelete);
                                    }
                                    return null;
                                }

                                if (workoutDeleted) {
                                    return null;
                                }

                                // Returns the cloud's copy of the record, or null when the send
                                // produced nothing.
                                return CloudWorkoutUpload.send(cloudId, workoutUpload);
                            }

                            @Override
                            protected void onComplete(CloudWorkoutUpload remoteUpload) {
                                // A null result is only an error when a successful upload of a
                                // live workout should have been pushed. Failures and deleted
                                // workouts return null on purpose.
                                if (remoteUpload == null) {
                                    if (errType == UploadErrorType.SUCCESS && !workoutDeleted) {
                                        Log.e(TAG, "onComplete no remoteWorkoutUpload FAILED");
                                    }
                                    // no workout upload, no cloud workout, state not changed
                                    return;
                                } else {
                                    // The local record takes the cloud's values and is committed
                                    // with the cloud's update time.
                                    workoutUpload.updateFrom(remoteUpload);
                                    workoutUpload.commitAsync(remoteUpload.getUpdateTimeMs(),
                                            "StdShareSiteUploadManager_onUploadFinished_PushCloudUpload");
                                }
                            }
                        });

                        return null;
                    }
                });

                // When persistUpload is true the Prefs entry stays, and the item comes back on the
                // next populateFromPrefs: on start, network connect, sync completion or RETRY.
                if (!persistUpload) {
                    Log.de(TAG, errType == UploadErrorType.SUCCESS,
                            "UploadQueue onUploadFinished", errType.toString(), "removing",
                            ML.currentItem);
                    persistentQueue.remove(ML.currentItem.getKey());
                }

                // The item always leaves the live map and currentItem is cleared, so the caller's
                // following checkStartNextUpload can start another item.
                ML.liveQueue.remove(ML.currentItem.getKey());
                ML.currentItem = null;
            }
        }

        /**
         * Replaces the live map with every Prefs entry. currentItem is not reset, and entries that
         * fail to parse are logged and skipped but stay in Prefs.
         */
        void populateFromPrefs() {
            synchronized (ML) {
                ML.liveQueue.clear();

                // Reads every key in this Prefs store; each value is expected to be one item's
                // JSON string.
                Set<? extends Map.Entry<String, ?>> entrySet = persistentQueue.getPrefs().getAll().entrySet();

                Log.d(TAG, "UploadQueue", entrySet.size(), "persistent entries found");

                for (Map.Entry<String, ?> entry : entrySet) {
                    Object value = entry.getValue();
                    // Non-string values are ignored. Only strings written by add are parsed into
                    // items.
                    if (value instanceof String) {
                        try {
                            JSONObject jsonObject = new JSONObject((String) value);
                            Log.d(TAG, "UploadQueue adding", jsonObject);
                            UploadQueueItem uploadQueueItem = fromJson(jsonObject);
                            String key = uploadQueueItem.getKey();
                            ML.liveQueue.put(key, uploadQueueItem);
                        } catch (JSONException e) {
                            Log.e(TAG, "UploadQueue JSONException", e);
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Because keys are laid out as appToken-workoutNum-siteCode, one prefix covers every site
         * of a workout; for example, the prefix "abc-7-" matches "abc-7-1" and "abc-7-4".
         * currentItem is not touched.
         */
        void removeQueueItem(StdWorkoutId stdWorkoutId) {
            // trailing separator so that workout 1 does not match workout 12
            String key = toKey_Part1(stdWorkoutId) + "-";

            synchronized (ML) {
                Iterator<Map.Entry<String, UploadQueueItem>> it = ML.liveQueue.entrySet().iterator();
                while (it.hasNext()) {
                    String queueKey = it.next().getKey();
                    if (queueKey.startsWith(key)) {
                        Log.d(TAG, "removeQueueItem removing item from liveQueue", queueKey);
                        it.remove();
                    }
                }
            }

            // Prefs entries are removed outside the ML lock, so a later reload does not bring the
            // workout back.
            for (String queueKey : persistentQueue.keySet()) {
                if (queueKey.startsWith(key)) {
                    Log.d(TAG, "removeQueueItem removing item from persistentQueue", queueKey);
                    persistentQueue.remove(queueKey);
                }
            }
        }

        int size() {
            synchronized (ML) {
                return ML.liveQueue.size();
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // StdShareSiteUploadManager class
    // /////////////////////////////////////////////////////////////////////////

    boolean mForceCloudId;

    /**
     * Holds share-site credentials, authorization and auto-upload settings, and per-site
     * auth-error counts.
     */
    protected final ShareSiteDataStore mDataStore;

    /**
     * The single queue. Every upload goes through it one item at a time.
     */
    private final UploadQueue mUploadQueue;

    /**
     * Migration sets and new-migration flags, under keys that include the current cloud user id.
     */
    private final Prefs mPrefs;

    private static StdShareSiteUploadManager sInstance;

    /**
     * Lazy singleton from StdApp. get and opt share sInstance, so once either has set it both
     * return that instance.
     */
    public static synchronized StdShareSiteUploadManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdShareSiteUploadManager.class);
        }
        return sInstance;
    }

    /**
     * If optManager gives null, sInstance stays null and the next call asks again.
     */
    public static synchronized StdShareSiteUploadManager opt() {
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdShareSiteUploadManager.class);
        }
        return sInstance;
    }

    public StdShareSiteUploadManager(Context context) {
        super(context);
        this.mDataStore = new ShareSiteDataStore(context);
        this.mUploadQueue = new UploadQueue(context);
        this.mPrefs = new Prefs(context, TAG);
        // Set to true when the named config file exists at construction; it is not rechecked
        // later.
        this.mForceCloudId = StdFileManager.isSdCfgFileExists("cfg_CloudId_ForceCloudId");
    }

    /**
     * True while the data store counts any auth error. onUploadFailed adds one on AUTH_ERROR, and
     * onUploadSuccess resets the site's count.
     */
    public boolean isAuthErrorReported() {
        return (mDataStore.getAuthErrorCount() > 0);
    }

    /**
     * The long id is narrowed to int to match how setMigrationRequired stores it in the current
     * user's set.
     */
    public boolean isMigrationRequired(long connectedAppClId) {
        String key = getMigrationsKey();
        Set<Integer> migrations = mPrefs.getIntegerSet(key);
        return migrations.contains((int) connectedAppClId);
    }

    /**
     * True when the current user has any connected app marked as needing migration.
     */
    public boolean isMigrationRequired() {
        String key = getMigrationsKey();
        Set<Integer> migrations = mPrefs.getIntegerSet(key);
        return !migrations.isEmpty();
    }

    /**
     * Returns the current user's new-migration flag and resets it when clear is true, so it can be
     * used as a read-once signal. setMigrationRequired raises it only when an id is newly added.
     */
    public boolean isNewMigration(boolean clear) {
        String key = getNewMigrationKey();

        boolean val = mPrefs.getBoolean(key, false);

        if (clear) {
            mPrefs.putBoolean(key, false);
        }

        return val;
    }

    /**
     * Checks Prefs, so the result can differ from isQueued after parse failures or before a
     * reload.
     */
    public boolean isPersistentQueued(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType) {
        return mUploadQueue.isPersistentQueued(stdWorkoutId, shareSiteType);
    }

    public boolean isQueued(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType) {
        return mUploadQueue.isQueued(stdWorkoutId, shareSiteType);
    }

    /**
     * True while anything is in the live map, waiting or running, not only during an active
     * transfer.
     */
    public boolean isUploading() {
        return !mUploadQueue.isEmpty();
    }

    @Override
    public void onAllStarted() {
        Log.d(TAG, "onAllStarted");
        super.onAllStarted();

        // Persisted items are loaded only once every manager has started, then the first upload is
        // started.
        mUploadQueue.populateFromPrefs();
        checkStartNextUpload();
    }

    /**
     * Export progress is only logged. Listeners receive upload progress alone.
     */
    @Override
    public void onExportProgress(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType,
            int progress) {
        Log.v(TAG, "onExportProgress", progress);
    }

    /**
     * Site-reported failures and failures from checkStartUpload both arrive here.
     */
    @Override
    public void onUploadFailed(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType,
            ShareSiteUploadError err) {
        Log.e(TAG, "onUploadFailed", stdWorkoutId, shareSiteType, err);

        // Only AUTH_ERROR has its own handling: the site's auth-error count is raised before the
        // item is finished.
        UploadErrorType errType = err.getType();

        switch (errType) {
            case AUTH_ERROR:
                mDataStore.registerAuthError(shareSiteType);
                break;

            default:
                break;
        }

        // Finishing the item also broadcasts the failure and starts the next upload, before
        // analytics are recorded.
        onUploadFinished(stdWorkoutId, shareSiteType, null, err);
        StdAnalyticsManager.trackEvent(new StdAnalyticsEvent_WorkoutShares(getContext(),
                shareSiteType, errType));
    }

    /**
     * Relays site progress as a local broadcast. checkStartUpload also calls it with 0 right
     * before startUpload.
     */
    @Override
    public void onUploadProgress(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType,
            int progress) {
        Log.v(TAG, "onUploadProgress", progress);
        Listener.notifyUploadProgress(getContext(), shareSiteType, stdWorkoutId, progress);
    }

    @Override
    public void onUploadSuccess(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType,
            String siteWorkoutId) {
        Log.d(TAG, "onUploadSuccess", shareSiteType, siteWorkoutId);

        onUploadFinished(stdWorkoutId, shareSiteType, siteWorkoutId, null);
        StdAnalyticsManager.trackEvent(new StdAnalyticsEvent_WorkoutShares(getContext(),
                shareSiteType, UploadErrorType.SUCCESS));

        // Resets only after the item is finished, so one success clears the site's earlier auth
        // failures.
        mDataStore.resetAuthErrorCount(shareSiteType);
    }

    /**
     * forceUpload chooses all authorized sites instead of only auto-enabled ones. Returns false
     * when no site qualifies or nothing could be queued.
     */
    public boolean registerUpload_StdWorkoutIdToAll(StdWorkoutId stdWorkoutId, boolean forceUpload,
                                                    boolean skipDuplicateCheck) {
        ArrayList<ShareSiteType> shareSiteTypes = forceUpload ? mDataStore.getAuthorizedSites()
                : mDataStore.getAutoEnabledAuthorizedSites();

        if (shareSiteTypes.isEmpty()) {
            Log.w(TAG, "registerUpload_StdWorkoutIdToAllAuto no share sites auto-upload enabled");
            return false;
        }

        return registerUpload_StdWorkoutIdToShareSiteTypes(stdWorkoutId, skipDuplicateCheck, shareSiteTypes);
    }

    /**
     * The site goes into a fresh mutable list, because registration removes unusable sites from
     * the list in place. The result is discarded.
     */
    public void registerUpload_StdWorkoutIdToShareSiteType(StdWorkoutId stdWorkoutId,
            boolean skipDuplicateCheck, ShareSiteType shareSiteType) {
        ArrayList<ShareSiteType> shareSiteTypes = new ArrayList<ShareSiteType>();
        shareSiteTypes.add(shareSiteType);
        registerUpload_StdWorkoutIdToShareSiteTypes(stdWorkoutId, skipDuplicateCheck, shareSiteTypes);
    }

    /**
     * Adds or removes the connected-app id in the current user's migration set. Only a newly added
     * id raises the new-migration flag: adding 4 twice sets the flag on the first call alone.
     */
    public void setMigrationRequired(long connectedAppClId, boolean val) {
        KDatabaseCache dbCache = KDatabaseCache.opt();
        // This name is used only in logs; without a database cache it stays "CA:" followed by the
        // id.
        String connectedAppName = "CA:" + connectedAppClId;
        if (dbCache != null) {
            connectedAppName = dbCache.getConnAppName(connectedAppClId, connectedAppName);
        }

        if (val) {
            String key = getMigrationsKey();
            // setAdd and setRemove report whether the set changed, which separates a new change
            // from a repeated one.
            if (mPrefs.setAdd(key, (int) connectedAppClId)) {
                Log.v(TAG, "setMigrationRequired", connectedAppName, "required");
                String newMigrationKey = getNewMigrationKey();
                mPrefs.putBoolean(newMigrationKey, true);
            } else {
                Log.v(TAG, "setMigrationRequired", connectedAppName, "already required");
            }
        } else {
            String key = getMigrationsKey();
            if (mPrefs.setRemove(key, (int) connectedAppClId)) {
                Log.v(TAG, "setMigrationRequired", connectedAppName, "cleared");
            } else {
                Log.v(TAG, "setMigrationRequired", connectedAppName, "already cleared");
            }
        }
    }

    /**
     * State dump for GET_STATE: whether each site type is authorized, the live queue items in
     * their writer form, and the migration state.
     */
    @Override
    public void toJson(JsonWriter jw, boolean verbose) throws IOException {
        super.toJson(jw, verbose);

        jw.beginObject("sites");
        for (ShareSiteType shareSiteType : ShareSiteType.VALUES) {
            jw.put(shareSiteType.name(), mDataStore.isAuthorized(shareSiteType));
        }
        jw.endObject();

        // The live map is written under ML, so the queue cannot change while it is being
        // serialized.
        synchronized (mUploadQueue.ML) {
            jw.putArrayOfObjects("uploadQueue", mUploadQueue.ML.liveQueue.values(), verbose);
        }

        // Passes false so that dumping the state does not clear the flag.
        jw.put("isNewMigration", isNewMigration(false));

        String key = getMigrationsKey();
        Set<Integer> migrations = mPrefs.getIntegerSet(key);
        jw.putArrayOfInts("migrations", migrations);
    }

    // /////////////////////////////////////////////////////////////////////////
    // StdManager overrides
    // /////////////////////////////////////////////////////////////////////////

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Each listener started here is stopped in onStop.
     */
    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");

        Context context = getContext();
        mNetworkIntentListener.start(context);
        mStdCloudWorkoutSyncManagerListener.start(context);
        mStdSessionManagerListener.start(context);
        mTestReceiver.start(context);
        
        // Runs on every start while TRAINING_PEAKS stays authorized. setMigrationRequired raises
        // the new-migration flag only the first time the id is added.
        if (mDataStore.isAuthorized(ShareSiteType.TRAINING_PEAKS)) {
            setMigrationRequired(TRAINING_PEAKS_CLID, true);
        }
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        mNetworkIntentListener.stop();
        mStdCloudWorkoutSyncManagerListener.stop();
        mStdSessionManagerListener.stop();
        mTestReceiver.stop();
    }

    // /////////////////////////////////////////////////////////////////////////
    // Protected Methods
    // /////////////////////////////////////////////////////////////////////////

    protected void checkStartNextUpload() {
        // False means nothing is running and the live map is empty, so the finished check runs.
        if (!mUploadQueue.checkStartNextUpload()) {
            checkAllUploadsFinished();
        }
    }

    /**
     * Hook for subclasses, called whenever a check finds the live map empty. It can fire more than
     * once with no uploads in between, for example from onAllStarted with an empty queue.
     */
    protected void onAllUploadsFinished() {
    }

    /**
     * Auto-upload of a stopped workout goes only to auto-enabled authorized sites and keeps the
     * duplicate checks on.
     */
    protected void onWorkoutStopped(StdWorkoutId stdWorkoutId) {
        // The app-wide auto-upload setting gates registration entirely; with it off, nothing is
        // queued for the stopped workout.
        if (!StdCfgApp.isAutoUploadEnabled(null)) {
            Log.e(TAG, "onWorkoutStopped", stdWorkoutId, "auto upload disabled");
            return;
        }

        Log.d(TAG, "onWorkoutStopped registering", stdWorkoutId);
        registerUpload_StdWorkoutIdToAll(stdWorkoutId, false, false);
    }

    /**
     * @return null if ok to upload
     */
    protected UploadErrorType performUploadPreChecks(ShareSiteType shareSiteType,
            StdPeriod workout) {

        // Pre-checks shared by both item types; a null result means the upload may proceed. A
        // workout with only LAT_GPS and LON_GPS passes the location check; one with LAT but no LON
        // and no GPS pair fails it with SITE_REQUIRES_LOCATIONS.
        if (!shareSiteType.supportsWorkoutType(workout.getCruxWorkoutType())) {
            return UploadErrorType.SITE_NOT_SUPPORT_WORKOUT_TYPE;
        }

        // Only the first recorded value of each coordinate is read, so a single fix anywhere in
        // the workout is enough.
        if (shareSiteType.requiresLocations()) {
            Object lat = workout.getValue(CruxDataType.LAT, CruxAvgType.FIRST);
            Object lon = workout.getValue(CruxDataType.LON, CruxAvgType.FIRST);
            boolean hasLatLon = (lat != null) && (lon != null);

            Object latgps = workout.getValue(CruxDataType.LAT_GPS, CruxAvgType.FIRST);
            Object longps = workout.getValue(CruxDataType.LON_GPS, CruxAvgType.FIRST);
            boolean hasLatLongps = (latgps != null) && (longps != null);
            
            if (!hasLatLon && !hasLatLongps) {
                return UploadErrorType.SITE_REQUIRES_LOCATIONS;
            }
        }
        
        return null;
    }

    /**
     * Needs the workout's FIT file, so a missing FIT folder or file fails the whole call. The
     * passed list is then changed in place, and callers see it without the dropped sites.
     */
    protected boolean registerUpload_StdWorkoutIdToShareSiteTypes(StdWorkoutId stdWorkoutId,
            boolean skipDuplicateCheck, ArrayList<ShareSiteType> shareSiteTypes) {
        boolean registered = false;

        File baseFitFolder = StdFileManager.get().getFitFolder();
        if (baseFitFolder == null) {
            Log.e(TAG, "registerUpload_StdWorkoutIdToShareSiteTypes FS error");
            return false;
        }

        // queryFirst takes the first FIT file found for the workout, and every site is queued from
        // that same file.
        StdFitFile stdFitFile = StdFitFile.queryFirst(baseFitFolder, stdWorkoutId);
        if (stdFitFile == null) {
            Log.e(TAG, "registerUpload_StdWorkoutIdToShareSiteTypes FIT not found", stdWorkoutId);
            return false;
        }

        Context context = getContext();

        // An explicit iterator lets null, non-upload-provider and already-queued sites be removed
        // while walking the list.
        Iterator<ShareSiteType> it = shareSiteTypes.iterator();
        while (it.hasNext()) {
            ShareSiteType shareSiteType = it.next();
            if (shareSiteType == null) {
                Log.e(TAG, "registerUpload_StdWorkoutIdToShareSiteTypes shareSiteType is null");
                it.remove();
            } else if (!shareSiteType.isUploadProvider()) {
                Log.w(TAG, "registerUpload_StdWorkoutIdToShareSiteTypes not an upload provider",
                        shareSiteType);
                it.remove();
            } else if (isQueued(stdWorkoutId, shareSiteType)) {
                Log.w(TAG, "registerUpload_StdWorkoutIdToShareSiteTypes already queued",
                        shareSiteType, stdWorkoutId);
                it.remove();
            }
        }

        // If every site was removed, nothing is queued and false is returned.
        if (shareSiteTypes.isEmpty()) {
            return false;
        }

        // Each remaining site gets a new ShareSite instance. registered turns true as soon as one
        // registration succeeds.
        for (ShareSiteType shareSiteType : shareSiteTypes) {
            ShareSite shareSite = shareSiteType.createShareSite(context);
            registered |= registerUpload_StdFitFileToShareSite(stdFitFile, shareSite, skipDuplicateCheck);
        }

        return registered;
    }

    /**
     * Drops waiting items for every site of this workout from memory and Prefs. An upload already
     * running is not stopped.
     */
    protected void removeWorkoutFromUploadQueue(StdWorkoutId stdWorkoutId) {
        mUploadQueue.removeQueueItem(stdWorkoutId);
    }

    // /////////////////////////////////////////////////////////////////////////
    // Private Methods
    // /////////////////////////////////////////////////////////////////////////

    private void checkAllUploadsFinished() {
        // The hook fires only when the live map is empty; otherwise the call just logs that
        // uploads are pending.
        if (!mUploadQueue.isEmpty()) {
            Log.v(TAG, "checkAllUploadsFinished waiting on uploads");
            return;
        }

        onAllUploadsFinished();

        Log.v(TAG, "checkAllUploadsFinished finished");
    }

    /**
     * Dispatches on the "class" tag that each subclass's toJson writes. An unknown or missing tag
     * throws, and populateFromPrefs skips the entry.
     */
    private UploadQueueItem fromJson(JSONObject jsonObject) throws JSONException {
        String className = jsonObject.getString("class");
        if (className.equals("UploadQueueItemFit")) {
            return new UploadQueueItemFit(jsonObject);
        }

        if (className.equals("UploadQueueItemStdWorkout")) {
            return new UploadQueueItemStdWorkout(jsonObject);
        }

        throw new JSONException("Invalid class " + className);
    }

    private void onUploadFinished(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType,
            String shareSiteWorkoutId, ShareSiteUploadError err) {
        Log.d(TAG, "onUploadFinished", stdWorkoutId, shareSiteType, shareSiteWorkoutId, err);
        boolean success = (err == null);
        // The queue is updated first so currentItem is free. Listeners are told next, and the next
        // upload starts last.
        mUploadQueue.onUploadFinished(shareSiteWorkoutId, err, stdWorkoutId);
        if (success) {
            Listener.notifyUploadSuccess(getContext(), stdWorkoutId, shareSiteType, shareSiteWorkoutId);
        } else {
            Listener.notifyUploadFailed(getContext(), shareSiteType, stdWorkoutId, err);
        }
        checkStartNextUpload();
    }
    
    /**
     * Sites that implement ShareSiteFit take the FIT file directly. All others get a StdWorkout
     * item that decodes the file during pre-checks.
     */
    private boolean registerUpload_StdFitFileToShareSite(StdFitFile stdFitFile, ShareSite shareSite, boolean skipDuplicateCheck) {
        Log.d(TAG, "registerUpload_StdFitFileToShareSite", shareSite, stdFitFile, "skipDuplicateCheck=" + skipDuplicateCheck);

        if (shareSite instanceof ShareSiteFit) {
            Log.d(TAG, "registerUpload_StdFitFileToShareSite", shareSite, "supports direct FIT upload");
            ShareSiteFit shareSiteFit = (ShareSiteFit) shareSite;
            mUploadQueue.add(new UploadQueueItemFit(stdFitFile, shareSiteFit, skipDuplicateCheck));
            
        } else {
            Log.d(TAG, "registerUpload_StdFitFileToShareSite", shareSite, "doesn't supports FIT, converting to StdWorkout");
            mUploadQueue.add(new UploadQueueItemStdWorkout(stdFitFile, shareSite, skipDuplicateCheck));
        }

        // Each add tries to start the queue; this does nothing while another upload is running.
        // The method always returns true.
        checkStartNextUpload();
        return true;
    }

    /**
     * The key includes the current cloud user id, so each user has separate migration state.
     */
    private static String getMigrationsKey() {
        return "Migrations-" + CloudId.getCurrentUserClIdInt();
    }
    
    private static String getNewMigrationKey() {
        return "NewMigration-" + CloudId.getCurrentUserClIdInt();
    }
    
    /**
     * For example, app token "abc", workout 7 and site code 2 give the key "abc-7-2".
     */
    private static String toKey(ShareSiteType shareSiteType, StdWorkoutId stdWorkoutId) {
        return toKey_Part1(stdWorkoutId) + "-" + shareSiteType.getCode();
    }

    /**
     * The workout-only prefix that removeQueueItem matches against before adding its trailing
     * separator.
     */
    private static String toKey_Part1(StdWorkoutId stdWorkoutId) {
        return stdWorkoutId.getAppToken() + "-" + stdWorkoutId.getWorkoutNum();
    }

}
