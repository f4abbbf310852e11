/*
 * Exposes a speed-zone record stored as JSON through read-only typed properties. Local builds
 * instances from JSON and queries the database DAO, and Remote fetches all speed zones from the
 * cloud with a KCloudAuth. Every Local query resolves the DAO through getDao on each call, which
 * throws if the manager's DAO for SPEED_ZONE is not a KCloudSpeedZoneDao. List queries pass
 * through dedupe, while single-record lookups return the DAO result directly.
 */
package com.ralrevio.kotlin_common.database.entity

import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.dao.KCloudSpeedZoneDao
import kotlinx.serialization.json.JsonObject

abstract class KCloudSpeedZone : KCloudEntity() {

    companion object {
        private const val TAG = "KCloudSpeedZone"
    }

    object Local {

        fun create(jsonStr: String): KCloudSpeedZone {
            // The "as" cast throws ClassCastException if the factory returns any other type for
            // SPEED_ZONE.
            return KCloudEntity.create(KEntityType.SPEED_ZONE, jsonStr) as KCloudSpeedZone
        }

        fun create(json: JsonObject): KCloudSpeedZone {
            return KCloudEntity.create(KEntityType.SPEED_ZONE, json) as KCloudSpeedZone
        }

        suspend fun queryAll(): List<KCloudSpeedZone> {
            // Only list results are deduped; the single-record lookups below do not call dedupe.
            return KCloudEntity.Local.dedupe(getDao().queryAll())
        }

        suspend fun queryDbId(dbId: Long): KCloudSpeedZone? {
            return getDao().queryDbId(dbId)
        }

        /**
         * This overload returns only the rows for the given user cloud id.
         */
        suspend fun queryAll(userClId: Long): List<KCloudSpeedZone> {
            return KCloudEntity.Local.dedupe(getDao().queryAll(userClId))
        }

        suspend fun queryClId(clId: Long): KCloudSpeedZone? {
            return getDao().queryClId(clId)
        }

        suspend fun queryToken(token: String): KCloudSpeedZone? {
            return getDao().queryToken(token)
        }

        /**
         * The DAO is looked up on every call, and a wrong DAO class surfaces here as an
         * IllegalStateException.
         */
        private fun getDao(): KCloudSpeedZoneDao<KCloudSpeedZone> {
            val dao = KDatabaseManager.get().getDao(KEntityType.SPEED_ZONE)
            if (dao is KCloudSpeedZoneDao<*>) {
                // Generic arguments are erased at runtime, so the check above matched only the raw
                // DAO class.
                @Suppress("UNCHECKED_CAST")
                return dao as KCloudSpeedZoneDao<KCloudSpeedZone>
            } else {
                throw IllegalStateException("Unable to get KCloudSpeedZoneDao")
            }
        }
    }

    object Remote {

        /**
         * The nullable result is passed through from KCloudEntity.Remote.queryAll unchanged.
         */
        suspend fun queryAll(cloudAuth: KCloudAuth): List<KCloudSpeedZone>? {
            return KCloudEntity.Remote.queryAll(KEntityType.SPEED_ZONE, cloudAuth)
        }
    }

    /**
     * Appending clId lets log lines be told apart per record.
     */
    override fun TAG() = "${KCloudSpeedZone.TAG}:$clId"

    override val entityType: KEntityType
        get() = KEntityType.SPEED_ZONE

    /**
     * A stored record without a "primary" key reads as false.
     */
    val isPrimary: Boolean
        get() = getBoolean("primary", false)

    /**
     * The single-argument getters take no default, so these properties are nullable.
     */
    val age: Int?
        get() = getInt("age")

    val algorithmId: Int?
        get() = getInt("pace_zone_algorithm_id")

    val algorithmVersion: Int?
        get() = getInt("algorithm_version")

    /**
     * Reads as an empty string when no name is stored.
     */
    val name: String
        get() = getStr("name", "")

    val originatorTypeId: Int?
        get() = getInt("originator_type_id")

    val threshold: Double?
        get() = getDouble("threshold_speed")

    /**
     * Each of zone_1 through zone_10 is read on its own key, and none of these getters consults
     * zoneCount.
     */
    val zone1: Double?
        get() = getDouble("zone_1")

    val zone2: Double?
        get() = getDouble("zone_2")

    val zone3: Double?
        get() = getDouble("zone_3")

    val zone4: Double?
        get() = getDouble("zone_4")

    val zone5: Double?
        get() = getDouble("zone_5")

    val zone6: Double?
        get() = getDouble("zone_6")

    val zone7: Double?
        get() = getDouble("zone_7")

    val zone8: Double?
        get() = getDouble("zone_8")

    val zone9: Double?
        get() = getDouble("zone_9")

    val zone10: Double?
        get() = getDouble("zone_10")

    /**
     * Reads as 0 when the key is absent.
     */
    val zoneCount: Int
        get() = getInt("zone_count", 0)
}
