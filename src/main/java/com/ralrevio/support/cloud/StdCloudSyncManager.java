/*
 * Schedules and runs cloud syncs for a background manager, and reports sync progress to listeners.
 * Triggers such as a cloud id change, a network connection, all managers starting, or a debug
 * broadcast call syncSoonInternal. It replaces any pending delayed run on mSyncHandler and marks
 * the state SCHEDULED. When the delay fires, syncNowAsync asks onPreSync, sets SYNCING under
 * syncLock, runs onSync in the background and then onPostSync. Every change of the state derived
 * from the two flags in syncLock is broadcast as SYNC_STATE_CHANGED once per table type, and
 * Listener delivers these events. Last sync times and fail counts persist in Prefs.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.intents.NetworkIntentListener;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.kotlin_common.cloud.manager.KCloudSyncState;
import com.ralrevio.kotlin_common.cloud.manager.KCloudSyncType;
import com.ralrevio.support.database.StdDao;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.kc.StdKotlinCommonManager;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.managers.StdManagerBackground;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Subclasses must supply TAG and onSync, and may override the delay, the onPreSync, onPostSync and
 * syncOnAllStarted hooks, and getCruxBoltTableTypes.
 */
public abstract class StdCloudSyncManager extends StdManagerBackground {
    // Intent
    public static class Listener extends LocalIntentListener {

        public static final String PREFIX = "StdCloudSyncManager.";

        /**
         * Local broadcast action sent by notifySyncStateChanged, carrying the extras tag,
         * syncState and tableType.
         */
        public static final String SYNC_STATE_CHANGED = PREFIX + "SYNC_STATE_CHANGED";

        /**
         * Turns each KCloudSyncType event into one or two onSyncStateChanged calls with fixed
         * numeric table types, tagged "KC:" plus the type. Types not in the switch produce no
         * call. For example, USER yields a call with 7 and then one with 3.
         */
        private final LocalIntentListener mStdKotlinCommonManagerListener = new StdKotlinCommonManager.Listener() {
            @Override
            public void onSyncStateChanged(KCloudSyncType type, KCloudSyncState syncState, String message) {
                String tag = "KC:" + type;
                switch (type) {
                    case BIKING_PROFILE:
                        Listener.this.onSyncStateChanged(tag, 4, syncState);
                        break;
                    case FITNESS_APP:
                        Listener.this.onSyncStateChanged(tag, 5, syncState);
                        break;
                    case USER:
                        Listener.this.onSyncStateChanged(tag, 7, syncState);
                        Listener.this.onSyncStateChanged(tag, 3, syncState);
                        break;
                    case PLAN:
                        Listener.this.onSyncStateChanged(tag, 2, syncState);
                        break;
                    case ROUTE:
                        Listener.this.onSyncStateChanged(tag, 1, syncState);
                        break;
                    case SEGMENT:
                        Listener.this.onSyncStateChanged(tag, 8, syncState);
                        break;
                    case WORKOUT:
                        Listener.this.onSyncStateChanged(tag, 9, syncState);
                        Listener.this.onSyncStateChanged(tag, 2, syncState);
                        break;
                    case WORKOUT_PROFILE:
                        Listener.this.onSyncStateChanged(tag, 6, syncState);
                        Listener.this.onSyncStateChanged(tag, 10, syncState);
                        break;
                    case FITNESS_PROFILE:
                        Listener.this.onSyncStateChanged(tag, 11, syncState);
                        break;
                    case SAVED_LOCATION:
                        Listener.this.onSyncStateChanged(tag, 12, syncState);
                        break;
                }
            }
        };

        /**
         * Starts this receiver and the inner Kotlin-common listener together, so a subclass hears
         * both sources through one onSyncStateChanged; stop releases both.
         */
        @Override
        public void start(Context context) {
            super.start(context);
            mStdKotlinCommonManagerListener.start(context);
        }

        @Override
        public void stop() {
            super.stop();
            mStdKotlinCommonManagerListener.stop();
        }

