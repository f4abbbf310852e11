/*
 * Exposes a fitness app record as read-only typed views over the entity's JSON, with fixed entity
 * and table types and a deleted flag that is always false. Missing string keys read as empty
 * strings, so callers never get null for those fields. The Local object reaches the fitness app
 * DAO through KDatabaseManager for database lookups, and queryAll passes its results through the
 * shared dedupe. Local.create builds instances from JSON through the generic KCloudEntity factory
 * and casts the result. Remote fetches one app from the server by cloud id.
 */
package com.ralrevio.kotlin_common.database.entity

import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.model.KCloudAvatar
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltTableType
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.dao.KCloudFitnessAppDao
import com.ralrevio.kotlin_common.platform.file.KFile
import com.ralrevio.kotlin_common.platform.file.KFileManager

import kotlinx.serialization.json.JsonObject

abstract class KCloudFitnessApp : KCloudEntity() {

    val displayName: String
        get() = getStr("display_name", "")
    
    val icon: KCloudAvatar?
        get() {
            // A missing icon key or one that is not a JSON object yields null instead of throwing.
            val jo = json()["icon"] as? JsonObject
            return if (jo == null) null else KCloudAvatar.fromJson(jo)
        }

    val name: String
        get() = getStr("name", "")

    val notes: String
        get() = getStr("notes", "")

    val platform: String
        get() = getStr("platform", "")

    /**
     * Resolved from clId through KFileManager on every access, not cached, so it follows the
     * current clId.
     */
    val thumbnailFile: KFile?
        get() = KFileManager.get().getFitnessAppThumbnailFile(clId)

    /**
     * Appends the cloud id, e.g. clId 42 gives "KCloudFitnessApp:42".
     */
    override fun TAG(): String = "$TAG:$clId"

    override val cruxBoltTableType: KCruxBoltTableType get() {
        return KCruxBoltTableType.FITNESS_APPS
    }

    override val entityType: KEntityType get() {
        return KEntityType.FITNESS_APP
    }

    // Fitness apps are never marked as deleted
    override var deleted: Boolean
        get() = false
        set(value) {}

    override fun toStringExtras() = "[$name]"

    companion object {
        private const val TAG = "KCloudFitnessApp"
    }

    object Local {

        suspend fun queryAll(): List<KCloudFitnessApp> {
            // The DAO's list can hold more than one row for an entity, so it goes through the
            // shared dedupe before it is returned.
            return KCloudEntity.Local.dedupe(getDao().queryAll())
        }

        suspend fun queryClId(clId: Long): KCloudFitnessApp? {
            @Suppress("UNCHECKED_CAST")
            return getDao().queryClId(clId)
        }

        suspend fun queryDbId(dbId: Long): KCloudFitnessApp? {
            @Suppress("UNCHECKED_CAST")
            return getDao().queryDbId(dbId)
        }

        suspend fun queryToken(token: String): KCloudFitnessApp? {
            @Suppress("UNCHECKED_CAST")
            return getDao().queryToken(token)
        }

        fun create(jsonStr: String): KCloudFitnessApp {
            // The as cast throws ClassCastException if the factory builds another type for
            // FITNESS_APP.
            @Suppress("UNCHECKED_CAST")
            return KCloudEntity.create(KEntityType.FITNESS_APP, jsonStr) as KCloudFitnessApp
        }

        fun create(json: JsonObject): KCloudFitnessApp {
            @Suppress("UNCHECKED_CAST")
            return KCloudEntity.create(KEntityType.FITNESS_APP, json) as KCloudFitnessApp
        }

        private fun getDao(): KCloudFitnessAppDao<KCloudFitnessApp> {
            // The as? check fails for a missing DAO or one of the wrong class and becomes an
            // IllegalStateException. Every Local query depends on it, and the generic argument
            // itself is unchecked because of erasure.
            @Suppress("UNCHECKED_CAST")
            return KDatabaseManager.get().getDao(KEntityType.FITNESS_APP) as? KCloudFitnessAppDao<KCloudFitnessApp>
                ?: throw IllegalStateException("Unable to get KCloudFitnessAppDao")
        }
    }

    object Remote {

        suspend fun queryClId(cloudAuth: KCloudAuth, clId: Long): KCloudFitnessApp? {
            return KCloudEntity.Remote.queryClId(KEntityType.FITNESS_APP, cloudAuth, clId)
        }
    }
}
