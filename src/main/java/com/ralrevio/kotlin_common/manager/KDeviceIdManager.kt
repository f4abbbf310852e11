/*
 * Supplies the host app's identity: its app type, its display and code names, a user agent string
 * and an app token. The token is the code name plus a hex device id. The device id lives in
 * preferences and is generated and saved on first read, unless a token id given at construction or
 * through setAppTokenId was written during onAllStarted.
 */
package com.ralrevio.kotlin_common.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.crux.codeName
import com.ralrevio.kotlin_common.crux.isCloudApp
import com.ralrevio.kotlin_common.crux.niceName
import com.ralrevio.kotlin_common.crux.gen.KCruxWahooAppType
import com.ralrevio.kotlin_common.platform.getPlatform
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KUniqueId

/**
 * A manager which provides the host app data as well as the appToken.
 */
class KDeviceIdManager(wahooAppType: KCruxWahooAppType, appTokenId: Int?) : KManager() {
    /**
     * Mutable so setWahooAppType can change the app type after construction; every name and token
     * getter reads it on each access.
     */
    private var mWahooAppType: KCruxWahooAppType = wahooAppType
    private var mAppTokenId: Int? = appTokenId

    companion object {
        private const val TAG = "KDeviceIdManager"
        private const val PREFS_KEY_DEVICE_ID = "deviceId"

        fun get() = KApp.get().getManager(KDeviceIdManager::class) ?: throw IllegalStateException("KDeviceIdManager not registered")

        fun opt() = KApp.get().getManager(KDeviceIdManager::class)
    }

    // HELPERS --------------------------------------------------------------------------------------------------------

    override fun TAG() = TAG

    constructor(wahooAppType: KCruxWahooAppType) : this(wahooAppType, null)

    override fun onStart() {
        KLog.v(TAG, "onStart")
    }

    /**
     * Persists an app token id given at construction or via setAppTokenId() before this call.
     */
    override fun onAllStarted() {
        super.onAllStarted()
        // Overwrites any previously generated device id, since it uses the same key that
        // getAppTokenIdInt reads.
        mAppTokenId?.let { getPrefs().putInt(PREFS_KEY_DEVICE_ID, it) }

        KLog.v(TAG, "onAllStarted appName=$appName")
        KLog.v(TAG, "onAllStarted appToken=$appToken")
        KLog.v(TAG, "onAllStarted wahooAppType=$mWahooAppType")
    }

    override fun onStop() {
        KLog.v(TAG, "onStop")
    }

    // HELPERS --------------------------------------------------------------------------------------------------------

    val appCodeName: String
        get() = mWahooAppType.codeName()

    val appName: String
        get() = mWahooAppType.niceName()

    val wahooAppType: KCruxWahooAppType
        get() = mWahooAppType

    /**
     * Built on each read from the code name followed by the stored device id, formatted by
     * KUniqueId.formatHex with width 4. The in-memory token id counts only once onAllStarted has
     * saved it.
     */
    val appToken: String
        get() = appCodeName + getAppTokenIdHex()

    @Deprecated("Prefer getWahooAppType()")
    val cruxWahooProductTypeApp: KCruxWahooAppType
        get() = mWahooAppType

    val userAgent: String
        get() {
            // Spaces in the code name become hyphens. For example, code name "my app" with version
            // "1.2" gives "my-app/1.2", and a non-empty platform agent "P" turns it into "P
            // my-app/1.2".
            val userAgent = appCodeName.replace(" ", "-") + "/" + appInfo.appVersionName

            val platformUserAgent = mPlatform.getUserAgent()

            if (platformUserAgent.isNotEmpty()) {
                return "$platformUserAgent $userAgent"
            }
            return userAgent
        }

    fun isCloudApp(): Boolean {
        return mWahooAppType.isCloudApp()
    }

    fun setWahooAppType(wahooAppType: KCruxWahooAppType) {
        KLog.v(TAG, "setWahooAppType $wahooAppType")
        mWahooAppType = wahooAppType
    }

    fun setAppTokenId(appTokenId: Int) {
        KLog.v(TAG, "setAppTokenId $appTokenId")
        mAppTokenId = appTokenId
    }

    // HELPERS --------------------------------------------------------------------------------------------------------

    private val mPlatform = getPlatform()

    private fun getAppTokenIdHex() = KUniqueId.formatHex(getAppTokenIdInt(), 4)

    private fun getAppTokenIdInt(): Int {
        val prefs = getPrefs()
        // Integer.MIN_VALUE marks "no id stored", so the first read generates an id and saves it,
        // and later reads return that same value.
        var deviceId = prefs.getInt(PREFS_KEY_DEVICE_ID, Integer.MIN_VALUE)
        if (deviceId == Integer.MIN_VALUE) {
            deviceId = KUniqueId.generate()  // Persist the generated deviceId
            prefs.putInt(PREFS_KEY_DEVICE_ID, deviceId)
        }
        return deviceId
    }

    private fun getPrefs() = KApp.get().getPrefs(TAG)
}
