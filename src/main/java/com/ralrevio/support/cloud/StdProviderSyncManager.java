/*
 * Keeps a registry of sync providers for one category (routes, plans or efforts) and runs their
 * syncs one after another in a posted background task. Callers queue providers into a pending list
 * (network ones, local ones, or both), and syncPendingProviders drains that list front first. It
 * skips unauthenticated providers, stores the last result and last network-sync time in
 * preferences, and broadcasts start and complete events through Listener. All mutable sync state
 * lives in the MustLock object, which every reader and writer synchronizes on. Auth changes from
 * the share-site data store and debug intents feed the same queue or cancel syncs; onStart fills
 * the provider list before starting both receivers, and onStop stops them.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.CallSuper;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.android.PowerHelper;
import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Array;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltSyncStatus;
import com.ralrevio.support.analytics.StdAnalyticsEvent;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.segments.provider.StdEffortProviderStrava;
import com.ralrevio.support.share.ShareSiteDataStore;
import com.ralrevio.support.share.ShareSiteType;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Provider specific base class for Efforts / Routes / Plans SyncManager to manage the Providers
 */
@SuppressWarnings("WeakerAccess")
public abstract class StdProviderSyncManager extends StdManager {

    // Prefs keys
    private static final String KEY_LAST_SYNC_RESULT = "lastSyncResult";
    /**
     * Both keys live in the preferences file named in the constructor, so each category subclass
     * keeps its own last result and last time.
     */
    private static final String KEY_LAST_SYNC_TIME_FOR_UI_MS = "lastSyncTimeMs";

    /**
     * Holds all mutable sync state; each field is read or written only while synchronized on the
     * ML instance, which doubles as the lock object.
     */
    protected static class MustLock {

        /**
         * Filled by registerProviders during onStart; every query and every sync request iterates
         * this list.
         */
        public final Array<StdProvider> allProviders = new Array<>();

        /**
         * Queue drained front first by popFirst; entries are added with addUnique, so a provider
         * requested twice before it runs is synced once.
         */
        public final Array<StdProvider> pendingProviders = new Array<>();

        /**
         * Provider whose sync is currently running; set from popFirst on each loop pass, so it
         * becomes null when the queue runs dry.
         */
        public StdProvider syncingProvider;

        /**
         * True from the moment syncPendingProviders claims a drain run until that run's
         * onComplete; prevents a second drain task from being posted.
         */
        public boolean syncing = false;

        /**
         * Counts finished drain runs, one per onComplete; only reported in toJson.
         */
        public int syncCount;
    }

    /**
     * Int constants checked at compile time through StdProviderCategoryEnum rather than a Java
     * enum.
     */
    public static class StdProviderCategory {

        public static final int ROUTES = 0;

        public static final int PLANS = 1;

        public static final int EFFORTS = 2;

        /**
         * Used to build the log TAG; any value outside the three constants yields "UNKNOWN".
         */
        public static String toString(@StdProviderCategoryEnum int category) {
            switch (category) {
                case ROUTES:
                    return "ROUTES";
                case PLANS:
                    return "PLANS";
                case EFFORTS:
                    return "EFFORTS";
                default:
                    return "UNKNOWN";
            }
        }

        /**
         * ROUTES maps to 1 and PLANS to 2; EFFORTS and any other value fall through to 13.
         */
        public static int getTableType(@StdProviderCategoryEnum int category) {
            switch (category) {
                case ROUTES:
                    return 1;
                case PLANS:
                    return 2;
            }
            return 13;
        }

        /**
         * SOURCE retention means the annotation only drives lint checks and is absent at runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({ROUTES, PLANS, EFFORTS})
        public @interface StdProviderCategoryEnum {
        }
    }

    /**
     * One sync source for a category; the manager calls sync from its drain task, while cancelSync
     * can arrive from other threads during that sync.
     */
    public static abstract class StdProvider implements JsonWriter.IJsonWriter {

        public abstract ShareSiteType getShareSiteType();

        public abstract boolean isAuthenticated();

        /**
         * Decides which of syncNetworkProviders or syncLocalProviders queues this provider, and
         * whether a successful sync updates the last sync time; local providers override it to
         * return false.
         */
        public boolean requiresNetwork() {
            return true;
        }

