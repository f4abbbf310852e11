/*
 * Decides whether workout alerts are on by reading a remote-config JSON array of rule objects and
 * reducing it to a Boolean. isEnabled calls getConfigValue, which takes the raw value from the
 * superclass and checks each rule against the app profile, the device manager's app product type,
 * the installed version code and the current cloud server type. The result is true if at least one
 * rule matched. Parse failures are logged.
 */
package com.ralrevio.support.feature.cloud

import android.content.pm.PackageManager
import android.os.Build
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import com.ralrevio.common.log.Log
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.database.StdCfgApp
import com.ralrevio.support.database.StdDeviceIdManager
import com.ralrevio.support.feature.StdFeatureFirebase
import com.ralrevio.support.feature.StdFeatureType
import com.ralrevio.support.managers.StdApp
import org.json.JSONArray

class StdFeatureWorkoutAlerts : StdFeatureFirebase() {

    companion object {

        private const val TAG = "StdFeatureWorkoutAlerts"

        private const val CONFIG_KEY_WORKOUT_ALERTS = "workout_alerts"

        private const val CONFIG_KEY_MIN_VERSION = "min_version"

        private const val CONFIG_KEY_APP_TYPE = "app_type"

        private const val CONFIG_KEY_MIN_PROFILE = "min_profile"

        private const val CONFIG_KEY_ENVIRONMENT = "environment"
    }

    override fun getStdFeatureType() = StdFeatureType.WORKOUT_ALERTS

    override fun getKey() = "workout_alerts"

    override fun getDefaultEnabledState() = false

    /**
     * The cast always succeeds because getConfigValue here returns a Boolean; the false fallback
     * only covers the nullable Any? type.
     */
    override fun isEnabled(): Boolean {

        return (getConfigValue() as? Boolean) ?: false
    }

    // Enabled when any config entry matches the app type, profile, app version and cloud environment
    override fun getConfigValue(): Any? {
        val appProfile = StdCfgApp.getAppProfile(null)

        val configValue = super.getConfigValue()

        // Once this is set to true it is never reset, so a later rule that does not match cannot
        // turn the feature off.
        var enabled = false
        if (configValue is FirebaseRemoteConfigValue) {
            try {
                val jsonArray = JSONArray(configValue.asString())
                repeat(jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(it)

                    // Missing keys become -1. A missing min_profile or min_version lets that check
                    // pass for any value of at least -1, while a missing app_type only matches a
                    // product type of -1.
                    val appType = jsonObject.optInt(CONFIG_KEY_APP_TYPE, -1)
                    val minProfile = jsonObject.optInt(CONFIG_KEY_MIN_PROFILE, -1)
                    val minVersion = jsonObject.optInt(CONFIG_KEY_MIN_VERSION, -1).toLong()

                    val defaultEnv = KCloudServerType.PRODUCTION.toString().lowercase()
                    val env = jsonObject.optString(CONFIG_KEY_ENVIRONMENT, defaultEnv)

                    when {
                        appProfile < minProfile -> Unit
                        appType != StdDeviceIdManager.get().cruxWahooProductTypeApp -> Unit
                        else -> {
                            try {
                                val context = StdApp.getContext()
                                val packageInfo =
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                        context.packageManager.getPackageInfo(
                                            context.packageName,
                                            PackageManager.PackageInfoFlags.of(0)
                                        )
                                    } else {
                                        context.packageManager.getPackageInfo(context.packageName, 0)
                                    }

                                // return@repeat skips only this rule, and the loop goes on to the
                                // next index.
                                if (packageInfo.longVersionCode < minVersion) return@repeat

                                val prod = KCloudServerType.PRODUCTION.toString().lowercase()
                                if (env == prod) {
                                    enabled = true
                                } else if (env == CloudId.getCurrent()?.getCloudServerType()?.toString()?.lowercase() ?: prod) {
                                    enabled = true
                                }
                            } catch (e: PackageManager.NameNotFoundException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "getConfigValue Exception", e)
                e.printStackTrace()
            }
        }

        return enabled
    }
}
