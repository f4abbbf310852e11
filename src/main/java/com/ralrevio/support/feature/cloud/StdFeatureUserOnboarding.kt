/*
 * Decides from a remote-config JSON array whether user onboarding is on for this app in the
 * current cloud environment. isEnabled delegates to getConfigValue, which reads the raw value from
 * the base class. It keeps entries whose app_type equals the device's app type and whose
 * environment string matches the current cloud server type, and takes their enabled flag. No cloud
 * id, no matching entry or a parse error yields false.
 */
package com.ralrevio.support.feature.cloud

import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import com.ralrevio.common.log.Log
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.database.StdDeviceIdManager
import com.ralrevio.support.feature.StdFeatureFirebase
import com.ralrevio.support.feature.StdFeatureType
import org.json.JSONArray

class StdFeatureUserOnboarding : StdFeatureFirebase() {

    override fun getKey() = CONFIG_KEY

    /**
     * Does not call the base implementation, so getDefaultEnabledState is not consulted here, and
     * a non-Boolean value counts as disabled.
     */
    override fun isEnabled(): Boolean {
        return getConfigValue() as? Boolean ?: false
    }

    override fun getConfigValue(): Any? {

        // Returns false before the config is read, so onboarding stays off until a current cloud
        // id exists.
        val cloudId = CloudId.getCurrent() ?: return false

        var enabled = false

        val value = super.getConfigValue()
        if (value is FirebaseRemoteConfigValue) {
            try {
                val jsonApps = JSONArray(value.asString())
                for (i in 0 until jsonApps.length()) {
                    val jsonApp = jsonApps.getJSONObject(i)
                    val appType = jsonApp.optInt(CONFIG_KEY_APP_TYPE, -1)
                    val env = jsonApp.optString(CONFIG_KEY_ENVIRONMENT, "")
                    // If several entries match, the last one wins; an entry with any other
                    // environment string leaves the result unchanged.
                    if (appType == StdDeviceIdManager.get().wahooAppType) {
                        if (env == "staging" && cloudId.cloudServerType == KCloudServerType.STAGING) {
                            enabled = jsonApp.optBoolean(CONFIG_KEY_ENABLED, false)
                        } else if (env == "production" && cloudId.cloudServerType == KCloudServerType.PRODUCTION) {
                            enabled = jsonApp.optBoolean(CONFIG_KEY_ENABLED, false)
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

    override fun getDefaultEnabledState() = false

    override fun getStdFeatureType() = StdFeatureType.USER_ONBOARDING

    companion object {
        private const val TAG = "StdFeaturePlansDestinationLobby"

        private const val CONFIG_KEY = "user_onboarding_enabled"

        private const val CONFIG_KEY_APP_TYPE = "app_type"
        private const val CONFIG_KEY_ENVIRONMENT = "environment"
        private const val CONFIG_KEY_ENABLED = "enabled"
    }
}