        /**
         * Only consulted by isProviderAllowed and toJson; the drain loop checks isAuthenticated
         * instead.
         */
        public boolean isAllowed() {
            return isAuthenticated();
        }

        /**
         * Feeds the debug state dump written by GET_STATE through the manager's putArrayOfObjects
         * call.
         */
        @Override
        public void toJson(@NonNull JsonWriter writer, boolean full) throws IOException {
            writer.put("class", getClass().getSimpleName());
            writer.put("shareSiteType", getShareSiteType());
            writer.put("isAuthenticated", isAuthenticated());
            writer.put("isAllowed", isAllowed());
        }

        @Override
        public abstract String toString();

        /**
         * The returned flag becomes the stored last result: true gives 1, false gives 2 or 3
         * depending on doze mode.
         */
        public abstract boolean sync(@NonNull Context context);

        /**
         * Called under the ML lock from cancelSync and onShareSiteTypeAuthDel, possibly while sync
         * is running on the drain task.
         */
        public abstract void cancelSync();
    }

    /**
     * Local broadcast receiver for sync start and end; the category rides in the intent, so one
     * listener hears every manager and subclasses must filter by it.
     */
    public static class Listener extends LocalIntentListener {

        private final static String PREFIX = "StdProviderSyncManager.";

        private static final String SYNC_STARTED = PREFIX + "SYNC_STARTED";

        private static final String SYNC_COMPLETE = PREFIX + "SYNC_COMPLETE";

        /**
         * Sent once per drain run from onSyncComplete, not once per provider.
         */
        private static void notifySyncComplete(@NonNull Context context,
                                               @StdProviderCategory.StdProviderCategoryEnum int category) {
            Intent aIntent = new Intent(SYNC_COMPLETE);
            aIntent.putExtra("category", category);
            sendLocalBroadcast(context, aIntent);
        }

        private static void notifySyncStarted(@NonNull Context context,
                                              @StdProviderCategory.StdProviderCategoryEnum int category) {
            Intent aIntent = new Intent(SYNC_STARTED);
            aIntent.putExtra("category", category);
            sendLocalBroadcast(context, aIntent);
        }

        /**
         * A missing "category" extra reads as 0, which is ROUTES.
         */
        @Override
        protected final void onReceive(@NonNull String action,
                                       @NonNull Intent intent) {
            final int category = intent.getIntExtra("category", 0);
            switch (action) {
                case SYNC_STARTED:
                    onSyncStarted(category);
                    break;
                case SYNC_COMPLETE:
                    onSyncComplete(category);
                    break;
                default:
                    Log.e(PREFIX, "onReceive", action, "FAILED");
                    break;
            }
        }

        @Override
        protected final void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(SYNC_STARTED);
            filter.addAction(SYNC_COMPLETE);
        }

        /**
         * Both hooks default to no-ops, so subclasses override only the events they need.
         */
        protected void onSyncStarted(@StdProviderCategory.StdProviderCategoryEnum int category) {
            // noop
        }

        protected void onSyncComplete(@StdProviderCategory.StdProviderCategoryEnum int category) {
            // noop
        }
    }

    // GlobalIntentListener for ADB commands and debugging
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        // Action strings for debug broadcasts; the full PREFIX is part of each action that senders
        // must use.
        private static final String PREFIX = "com.ralrevio.support.cloud.StdProviderSyncManager.";

        static final String SYNC_ALL_PROVIDERS = PREFIX + "SYNC_ALL_PROVIDERS";

        static final String RESYNC_ALL_PROVIDERS = PREFIX + "RESYNC_ALL_PROVIDERS";

        static final String SYNC_LOCAL_PROVIDERS = PREFIX + "SYNC_LOCAL_PROVIDERS";

        static final String CANCEL_PROVIDER_SYNC = PREFIX + "CANCEL_PROVIDER_SYNC";

        static final String GET_STATE = PREFIX + "GET_STATE";

