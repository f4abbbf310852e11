/*
 * Base for boolean feature flags kept under per-feature keys in a Prefs store named by TAG.
 * isEnabled reads the key and falls back to the feature's default, and setEnabled writes it. The
 * product-context variant of isEnabled ignores its arguments. Support checks go to CruxBoltFeature
 * only when a subclass supplies a bolt feature id. The companion's setDefaults writes each
 * feature's default back to the store.
 */
package com.ralrevio.support.feature

import android.content.Context

import com.ralrevio.common.android.Prefs
import com.ralrevio.common.log.Log
import com.ralrevio.crux.sensor.CruxWahooProductTypeUtils
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFeature

/**
 * Check features in the SharedPreferences
 */
abstract class StdFeaturePrefs(val context: Context) : StdFeature {

    companion object {
        private const val TAG = "StdFeaturePrefs"

        @JvmStatic
        fun setDefaults(context: Context, featuresMap: Map<Int, StdFeaturePrefs>) {
            // A value is written when the key is absent or the stored value differs from the
            // default. For example, an absent key with default false reads false but is still
            // written. A stored true with default false is reset to false. After the loop, each
            // key exists and holds its default.
            for ((_, feature) in featuresMap) {
                val defaultEnabledState = feature.getDefaultEnabledState()
                val containsKey = feature.getPrefs(context).contains(feature.getKey())
                val isEnabledSameAsDefault = feature.isEnabled() == feature.getDefaultEnabledState()
                if (!(containsKey && isEnabledSameAsDefault)) {
                    Log.v("StdFeaturePrefs", "Feature with key ${feature.getKey()} has no default value or isEnabled state " +
                            "no longer matches the default value, setting to default value of " +
                            "$defaultEnabledState")
                    feature.setEnabled(defaultEnabledState)
                }
            }
        }
    }

    // Optional, checked by isSupported
    override fun getCruxBoltFeature(): Int? = null

    override fun isEnabled(): Boolean {
        return getPrefs(context).getBoolean(getKey(), getDefaultEnabledState())
    }

    abstract override fun getKey(): String

    override fun getDefaultEnabledState(): Boolean = false

    /**
     * Every context argument is ignored; the result comes only from the stored flag.
     */
    override fun isEnabled(wahooProductType: Int, appProfileType: Int, versionCode: Int?,
                           wahooAppType: Int?): Boolean {
        return isEnabled()
    }

    /**
     * The bolt type is mapped to a product type first. Because of the && short-circuit, the
     * support check is skipped when the flag is off.
     */
    override fun isEnabledAndSupported(boltType: Int, swVersion: Int, appProfile: Int,
                                       appType: Int?): Boolean {
        val wahooProductType = CruxWahooProductTypeUtils.fromBoltType(boltType)
        return isEnabled(wahooProductType, appProfile, swVersion) && isSupported(boltType, swVersion, appProfile)
    }

    /**
     * With no bolt feature id from the subclass, this logs an error and returns false, so
     * isEnabledAndSupported is then false too.
     */
    override fun isSupported(boltType: Int, swVersion: Int, appProfile: Int): Boolean {
        getCruxBoltFeature()?.let {
            return CruxBoltFeature.is_supported(it, boltType, swVersion.toLong(), appProfile)
        }

        Log.e("StdFeaturePrefs", "isEnabledAndSupported call attempt, but cruxBoltFeature was not set.")
        return false
    }

    override fun getConfigValue(): Any? = null

    override fun setEnabled(isEnabled: Boolean) {
        getPrefs(context).putBoolean(getKey(), isEnabled)
    }

    /**
     * Every subclass shares one store named by TAG unless it overrides this, so keys must be
     * unique across features.
     */
    protected open fun getPrefs(context: Context): Prefs {
        return Prefs(context, TAG)
    }
}
