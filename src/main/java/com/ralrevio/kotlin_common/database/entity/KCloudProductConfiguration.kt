/*
 * Models a per-profile product configuration that is held as JSON and synced between a local
 * database and the cloud. The JSON keys "profile_id" and "product_type_id" are copied into the
 * abstract properties by hydrate and written back by dehydrate; "profile_name" and "configuration"
 * are read and written straight from the JSON on every access. commitRemote and commitDelete build
 * a URL from productTypeId and clId and send the entity's JSON. Local builds new instances through
 * the shared entity factory and runs queries through a DAO fetched from KDatabaseManager. Remote
 * builds URLs per product type and hands the fetch to the shared remote helpers.
 */
package com.ralrevio.kotlin_common.database.entity

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.model.KCloudProductConfigurationKickrBike
import com.ralrevio.kotlin_common.cloud.request.KCloudEndpoint
import com.ralrevio.kotlin_common.cloud.request.KCloudRequest
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMethod
import com.ralrevio.kotlin_common.crux.gen.KCruxWahooProductType
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.dao.KCloudProductConfigurationDao
import com.ralrevio.kotlin_common.utils.KLog

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

abstract class KCloudProductConfiguration : KCloudEntity() {

    companion object {
        const val TAG = "KCloudProductConfiguration"
    }

    /**
     * Puts clId after the class tag, so an entity with clId 42 logs as
     * "KCloudProductConfiguration:42" and one not yet on the cloud logs with ":0".
     */
    override fun TAG(): String = TAG + ":" + this.clId

    override fun toStringExtras(): String = "profileId=${this.profileId}"

    override val entityType: KEntityType get() = KEntityType.PRODUCT_CONFIGURATION

    /**
     * The setter is internal; hydrate fills it from "product_type_id", and both commit methods use
     * it to choose the URL.
     */
    abstract var productTypeId: KCruxWahooProductType
        internal set

    abstract var profileId: String

    /**
     * No backing field: each read goes to the "profile_name" JSON key and gives "" when the key is
     * absent.
     */
    var profileName: String
        get() = getStr("profile_name", "")
        set(value) {
            setStr("profile_name", value)
        }

    /**
     * Parsed again from the "configuration" key on every read, so changes to the returned object
     * are not kept unless it is assigned back; a missing key or a non-object value reads as null.
     */
    var config: KCloudProductConfigurationKickrBike?
        get() {
            json()["configuration"]?.let {
                if (it is JsonObject) {
                    return KCloudProductConfigurationKickrBike.fromJson(it)
                }
            }
            return null
        }
        set(value) {
            // Assigning null passes null to setJson for the "configuration" key.
            setJson("configuration", value?.jsonObject)
        }

    /**
     * Commit this ProductConfiguration to the cloud.
     *
     * On success, the values of this ProductConfiguration are updated from the content returned by the cloud.
     *
     * @param [cloudAuth] The cloud connection details to use.
     * @return Boolean - true=commit success, false=commit failed.
     */
    suspend fun commitRemote(cloudAuth: KCloudAuth): Boolean {
        // A clId of 0 marks an entity not yet on the cloud, so the URL has no id and the request
        // is a POST; clId 17 gives the id-specific URL and a PUT.
        val url = if (this.clId == 0L) {
            KCloudEndpoint.getProductConfigurationsUrl(cloudAuth.cloudServerType, this.productTypeId, null)
        } else {
            KCloudEndpoint.getProductConfigurationsUrl(cloudAuth.cloudServerType, this.productTypeId, this.clId)
        }

        val requestMethod = if (this.clId == 0L) {
            KNetRequestMethod.POST
        } else {
            KNetRequestMethod.PUT
        }

        val request = KCloudRequest(
            url,
            requestMethod,
            cloudAuth.accessToken,
            TAG()
        )

        // The whole backing JSON is the request body, including the keys dehydrate writes.
        request.setJson(KJsonObject(this.json()))

        val result = request.execute()
        if (result.success) {
            val content = result.content
            if (content != null) {
                // The response body is parsed and must be a JSON object; the jsonObject extension
                // throws IllegalArgumentException if it is not, and that exception is not caught
                // here.
                this.updateFrom(KJsonObject.parseJsonElement(content).jsonObject)
                return true
            } else {
                // A successful request with no body still returns false, so callers can't tell it
                // apart from a failed request.
                KLog.e(TAG(), "commitRemote no content", result)
            }
        } else {
            KLog.e(TAG(), "commitRemote FAILED", result)
        }

        return false
    }

    /**
     * Delete this ProductConfiguration from the cloud.
     *
     * @param [cloudAuth] The cloud connection details to use.
     * @return Boolean - true=commit success, false=commit failed.
     */
    suspend fun commitDelete(cloudAuth: KCloudAuth): Boolean {
        // With clId 0 there is no cloud record to address, so false is returned without sending a
        // request.
        if (this.clId == 0L) {
            return false
        }
        val url = KCloudEndpoint.getProductConfigurationsUrl(cloudAuth.cloudServerType, this.productTypeId, this.clId)
        val request = KCloudRequest(
            url,
            KNetRequestMethod.DELETE,
            cloudAuth.accessToken,
            TAG()
        )
        val result = request.execute()
        if (!result.success) {
            KLog.e(TAG(), "commitDelete FAILED", result)
            return false
        }
        return true
    }

