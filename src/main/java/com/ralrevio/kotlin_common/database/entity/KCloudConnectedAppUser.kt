/*
 * Models one user's authorization of a connected app as a cloud entity whose deleted flag always
 * reads false and ignores writes. Remote.queryAll fetches the connected apps, and getAuthApps
 * takes the connected_app_user object embedded in each app and stamps it with that app's clId, the
 * app's name and the caller's user clId. dehydrate later writes connectedAppClId back into the
 * outgoing map as connected_app_id. Local methods reach the database through the DAO registered
 * for CONNECTED_APP_USER, and the list queries pass their rows through dedupe.
 */
package com.ralrevio.kotlin_common.database.entity

import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.dao.KCloudConnectedAppUserDao
import com.ralrevio.kotlin_common.database.dao.KDao
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

@kotlinx.serialization.ExperimentalSerializationApi
abstract class KCloudConnectedAppUser : KCloudEntity() {

    companion object {

        private const val TAG = "KCloudConnectedAppUser"
    }

    ////////////////////// Database Properties //////////////////////

    abstract var connectedAppClId: Long

    /**
     * Connected app users are never marked as deleted.
     */
    override var deleted: Boolean
        get() = false
        set(value) {}

    ////////////////////// Overrides //////////////////////

    override fun TAG(): String = "${TAG}:${clId}"

    override val entityType: KEntityType get() = KEntityType.CONNECTED_APP_USER

    /**
     * Adds the connected app's cloud id to the dehydrated map.
     */
    override fun dehydrate(map: MutableMap<String, JsonElement>) {
        // The base fields go in first, so if the base also writes connected_app_id, the value from
        // connectedAppClId is the one left in the map.
        super.dehydrate(map)
        map["connected_app_id"] = JsonPrimitive(connectedAppClId)
    }

    /**
     * Stores the id both in the JSON under user_id and in the userClId property, so readers of
     * either source see the same user.
     */
    fun setUserClid(userClId: Long) {
        setNum("user_id", userClId)
        this.userClId = userClId
    }

    ////////////////////// getProperty Methods //////////////////////

    fun getConnectedAppId() = getLong("connected_app_id")

    /**
     * This returns the stored property, while getConnectedAppId reads connected_app_id from the
     * JSON; the two can differ until dehydrate copies the property into the map.
     */
    fun getConnAppClId(): Long = connectedAppClId

    /**
     * With no name key and clId 42, this returns "ConnectedApp:42".
     */
    fun getName() = getStr("name", "ConnectedApp:${clId}")

    fun isImportPlans() = getBoolean("import_plans", false)

    fun isImportRoutes() = getBoolean("import_routes", false)

    fun isImportSegments() = getBoolean("import_segments", false)

    fun isImportSummaries() = getBoolean("import_summaries", false)

    fun isShareSummaries() = getBoolean("share_summaries", false)

    /**
     * Like the flags above, a missing key reads as false.
     */
    fun isAutoShareSummaries() = getBoolean("auto_share_summaries", false)

    ////////////////////// setProperty Methods //////////////////////

    fun setName(name: String) = setStr("name", name)

    ////////////////////// Local Methods //////////////////////

    object Local {

        private const val TAG = "KCloudConnectedAppUser:Local"

        /**
         * Creates a local ConnectedAppUser entity from a JSON string.
         */
        fun create(jsonStr: String): KCloudConnectedAppUser {
            // The as cast throws ClassCastException if the factory builds a different entity type
            // for this JSON.
            return create(KEntityType.CONNECTED_APP_USER, jsonStr) as KCloudConnectedAppUser
        }

        /**
         * Creates a local ConnectedAppUser entity from a JSON object.
         */
        fun create(json: JsonObject): KCloudConnectedAppUser = create(KEntityType.CONNECTED_APP_USER, json) as KCloudConnectedAppUser

        /**
         * Gets all local ConnectedAppUser entity objects.
         */
        suspend fun queryAll(): List<KCloudConnectedAppUser> {
            return KCloudEntity.Local.dedupe(getDao().queryAll())
        }

        /**
         * Gets all local ConnectedApp entity objects for a user with the given clId
         */
        suspend fun queryAll(userClId: Long): List<KCloudConnectedAppUser> {
            // Filtering by user happens in the DAO query, and only the returned rows are passed
            // through dedupe.
            return KCloudEntity.Local.dedupe(getDao().queryAll(userClId))
        }

        /**
         * Gets a local ConnectedAppUser entity object, given its clId.
         */
        suspend fun queryClId(clId: Long): KCloudConnectedAppUser? {
            return getDao().queryClId(clId)
        }

        /**
         * Gets a local ConnectedAppUser entity object, given its dbId.
         */
        suspend fun queryDbId(dbId: Long): KCloudConnectedAppUser? {
            return getDao().queryDbId(dbId)
        }

        /**
         * Gets a local ConnectedAppUser entity object, given its token.
         */
        suspend fun queryToken(token: String): KCloudConnectedAppUser? {
            return getDao().queryToken(token)
        }

        private fun getDao(): KCloudConnectedAppUserDao<KCloudConnectedAppUser> {
            val kDao: KDao<out KEntity> = KDatabaseManager.get().getDao(KEntityType.CONNECTED_APP_USER)
            // A DAO of the wrong class makes as? yield null, which becomes an
            // IllegalStateException; the generic element type is not checked at runtime.
            return kDao as? KCloudConnectedAppUserDao<KCloudConnectedAppUser> ?:
                throw IllegalStateException("Unable to get KCloudConnectedAppUserDao")
        }

    }

    ////////////////////// Cloud Methods //////////////////////

    object Remote {

        suspend fun queryAll(cloudAuth: KCloudAuth): List<KCloudConnectedAppUser>? {
            // A null app list is passed on as null, whereas apps with no authorized user give an
            // empty list.
            val connectedApps = KCloudConnectedApp.Remote.queryAll(cloudAuth) ?: return null
            return getAuthApps(connectedApps, cloudAuth.userClId)
        }

        /**
         * For apps with clId 5 (with a connected_app_user object) and clId 6 (without one), the
         * result holds one user with connectedAppClId 5, app 5's name and the given userClId.
         */
        fun getAuthApps(connApps: List<KCloudConnectedApp>, userClId: Long): List<KCloudConnectedAppUser> {
            val ret: MutableList<KCloudConnectedAppUser> = ArrayList()
            for (connectedApp in connApps) {
                val connectedAppClId = connectedApp.clId
                val connectedAppUser = connectedApp.getAuthApp()
                // getAuthApp returns null when the icon-free app has no connected_app_user key or
                // that value is not a JSON object, and such apps are skipped.
                if (connectedAppUser != null) {
                    connectedAppUser.connectedAppClId = connectedAppClId
                    connectedAppUser.setName(connectedApp.name)
                    connectedAppUser.setUserClid(userClId)
                    ret.add(connectedAppUser)
                }
            }
            return ret
        }

    }
}