        // Every manager registers its own receiver, so each broadcast reaches all of them; the
        // string extra "category" must match this manager's name ignoring case (for example
        // "efforts" for EFFORTS), otherwise the action is dropped. A missing extra is null, which
        // equalsIgnoreCase rejects.
        @Override
        protected void onReceive(@NonNull String action,
                                 @NonNull Intent intent) {
            final String categoryFromIntent = intent.getStringExtra("category");
            final String categoryFromManager;
            switch (mCategory) {
                case StdProviderCategory.EFFORTS:
                    categoryFromManager = "Efforts";
                    break;
                case StdProviderCategory.ROUTES:
                    categoryFromManager = "Routes";
                    break;
                case StdProviderCategory.PLANS:
                    categoryFromManager = "Plans";
                    break;
                default:
                    categoryFromManager = "";
                    break;
            }

            if (!categoryFromManager.equalsIgnoreCase(categoryFromIntent))
                return;

            Log.w(TAG(), "<< ADB", action);

            switch (action) {
                case SYNC_ALL_PROVIDERS:
                    syncAllProviders("ADB");
                    break;
                case RESYNC_ALL_PROVIDERS:
                    // Cancels any running sync for each share site type this category handles,
                    // then queues only the local providers.
                    for (ShareSiteType st : ShareSiteType.VALUES) {
                        if (isShareSiteTypeRelevant(st))
                            onShareSiteTypeAuthDel(st);
                    }
                    syncLocalProviders("ADB");
                    break;
                case SYNC_LOCAL_PROVIDERS:
                    syncLocalProviders("ADB");
                    break;
                case CANCEL_PROVIDER_SYNC:
                    cancelSync();
                    break;
                case GET_STATE: {
                    // Writes this manager's full toJson output, for example to
                    // StdProviderSyncManager.Routes.STATE.json for the routes manager.
                    final String fileName = "StdProviderSyncManager." + categoryFromManager + ".STATE.json";
                    StdFileManager.get().writeJsonToAdb(fileName, StdProviderSyncManager.this, true);
                    break;
                }
                default:
                    Log.e(TAG(), "onReceive", action, "FAILED");
                    break;
            }
        }

