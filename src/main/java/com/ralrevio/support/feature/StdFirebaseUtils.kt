/*
 * Decides whether a feature key is on by reading its Firebase Remote Config value. When that value
 * is not a boolean, it matches a JSON array of rules against a description of a device. Two entry
 * points build that description, one for the local app and one for a remote sensor, and both pass
 * the same four numbers to isEnabled, which does all the matching.
 */
package com.ralrevio.support.feature

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.ralrevio.common.log.Log
import com.ralrevio.crux.sensor.CruxWahooAppTypeUtils
import com.ralrevio.support.database.StdCfgApp
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.database.StdDeviceIdManager
import com.ralrevio.support.stdsensors.StdSensorElemnt

object StdFirebaseUtils {
    const val TAG = "StdFirebaseUtils"

    /**
     * Reads the product type, app type and software version of the device running this code from
     * StdDeviceIdManager and StdCfgManager, and its app profile from StdCfgApp, then defers to
     * isEnabled.
     */
    fun isEnabledForLocalApp(
        featureKey: String,
        def: Boolean
    ): Boolean {

        val deviceIdMgr = StdDeviceIdManager.get()
        val cfgMgr = StdCfgManager.get()

        val appProfile = StdCfgApp.getAppProfile(null)
        val cruxWahooAppType = deviceIdMgr.wahooAppType
        val cruxWahooProductType = deviceIdMgr.cruxWahooProductTypeDevice
        val versionCode = cfgMgr.softwareVersion

        return isEnabled(
            featureKey,
            def,
            cruxWahooProductType,
            appProfile,
            versionCode,
            cruxWahooAppType
        )
    }

    /**
     * Runs the same check for a connected sensor: its bolt type is mapped to an app type through
     * CruxWahooAppTypeUtils, and its version comes from getVersionCode(0).
     */
    fun isEnabledForRemoteElemnt(
        featureKey: String,
        def: Boolean,
        elemnt: StdSensorElemnt
    ): Boolean {
        return isEnabled(
            featureKey,
            def,
            elemnt.getWahooProductType().code,
            elemnt.appProfile,
            elemnt.getVersionCode(0),
            CruxWahooAppTypeUtils.fromCruxBoltType(elemnt.cruxBoltType)
        )
    }

    fun isEnabled(
        featureKey: String,
        def: Boolean,
        wahooProductType: Int?,
        appProfileType: Int?,
        versionCode: Int?,
        wahooAppType: Int?
    ): Boolean {

        // If the value cannot be read, the method returns false rather than def.
        val configValue = try {
            Firebase.remoteConfig.getValue(featureKey)
        } catch (e: Exception) {
            Log.e(TAG, "[$featureKey] isEnabled Exception", e)
            e.printStackTrace()
            return false
        }

        // json
        // [{\"product_type\": 18, \"min_profile\": 4, \"min_version\": 0x034f, \"app_type\": 15}]
        // [{\"app_type\": 15}]

        val json = try {
            // A value that converts to a boolean is returned as it is, and def is ignored.
            // Otherwise asBoolean throws IllegalArgumentException, which sends control into the
            // JSON rules.
            configValue.asBoolean()
        } catch (e: IllegalArgumentException) {

            // RCC bool / json

            val json = try {
                configValue.asString()
            } catch (e: Exception) {
                Log.e(TAG, "[$featureKey] isEnabled Exception", e)
                e.printStackTrace()
                return def
            }

            // Anything other than a JSON array, including malformed text, falls back to def.
            val entries = try {
                val jsonElement = JsonParser.parseString(json)
                if (jsonElement.isJsonArray) jsonElement.asJsonArray
                else throw JsonParseException("isEnabled not JsonArray $json")
            } catch (e: JsonParseException) {
                Log.e(TAG, "[$featureKey] isEnabled JsonParseException", e)
                e.printStackTrace()
                return def
            }

            for (entry in entries) {

                if (!entry.isJsonObject) {
                    Log.e(TAG, "[$featureKey] isEnabled not isJsonObject $json")
                    continue
                }

                val jsonObject = entry.asJsonObject

                val elementProductType = jsonObject.get("product_type")
                val elementMinProfile = jsonObject.get("min_profile")
                val elementMinVersion = jsonObject.get("min_version")
                val elementAppType = jsonObject.get("app_type")

                // An entry must carry at least one of product_type, min_profile or min_version;
                // app_type on its own does not make the entry count.
                if (elementProductType == null && elementMinProfile == null && elementMinVersion == null) {
                    Log.e(
                        TAG,
                        "[$featureKey] isEnabled missing product_type/min_profile/min_version $json"
                    )
                    continue
                }

                // The product type must match exactly; a null product type never equals a present
                // value, so such an entry is skipped.
                if ((elementProductType != null) && (elementProductType.asInt != wahooProductType)
                ) continue

                // A missing profile counts as 0. For example, with min_profile 4 a profile of 3
                // skips the entry, while 4 or 5 passes.
                if ((elementMinProfile != null) && ((appProfileType
                        ?: 0) < elementMinProfile.asInt)
                ) continue

                if ((elementAppType != null) && (elementAppType.asInt != wahooAppType)
                ) continue

                if ((elementMinVersion != null) && ((versionCode
                        ?: 0) < elementMinVersion.asInt)
                ) continue

                // The first entry that passes every condition it carries wins, so entries are ORed
                // and the conditions inside one entry are ANDed.
                return true
            }

            return def  // default + json missed
        }

        return json
    }
}