        @Override
        protected void onReceive(String action, Intent intent) {
            switch (action) {
                case SYNC_STATE_CHANGED:
                    String tag = intent.getStringExtra("tag");
                    // An intent without a tag or a syncState is dropped rather than delivered with
                    // nulls.
                    if (tag != null) {
                        KCloudSyncState syncState = (KCloudSyncState) intent.getSerializableExtra("syncState");
                        // A missing tableType falls back to 13, the same value held by the default
                        // TABLE_TYPES.
                        int tableType = intent.getIntExtra("tableType", 13);
                        if (syncState != null) {
                            onSyncStateChanged(tag, tableType, syncState);
                        }
                    }
                    break;
            }
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(SYNC_STATE_CHANGED);
        }

        /**
         * Called by setSyncing and setSyncScheduled to broadcast one state change for one table
         * type.
         */
        private static void notifySyncStateChanged(Context context,
                                                   String tag,
                                                   int tableType,
                                                   KCloudSyncState state) {
            Intent intent = new Intent(SYNC_STATE_CHANGED);

            intent.putExtra("tag", tag);
            intent.putExtra("syncState", state);
            intent.putExtra("tableType", tableType);

            sendLocalBroadcast(context, intent);
        }

        /**
         * Empty hook for subclasses. It is called once for each table type on each change.
         */
        protected void onSyncStateChanged(String tag,
                                          int tableType,
                                          KCloudSyncState state) {
        }
    }

    // StdCloudSyncReasonEnum enum
    public static class StdCloudSyncReason {
        /**
         * Reason strings passed through syncSoonInternal to onPreSync and onSync, and shown in log
         * lines.
         */
        public static final String onCloudIdChanged   = "onCloudIdChanged";
        public static final String onNetworkConnected = "onNetworkConnected";
        public static final String onAllStarted       = "onAllStarted";
        public static final String onAdbCmd           = "onAdbCmd";

        @Retention(RetentionPolicy.SOURCE)
        public @interface StdCloudSyncReasonEnum {
        }
    }

    public final static String PUSH_STR = "   PUSH           >>";

    // Enum
    public static class SyncAction {
        /**
         * Plain int codes. toString turns each into a 20-character label so that log columns line
         * up: push labels end in ">>", pull labels start with "<<", and no-op labels sit in "[[
         * ]]".
         */
        public static final int NONE_MATCH         = 0;
        public static final int PUSH_UPDATE_TIME   = 1;
        public static final int PUSH_NO_FILE       = 2;
        public static final int PUSH_CREATE        = 3;
        public static final int PULL_UPDATE_TIME   = 4;
        public static final int PULL_NO_FILE       = 5;
        public static final int PULL_CREATE        = 6;
        public static final int PULL_DELETION      = 7;
        public static final int NONE_SKIP_DELETED  = 8;
        public static final int NONE_ERROR         = 9;
        public static final int PUSH_DELETION      = 10;
        public static final int NONE_PULL_DISABLED = 11;
        public static final int NONE_MATCH_DELETED = 12;
        public static final int NONE_PUSH_DISABLED = 13;
        public static final int NONE_SKIP_DUP_PUSH = 14;

        @Retention(RetentionPolicy.SOURCE)
        public @interface SyncActionEnum {
        }