        @Override
        protected void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(SYNC_ALL_PROVIDERS);
            filter.addAction(RESYNC_ALL_PROVIDERS);
            filter.addAction(SYNC_LOCAL_PROVIDERS);
            filter.addAction(CANCEL_PROVIDER_SYNC);
            filter.addAction(GET_STATE);
        }
    };

    // ShareSiteDataStore Listener which tracks when auth type is added / updated / deleted
    private final ShareSiteDataStore.Listener mShareSiteDataStoreListener = new ShareSiteDataStore.Listener() {
        // Each callback first filters with isShareSiteTypeRelevant, so a manager reacts only to
        // share sites belonging to its category.
        @Override
        protected void onAuthNew(@NonNull ShareSiteType shareSiteType) {
            if (!isShareSiteTypeRelevant(shareSiteType))
                return;

            Log.v(TAG(), "<< ShareSiteDataStore onAuthNew", shareSiteType);

            onShareSiteTypeAuthNew(shareSiteType);
        }

        @Override
        protected void onAuthSet(@NonNull ShareSiteType shareSiteType) {
            if (!isShareSiteTypeRelevant(shareSiteType))
                return;

            Log.v(TAG(), "<< ShareSiteDataStore onAuthSet", shareSiteType);

            onShareSiteTypeAuthSet(shareSiteType);
        }

        @Override
        protected void onAuthDel(@NonNull ShareSiteType shareSiteType) {
            if (!isShareSiteTypeRelevant(shareSiteType))
                return;

            Log.v(TAG(), "<< ShareSiteDataStore onAuthDel", shareSiteType);

            onShareSiteTypeAuthDel(shareSiteType);
        }
    };

    protected final MustLock ML = new MustLock();


    /**
     * Built from the category name, for example "StdProviderSyncManager-EFFORTS"; returned by
     * TAG() for all logging.
     */
    private final String TAG;

    @StdProviderCategory.StdProviderCategoryEnum
    private final int mCategory;

    private final Prefs mPrefs;

    //---------------
    // Constructor
    //---------------

    protected StdProviderSyncManager(@NonNull Context context,
                                     @StdProviderCategory.StdProviderCategoryEnum int category,
                                     @NonNull String prefsName) {
        super(context);
        this.TAG = "StdProviderSyncManager-" + StdProviderCategory.toString(category);
        this.mCategory = category;
        this.mPrefs = new Prefs(context, prefsName);
    }

    /**
     * Clearing the queue makes the drain loop stop after the current provider, and onComplete then
     * finds the queue empty and does not restart; the running provider is asked to cancel while
     * the lock is held.
     */
    @WorkerThread
    public final void cancelSync() {
        Log.v(TAG(), "cancelSync");

        synchronized (ML) {
            // Clear all pending providers
            ML.pendingProviders.clear();

            // Cancel the current provider sync
            if (ML.syncingProvider != null) {
                ML.syncingProvider.cancelSync();
            }
        }
    }

    //---------------
    // Public Accessors
    //---------------

    /**
     * @return state/result of last sync.
     */
    public int getLastSyncResult() {
        // Returns 0 until any authenticated provider has finished a sync; afterwards holds 1, 2 or
        // 3 from the last provider that ran.
        return mPrefs.getInt(KEY_LAST_SYNC_RESULT, 0);
    }

    /**
     * @return UTC time (in ms) of last authenticated NETWORK sync or -1 for never
     */
    public long getLastSyncTimeMsForUi() {
        // Only a successful sync by a network provider writes this value, so local-only syncs
        // leave it at -1.
        return mPrefs.getLong(KEY_LAST_SYNC_TIME_FOR_UI_MS, -1);
    }

    @WorkerThread
    @NonNull
    public final List<StdProvider> getProviders() {
        synchronized (ML) {
            // Copies under the lock so callers can iterate without holding ML or seeing later
            // changes.
            return new ArrayList<>(ML.allProviders);
        }
    }

    @WorkerThread
    public final int getSyncState() {
        // 2 = syncing, 3 = synced, 1 = not synced
        if (isSyncing())
            return 2;

        // Outside a drain run, any stored network-sync time above 0 reports 3; the default -1
        // reports 1.
        return getLastSyncTimeMsForUi() > 0 ? 3 : 1;
    }

    @WorkerThread
    @Nullable
    public final StdProvider getSyncingProvider() {
        synchronized (ML) {
            return ML.syncingProvider;
        }
    }

    @WorkerThread
    @Nullable
    public final ShareSiteType getSyncingShareSiteType() {
        synchronized (ML) {
            return ML.syncingProvider != null ? ML.syncingProvider.getShareSiteType() : null;
        }
    }

    @WorkerThread
    public final boolean hasAuthenticatedNetworkProviders() {
        // Local providers never count here, even when authenticated.
        synchronized (ML) {
            for (StdProvider provider : ML.allProviders) {
                if (provider.requiresNetwork() && provider.isAuthenticated()) {
                    return true;
                }
            }
        }
        return false;
    }

    @WorkerThread
    public final boolean isProviderAllowed(@NonNull ShareSiteType shareSiteType) {
        // The first registered provider with a matching type decides; an unregistered type gives
        // false.
        synchronized (ML) {
            for (StdProvider provider : ML.allProviders) {
                if (provider.getShareSiteType() == shareSiteType) {
                    return provider.isAllowed();
                }
            }
        }
        return false;
    }

    @WorkerThread
    public final boolean isProviderAuthenticated(@NonNull ShareSiteType shareSiteType) {
        synchronized (ML) {
            for (StdProvider provider : ML.allProviders) {
                if (provider.getShareSiteType() == shareSiteType) {
                    return provider.isAuthenticated();
                }
            }
        }
        return false;
    }

    /**
     * Looks only at the queue; a provider already popped and syncing is reported by
     * isSyncing(type) instead.
     */
    @WorkerThread
    public final boolean isSyncPending(@NonNull ShareSiteType shareSiteType) {
        synchronized (ML) {
            for (StdProvider provider : ML.pendingProviders) {
                if (provider.getShareSiteType() == shareSiteType) {
                    return true;
                }
            }
        }
        return false;
    }

    @WorkerThread
    public final boolean isSyncing(@NonNull ShareSiteType shareSiteType) {
        synchronized (ML) {
            return (ML.syncingProvider != null && ML.syncingProvider.getShareSiteType() == shareSiteType);
        }
    }

    @WorkerThread
    public final boolean isSyncing() {
        // Stays true for the whole drain run, including between providers and while
        // unauthenticated ones are skipped.
        synchronized (ML) {
            return ML.syncing;
        }
    }

    //---------------
    // Lifecycle
    //---------------


    @Override
    @WorkerThread
    public void onAllStarted() {
        super.onAllStarted();
        // The network call posts the drain task, so the local call that follows only adds to the
        // queue; its providers are then picked up by the running loop or by the restart in
        // onComplete.
        if (syncNetworkProvidersOnAllStarted()) {
            syncNetworkProviders("onAllStarted");
        }
        syncLocalProviders("onAllStarted");
    }

    //---------------
    // Sync status
    //---------------

    @WorkerThread
    public void populateCruxBoltSyncStatus(@NonNull CruxBoltSyncStatus status) {
        // Result, time and provider count are filled only once a network sync has succeeded; the
        // time is converted to whole seconds, e.g. 5500 ms gives 5.
        status.setHttpSyncState(getSyncState());
        final long lastSyncTimeMsForUi = getLastSyncTimeMsForUi();
        if (lastSyncTimeMsForUi > 0) {
            status.setLastHttpSyncResult(getLastSyncResult());
            status.setLastHttpSyncAbsTimeSec(lastSyncTimeMsForUi / 1000);

            // Counts authenticated providers of both kinds, network and local.
            int authProviders = 0;
            for (StdProvider provider : ML.allProviders) {
                if (provider.isAuthenticated())
                    authProviders++;
            }
            status.setAuthenticatedProviderCount(authProviders);
        }
    }

    @WorkerThread
    public final void syncAllProviders(@NonNull String reason) {
        Log.v(TAG(), "syncAllProviders reason=" + reason);
        // Network providers are queued first, so they sit ahead of local ones in the drain order.
        syncNetworkProviders(reason);
        syncLocalProviders(reason);
    }

    @WorkerThread
    public void syncNetworkProviders(@NonNull String reason) {
        Log.v(TAG(), "syncNetworkProviders reason=" + reason);
        synchronized (ML) {
            for (StdProvider provider : ML.allProviders) {
                if (provider.requiresNetwork()) {
                    Log.v(TAG(), "syncNetworkProviders", provider);
                    ML.pendingProviders.addUnique(provider);
                }
            }
            syncPendingProviders();
        }
    }

    //---------------
    // JsonWriter.IJsonWriter
    //---------------

    @Override
    @WorkerThread
    public void toJson(@NonNull JsonWriter writer,
                       boolean full) throws IOException {
        super.toJson(writer, full);
        // Holding ML across the whole write keeps the dumped fields consistent with each other;
        // the nested synchronized getters re-enter the same lock.
        synchronized (ML) {
            writer.put("isSyncing", isSyncing());
            writer.put("lastSyncResult", CruxBoltSyncStatus.CruxBoltSyncResult.toString(getLastSyncResult()));
            writer.put("syncCount", ML.syncCount);
            writer.put("lastSyncTimeMsForUi", getLastSyncTimeMsForUi());
            writer.put("syncingShareSiteType", getSyncingShareSiteType());
            writer.put("syncState", CruxBoltSyncStatus.CruxBoltSyncState.toString(getSyncState()));
            writer.putArrayOfObjects("providers", ML.allProviders, full);
        }
    }

    //---------------
    // StdManager
    //---------------

    @Override
    @NonNull
    protected final String TAG() {
        return TAG;
    }

    @Override
    @CallSuper
    @UiThread
    protected void onStart() {
        // Providers are registered before either receiver starts, so auth and debug callbacks find
        // the list already filled.
        synchronized (ML) {
            registerProviders(ML.allProviders);
        }
        Context context = getContext();
        mShareSiteDataStoreListener.start(context);
        mTestReceiver.start(context);
    }

    @Override
    @UiThread
    protected void onStop() {
        // Stops only event delivery; a drain run already posted continues.
        mShareSiteDataStoreListener.stop();
        mTestReceiver.stop();
    }

    //---------------
    // Protected API
    //---------------

    @WorkerThread
    protected abstract void registerProviders(@NonNull Array<StdProvider> allProviders);

    /**
     * Subclasses can override this if they want to sync local providers only on start up.
     *
     * @return true if [NETWORK] providers should be synced on start up, otherwise false.
     */
    protected boolean syncNetworkProvidersOnAllStarted() {
        return true;
    }

    /**
     * An unrecognised category accepts no share site type, so every auth event and debug resync is
     * ignored.
     */
    @CallSuper
    @WorkerThread
    protected boolean isShareSiteTypeRelevant(@NonNull ShareSiteType shareSiteType) {
        switch (mCategory) {
            case StdProviderCategory.EFFORTS:
                return shareSiteType.isEffortsProvider();
            case StdProviderCategory.PLANS:
                return shareSiteType.isPlansProvider();
            case StdProviderCategory.ROUTES:
                return shareSiteType.isRoutesProvider();
        }
        return false;
    }

    @CallSuper
    @WorkerThread
    protected void onProviderSyncComplete(@NonNull StdProvider provider) {
        Log.v(TAG(), "onProviderSyncComplete", provider);
    }

    @CallSuper
    @WorkerThread
    protected void onProviderSyncStarted(@NonNull StdProvider provider) {
        Log.v(TAG(), "onProviderSyncStarted", provider);
    }

    @CallSuper
    @WorkerThread
    protected void onShareSiteTypeAuthDel(@NonNull ShareSiteType shareSiteType) {
        Log.v(TAG, "onShareSiteTypeAuthDel", shareSiteType);

        synchronized (ML) {
            for (StdProvider provider : ML.allProviders) {
                if (provider.getShareSiteType() == shareSiteType) {
                    provider.cancelSync();
                }
            }
        }
    }

    @CallSuper
    @WorkerThread
    protected void onSyncComplete() {
        Log.v(TAG(), "onSyncComplete");
        Listener.notifySyncComplete(getContext(), mCategory);
    }

    @CallSuper
    @WorkerThread
    protected void onSyncStarted() {
        Log.v(TAG(), "onSyncStarted");
        Listener.notifySyncStarted(getContext(), mCategory);
    }

    /**
     * True when the running provider or any queued one needs the network, regardless of
     * authentication.
     */
    @WorkerThread
    protected final boolean requiresNetwork() {
        synchronized (ML) {
            if (ML.syncingProvider != null && ML.syncingProvider.requiresNetwork())
                return true;

            for (StdProvider provider : ML.pendingProviders) {
                if (provider.requiresNetwork()) {
                    return true;
                }
            }
        }

        return false;
    }

    @WorkerThread
    protected void syncLocalProviders(@NonNull String reason) {
        // Same flow as syncNetworkProviders but for providers whose requiresNetwork is false.
        Log.v(TAG(), "syncLocalProviders reason=" + reason);
        synchronized (ML) {
            for (StdProvider provider : ML.allProviders) {
                if (!provider.requiresNetwork()) {
                    Log.v(TAG(), "syncLocalProviders", provider);
                    ML.pendingProviders.addUnique(provider);
                }
            }
            syncPendingProviders();
        }
    }

    @WorkerThread
    protected void syncPendingProviders() {
        // Only the caller that flips syncing from false to true posts a task, so at most one drain
        // run exists at a time; later callers just leave their providers in the queue.
        synchronized (ML) {
            if (ML.syncing) {
                Log.v(TAG(), "syncPendingProviders already syncing");
                return;
            }
            ML.syncing = true;
        }

        post(new StdRunnable<Void>(TAG() + "-syncPendingProviders") {

            @Override
            protected Void onBackground() {
                final Context context = getContext();
                onSyncStarted();
                while (true) {
                    final StdProvider syncingProvider;
                    synchronized (ML) {
                        // Assigning the popped value to the shared field keeps getSyncingProvider
                        // accurate, and the null from an empty queue both ends the loop and clears
                        // the field.
                        ML.syncingProvider = ML.pendingProviders.popFirst();
                        syncingProvider = ML.syncingProvider;
                    }

                    if (syncingProvider == null) {
                        break;
                    }

                    // Unauthenticated providers are dropped from this run without hooks, timing or
                    // a stored result, so the last result stays from an earlier provider.
                    if (!syncingProvider.isAuthenticated()) {
                        Log.v(TAG(), "syncPendingProviders not authenticated", syncingProvider);
                        continue;
                    }
                    onProviderSyncStarted(syncingProvider);

                    // Uptime is used only to log how long the provider's sync took.
                    long uptime = TimePeriod.upTimeMs();
                    Log.v(TAG(), "syncPendingProviders", syncingProvider, "start sync");
                    final boolean success = syncingProvider.sync(context);
                    Log.ve(TAG(), success, "syncPendingProviders sync", syncingProvider, ToString.ok(success), "took " + TimePeriod.upTimeElapsedMs(uptime) + "ms");

                    onProviderSyncComplete(syncingProvider);

                    // A successful local provider does not touch the time, which keeps
                    // getSyncState at 1 until a network provider succeeds.
                    if (success && syncingProvider.requiresNetwork()) {
                        setLastSyncTimeMsForUi();
                    }

                    // 1 = success, 3 = failed in doze mode, 2 = failed
                    final int lastSyncResult;
                    // Doze mode is checked only on failure: a failed sync while the device dozes
                    // stores 3, any other failure stores 2.
                    if (success) {
                        lastSyncResult = 1;
                    } else {
                        if (PowerHelper.isDozeMode(context)) {
                            lastSyncResult = 3;
                        } else {
                            lastSyncResult = 2;
                        }
                    }

                    final String lastSyncResultStr = CruxBoltSyncStatus.CruxBoltSyncResult.toString(lastSyncResult);
                    Log.v(TAG(), "syncPendingProviders", syncingProvider, "lastSyncResult=" + lastSyncResultStr);
                    StdAnalyticsManager.trackEvent(StdAnalyticsEvent.create(TAG(), "SyncResult-" + TAG(), lastSyncResultStr));
                    // Each provider overwrites the stored result, so after a run it reflects the
                    // last authenticated provider in that run.
                    mPrefs.putInt(KEY_LAST_SYNC_RESULT, lastSyncResult);
                }

                return null;
            }

            @Override
            protected void onComplete(Void result) {
                // Providers queued after the loop emptied the queue but before syncing was cleared
                // had their own syncPendingProviders call return early; restart picks them up with
                // a new drain run.
                final boolean restart;
                synchronized (ML) {
                    ML.syncing = false;
                    ML.syncCount++;
                    restart = !ML.pendingProviders.isEmpty();
                }
                onSyncComplete();
                if (restart) {
                    syncPendingProviders();
                }
            }
        });
    }

    //---------------
    // Private utils
    //---------------

    @CallSuper
    @WorkerThread
    private void onShareSiteTypeAuthNew(@NonNull ShareSiteType shareSiteType) {
        Log.v(TAG(), "onShareSiteTypeAuthNew", shareSiteType);

        // A new Strava auth on the efforts manager flags live segments for a forced fetch before
        // the network sync is queued.
        if (mCategory == StdProviderCategory.EFFORTS && shareSiteType == ShareSiteType.STRAVA) {
            StdEffortProviderStrava.forceFetchLiveSegmentsOnNextSync(getContext());
        }

        Log.v(TAG(), "<< ShareSiteDataStore onAuthNew", shareSiteType);

        // Queues all network providers of the category, not only the newly authenticated one.
        syncNetworkProviders("onShareSiteTypeAuthNew");

    }

    @CallSuper
    @WorkerThread
    private void onShareSiteTypeAuthSet(@NonNull ShareSiteType shareSiteType) {
        // The check and the queueing both run under ML, so a provider of the same type that is
        // mid-sync is not immediately requeued behind itself.
        synchronized (ML) {
            if (ML.syncingProvider != null && ML.syncingProvider.getShareSiteType() == shareSiteType) {
                Log.v(TAG(), "onShareSiteTypeAuthSet (ignore - sync in progress)", shareSiteType);
            } else {
                Log.v(TAG(), "onShareSiteTypeAuthSet", shareSiteType);
                syncNetworkProviders("onAuthSet");
            }
        }
    }

    /**
     * Stores wall-clock milliseconds, which populateCruxBoltSyncStatus later divides by 1000.
     */
    private void setLastSyncTimeMsForUi() {
        Log.v(TAG(), "setLastSyncTimeMsForUi");

        mPrefs.putLong(KEY_LAST_SYNC_TIME_FOR_UI_MS, TimeInstant.nowMs());
    }
}
