/*
 * Reads the setup-guide remote config value, turns its JSON into per-product-type lists of keyed
 * links for production and staging, and wraps both in a StdSetupGuideLinks object. getConfigValue
 * takes the raw value from the base class and parses each array entry with parseProductTypeLinks.
 * It falls back to the two built-in maps when both parsed maps are empty. Callers then ask the
 * returned object for a link through getSetupGuideLink, which picks the staging or production map
 * from the current cloud id at lookup time, not at parse time.
 */
package com.ralrevio.support.feature.cloud

import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import com.ralrevio.common.log.Log
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.feature.StdFeatureFirebase
import com.ralrevio.support.feature.StdFeatureType
import org.json.JSONArray
import org.json.JSONObject

/**
 * The remote config value is a JSON array whose entries hold a "links" (production) and a
 * "links_staging" object. Each maps a product type to an object of hardware version
 * (or "default") keyed setup guide links. The built-in links are used when nothing is parsed.
 */
class StdFeatureSetupGuideLinks : StdFeatureFirebase() {

    override fun getKey() = CONFIG_KEY_SETUP_GUIDE_LINKS

    /**
     * Returns a StdSetupGuideLinks instead of the raw value, so callers must cast the Any? result.
     * Each array entry replaces both maps, so only the last entry's maps are kept. A parse error,
     * such as bad JSON, a missing "links" or "links_staging" object or a non-numeric product type
     * key, is logged and stops the loop. In that case links can already hold parsed data while
     * linksStaging is still empty.
     */
    override fun getConfigValue(): Any? {
        var links = mapOf<Int, List<StdSetupGuideLink>>()
        var linksStaging = mapOf<Int, List<StdSetupGuideLink>>()
        val value = super.getConfigValue()
        // A value of any other type skips parsing and ends in the built-in defaults.
        if (value is FirebaseRemoteConfigValue) {
            try {
                val jsonApps = JSONArray(value.asString())
                for (i in 0 until jsonApps.length()) {
                    val jsonApp = jsonApps.getJSONObject(i)
                    links = jsonApp.getJSONObject(CONFIG_KEY_LINKS).parseProductTypeLinks()
                    linksStaging = jsonApp.getJSONObject(CONFIG_KEY_LINKS_STAGING).parseProductTypeLinks()
                }
            } catch (e: Exception) {
                Log.e(TAG, "getConfigValue Exception", e)
                e.printStackTrace()
            }
        }
        // Defaults are used only when both maps are empty; if one parsed map is non-empty, the
        // other is passed on as it is, even when empty.
        return if (links.isEmpty() && linksStaging.isEmpty()) {
            StdSetupGuideLinks(
                links = defaultProductionLinks(),
                linksStaging = defaultStagingLinks()
            )
        } else {
            StdSetupGuideLinks(
                links = links,
                linksStaging = linksStaging
            )
        }
    }

    /**
     * Mirrors defaultProductionLinks entry for entry, differing only in the staging host, so a
     * product type added to one belongs in the other too.
     */
    private fun defaultStagingLinks(): Map<Int, List<StdSetupGuideLink>> {
        return mapOf(
            1 to listOf(
                StdSetupGuideLink("7", "https://setup.staging.fitness-devices.example/setup/KICKR-v6?app=companion"),
                StdSetupGuideLink("8", "https://setup.staging.fitness-devices.example/setup/KICKR-v7?app=companion"),
                StdSetupGuideLink(KEY_DEFAULT, "https://setup.staging.fitness-devices.example/setup/KICKR-v6?app=companion")
            ),
            32 to listOf(
                StdSetupGuideLink(KEY_DEFAULT, "https://setup.staging.fitness-devices.example/setup/KICKR-BIKE-v2?app=companion")
            ),
            40 to listOf(
                StdSetupGuideLink(KEY_DEFAULT, "https://setup.staging.fitness-devices.example/setup/KICKR-CORE?app=companion")
            ),
            44 to listOf(
                StdSetupGuideLink(KEY_DEFAULT, "https://setup.staging.fitness-devices.example/setup/KICKR-BIKE-SHIFT?app=companion")
            ),
            46 to listOf(
                StdSetupGuideLink(KEY_DEFAULT, "https://setup.staging.fitness-devices.example/setup/KICKR-ROLLR?app=companion")
            ),
            55 to listOf(
                StdSetupGuideLink(KEY_DEFAULT, "https://setup.staging.fitness-devices.example/setup/KICKR-MOVE?app=companion")
            )
        )
    }