        public static String toString(@SyncActionEnum int value) {
            switch (value) {
                case NONE_MATCH:
                    return "[[ NONE match     ]]";
                case PUSH_UPDATE_TIME:
                    return "   PUSH update    >>";
                case PUSH_NO_FILE:
                    return "   PUSH no_file   >>";
                case PUSH_CREATE:
                    return "   PUSH create    >>";
                case PUSH_DELETION:
                    return "   PUSH del       >>";
                case PULL_UPDATE_TIME:
                    return "<< PULL update      ";
                case PULL_NO_FILE:
                    return "<< PULL no_file     ";
                case PULL_CREATE:
                    return "<< PULL create      ";
                case PULL_DELETION:
                    return "<< PULL del         ";
                case NONE_SKIP_DELETED:
                    return "[[ NONE skip_del  ]]";
                case NONE_ERROR:
                    return "[[ NONE error     ]]";
                case NONE_PULL_DISABLED:
                    return "[[ NONE no_pull   ]]";
                case NONE_MATCH_DELETED:
                    return "[[ NONE match_del ]]";
                case NONE_PUSH_DISABLED:
                    return "[[ NONE no_push   ]]";
                case NONE_SKIP_DUP_PUSH:
                    return "[[ NONE skip_dup  ]]";
                default:
                    // An unknown code goes to Log.assert_ and still returns a label, so 15 gives
                    // "UNKNOWN_15".
                    Log.assert_(value);
                    return "UNKNOWN_" + value;
            }
        }
    }

    // Stats
    /**
     * Used to track the number of sync actions the sync performed.
     */
    public static class StdCloudSyncStats implements JsonWriter.IJsonWriter {
        /**
         * Public counters that the holder of the object returned by registerSync updates directly.
         * toJson writes them under their field names.
         */
        public int local, remote, pulled, pushed, matched;

        @Override
        public void toJson(JsonWriter writer, boolean verbose) throws IOException {
            writer.put("local", local);
            writer.put("remote", remote);
            writer.put("pulled", pulled);
            writer.put("pushed", pushed);
            writer.put("matched", matched);
        }
    }

    // MustLock
    private static class MustLock {
        /**
         * Every field here is read and written only inside synchronized (syncLock). stats maps
         * each name given to registerSync to its counters.
         */
        final Map<String, StdCloudSyncStats> stats = new HashMap<>();

        boolean syncing = false;
        boolean syncScheduled = false;
        /**
         * Incremented each time syncNowAsync actually starts a sync, not when a sync is only
         * scheduled or skipped.
         */
        int count;
    }

    /**
     * Started in onStartForeground. On a cloud id change it hands off to onCloudIdChanged, which
     * clears the stored sync times and schedules a sync.
     */
    private final StdCloudIdManager.Listener mStdCloudIdManagerListener = new StdCloudIdManager.Listener() {
        @Override
        protected void onCloudIdChanged(boolean loggedOn) {
            Log.v(TAG(), "<< StdCloudIdManager onCloudIdChanged isLoggedOn=" + loggedOn);
            StdCloudSyncManager.this.onCloudIdChanged(loggedOn);
        }
    };

    /**
     * Not started with the other listeners: a subclass must call startNetworkListener. Each
     * connection then schedules a sync with the default delay.
     */
    private final NetworkIntentListener mNetworkIntentListener = new NetworkIntentListener() {
        @Override
        protected void onNetworkConnected(NetworkInfo.State state) {
            Log.d(TAG(), "<< NetworkIntentListener onNetworkConnected");
            syncSoonInternal(StdCloudSyncReason.onNetworkConnected, -1);
        }
    };

