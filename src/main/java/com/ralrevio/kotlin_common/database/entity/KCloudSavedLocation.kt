/*
 * Represents a saved location as a cloud entity that can push itself to the saved-locations
 * endpoint or delete itself there, with two query helpers. Local reads through the DAO from
 * KDatabaseManager and dedupes list results, while Remote builds the endpoint URL and hands off to
 * KCloudEntity.Remote. A commit sends POST when clId is 0 and PUT otherwise, then merges the
 * server's JSON reply back into this object.
 */
package com.ralrevio.kotlin_common.database.entity

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.request.KCloudEndpoint
import com.ralrevio.kotlin_common.cloud.request.KCloudRequest
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMethod
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltTableType
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.dao.KCloudSavedLocationDao
import com.ralrevio.kotlin_common.utils.KLog
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

@Suppress("LoggingSimilarMessage")
abstract class KCloudSavedLocation : KCloudEntity() {

    companion object {
        const val TAG = "KCloudSavedLocation"
    }

    /**
     * The tag carries clId so log lines from different entities can be told apart, e.g. clId 42
     * gives "KCloudSavedLocation:42".
     */
    override fun TAG() = "$TAG:$clId"

    override val entityType get() = KEntityType.SAVED_LOCATION

    override val cruxBoltTableType get() = KCruxBoltTableType.SAVED_LOCATIONS

    suspend fun commitRemote(auth: KCloudAuth): Boolean {
        // takeIf turns a non-positive clId into null, so a new entity goes to the collection URL,
        // while a positive id targets that item.
        val url = KCloudEndpoint.getSavedLocationsUrl(auth.cloudServerType, clId.takeIf { it > 0 })
        // A clId of 0 means the cloud has not assigned an id yet, so POST creates the entity.
        val method = if (clId == 0L) KNetRequestMethod.POST else KNetRequestMethod.PUT
        val request = KCloudRequest(url, method, auth.accessToken, TAG()).apply {
            setJson(getJsonForRemoteCommit())
        }

        val result = request.execute()
        // On failure or an empty body, false is returned and this object keeps its fields.
        if (!result.success) {
            KLog.e(TAG(), "commitRemote FAILED", result)
            return false
        }

        val content = result.content
        if (content == null) {
            KLog.e(TAG(), "commitRemote no content", result)
            return false
        }

        // Apply the cloud's copy, but never let it move the update time backwards
        val cloudUpdatedEntity = KJsonObject.parseJsonElement(content).jsonObject
        // The time is saved before updateFrom so it can be restored: a local 2000 against a cloud
        // 1500 keeps 2000, while equal values keep the cloud's copy.
        val prevUpdateTimeMs = updateTimeMs
        updateFrom(cloudUpdatedEntity)
        if (prevUpdateTimeMs > updateTimeMs) {
            KLog.w(TAG(), "commitRemote cloud did not promote the updateTimeMs")
            updateTimeMs = prevUpdateTimeMs
        }
        return true
    }

    suspend fun commitDelete(auth: KCloudAuth): Boolean {
        // Without a clId there is no cloud copy to delete, so false is returned and no request is
        // sent.
        if (clId == 0L) {
            KLog.v(TAG(), "commitDelete skip (no clId)")
            return false
        }
        KLog.v(TAG(), "commitDelete")

        val url = KCloudEndpoint.getSavedLocationsUrl(auth.cloudServerType, clId)
        val request = KCloudRequest(url, KNetRequestMethod.DELETE, auth.accessToken, TAG())

        val result = request.execute()
        if (!result.success) {
            KLog.e(TAG(), "commitDelete FAILED", result)
            return false
        }
        // Only the request outcome is reported; no local state is changed here.
        return true
    }

    override val supportsCloudExternalId = true

    object Local {

        const val TAG = "${KCloudSavedLocation.TAG}:Local"

        /**
         * Builds the starting JSON with the user's clId, then goes through the JSON-string
         * overload.
         */
        fun create(userClId: Long): KCloudSavedLocation = create(KCloudEntity.Local.createJsonWithUserClId(userClId))

        fun create(jsonStr: String): KCloudSavedLocation =
            KCloudEntity.create(KEntityType.SAVED_LOCATION, jsonStr) as KCloudSavedLocation

        fun create(json: JsonObject): KCloudSavedLocation =
            KCloudEntity.create(KEntityType.SAVED_LOCATION, json) as KCloudSavedLocation

        @Suppress("UNCHECKED_CAST")
        private fun getDao(): KCloudSavedLocationDao<KCloudSavedLocation> =
            KDatabaseManager.get().getDao(KEntityType.SAVED_LOCATION) as? KCloudSavedLocationDao<KCloudSavedLocation>
                ?: throw IllegalStateException("Unable to get KCloudSavedLocationDao")

        /**
         * Only list queries are deduped; the single lookups below return the DAO's result as is,
         * null when nothing matches.
         */
        suspend fun queryAll(): List<KCloudSavedLocation> = KCloudEntity.Local.dedupe(getDao().queryAll())

        suspend fun queryAll(userClId: Long): List<KCloudSavedLocation> =
            KCloudEntity.Local.dedupe(getDao().queryAll(userClId))

        suspend fun queryClId(clId: Long): KCloudSavedLocation? = getDao().queryClId(clId)

        suspend fun queryDbId(dbId: Long): KCloudSavedLocation? = getDao().queryDbId(dbId)

        suspend fun queryToken(token: String): KCloudSavedLocation? = getDao().queryToken(token)

    }

    object Remote {

        const val TAG = "${KCloudSavedLocation.TAG}:Remote"

        @Suppress("UNCHECKED_CAST")
        suspend fun queryAll(auth: KCloudAuth): List<KCloudSavedLocation>? {
            val url = KCloudEndpoint.getSavedLocationsUrl(auth.cloudServerType, null)
            // A null list from the shared helper is passed through to the caller.
            return KCloudEntity.Remote.queryAll<KCloudSavedLocation>(KEntityType.SAVED_LOCATION,  auth,url)
        }

        suspend fun queryClId(auth: KCloudAuth, clId: Long): KCloudSavedLocation? {
            val url = KCloudEndpoint.getSavedLocationsUrl(auth.cloudServerType, clId)
            // The cast is to a nullable type, so a null result passes, but a non-null result of
            // another type throws.
            return KCloudEntity.Remote.queryClId(KEntityType.SAVED_LOCATION, auth, url) as KCloudSavedLocation?
        }
    }

}
