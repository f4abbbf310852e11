/*
 * Keeps the current CloudId and an auth-error flag in one lock object, seeded from
 * ShareSiteDataStore when the manager is built and refreshed when that store reports a Wahoo auth
 * change. onStart registers the data-store listener and a global test receiver, and onStop
 * unregisters both, so refreshes only arrive between those calls. Changes reach other components
 * through local broadcasts that the nested Listener sends and decodes. The test receiver drives
 * WahooCloudClient log-in and log-out from outside the app. A static instance is resolved lazily
 * through StdApp.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.share.ShareSite;
import com.ralrevio.support.share.ShareSiteDataStore;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.share.WahooCloudClient;

import java.io.IOException;
import java.util.Objects;

/**
 * Caches the CloudId and maintains it in sync with the ShareSiteDataStore
 */
public class StdCloudIdManager extends StdManager {

    private static final String TAG = "StdCloudIdManager";

    /**
     * Subclasses override only the two callbacks; onReceive and populateFilter are final, so every
     * subscriber registers for both actions and gets the same dispatch.
     */
    public static class Listener extends LocalIntentListener {
        private static final String PREFIX = "StdCloudIdManager.";

        private static final String CLOUD_ID_CHANGED = PREFIX + "CLOUD_ID_CHANGED";

        private static final String CLOUD_AUTH_ERROR = PREFIX + "CLOUD_AUTH_ERROR";

        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
                case CLOUD_ID_CHANGED:
                    // If the sender left out the extra, the callback reports logged off.
                    onCloudIdChanged(intent.getBooleanExtra("isLoggedOn", false));
                    break;
                case CLOUD_AUTH_ERROR:
                    onCloudAuthError();
                    break;
            }
        }

        protected void onCloudIdChanged(boolean isLoggedOn) {
        }

        protected void onCloudAuthError() {
        }

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(CLOUD_ID_CHANGED);
            filter.addAction(CLOUD_AUTH_ERROR);
        }

        private static void notifyCloudIdChanged(@NonNull Context ctx, boolean isLoggedOn) {
            Intent intent = new Intent(CLOUD_ID_CHANGED);
            intent.putExtra("isLoggedOn", isLoggedOn);
            sendLocalBroadcast(ctx, intent);
        }

        private static void notifyCloudAuthError(@NonNull Context ctx) {
            sendLocalBroadcast(ctx, new Intent(CLOUD_AUTH_ERROR));
        }
    }

    /**
     * Receives global intents carrying email and pw extras and logs in to production or staging,
     * or logs out. The outcome of authorize only reaches the log and nothing is cached here; the
     * cached id is expected to change through the data-store listener instead.
     */
    protected final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {
        static final String PREFIX = "com.ralrevio.support.cloud.StdCloudIdManager.";
        static final String LOG_IN_STAGING = PREFIX + "LOG_IN_STAGING";
        static final String LOG_IN_PRODUCTION = PREFIX + "LOG_IN_PRODUCTION";
        static final String LOG_OUT = PREFIX + "LOG_OUT";

        @Override
        protected void onReceive(String action, Intent intent) {
            Log.w(TAG, "onReceive", action);

            switch (action) {
                case LOG_IN_PRODUCTION:
                case LOG_IN_STAGING:
                    String email = intent.getStringExtra("email");
                    String pw = intent.getStringExtra("pw");

                    // Either extra missing counts as bad args, and control falls through to the
                    // failure log after the switch.
                    if (email != null && pw != null) {
                        Log.v(TAG, ">> WahooCloudClient authorize in onReceive");

                        KCloudServerType server = action.equals(LOG_IN_PRODUCTION) ?
                                KCloudServerType.PRODUCTION : KCloudServerType.STAGING;

                        WahooCloudClient cloudClient = new WahooCloudClient(StdCloudIdManager.this.getContext());
                        cloudClient.authorize(email, pw, server, new ShareSite.AuthorizeListener() {
                            @Override
                            public void onAuthorize(boolean success) {
                                Log.ve(TAG, success, "<< WahooCloudClient authorize in onReceive",
                                        ToString.ok(success));
                            }
                        });

                        // Returning here skips the failure log, which is reached only on bad args
                        // or an action that is not one of the three.
                        return;
                    } else {
                        Log.w(TAG, "onReceive bad args");
                    }
                    break;
                case LOG_OUT:
                    WahooCloudClient cloudClient = new WahooCloudClient(StdCloudIdManager.this.getContext());
                    cloudClient.deauthorize();
                    return;
            }

            Log.e(TAG, "onReceive action", action, "FAILED");
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(LOG_IN_PRODUCTION);
            filter.addAction(LOG_IN_STAGING);
            filter.addAction(LOG_OUT);
        }

    };

    /**
     * Both fields are read and written only inside synchronized blocks on this object, so the id
     * and the error flag change together.
     */
    private static class MustLock {
        CloudId cloudId;
        boolean hasAuthError = false;
    }

    private static StdCloudIdManager sInstance;

    private final MustLock lock = new MustLock();


    public boolean hasAuthError() {
        synchronized (lock) {
            return lock.hasAuthError;
        }
    }

    public void setCloudAuthError(boolean hasAuthError) {
        synchronized (lock) {
            // Setting the same value twice returns early, so the broadcast fires only on a
            // false-to-true change. Clearing the flag sends nothing.
            if (lock.hasAuthError == hasAuthError) return;
            lock.hasAuthError = hasAuthError;
        }

        if (hasAuthError) {
            // The broadcast is sent after the lock is released.
            Listener.notifyCloudAuthError(getContext());
        }
    }

    public StdCloudIdManager(@NonNull Context context) {
        super(context);
        // The constructor reads the stored id at once, so getCloudId can be non-null before
        // onStart.
        lock.cloudId = new ShareSiteDataStore(context).getCloudId();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        Context ctx = getContext();
        mShareSiteDataStoreListener.start(ctx);
        mTestReceiver.start(ctx);
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        mShareSiteDataStoreListener.stop();
        mTestReceiver.stop();
    }

    @Nullable
    CloudId getCloudId() {
        synchronized (lock) {
            return lock.cloudId;
        }
    }

    /**
     * Replaces the cache only; unlike a data-store auth change, it neither broadcasts nor clears
     * the auth error.
     */
    public void setCloudId(@Nullable CloudId cloudId) {
        synchronized (lock) {
            lock.cloudId = cloudId;
        }
    }

    @Override
    public void toJson(@NonNull JsonWriter out, boolean minify) throws IOException {
        super.toJson(out, minify);
        synchronized (lock) {
            out.put("cloudId", lock.cloudId, minify);
        }
    }

    /**
     * Prefers the StdApp-registered manager through opt(), and builds one straight from the
     * context only when none is registered. A second call does nothing once an instance is cached.
     */
    public synchronized static void initForUnitTest(@NonNull Context context) {
        if (sInstance != null) return;

        sInstance = opt();

        if (sInstance == null) {
            sInstance = new StdCloudIdManager(context);
        }
    }

    @Nullable
    public synchronized static StdCloudIdManager opt() {
        // A null result is not cached, so a later call asks StdApp again.
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdCloudIdManager.class);
        }

        return sInstance;
    }

    /**
     * Ignores every share-site type except Wahoo, then re-reads the stored id and clears any auth
     * error.
     */
    private final ShareSiteDataStore.Listener mShareSiteDataStoreListener = new ShareSiteDataStore.Listener() {

        @Override
        protected void onAuthChanged(@NonNull ShareSiteType shareSiteType) {
            if (!shareSiteType.isWahoo()) return;

            Log.d(TAG, "<< ShareSiteDataStore onAuthChanged", shareSiteType);

            synchronized (lock) {
                Context context = StdCloudIdManager.this.getContext();
                CloudId cloudId = new ShareSiteDataStore(context).getCloudId();

                // changedState is true when the cached and stored ids are equal, so the broadcast
                // below fires only when they differ. Example: cached id present, store now returns
                // null, so it broadcasts with isLoggedOn false.
                boolean changedState = Objects.equals(lock.cloudId, cloudId);
                lock.cloudId = cloudId;
                lock.hasAuthError = false;

                if (!changedState) {
                    Listener.notifyCloudIdChanged(context, cloudId != null);
                }
            }
        }
    };

}