    /**
     * Debug receiver. It acts only when the "tag" extra is a substring of TAG(), so one broadcast
     * can reach several managers; a tag of "Sync" matches every TAG containing "Sync".
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {
        static final String PREFIX = "com.ralrevio.support.cloud.StdCloudSyncManager.";

        static final String SYNC = PREFIX + "SYNC";
        static final String SYNC_ALL = PREFIX + "SYNC_ALL";
        static final String GET_STATE = PREFIX + "GET_STATE";

        @Override
        protected void onReceive(String action, Intent intent) {
            String str = intent.getStringExtra("tag");
            if (str == null || !TAG().contains(str)) {
                return;
            }

            Log.w(TAG(), "<< ADB", action);

            switch (action) {
                case SYNC:
                    // SYNC schedules with a 0 ms delay. SYNC_ALL does the same but first clears
                    // the stored last sync times.
                    onSyncSoonFromAdb(false);
                    return;
                case SYNC_ALL:
                    onSyncSoonFromAdb(true);
                    return;
                case GET_STATE:
                    // Strips a leading "Std", then "BC", "BA" and "WF" in turn, so a TAG of
                    // "StdFooSync" gives the file name "FooSync.STATE.json".
                    String sn = TAG()
                            .replaceAll("^Std", "")
                            .replaceAll("^BC", "")
                            .replaceAll("^BA", "")
                            .replaceAll("^WF", "");
                    StdFileManager.get().writeJsonToAdb(sn + ".STATE.json", StdCloudSyncManager.this, true);
                    break;
            }

            Log.e(TAG(), "onReceive", action, "FAILED");
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(SYNC);
            filter.addAction(SYNC_ALL);
            filter.addAction(GET_STATE);
        }
    };

    // StdCruxBoltTableType
    private static final int[] TABLE_TYPES = new int[]{13};

    /**
     * Table types that each state change is broadcast for, by default the single value 13. An
     * override returning more entries sends one broadcast per entry.
     */
    protected int[] getCruxBoltTableTypes() {
        return TABLE_TYPES;
    }

    // State
    // ------------------------ Must Synchronize this
    private final MustLock syncLock = new MustLock();

    /**
     * Backed by the file named in the constructor. It holds the "lastSyncTimeMs-" and "failCount-"
     * keys.
     */
    private final Prefs mPrefs;
    /**
     * Holds at most the one pending delayed sync run, because every scheduling call clears the
     * handler before posting.
     */
    private final Handler mSyncHandler;

    protected StdCloudSyncManager(Context context, String filename) {
        super(context);
        mPrefs = new Prefs(context, filename);
        // TAG() is called from the constructor, before subclass field initializers run, so a
        // subclass TAG must not depend on its own fields.
        mSyncHandler = new Handler(TAG() + "-SyncHandler");
    }

    public long getLastSyncTimeMs() {
        return getLastSyncTimeMs(CloudId.getCurrent());
    }

    /**
     * @return the stored time (in ms) of the previous cloud sync for the given user, or 0
     */
    public long getLastSyncTimeMs(CloudId cloudId) {
        // A null cloudId uses user id 0, so the key becomes "lastSyncTimeMs-0". User id 42 reads
        // "lastSyncTimeMs-42", and an unset key yields 0.
        final int userClId = cloudId != null ? cloudId.getUserClIdInt() : 0;
        final String key = KEY_LAST_SYNC_TIME_MS + userClId;
        return mPrefs.getLong(key, 0);
    }

    /**
     * @return the time (in ms) since the previous cloud sync
     * Will return -1 if no previous sync or non-positive time delta
     */
    public long getMsSinceLastSync() {
        long lastSyncTimeMs = getLastSyncTimeMs();
        // 0 means never synced, or cleared by resetLastSyncTimeMs.
        if (lastSyncTimeMs == 0) {
            return -1;
        }

        long nowMs = TimeInstant.nowMs();
        // A clock at or behind the stored time also yields -1; for example, stored 5000 and now
        // 4000.
        if (nowMs <= lastSyncTimeMs) {
            Log.e(TAG(), "getMsSinceLastSync backwards time");
            return -1;
        }

        return nowMs - lastSyncTimeMs;
    }

    public boolean isSyncScheduled() {
        return getSyncState() == KCloudSyncState.SCHEDULED;
    }

    /**
     * Compares the derived state before and after changing the flag, so listeners hear only real
     * changes. Setting the flag while syncing leaves the state at SYNCING and sends nothing.
     */
    private void setSyncScheduled(boolean syncScheduled) {
        synchronized (syncLock) {
            KCloudSyncState oldState = getSyncState();
            syncLock.syncScheduled = syncScheduled;
            KCloudSyncState newState = getSyncState();
            if (oldState != newState) {
                Log.v(TAG(), "setSyncing syncScheduled=" + syncScheduled, "newState=" + newState);
                for (int tableType : getCruxBoltTableTypes()) {
                    Listener.notifySyncStateChanged(getContext(), TAG(), tableType, newState);
                }
            }
        }
    }

