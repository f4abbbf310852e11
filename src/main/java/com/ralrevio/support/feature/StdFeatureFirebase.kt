/*
 * Supplies Remote Config backed behaviour for StdFeature implementations; subclasses give the key
 * and can also supply a default state and a bolt feature number. The enabled state comes from
 * Remote Config and support comes from CruxBoltFeature. isEnabledAndSupported combines them and
 * asks for the enabled state only after support is confirmed. setDefaults should run before flags
 * are read, so that each key resolves to its subclass default until fetched values arrive.
 * Per-instance flags limit each method's log line to its first call.
 */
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
         * Stores each feature's default as 1 or 0 under its key, values that asBoolean reads as
         * true and false. The map's Int keys are not used, and when two features share a key the
         * later one's default wins. The caller's listener runs only on success and is never called
         * on failure.
         */
        @JvmStatic
        fun setDefaults(
            featuresMap: Map<Int, StdFeatureFirebase>,
            onCompleteListener: OnCompleteListener<Void>
        ) {
            val defaults = HashMap<String, Any>()
            for (feature in featuresMap) {
                defaults[feature.value.getKey()] = if (feature.value.getDefaultEnabledState()) {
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


    abstract override fun getKey(): String

    override fun getConfigValue(): Any? {
        return Firebase.remoteConfig.getValue(getKey())
    }

    override fun getCruxBoltFeature(): Int? = null

    override fun getDefaultEnabledState(): Boolean = false

    override fun isEnabled(): Boolean {
            var enabledState = getDefaultEnabledState()
            // An empty key can't be looked up, so the default is returned with no Remote Config
            // read.
            if (getKey().isEmpty()) {
                Log.w(TAG, "[${getKey()}] isEnabled no key")
                return enabledState
            }
            val value = Firebase.remoteConfig.getValue(getKey())
            // A value that asBoolean can't read as a boolean leaves the default in place.
            try {
                val booleanValue = value.asBoolean()
                enabledState = booleanValue
            } catch (e: IllegalArgumentException) {
                Log.e(TAG, "[${getKey()}] isEnabled IllegalArgumentException", e)
            }
            // Logged once per instance, on the first call that gets past the key check.
            if (!isEnabledLogged1) {
                Log.e(
                    TAG,
                    "[${getKey()}] isEnabled $enabledState"
                )
                isEnabledLogged1 = true
            }

            return enabledState
    }

    /**
     * Flags come only from Remote Config, so every call throws.
     */
    override fun setEnabled(isEnabled: Boolean) {
        throw  Exception("Setting Firebase feature flags is not allowed")
    }
    private var isEnabledLogged1 = false

    /**
     * Delegates to StdFirebaseUtils.isEnabled with this feature's key and default; only the first
     * result per instance is logged.
     */
    override fun isEnabled(
        wahooProductType: Int,
        appProfileType: Int,
        versionCode: Int?,
        wahooAppType: Int?
    ): Boolean {
        val result = StdFirebaseUtils.isEnabled(
            getKey(),
            getDefaultEnabledState(),
            wahooProductType,
            appProfileType,
            versionCode,
            wahooAppType,
        )
        if (!isEnabledLogged2) {
            Log.v(
                TAG,
                "[${getKey()}] isEnabled $result"
            )
            isEnabledLogged2 = true
        }
        return result
    }
    private var isEnabledLogged2 = false

    override fun isSupported(boltType: Int, swVersion: Int, appProfile: Int): Boolean {
        // A null bolt feature becomes -1, so both null and non-positive values report unsupported
        // without calling CruxBoltFeature; swVersion is widened to Long for that call.
        val boltFeature = getCruxBoltFeature() ?: -1
        if(boltFeature <= 0) {
            Log.e(TAG, "[${getKey()}] isSupported no cruxBoltFeature")
            return false
        }
        val result = CruxBoltFeature.is_supported(boltFeature, boltType, swVersion.toLong(), appProfile)
        if (!isSupportedLogged) {
            Log.v(
                TAG,
                "[${getKey()}] isSupported $result"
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
        // The flag is read and set before any work, so only the first call logs, even if that call
        // throws later.
        val alreadyLogged: Boolean = isEnabledAndSupportedLogged
        isEnabledAndSupportedLogged = true

        var isSupported: Boolean = isSupported(boltType, swVersion, appProfile)
        if (!alreadyLogged) {
            Log.v(
                TAG,
                "[${getKey()}] isEnabledAndSupported isSupported=$isSupported"
            )
        }
        if (isSupported) {
            // The bolt type is converted to a product type, and swVersion is passed as the version
            // code.
            val boltProductType = CruxWahooProductTypeUtils.fromBoltType(boltType)
            val isEnabled: Boolean = isEnabled(boltProductType, appProfile, swVersion, appType)
            if (!alreadyLogged) {
                Log.v(
                    TAG,
                    "[${getKey()}] isEnabledAndSupported isEnabled=${isEnabled}"
                )
            }
            // The result is supported AND enabled; when the feature is unsupported, isEnabled is
            // never called.
            isSupported = isEnabled;
        }
        return isSupported
    }
    private var isEnabledAndSupportedLogged = false
}
