/*
 * Decides from a Firebase Remote Config JSON value whether a connected app build must be refused,
 * and refuses whenever anything is missing or malformed. isDenied reads the config string and
 * parses it to an object. It then maps the app type to a section name and walks profile types
 * downward until it finds a stored build number to compare. It holds no state, and each call reads
 * the current Remote Config value.
 */
package com.ralrevio.support.feature

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.ralrevio.common.log.Log
import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.cruxjni.crux.data_types.CruxWahooAppType

object StdConnectedAppDenyList {
    //	  "connected_apps_deny_list": {
    //	    "<connAppClId>": {
    //	      "baca": {  // appType
    //	        "<appProfileType>": <build version>
    //	      },
    //	      "uberdroid": {  // appType
    //	        "<appProfileType>": <build version>
    //	      }
    //	    }
    //	  }
    private const val TAG = "StdConnectedAppDenyList"
    /**
     * Remote Config key whose string value holds the JSON layout shown above.
     */
    private const val key = "connected_apps_deny_list"

    /**
     * @param appType - CruxWahooAppType value
     * @param appProfileType - CruxAppProfileType value
     * @return true if the app is denied, also when the config can't be read
     */
    @JvmStatic
    fun isDenied(
        connAppClId: Long,
        appType: Int,
        appProfileType: Int,
        appBuildVersion: Int
    ): Boolean {
        val appTypeStr = CruxWahooAppType.toString(appType)
        val appProfileTypeStr = CruxAppProfileType.toString(appProfileType)
        val logIdentifier = "[${appTypeStr}:${appProfileTypeStr}"

        // Both helpers tag messages with the app and profile names; failure messages go out at
        // error level.
        val debug: (String) -> Unit = { msg -> Log.e(TAG, "isDenied", logIdentifier, msg) }
        val verbose: (String) -> Unit = { msg -> Log.v(TAG, "isDenied", logIdentifier, msg) }

        val featureConfigVal = Firebase.remoteConfig.getValue(key)
        val jsonString: String
        // asString throws IllegalArgumentException when the value can't be read as a string, and
        // that counts as deny.
        try {
            jsonString = featureConfigVal.asString()
        } catch (e: IllegalArgumentException ) {
            debug("${e.message}")
            return true
        }
        val jsonRoot: JsonObject
        try {
            val jsonElement = JsonParser.parseString(jsonString)
            // Any parse result that is not an object becomes a JsonParseException, so the same
            // catch denies it.
            if (jsonElement.isJsonObject) {
                jsonRoot = jsonElement.asJsonObject
            } else {
                throw JsonParseException("bad json")
            }
        } catch (e: JsonParseException) {
            debug("${e.message}")
            e.printStackTrace()
            return true
        }
        // Only appType 7 and 5 have sections, named uberdroid and baca; any other type is denied
        // before lookup.
        val appTypeKey = when (appType) {
            7 -> "uberdroid"
            5 -> "baca"
            else -> { debug("appType=${appType} not supported"); return true}
        }
        try {
            // Looks up root[connAppClId][appTypeKey]. A missing level leaves v null, and the loop
            // then ends in deny.
            val v: JsonObject? = jsonRoot.get(connAppClId.toString())
                ?.asJsonObject?.get(appTypeKey)
                ?.asJsonObject

            // Tries the exact profile number first, then each lower one down to 0, and the first
            // entry found decides. Example: with appProfileType 3 and section {"1": 120}, keys 3
            // and 2 are absent and key 1 gives 120, so build 120 or lower is denied and 121 is
            // allowed. A negative appProfileType makes the range empty and ends in deny.
            for (minBuild in appProfileType downTo 0) {
                val buildNo = v?.get(minBuild.toString())?.asInt
                if (buildNo != null ) {
                    val denied = buildNo >= appBuildVersion
                    verbose("found denied=$denied")
                    return denied
                }
            }
            verbose("not found, deny")
            return true
        } catch (e:Exception) {
            debug("${e.message}")
            e.printStackTrace()
            return true
        }
    }
}
