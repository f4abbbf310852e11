/*
 * Evaluates the "routes_tab_visible" feature from a remote config string holding a JSON array of
 * rule objects. Each rule names an app type, a minimum app profile and a minimum version code;
 * getConfigValue returns true as soon as the values from StdDeviceIdManager, StdCfgApp and the
 * package manager satisfy any one rule. isEnabled only casts the result, and a missing or
 * unparsable value falls back to false.
 */
package com.ralrevio.support.feature.cloud

import android.content.pm.PackageManager
import android.os.Build

import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import com.ralrevio.common.log.Log
import com.ralrevio.support.database.StdCfgApp
import com.ralrevio.support.database.StdDeviceIdManager
import com.ralrevio.support.feature.StdFeatureFirebase
import com.ralrevio.support.feature.StdFeatureType
import com.ralrevio.support.managers.StdApp

import org.json.JSONArray

class StdFeatureRoutesTab : StdFeatureFirebase() {

    companion object {
        private const val TAG = "StdFeatureRoutesTab"

        private const val CONFIG_KEY = "routes_tab_visible"
        private const val CONFIG_KEY_APP_TYPE = "app_type"
        private const val CONFIG_KEY_MIN_PROFILE = "min_profile"
        private const val CONFIG_KEY_MIN_VERSION = "min_version"
    }


    override fun getStdFeatureType(): Int = StdFeatureType.ROUTES_TAB
    public override fun getKey(): String = CONFIG_KEY

    override fun getDefaultEnabledState(): Boolean = false

    /**
     * Always receives a Boolean from getConfigValue below.
     */
    override fun isEnabled(): Boolean = getConfigValue() as? Boolean ?: false


    override fun getConfigValue(): Any? {
        // Profile is read once up front and reused for every rule.
        val appProfile = StdCfgApp.getAppProfile(null)

        // If the base class gives no FirebaseRemoteConfigValue, the let is skipped and false is
        // returned.
        return (super.getConfigValue() as? FirebaseRemoteConfigValue)?.let {
            // Every entry is checked; any matching entry enables the feature
            var enabled = false
            try {
                val appConfigs = JSONArray(it.asString())
                for (i in 0 until appConfigs.length()) {
                    val appConfig = appConfigs.getJSONObject(i)

                    // optInt returns -1 for a missing key: an omitted minimum passes any value of
                    // -1 or more, but an omitted app_type requires the device's type to be -1.
                    val minAppProfile = appConfig.optInt(CONFIG_KEY_MIN_PROFILE, -1)

                    val appType = appConfig.optInt(CONFIG_KEY_APP_TYPE, -1)
                    val minVersion = appConfig.optInt(CONFIG_KEY_MIN_VERSION, -1).toLong()

                    if (appProfile >= minAppProfile) {
                        // Example: rule {"app_type":5,"min_version":400} with app type 5 and
                        // version code 399 fails only the version check, so this rule leaves
                        // enabled false.
                        if (appType == StdDeviceIdManager.get().cruxWahooProductTypeApp) {
                            try {
                                val context = StdApp.getContext()
                                // Android 13 and newer use PackageInfoFlags; older versions use
                                // the int-flag form.
                                val versionCode: Long = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0)).longVersionCode
                                } else {
                                    @Suppress("DEPRECATION")
                                    context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
                                }
                                if (versionCode >= minVersion) enabled = true
                            } catch (e: PackageManager.NameNotFoundException) {
                                // A failed package lookup drops only this rule.
                                e.printStackTrace()
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                // Catches JSON failures; remaining rules are skipped but an earlier match stays
                // true.
                Log.e(TAG, "getConfigValue Exception", ex)
                ex.printStackTrace()
            }

            enabled
        } ?: false
    }
}
