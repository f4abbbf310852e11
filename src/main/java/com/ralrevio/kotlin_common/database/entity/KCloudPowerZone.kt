/*
 * Models one power zone configuration stored as a cloud entity, where each property looks up a key
 * in the entity's data and either falls back to a default or returns null when the key is missing.
 * The entity type and table type tie this class to POWER_ZONE and POWER_ZONE_CFGS. Local wraps the
 * DAO that KDatabaseManager registers for POWER_ZONE and runs list results through
 * KCloudEntity.Local.dedupe. Remote hands the fetch straight to KCloudEntity.Remote.queryAll.
 */
package com.ralrevio.kotlin_common.database.entity

import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltTableType
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.dao.KCloudPowerZoneDao

import kotlinx.serialization.json.JsonObject

/**
 * A POWER_ZONE cloudResponseEntity.
 */
abstract class KCloudPowerZone : KCloudEntity() {

    companion object {
        private const val TAG = "KCloudPowerZone"
    }

    /**
     * Appending clId lets log lines tell one zone record from another.
     */
    override fun TAG(): String {
        return "$TAG:$clId"
    }

    override val cruxBoltTableType: KCruxBoltTableType
        get() = KCruxBoltTableType.POWER_ZONE_CFGS
    override val entityType: KEntityType
        get() = KEntityType.POWER_ZONE

    /**
     * A record without a "primary" key counts as not primary.
     */
    val isPrimary get() = getBoolean("primary", false)

    /** Determines which [KCruxPowerZoneAlgorithm] will be used. */
    val algorithmId: Int? get() = getInt("power_zone_algorithm_id")

    val ac: Int? get() = getInt("ac")
    val age: Int? get() = getInt("age")
    val criticalPower: Int? get() = getInt("critical_power")
    val ftp: Int? get() = getInt("ftp")
    val map: Int? get() = getInt("map")
    val nm: Int? get() = getInt("nm")

    // Name
    val name: String get() = getStr("name", "")

    val fitAppClId: Long? get() = getLong("fitness_app_id")
    val workoutTypeFamilyId: Int? get() = getInt("workout_type_family_id")
    val workoutTypeId: Int? get() = getInt("workout_type_id")
    val workoutTypeLocationId: Int? get() = getInt("workout_type_location_id")

    val originatorTypeId: Int? get() = getInt("originator_type_id")

    /**
     * A missing count reads as 0, so it can't be told apart from an explicit zero.
     */
    val zoneCount : Int get() = getInt("zone_count", 0)

    /**
     * Zones 1 to 5 fall back to 0 when absent.
     */
    val zone1 : Int get() = getInt("zone_1", 0)
    val zone2 : Int get() = getInt("zone_2", 0)
    val zone3 : Int get() = getInt("zone_3", 0)
    val zone4 : Int get() = getInt("zone_4", 0)
    val zone5 : Int get() = getInt("zone_5", 0)

    /**
     * Zones 6 to 10 return null when absent, so callers must handle both the 0 and the null cases.
     */
    val zone6 : Int? get() = getInt("zone_6")
    val zone7 : Int? get() = getInt("zone_7")
    val zone8 : Int? get() = getInt("zone_8")
    val zone9 : Int? get() = getInt("zone_9")
    val zone10 : Int? get() = getInt("zone_10")

    object Local {
        // The DAO is fetched again on every access instead of being cached. The star-projected
        // type check can't verify the type argument, which is why the unchecked-cast warning is
        // suppressed.
        private val dao: KCloudPowerZoneDao<KCloudPowerZone>
            @Suppress("UNCHECKED_CAST")
            get() {
                val dao = KDatabaseManager.get().getDao(KEntityType.POWER_ZONE)
                if (dao is KCloudPowerZoneDao<*>) {
                    return dao as KCloudPowerZoneDao<KCloudPowerZone>
                } else {
                    throw IllegalStateException("Unable to get KCloudPowerZoneDao")
                }
            }

        suspend fun queryAll(): List<KCloudPowerZone> {
            val results = dao.queryAll()
            // Only the list queries are deduplicated; the single-record lookups below return the
            // DAO result unchanged.
            return KCloudEntity.Local.dedupe(results)
        }

        suspend fun queryAll(userClId: Long): List<KCloudPowerZone> {
            val results = dao.queryAll(userClId)
            return KCloudEntity.Local.dedupe(results)
        }

        suspend fun queryClId(clId: Long): KCloudPowerZone? {
            return dao.queryClId(clId)
        }

        suspend fun queryDbId(dbId: Long): KCloudPowerZone? {
            return dao.queryDbId(dbId)
        }

        suspend fun queryToken(token: String): KCloudPowerZone? {
            return dao.queryToken(token)
        }

        fun create(jsonStr: String): KCloudPowerZone {
            // The result is cast to KCloudPowerZone, so a factory result of any other type fails
            // with ClassCastException.
            val entity = create<KCloudPowerZone>(KEntityType.POWER_ZONE, jsonStr)
            return entity as KCloudPowerZone
        }

        fun create(jsonObject: JsonObject): KCloudPowerZone {
            val entity = create<KCloudPowerZone>(KEntityType.POWER_ZONE, jsonObject)
            return entity as KCloudPowerZone
        }
    }

    object Remote {

        /**
         * The nullable result is passed through exactly as the shared remote query returns it.
         */
        suspend fun queryAll(cloudAuth: KCloudAuth): List<KCloudPowerZone>? {
            return KCloudEntity.Remote.queryAll(KEntityType.POWER_ZONE, cloudAuth)
        }
    }
}