    /**
     * Product type 1 has hardware version keys "7" and "8" plus a "default" entry that points to
     * the same link as "7"; every other product type has only a "default" entry.
     */
    private fun defaultProductionLinks(): Map<Int, List<StdSetupGuideLink>> {
        return mapOf(
            1 to listOf(
                StdSetupGuideLink("7", "https://setup.fitness-devices.example/setup/KICKR-v6?app=companion"),
                StdSetupGuideLink("8", "https://setup.fitness-devices.example/setup/KICKR-v7?app=companion"),
                StdSetupGuideLink(KEY_DEFAULT, "https://setup.fitness-devices.example/setup/KICKR-v6?app=companion")
            ),
            32 to listOf(
                StdSetupGuideLink(KEY_DEFAULT, "https://setup.fitness-devices.example/setup/KICKR-BIKE-v2?app=companion")
            ),
            40 to listOf(
                StdSetupGuideLink(KEY_DEFAULT, "https://setup.fitness-devices.example/setup/KICKR-CORE?app=companion")
            ),
            44 to listOf(
                StdSetupGuideLink(KEY_DEFAULT, "https://setup.fitness-devices.example/setup/KICKR-BIKE-SHIFT?app=companion")
            ),
            46 to listOf(
                StdSetupGuideLink(KEY_DEFAULT, "https://setup.fitness-devices.example/setup/KICKR-ROLLR?app=companion")
            ),
            55 to listOf(
                StdSetupGuideLink(KEY_DEFAULT, "https://setup.fitness-devices.example/setup/KICKR-MOVE?app=companion")
            )
        )
    }

    /**
     * An object such as {"1": {"7": a, "default": b}} gives key 1 the list [StdSetupGuideLink("7",
     * a), StdSetupGuideLink("default", b)], in the JSON object's key iteration order.
     */
    private fun JSONObject.parseProductTypeLinks(): Map<Int, List<StdSetupGuideLink>> {
        val links = mutableMapOf<Int, MutableList<StdSetupGuideLink>>()
        keys().forEach { productTypeStr: String ->
            val productType = productTypeStr.toInt()
            val productTypeLinks = getJSONObject(productTypeStr)
            val productTypeHardwareVersionLinks = mutableListOf<StdSetupGuideLink>()
            productTypeLinks.keys().forEach { hardwareVersion: String ->
                val link = productTypeLinks.optString(hardwareVersion)
                productTypeHardwareVersionLinks.add(StdSetupGuideLink(hardwareVersion, link))
            }
            // Two keys that convert to the same Int, such as "01" and "1", end with the later list
            // replacing the earlier one.
            links[productType] = productTypeHardwareVersionLinks
        }

        return links
    }

    override fun getDefaultEnabledState() = true

    override fun getStdFeatureType() = StdFeatureType.SETUP_GUIDE_LINKS

    companion object {

        private const val TAG = "StdFeatureSetupGuideLinks"

        private const val KEY_DEFAULT = "default"

        private const val CONFIG_KEY_LINKS = "links"
        private const val CONFIG_KEY_LINKS_STAGING = "links_staging"

        private const val CONFIG_KEY_SETUP_GUIDE_LINKS = "setup_guide_links"

        /**
         * The key is compared with hardwareVersion.toString(), so hardware version keys only match
         * when written as plain decimal integers.
         */
        data class StdSetupGuideLink(
            val key: String, // "default" or hardware version
            val link: String
        )

        data class StdSetupGuideLinks(
            val links: Map<Int, List<StdSetupGuideLink>>,
            val linksStaging: Map<Int, List<StdSetupGuideLink>>
        ) {
            /**
             * Uses the staging map only when the current cloud server type is STAGING; any other
             * type, or no current cloud id, uses production. With the defaults and product type 1,
             * version 8 returns the "8" link, version 9 and a null version return the "default"
             * link, and a product type with no entry returns null.
             */
            fun getSetupGuideLink(cruxWahooProductType: Int, hardwareVersion: Int?): String? {
                val environment = CloudId.getCurrent()?.cloudServerType
                val list = when (environment) {
                    KCloudServerType.STAGING -> linksStaging[cruxWahooProductType]
                    else -> links[cruxWahooProductType]
                }
                val productTypeDefault = list?.find { setupLink -> setupLink.key == KEY_DEFAULT }
                val link = productTypeDefault?.link
                if (hardwareVersion == null) {
                    return link
                }
                return list?.find { setupGuideLink -> setupGuideLink.key == hardwareVersion.toString() }?.link ?: link
            }
        }
    }
}
