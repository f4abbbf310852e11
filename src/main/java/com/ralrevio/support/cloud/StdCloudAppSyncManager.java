/*
 * Registers this device as a cloud app once per login and applies the settings that come back.
 * onSync builds a CloudApp for the current cloud id and saves it asynchronously; the save callback
 * caches the result in ML and, if non-null, copies app profile, app cloud id and (outside debug
 * builds) log level into StdCfgApp. While a CloudApp is cached, later syncs do nothing; logout and
 * an adb-triggered sync clear the cache. A generation counter in ML lets a save that finishes
 * after logout be discarded instead of repopulating the cache.
 */
package com.ralrevio.support.cloud;

import android.content.Context;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.crux.data_types.CruxAppProfileType;
import com.ralrevio.support.database.StdCfgApp;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.managers.StdApp;

/**
 * Syncs the CLOUD APP object.
 */
public class StdCloudAppSyncManager extends StdCloudSyncManager {

    private static final String TAG = "StdCloudAppSyncManager";

    private static StdCloudAppSyncManager sInstance;

    /**
     * Synchronized lazy lookup; because the cache is checked for null, a null result from
     * optManager is looked up again on the next call.
     */
    static synchronized StdCloudAppSyncManager opt() {
        if (sInstance == null)
            sInstance = StdApp.optManager(StdCloudAppSyncManager.class);
        return sInstance;
    }

    public StdCloudAppSyncManager(Context context) {
        super(context, TAG);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onCloudIdChanged(boolean loggedIn) {
        Log.v(TAG, "onCloudIdChanged isLoggedOn=" + loggedIn);
        super.onCloudIdChanged(loggedIn);
        // Only logout clears the cache; a login keeps any cached CloudApp, so no new registration
        // happens until it is cleared.
        if (!loggedIn) {
            Log.v(TAG, "onCloudIdChanged clearing cloudApp");
            synchronized (ML) {
                ML.cloudApp = null;
                // Incrementing inside the same lock as the clear makes every save started before
                // this logout see a different generation in its callback.
                ML.generation++;
            }
        }
    }

    private static class MustLock {
        CloudApp cloudApp;
        // Bumped on logout so results of saves started before it are dropped.
        int generation;
    }

    private final MustLock ML = new MustLock();

    @Override
    protected Object onSync(String reason) {
        CloudId cloudId = CloudId.getCurrent();

        if (cloudId == null) {
            Log.v(TAG, "onSync no cloudId");
            return null;
        }

        // Only devices that StdDeviceIdManager reports as cloud apps register; others stop here
        // with an error log.
        if (!StdDeviceIdManager.get().isCloudApp()) {
            Log.e(TAG, "onSync not a CLOUD APP");
            return null;
        }

        final int generation;
        synchronized (ML) {
            if (ML.cloudApp != null) {
                Log.v(TAG, "onSync cloudApp registered, nothing to do");
                return null;
            }
            // The generation is captured under the same lock as the cache check, tying this save
            // to the login session it started in.
            generation = ML.generation;
        }

        CloudApp cloudApp = CloudApp.create(getContext(), cloudId);

        if (cloudApp == null) {
            Log.e(TAG, "onSync CloudApp.create FAILED");
            return null;
        }

        Log.v(TAG, ">> CloudApp save in onSync");

        cloudApp.save(new CloudObject.CloudObjectCallback<CloudApp>() {

            @Override
            public void onPreComplete(NetResult netResult, CloudApp cloudApp) {
                Log.ve(TAG, netResult.success() && cloudApp != null, "<< CloudApp save onPreComplete in onSync", netResult);

                synchronized (ML) {
                    // Example: onSync captures 3, the user logs out and it becomes 4, so this
                    // callback returns without caching and the cache stays null.
                    if (ML.generation != generation) {
                        Log.v(TAG, "<< CloudApp save in onSync result dropped, logged out since");
                        return;
                    }
                    // A null result from a failed save is stored too, leaving the cache empty so
                    // the next sync tries registration again.
                    ML.cloudApp = cloudApp;
                }

                if (cloudApp != null) {
                    onCloudAppRegistrationRsp(cloudApp);
                }
            }
        });

        return null;
    }

    @Override
    protected void onSyncSoonFromAdb(boolean loggedIn) {
        synchronized (ML) {
            // Clears the cache without changing the generation, so a save already in flight may
            // still fill it before the forced sync runs.
            ML.cloudApp = null;
        }
        super.onSyncSoonFromAdb(loggedIn);
    }

    // PACKAGE METHODS
    //////////////////////////////////////////////

    CloudApp getCloudApp() {
        synchronized (ML) {
            return ML.cloudApp;
        }
    }

    // PRIVATE
    //////////////////////////////////////////////

    private void onCloudAppRegistrationRsp(CloudApp cloudApp) {
        StdCfgManager.get();
        int appProfileCurrent = StdCfgApp.getAppProfile(null);
        int appProfileFromCloud = cloudApp.getAppProfile();  // CruxAppProfileType
        // setAppProfile reports whether the stored profile changed; appProfileCurrent, read before
        // the write, is used only for the log.
        boolean appProfileChanged = StdCfgApp.setAppProfile(null, appProfileFromCloud);

        if (appProfileChanged) {
            Log.v(TAG, "onCloudAppRegistrationRsp CruxAppProfileType", CruxAppProfileType.toString(appProfileCurrent),"to",CruxAppProfileType.toString(appProfileFromCloud));
        } else {
            Log.v(TAG, "onCloudAppRegistrationRsp CruxAppProfileType up-to-date", CruxAppProfileType.toString(appProfileFromCloud));
        }

        StdCfgApp.setAppClId(null, cloudApp.getClIdInt());

        int logLevelCurrent = Log.getLogLevel();
        int logLevelFromCloud = cloudApp.getLogLevel();

        // Debug builds keep their local log level and ignore the value sent from the cloud.
        if (AppEnv.isDebug(getContext())) {
            Log.w(TAG, "onCloudAppRegistrationRsp debug build ignoring log level setting",  logLevelFromCloud);
        } else {
            if (StdCfgApp.setLogLevel(null, logLevelFromCloud)) {
                Log.v(TAG, "onCloudAppRegistrationRsp LogLevel",logLevelCurrent,"to",logLevelFromCloud);
            } else {
                Log.v(TAG, "onCloudAppRegistrationRsp LogLevel up-to-date", logLevelFromCloud);
            }
        }
    }
}