    /**
     * @return true if a sync operation is occuring
     */
    public boolean isSyncing() {
        return getSyncState() == KCloudSyncState.SYNCING;
    }

    /**
     * When syncing is cleared, the state falls back to SCHEDULED if a new run was queued
     * meanwhile, otherwise to READY.
     */
    private void setSyncing(boolean syncing) {
        synchronized (syncLock) {
            KCloudSyncState oldState = getSyncState();
            syncLock.syncing = syncing;
            KCloudSyncState newState = getSyncState();
            if (oldState != newState) {
                Log.v(TAG(), "setSyncing syncing=" + syncing, "newState=" + newState);
                for (int tableType : getCruxBoltTableTypes()) {
                    Listener.notifySyncStateChanged(getContext(), TAG(), tableType, newState);
                }
            }
        }
    }

    /**
     * True for SCHEDULED or SYNCING, false for READY.
     */
    public boolean isSyncingNowOrSoon() {
        switch (getSyncState()) {
            case SCHEDULED:
            case SYNCING:
                return true;
            default:
                return false;
        }
    }

    /**
     * @return the number of milliseconds to wait before beginning a scheduled sync
     */
    protected int getSyncSoonDelayMs() {
        // 10 s, used whenever syncSoonInternal gets a negative delay.
        return 10000;
    }

    /**
     * @return true if a sync should be scheduled once all managers have started
     */
    protected boolean syncOnAllStarted() {
        return true;
    }

    /**
     * Called before sync triggered. Will abort sync if returns false.
     */
    protected boolean onPreSync(String syncReason) {
        // Returning false leaves the state READY, because syncNowAsync has already cleared the
        // scheduled flag.
        return true;
    }

    /**
     * Performs the sync in the background; the result is passed to onPostSync.
     */
    protected abstract Object onSync(String syncReason);

    /**
     * Called after the sync completed, with the result of onSync.
     */
    protected void onPostSync(Object payload) {
    }

    @Override
    protected void onStartForeground() {
        Context context = getContext();
        mStdCloudIdManagerListener.start(context);
        mTestReceiver.start(context);
    }

    @Override
    protected void onStartBackground() {
    }

    @Override
    protected void onStopBackground() {
    }

    /**
     * Stops all three listeners, drops any pending delayed run, and clears the scheduled flag so
     * listeners see the state leave SCHEDULED.
     */
    @Override
    protected void onStopForeground() {
        mStdCloudIdManagerListener.stop();
        mNetworkIntentListener.stop();
        mTestReceiver.stop();
        mSyncHandler.removeCallbacksAndMessages(null);
        setSyncScheduled(false);
    }

    @Override
    public void onAllStarted() {
        super.onAllStarted();
        // Uses the default delay; a subclass can turn this trigger off by overriding
        // syncOnAllStarted.
        if (syncOnAllStarted()) {
            syncSoonInternal(StdCloudSyncReason.onAllStarted, -1);
        } else {
            Log.v(TAG(), "onAllStarted syncOnAllStarted disabled");
        }
    }

    /**
     * Each registered stats object is written under its name plus "Stats", so
     * registerSync("Route") appears as "RouteStats".
     */
    @Override
    public void toJson(JsonWriter writer, boolean verbose) throws IOException {
        super.toJson(writer, verbose);

        synchronized (syncLock) {
            writer.put("syncing", syncLock.syncing);
            writer.put("count", syncLock.count);
            for (Map.Entry<String, StdCloudSyncStats> entry : syncLock.stats.entrySet()) {
                String key = entry.getKey();
                StdCloudSyncStats stats = entry.getValue();
                writer.put(key + "Stats", stats, verbose);
            }
        }
    }

    protected void onCloudIdChanged(boolean loggedOn) {
        Log.v(TAG(), "onCloudIdChanged isLoggedOn=" + loggedOn);
        // Clears the times for every user, not just the current one, before scheduling with the
        // default delay.
        resetLastSyncTimeMs();
        syncSoonInternal(StdCloudSyncReason.onCloudIdChanged, -1);
    }

