/*
 * Turns the inherited config value into a StdFeatureSupportedNewProducts holding the new product
 * type codes plus production and staging setup links keyed by those codes. getConfigValue parses a
 * JSON array of rule objects filtered by app profile. If that yields no product types, it
 * substitutes built-in defaults. Callers then ask the returned object whether a product type is
 * enabled and which link applies, and the link chosen depends on the current cloud server type.
 */
package com.ralrevio.support.feature.cloud

import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import com.ralrevio.common.log.Log
import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.database.StdCfgApp
import com.ralrevio.support.feature.StdFeatureFirebase
import com.ralrevio.support.feature.StdFeatureType
import org.json.JSONArray

class StdFeatureNewProducts : StdFeatureFirebase() {

    override fun getKey() = CONFIG_KEY_NEW_PRODUCTS_ENABLED

    /**
     * Builds a fresh result on every call from the current profile and config value, so nothing is
     * cached between calls.
     */
    override fun getConfigValue(): Any {

        val appProfile = StdCfgApp.getAppProfile(null)

        val newProductTypes = ArrayList<Int>()
        val newProductTypeLinks = LinkedHashMap<Int, String>()
        val newProductTypeLinksStaging = LinkedHashMap<Int, String>()

        val configValue = super.getConfigValue()

        // Only a FirebaseRemoteConfigValue is parsed; any other value skips straight to the
        // defaults.
        if (configValue is FirebaseRemoteConfigValue) {

            // JSON Format

            try {
                val json = configValue.asString()

                val array = JSONArray(json)

                for (i in 0 until array.length()) {

                    val jsonObject = array.getJSONObject(i)

                    // A missing min_profile reads as -1. For example, with profile 3, an entry
                    // with min_profile 4 contributes no product types, while an entry without the
                    // key does.
                    if (appProfile >= jsonObject.optInt(CONFIG_KEY_MIN_PROFILE, -1)) {
                        val newProductTypesArray = jsonObject.getJSONArray(CONFIG_KEY_NEW_PRODUCT_TYPES)

                        for (j in 0 until newProductTypesArray.length()) {
                            // Each element must be an Int; anything else throws
                            // ClassCastException, which ends parsing at the catch below.
                            // Duplicates across entries are added only once.
                            val productTypeValue = newProductTypesArray.get(j) as Int

                            if (!newProductTypes.contains(productTypeValue)) {
                                newProductTypes.add(productTypeValue)
                            }
                        }
                    }

                    // Links are read from every entry regardless of profile, and a later entry
                    // overwrites an earlier link for the same code.
                    val newProductTypeLinksJSONObject =
                        jsonObject.getJSONObject(CONFIG_KEY_NEW_PRODUCT_TYPE_LINKS)

                    for (jsonKeyString in newProductTypeLinksJSONObject.keys()) {

                        // A key that is not an integer throws NumberFormatException, which also
                        // ends parsing.
                        val productTypeKey = jsonKeyString.toInt()
                        val newProductTypeLink =
                            newProductTypeLinksJSONObject.optString(jsonKeyString)

                        newProductTypeLinks[productTypeKey] = newProductTypeLink
                    }

                    val newProductTypeLinksJSONObjectStaging =
                        jsonObject.getJSONObject(CONFIG_KEY_NEW_PRODUCT_TYPE_LINKS_STAGING)

                    for (jsonKeyString in newProductTypeLinksJSONObjectStaging.keys()) {

                        val productTypeKey = jsonKeyString.toInt()
                        val newProductTypeLinkStaging =
                            newProductTypeLinksJSONObjectStaging.optString(jsonKeyString)
                        newProductTypeLinksStaging[productTypeKey] = newProductTypeLinkStaging
                    }
                }

            } catch (e: Exception) {
                // Because any failure aborts the loop, what was collected before it is kept. A
                // missing links object in a later entry therefore leaves the earlier entries'
                // results in place.
                Log.e(TAG, "getConfigValue Exception", e)
                e.printStackTrace()
            }
        }

        // The test looks only at product types: if none were collected, the parsed links are
        // discarded and all three defaults are used together.
        if (newProductTypes.isEmpty()) {
            return StdFeatureSupportedNewProducts(
                defaultNewProducts(),
                defaultProductionLinks(),
                defaultStagingLinks()
            )
        } else {
            return StdFeatureSupportedNewProducts(
                newProductTypes,
                newProductTypeLinks,
                newProductTypeLinksStaging
            )
        }
    }