    override fun hydrate() {
        // Runs the base hydrate first so that the base fields are set before this subclass reads
        // its own keys.
        super.hydrate()
        this.profileId = getStr("profile_id", "")
        // An unknown or missing product type code falls back to UNKNOWN rather than failing.
        this.productTypeId = KCruxWahooProductType.fromCode(getInt("product_type_id"), KCruxWahooProductType.UNKNOWN)
    }

    override fun dehydrate(map: MutableMap<String, JsonElement>) {
        super.dehydrate(map)
        // Keys and encodings mirror hydrate, so dehydrate followed by hydrate gives back the same
        // profileId and productTypeId.
        map["profile_id"] = JsonPrimitive(this.profileId)
        map["product_type_id"] = JsonPrimitive(this.productTypeId.code)
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // LOCAL
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    object Local {
        const val TAG = "KCloudProductConfiguration:Local"

        fun create(
            userClId: Long,
            profileId: String,
            profileName: String,
            productType: KCruxWahooProductType,
        ): KCloudProductConfiguration {
            // Starts from the base JSON holding the user id, then adds the same keys that hydrate
            // reads.
            val json = KJsonObject(KCloudEntity.Local.createJsonWithUserClId(userClId))
            json.setStr("profile_id", profileId)
            json.setStr("profile_name", profileName)
            json.setInt("product_type_id", productType.code)

            // The entity is built through the PRODUCT_CONFIGURATION factory before config is set,
            // because config writes into that entity's JSON.
            val config = create(json.jsonObject)
            when (productType) {
                // Only the two KICKR bike types get a default configuration, with its short and
                // long names both set to the profile name; other types leave "configuration"
                // unset, so config reads as null.
                KCruxWahooProductType.KICKR_BIKE, KCruxWahooProductType.KICKR_BIKE_SHIFT -> {
                    val kickrBikeConfig = KCloudProductConfigurationKickrBike()
                    kickrBikeConfig.nameShort = profileName
                    kickrBikeConfig.nameLong = profileName
                    config.config = kickrBikeConfig
                }

                else -> {}
            }
            return config
        }

        fun create(jsonStr: String): KCloudProductConfiguration {
            // The cast throws ClassCastException if the factory returns a different entity class.
            return KCloudEntity.create(KEntityType.PRODUCT_CONFIGURATION, jsonStr) as KCloudProductConfiguration
        }

        fun create(json: JsonObject): KCloudProductConfiguration {
            return KCloudEntity.create(KEntityType.PRODUCT_CONFIGURATION, json) as KCloudProductConfiguration
        }

        @Suppress("UNCHECKED_CAST")
        private val dao: KCloudProductConfigurationDao<KCloudProductConfiguration>
            get() = (KDatabaseManager.get().getDao(KEntityType.PRODUCT_CONFIGURATION)
                    as? KCloudProductConfigurationDao<KCloudProductConfiguration>)
                ?: throw IllegalStateException("Unable to get KCloudProductConfigurationDao")

        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // QUERY
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        suspend fun queryAll(): List<KCloudProductConfiguration> {
            // List queries go through dedupe before they are returned.
            return KCloudEntity.Local.dedupe(dao.queryAll())
        }

        suspend fun queryAll(wahooProductType: KCruxWahooProductType): List<KCloudProductConfiguration> {
            return KCloudEntity.Local.dedupe(dao.queryAll(wahooProductType))
        }

        suspend fun queryAll(userClId: Long): List<KCloudProductConfiguration> {
            return KCloudEntity.Local.dedupe(dao.queryAll(userClId))
        }

        suspend fun queryAll(
            userClId: Long,
            wahooProductType: KCruxWahooProductType,
        ): List<KCloudProductConfiguration> {
            return KCloudEntity.Local.dedupe(dao.queryAll(userClId, wahooProductType))
        }

        /**
         * Single-record lookups return the DAO's result directly, with no dedupe.
         */
        suspend fun queryClId(clId: Long): KCloudProductConfiguration? = dao.queryClId(clId)

        suspend fun queryDbId(dbId: Long): KCloudProductConfiguration? = dao.queryDbId(dbId)

        suspend fun queryToken(token: String): KCloudProductConfiguration? = dao.queryToken(token)

        suspend fun queryProfileId(profileId: String): KCloudProductConfiguration? = dao.queryProfileId(profileId)
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // REMOTE
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    object Remote {
        const val TAG = "KCloudProductConfiguration:Remote"

        suspend fun queryAll(
            cloudAuth: KCloudAuth,
            wahooProductType: KCruxWahooProductType,
        ): List<KCloudProductConfiguration>? {
            // A null id gives the collection URL for the given product type, and the list request
            // is delegated to the shared remote helper.
            val url = KCloudEndpoint.getProductConfigurationsUrl(cloudAuth.cloudServerType, wahooProductType, null)
            return KCloudEntity.Remote.queryAll(KEntityType.PRODUCT_CONFIGURATION, cloudAuth, url)
        }

        suspend fun queryClId(
            cloudAuth: KCloudAuth,
            wahooProductType: KCruxWahooProductType,
            clId: Long,
        ): KCloudProductConfiguration? {
            // Passing the clId selects the single-record URL under the same product type path.
            val url = KCloudEndpoint.getProductConfigurationsUrl(cloudAuth.cloudServerType, wahooProductType, clId)
            return KCloudEntity.Remote.queryClId(KEntityType.PRODUCT_CONFIGURATION, cloudAuth, url)
        }
    }
}
