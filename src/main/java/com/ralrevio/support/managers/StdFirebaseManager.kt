package com.ralrevio.support.managers

import android.content.Context

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.ralrevio.common.android.AppEnv
import com.ralrevio.common.log.Log
import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.database.StdCfgApp
import com.ralrevio.support.feature.StdFeatureManager

import java.util.Locale
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit

/**
 * Interface with both [FirebaseAnalytics] and [FirebaseRemoteConfig] to manage user interaction analytics and config values
 * which can be changed on demand from the google services provider based on set conditions.
 */
class StdFirebaseManager(context: Context) : StdManager(context) {

    /** Listener for [StdFirebaseManager] events. */
    interface Listener {

        /**
         * The Firebase values stored have been updated and are safe to use.
         *
         * NOTE: this will not be called when the manager is brought online but only when a new sync pulls down different values.
         */
        fun onRemoteConfigUpdated()
    }

    //region Data Members
    private var remoteConfig : FirebaseRemoteConfig = Firebase.remoteConfig
    /**
     * Copy-on-write, so listeners can be added or removed while a Firebase callback iterates the
     * set. Adding the same listener twice keeps one entry.
     */
    private val listeners = CopyOnWriteArraySet<Listener>()
    //endregion

    //region Listeners
    private val stdFeatureManagerListener = object : StdFeatureManager.Listener {
        // onStart registers this callback, so a sync begins once StdFeatureManager reports that
        // its defaults are set.
        override fun onSetDefaultsComplete() {
            Log.v(TAG, "Firebase Defaults have been set, starting sync")
            startSync()
        }
    }
    //endregion

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * Performs the initial sync by configuring the [FirebaseRemoteConfig] and
     * synchronising the values with the Google servers.
     *
     * The following steps are performed in order:
     *  1. Configure the settings with the appropriate refresh rate for the user / environment.
     *  2. Fetch
     *  3. Activate
     *
     * If the activation step completes successfully and the values have been updated, listeners will be notified.
     *
     */
    fun startSync() {
        Log.v(TAG, "startSync")
        // With no current CloudId, analytics records user id "0" and the production environment.
        val currentCloudId = CloudId.getCurrent()
        val clientId : String
        var cloudEnv = KCloudServerType.PRODUCTION.toString()
        if (currentCloudId != null) {
            clientId = currentCloudId.userClIdInt.toString()
            cloudEnv = currentCloudId.cloudServerType.toString()
        } else {
            clientId = "0"
        }
        cloudEnv = cloudEnv.lowercase(Locale.getDefault())
        val appProfile = StdCfgApp.getAppProfile(null)
        FirebaseAnalytics.getInstance(context).apply{
            setUserId(clientId)
            setUserProperty(CLOUD_SERVER_TYPE_KEY, cloudEnv)
            setUserProperty(USER_PROFILE_TYPE_KEY, appProfile.toString())
        }

        // 43200L // 12hrs
        var minimumFetchIntervalSec = TimeUnit.HOURS.toSeconds(12)
        // Debug builds and alpha-plus profiles fetch with no throttle (0 s). Others use 12 h,
        // which is 43200 s.
        if (AppEnv.isDebug(context) || CruxAppProfileType.isAlphaPlus(appProfile)) {
            minimumFetchIntervalSec = 0L
        }

        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = minimumFetchIntervalSec
        }

        Log.v(TAG, "startSync setting config")
        // Each step starts only in the success callback of the step before. Any failure logs and
        // stops, with no retry and no listener call.
        remoteConfig.setConfigSettingsAsync(configSettings)
            .addOnCompleteListener { setConfigSettingsCompleted ->
                if (setConfigSettingsCompleted.isSuccessful) {
                    // now fetch the config
                    Log.v(TAG, "startSync setting config completed successfully. Starting fetch...")
                    remoteConfig.fetch()
                        .addOnCompleteListener { fetchCompleted ->
                            if (fetchCompleted.isSuccessful) {
                                // now activate the config
                                Log.v(TAG, "startSync fetch completed successfully. Activating...")
                                remoteConfig.activate()
                                    .addOnCompleteListener { activatedCompleted ->
                                        if (activatedCompleted.isSuccessful) {
                                            val valuesUpdated = activatedCompleted.result
                                            Log.v(TAG, "startSync activate completed successfully. Values updated? '$valuesUpdated'")
                                            // The result is true only when activation changed the
                                            // active values. Listeners hear nothing when the
                                            // fetched values match those already active.
                                            if (valuesUpdated!!) {
                                                Log.v(TAG, "startSync notifying listeners")
                                                listeners.forEach { listener -> listener.onRemoteConfigUpdated() }
                                            }
                                            Log.v(TAG, "startSync sync completed successfully")
                                        } else {
                                            Log.e(TAG, "startSync activate completed but FAILED, stopping.")
                                        }
                                    }
                            } else {
                                Log.v(TAG, "startSync fetch completed but FAILED, stopping.")
                            }
                        }
                } else {
                    Log.e(TAG, "startSync setting config completed but FAILED, stopping.")
                }
            }
    }

    override fun onStart() {
        Log.d(TAG, "onStart")
        // When opt() returns null, no listener is registered and this manager triggers no sync.
        StdFeatureManager.opt()?.addListener(stdFeatureManagerListener)
    }

    override fun onStop() {
        Log.d(TAG, "onStop")
        // Every registered listener is dropped here, so listeners must add themselves again after
        // a restart.
        listeners.clear()
        StdFeatureManager.opt()?.removeListener(stdFeatureManagerListener)
    }

    override fun TAG() = TAG

    companion object {
        private const val TAG = "StdFirebaseManager"
        private const val CLOUD_SERVER_TYPE_KEY = "cloud_environment"
        private const val USER_PROFILE_TYPE_KEY = "user_profile"
    }

}