    // Values are wahoo product type codes
    private fun defaultNewProducts() = when {
        // Alpha-plus profiles get two default codes; every other profile gets an empty list, so no
        // product reports as enabled.
        CruxAppProfileType.isAlphaPlus(StdCfgApp.getAppProfile(null)) -> {
            listOf(
                44,
                55
            )
        }
        else -> emptyList()
    }

    // Keyed by wahoo product type code
    private fun defaultStagingLinks() = mapOf(
        Pair(
            1,
            "https://setup.staging.trainer-maker.example/setup/KICKR-v6?app=companion"
        ),
        Pair(
            32,
            "https://setup.staging.trainer-maker.example/setup/KICKR-BIKE-v2?app=companion"
        ),
        Pair(
            40,
            "https://setup.staging.trainer-maker.example/setup/KICKR-CORE?app=companion"
        ),
        Pair(
            44,
            "https://setup.staging.trainer-maker.example/setup/KICKR-BIKE-SHIFT?app=companion"
        ),
        Pair(
            46,
            "https://setup.staging.trainer-maker.example/setup/KICKR-ROLLR?app=companion"
        ),
        Pair(
            55,
            "https://setup.staging.trainer-maker.example/setup/KICKR-MOVE?app=companion"
        ),
    )

    // Keyed by wahoo product type code
    private fun defaultProductionLinks() = mapOf(
        Pair(
            1,
            "https://setup.trainer-maker.example/setup/KICKR-v6?app=companion"
        ),
        Pair(
            32,
            "https://setup.trainer-maker.example/setup/KICKR-BIKE-v2?app=companion"
        ),
        Pair(
            40,
            "https://setup.trainer-maker.example/setup/KICKR-CORE?app=companion"
        ),
        Pair(
            44,
            "https://setup.trainer-maker.example/setup/KICKR-BIKE-SHIFT?app=companion"
        ),
        Pair(
            46,
            "https://setup.trainer-maker.example/setup/KICKR-ROLLR?app=companion"
        ),
        Pair(
            55,
            "https://setup.trainer-maker.example/setup/KICKR-MOVE?app=companion"
        ),
    )

    /**
     * Reports the feature as enabled by default.
     */
    override fun getDefaultEnabledState() = true

    override fun getStdFeatureType() = StdFeatureType.NEW_PRODUCTS

    companion object {

        private const val TAG = "StdFeatureNewProducts"

        /**
         * The JSON field names below are read by getConfigValue; min_profile is shared with the
         * rule format in StdFirebaseUtils.
         */
        private const val CONFIG_KEY_NEW_PRODUCTS_ENABLED = "new_products_enabled"
        private const val CONFIG_KEY_NEW_PRODUCT_TYPES = "new_product_types"
        private const val CONFIG_KEY_NEW_PRODUCT_TYPE_LINKS = "new_product_type_links"
        private const val CONFIG_KEY_NEW_PRODUCT_TYPE_LINKS_STAGING = "new_product_type_links_staging"
        private const val CONFIG_KEY_MIN_PROFILE = "min_profile"

        /**
         * Holds the parsed result. products keeps first-seen order, and both maps keep insertion
         * order when they come from parsing.
         */
        data class StdFeatureSupportedNewProducts(
            val products: List<Int>,
            val links: Map<Int, String>,
            val linksStaging: Map<Int, String>
        ) {

            /**
             * A product counts only if it is listed and has a link for the current server. For
             * example, with the alpha-plus defaults, code 44 passes and code 1 fails because it is
             * not listed.
             */
            fun isProductTypeEnabled(wahooProductType: Int): Boolean {
                return (products.contains(wahooProductType) && (getSetupGuideLink(wahooProductType) != null))
            }

            /**
             * A missing current CloudId or any server type other than STAGING selects the
             * production links.
             */
            fun getSetupGuideLink(wahooProductType: Int): String? {

                return when (CloudId.getCurrent()?.cloudServerType) {
                    KCloudServerType.STAGING -> linksStaging[wahooProductType]
                    else -> links[wahooProductType]
                }
            }
        }
    }
}
