/*
 * Builds the workout tab conversion settings from a remote-config JSON object with
 * conversion_type, button_name and optional package_name and link. getConfigValue parses the
 * superclass value into a StdWorkoutTabConversionTest. If that value is not a
 * FirebaseRemoteConfigValue, or parsing throws, it logs the error and returns a fixed default, so
 * it never returns null.
 */
package com.ralrevio.support.feature.cloud

import androidx.annotation.IntDef
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import com.ralrevio.common.log.Log
import com.ralrevio.support.feature.StdFeatureFirebase
import com.ralrevio.support.feature.StdFeatureType
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import org.json.JSONObject

class StdFeatureWorkoutTabConversions : StdFeatureFirebase() {

    companion object {

        private const val TAG = "StdFeatureWorkoutTabConversions"

        private const val CONFIG_KEY_CONVERSION_TYPE = "conversion_type"
        private const val CONFIG_KEY_BUTTON_NAME = "button_name"
        private const val CONFIG_KEY_PACKAGE_NAME = "package_name"
        private const val CONFIG_KEY_LINK = "link"

        /**
         * Holds one parsed conversion setup; conversionType is meant to be one of the
         * StdWorkoutTabConversionType constants.
         */
        data class StdWorkoutTabConversionTest(
            @StdWorkoutTabConversionType.StdWorkoutTabConversionTypeEnum val conversionType: Int,
            val buttonName: String,
            val packageName: String?,
            val link: String?,
        )

        class StdWorkoutTabConversionType {

            /**
             * SOURCE retention keeps this annotation out of the compiled class, so it only guides
             * lint checks on Int values.
             */
            @Retention(AnnotationRetention.SOURCE)
            @IntDef(
                value = [
                    StdWorkoutTabConversionType.TRY_WAHOO_X,
                    StdWorkoutTabConversionType.TRY_RGT,
                    StdWorkoutTabConversionType.TRY_SYSTM,
                ]
            )
            annotation class StdWorkoutTabConversionTypeEnum

            companion object {
                const val TRY_WAHOO_X = 1
                const val TRY_RGT = 2
                const val TRY_SYSTM = 3
            }
        }
    }

    override fun getStdFeatureType() = StdFeatureType.WORKOUT_TAB_CONVERSIONS

    override fun getKey() = "uber_workout_tab_conversions"

    override fun getDefaultEnabledState() = false

    // provides info about the conversion type, or a default when the config is missing or invalid
    override fun getConfigValue(): Any? {
        val configValue = super.getConfigValue()
        if (configValue is FirebaseRemoteConfigValue) {
            try {
                val json = configValue.asString()
                val jsonObject = JSONObject(json)

                // getInt and getString throw when the key is missing or cannot be coerced, which
                // sends control to the fallback below. optString instead returns an empty string,
                // so a parsed result holds "" rather than null for an absent package_name or link.
                val conversionType = jsonObject.getInt(CONFIG_KEY_CONVERSION_TYPE)
                val buttonName = jsonObject.getString(CONFIG_KEY_BUTTON_NAME)
                val packageName = jsonObject.optString(CONFIG_KEY_PACKAGE_NAME)
                val link = jsonObject.optString(CONFIG_KEY_LINK)
                return StdWorkoutTabConversionTest(conversionType, buttonName, packageName, link)
            } catch (e: Exception) {
                Log.e(TAG, "getConfigValue Exception", e)
                e.printStackTrace()
            }
        }
        // Only this default carries a null packageName; the button name and link are fixed values.
        return StdWorkoutTabConversionTest(
            StdWorkoutTabConversionType.TRY_WAHOO_X,
            "Try Premium Free",
            null,
            "https://accounts.example"
        )
    }
}