    protected void onSyncSoonFromAdb(boolean syncAll) { // ADB intent
        Log.v(TAG(), "onSyncSoonFromAdb syncAll=" + syncAll);
        if (syncAll) resetLastSyncTimeMs();
        syncSoonInternal(StdCloudSyncReason.onAdbCmd, 0);
    }

    @Override
    protected abstract String TAG();

    protected Prefs getPrefs() {
        return mPrefs;
    }

    /**
     * Replaces any earlier entry under the same name with fresh zeroed counters. Callers keep the
     * returned reference to count into.
     */
    protected StdCloudSyncStats registerSync(String clazzname) {
        synchronized (syncLock) {
            StdCloudSyncStats stats = new StdCloudSyncStats();
            syncLock.stats.put(clazzname, stats);
            return stats;
        }
    }

    protected void resetLastSyncTimeMs() {
        Log.v(TAG(), "resetLastSyncTimeMs");

        // Removes every key that starts with the prefix, which means the last sync times of all
        // users; fail counts are kept.
        for (String key : mPrefs.keySet()) {
            if (key.startsWith(KEY_LAST_SYNC_TIME_MS)) {
                mPrefs.remove(key);
            }
        }
    }

    protected void setLastSyncTimeMs(CloudId cloudId, long updatedAtMs) {
        final int userClId = cloudId != null ? cloudId.getUserClIdInt() : 0;
        Log.v(TAG(), "setLastSyncTimeMs userClId=" + userClId, updatedAtMs, CloudObject.getTimeStrFromTimeMs(updatedAtMs)
        );
        // Uses the same key scheme as getLastSyncTimeMs, so a later read for the same user returns
        // updatedAtMs.
        final String key = KEY_LAST_SYNC_TIME_MS + userClId;
        mPrefs.putLong(key, updatedAtMs);
    }

    /**
     * Persistent per-reason counter that no method here resets. A second failure for reason "net"
     * stores 2 under "failCount-net" and returns 2.
     */
    protected int incrementFailCount(String reason) {
        final String key = KEY_FAIL_COUNT + reason;
        int count = mPrefs.getInt(key, 0) + 1;
        mPrefs.putInt(key, count);
        return count;
    }

    protected void startNetworkListener() {
        Log.v(TAG(), "startNetworkListener");
        mNetworkIntentListener.start(getContext());
    }

    protected void stopNetworkListener() {
        Log.v(TAG(), "stopNetworkListener");
        mNetworkIntentListener.stop();
    }

    /**
     * Removes from localDaos every entry with localDao's db id and, when localDao is a CloudDao,
     * every CloudDao with an equal token. Returns whether anything was removed. A null localDao
     * returns false, and the list must support Iterator.remove.
     */
    protected static boolean remove(StdDao localDao, List<? extends StdDao> localDaos) { // Utility
        if (localDao == null) {
            return false;
        }

        boolean modified = false;

        final int dbId = localDao.getDbId();

        final String uuid;
        if (localDao instanceof CloudDao) {
            uuid = localDao.getToken();
        } else {
            uuid = null;
        }

        for (Iterator<? extends StdDao> iterator = localDaos.iterator(); iterator.hasNext(); ) {
            StdDao other = iterator.next();
            if (other.getDbId() == dbId) {
                iterator.remove();
                modified = true;
            } else if (uuid != null && other instanceof CloudDao && uuid.equals(other.getToken())) {
                iterator.remove();
                modified = true;
            }
        }

        return modified;
    }

    /**
     * Returns the largest of timeMs and each object's update time; an empty list returns timeMs
     * unchanged. Seed 100 with times 50 and 300 gives 300.
     */
    protected static long getMaxUpdateAtTimeMs(long timeMs, List<? extends CloudObject> objects) {
        for (CloudObject obj : objects) {
            long updateTimeMs = obj.getUpdateTimeMs();
            if (updateTimeMs > timeMs) {
                timeMs = updateTimeMs;
            }
        }
        return timeMs;
    }

