/*
 * Obtains a KCloudApp through KCloudApp.create once per login and caches it. onSync returns early
 * when there is no auth, when a KCloudApp is already cached, or when no KDeviceIdManager is
 * registered. Otherwise it builds one from the device manufacturer, model, app token, app type and
 * version, and stores the result under the lock. A non-null result also sets the app's log level
 * from the KCloudApp. Logging out clears the cache, so the next sync creates a new KCloudApp.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.cloud.model.KCloudApp
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.manager.KDeviceIdManager
import com.ralrevio.kotlin_common.platform.platform
import com.ralrevio.kotlin_common.utils.KLog

class KCloudAppSyncManager : KCloudSyncManager() {

    override fun TAG() = "KCloudAppSyncManager"

    override val syncType: KCloudSyncType
        get() = KCloudSyncType.APP

    private val cloudAppLock = CloudAppLock()

    /**
     * Reads the value inside the lock; it is null until a sync succeeds and again after logout.
     */
    val cloudApp: KCloudApp?
        get() {
            var result: KCloudApp? = null
            cloudAppLock.lock {
                result = cloudAppLock.cloudApp
            }
            return result
        }

    override suspend fun onSync(reason: String): Any? {
        val cloudAuth = KCloudAuth.current ?: run {
            KLog.v(TAG, "onSync [$reason] - no cloudAuth")
            return null
        }

        KLog.v(TAG, "onSync [$reason]")
        val startUpTimeMs = KTimePeriod.upTimeMs()

        var do_sync = true
        cloudAppLock.lock {
            do_sync = cloudAppLock.cloudApp == null
        }

        if (!do_sync) {
            KLog.v(TAG, "onSync cloudApp registered, nothing to do")
            return null
        }

        val deviceIdManager = KDeviceIdManager.opt() ?: run {
            KLog.e(TAG, "onSync no KDeviceIdManager registered")
            return null
        }

        val kPlatform = platform
        val kAppInfo = appInfo
        // Example: version name 5.2 and code 1234 give "5.2+1234".
        val appVersion = "${kAppInfo.appVersionName}+${kAppInfo.appVersionCode}"
        val deviceManufacturer = kPlatform.getDeviceManufacturer()
        val deviceModel = kPlatform.getDeviceModel()
        val appToken = deviceIdManager.appToken
        val wahooAppType = deviceIdManager.wahooAppType

        val cloudApp = KCloudApp.create(
            deviceManufacturer,
            deviceModel,
            appToken,
            wahooAppType,
            appVersion,
            cloudAuth,
            TAG
        )

        KLog.ve(TAG, cloudApp != null, "onSync", cloudApp)

        // Stores even a null result, so a failed create leaves the cache empty and the next sync
        // tries again.
        cloudAppLock.lock { cloudAppLock.cloudApp = cloudApp }

        cloudApp?.run {
            KApp.get().setLogLevel(kLogLevel)
            KLog.v(TAG, "onSync", "updating LogLevel", KLog.logLevel, "to", kLogLevel)
        }

        // Elapsed time is measured with uptime, so wall-clock changes do not skew it.
        KLog.v(TAG, "onSync took", KTimePeriod.upTimeElapsedMs(startUpTimeMs), "ms")

        // Always returns null; callers read the outcome from cloudApp.
        return null
    }

    /**
     * Logging on leaves any cached app in place; only logout clears it.
     */
    override fun onCloudAuthChanged(isLoggedOn: Boolean) {
        if (!isLoggedOn) {
            KLog.v(TAG, "onCloudAuthChanged clearing cloudApp")
            cloudAppLock.lock {
                cloudAppLock.cloudApp = null
            }
        }
    }

    companion object {
        private const val TAG = "KCloudAppSyncManager"

        /**
         * Throws when no manager is registered; use opt() to get null instead.
         */
        @JvmStatic
        fun get(): KCloudAppSyncManager {
            return opt()
                ?: throw IllegalStateException("KCloudAppSyncManager not registered")
        }

        @JvmStatic
        fun opt(): KCloudAppSyncManager? {
            return KApp.get().getManager(KCloudAppSyncManager::class)
        }
    }
}
