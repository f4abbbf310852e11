package com.ralrevio.support.feature

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.ralrevio.common.log.Log
import com.ralrevio.crux.sensor.CruxWahooProductTypeUtils
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFeature

// ==============================================================
// Bare Bones, Firebase Feature implementation.
// ==============================================================
abstract class StdFeatureFirebase : StdFeature {

    companion object {
        private const val TAG = "StdFeatureFirebase"

        /**
         * Registers each feature's default as 1 or 0 under its key. If two features share a key,
         * the later one wins. onCompleteListener is called only on success; a failure is just
         * logged.
         */
        @JvmStatic
        fun setDefaults(
            featuresMap: Map<Int, StdFeatureFirebase>,
            onCompleteListener: OnCompleteListener<Void>
        ) {
            val defaults = HashMap<String, Any>()
            for (feature in featuresMap) {
                defaults[feature.value.key] = if (feature.value.defaultEnabledState) {
                    1
                } else {
                    0
                }
            }
            Firebase.remoteConfig.setDefaultsAsync(defaults).addOnCompleteListener {
                if (it.isSuccessful) {
                    Log.v(TAG, "setDefaults success")
                    onCompleteListener.onComplete(it)
                } else {
                    Log.e(TAG, "setDefaults failed, defaults were not set")
                }
            }
        }
    }


    abstract override val key: String

    override val configValue: Any?
        get() {

            return Firebase.remoteConfig.getValue(key)
        }

    /**
     * Null makes isSupported return false unless a subclass overrides it.
     */
    override val cruxBoltFeature: Int? = null

    override val defaultEnabledState: Boolean = false

    /**
     * Read-only in practice, because the setter always throws. The getter falls back to
     * defaultEnabledState for an empty key or an unreadable value.
     */
    override var isEnabled: Boolean
        get() {
            var enabledState = defaultEnabledState
            if (key.isEmpty()) {
                Log.w(TAG, "[${key}] isEnabled no key")
                return enabledState
            }
            val value = Firebase.remoteConfig.getValue(key)
            try {
                // asBoolean throws IllegalArgumentException when the value can't be read as a
                // boolean, and the default is kept.
                val booleanValue = value.asBoolean()
                enabledState = booleanValue
            } catch (e: IllegalArgumentException) {
                Log.e(TAG, "[${key}] isEnabled IllegalArgumentException", e)
            }
            // Logs only the first read per instance, so repeated polling doesn't flood the log.
            if (!isEnabledLogged1) {
                Log.e(
                    TAG,
                    "[${key}] isEnabled $enabledState"
                )
                isEnabledLogged1 = true
            }

            return enabledState
        }
        set(value) {
            throw  Exception("Setting Firebase feature flags is not allowed")
        }
    private var isEnabledLogged1 = false

    override fun isEnabled(
        wahooProductType: Int,
        appProfileType: Int,
        versionCode: Int?,
        wahooAppType: Int?
    ): Boolean {
        val result = StdFirebaseUtils.isEnabled(
            key,
            defaultEnabledState,
            wahooProductType,
            appProfileType,
            versionCode,
            wahooAppType,
        )
        if (!isEnabledLogged2) {
            Log.v(
                TAG,
                "[${key}] isEnabled $result"
            )
            isEnabledLogged2 = true
        }
        return result
    }
    private var isEnabledLogged2 = false

    override fun isSupported(boltType: Int, swVersion: Int, appProfile: Int): Boolean {
        // A null or non-positive feature reports unsupported without asking crux.
        val boltFeature = cruxBoltFeature ?: -1
        if(boltFeature <= 0) {
            Log.e(TAG, "[${key}] isSupported no cruxBoltFeature")
            return false
        }
        val result = CruxBoltFeature.is_supported(boltFeature, boltType, swVersion, appProfile)
        if (!isSupportedLogged) {
            Log.v(
                TAG,
                "[${key}] isSupported $result"
            )
            isSupportedLogged = true
        }
        return result
    }
    private var isSupportedLogged = false

    override fun isEnabledAndSupported(
        boltType: Int,
        swVersion: Int,
        appProfile: Int,
        appType: Int?
    ): Boolean {
        // The flag is set before the checks run, so only the first call logs, even if a check
        // throws.
        val alreadyLogged: Boolean = isEnabledAndSupportedLogged
        isEnabledAndSupportedLogged = true

        var isSupported: Boolean = isSupported(boltType, swVersion, appProfile)
        if (!alreadyLogged) {
            Log.v(
                TAG,
                "[${key}] isEnabledAndSupported isSupported=$isSupported"
            )
        }
        // Enabled is consulted only when the feature is supported. The bolt type is converted to a
        // product type, and swVersion is passed as versionCode.
        if (isSupported) {
            val boltProductType = CruxWahooProductTypeUtils.fromBoltType(boltType)
            val isEnabled: Boolean = isEnabled(boltProductType, appProfile, swVersion, appType)
            if (!alreadyLogged) {
                Log.v(
                    TAG,
                    "[${key}] isEnabledAndSupported isEnabled=${isEnabled}"
                )
            }
            isSupported = isEnabled;
        }
        return isSupported
    }
    private var isEnabledAndSupportedLogged = false
}