    /**
     * Same as getMaxUpdateAtTimeMs, but uses each summary's latest update time.
     */
    protected static long getMaxSummaryUpdateAtTimeMs(long timeMs, List<CloudSummary> summaries) {
        for (CloudSummary summary : summaries) {
            long updateTimeMs = summary.getLatestUpdateTimeMs();
            if (updateTimeMs > timeMs) {
                timeMs = updateTimeMs;
            }
        }
        return timeMs;
    }

    private static final String KEY_LAST_SYNC_TIME_MS = "lastSyncTimeMs-";

    private static final String KEY_FAIL_COUNT = "failCount-";

    // Private

    private KCloudSyncState getSyncState() {
        // SYNCING wins over SCHEDULED, so with both flags true the state reports SYNCING.
        synchronized (syncLock) {
            if (syncLock.syncing) {
                return KCloudSyncState.SYNCING;
            } else if (syncLock.syncScheduled) {
                return KCloudSyncState.SCHEDULED;
            } else {
                return KCloudSyncState.READY;
            }
        }
    }

    /**
     * Debounces triggers: each call replaces the pending run, so triggers inside the delay window
     * collapse into one sync that carries the last reason. A delay of 0 runs as soon as the
     * handler reaches it.
     */
    protected void syncSoonInternal(String reason, int delayMs) {
        if (delayMs < 0) {
            delayMs = getSyncSoonDelayMs();
        }

        Log.v(TAG(), ">> Handler postDelayed in syncSoonInternal [" + reason + "]", (delayMs / 1000) + "sec");

        mSyncHandler.removeCallbacksAndMessages(null); // removeAllDelayedMessages
        mSyncHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG(), "<< Handler run in syncSoonInternal [" + reason + "]");
                // Clear 'syncScheduled' before calling syncNowAsync
                setSyncScheduled(false);
                syncNowAsync(reason);
            }
        }, delayMs);

        // Set after posting so the state reads SCHEDULED. While a sync is running the state stays
        // SYNCING, and no broadcast is sent.
        setSyncScheduled(true);
    }

    /**
     * Reached only from the delayed runnable that syncSoonInternal posts on mSyncHandler.
     */
    private void syncNowAsync(final String reason) {
        Log.v(TAG(), "syncNowAsync reason=[" + reason + "]");

        // Drops any run queued behind this one, so a single trigger cannot start two syncs.
        mSyncHandler.removeCallbacksAndMessages(null); // removeAllDelayedMessages

        setSyncScheduled(false);

        if (!onPreSync(reason)) {
            Log.v(TAG(), "syncNowAsync onPreSync aborted the sync", reason);
            return;
        }

        // The check and the set happen under one lock so two calls cannot both start. A call that
        // finds a sync in progress returns, and its trigger is dropped, not queued.
        synchronized (syncLock) {
            if (syncLock.syncing) {
                Log.w(TAG(), "syncNowAsync already syncing");
                return;
            }

            setSyncing(true);

            syncLock.count++;
        }

        Log.v(TAG(), ">> post in syncNowAsync reason=[" + reason + "]");
        // onSync runs through StdManager.post's background step. onComplete clears syncing under
        // the lock and then calls onPostSync outside it.
        post(new StdManager.StdRunnable<Object>(TAG() + "-syncNowAsync") {
            @Override
            protected Object onBackground() {
                Log.v(TAG(), "<< onBackground in syncNowAsync reason=[" + reason + "]");
                return onSync(reason);
            }

            @Override
            protected void onComplete(Object payload) {
                Log.v(TAG(), "<< onComplete in syncNowAsync reason=[" + reason + "] result=" + payload);
                synchronized (syncLock) {
                    setSyncing(false);
                }
                onPostSync(payload);
            }
        });
    }

}
