package com.ralrevio.kotlin_common.database.entity

import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltTableType
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.dao.KCloudHeartRateZoneDao

import kotlinx.serialization.json.JsonObject

abstract class KCloudHeartRateZone : KCloudEntity() {

    override fun TAG() = TAG + ":" + clId

    override val entityType : KEntityType
        get() = KEntityType.HEART_RATE_ZONE

    /**
     * This entity type maps to the HEARTRATE_ZONE_CFGS crux bolt table.
     */
    override val cruxBoltTableType : KCruxBoltTableType
        get() = KCruxBoltTableType.HEARTRATE_ZONE_CFGS

    /**
     * A missing "primary" flag reads as false, so a zone set is primary only when the json says
     * so.
     */
    val isPrimary : Boolean
        get() = getBoolean("primary", false)

    /**
     * Getters called without a default return a nullable value, so callers must handle a missing
     * age, max, resting, threshold or fitness app id.
     */
    val age : Double?
        get() = getDouble("age")

    val fitAppClId : Long?
        get() = getLong("fitness_app_id")

    val max : Int?
        get() = getInt("maximum")

    /**
     * A missing name reads as an empty string, never null.
     */
    val name : String
        get() = getStr("name", "")

    val resting : Int?
        get() = getInt("resting")

    val threshold : Int?
        get() = getInt("threshold_heart_rate")

    /**
     * zone_1 to zone_4 read as 0 when missing, while zone_5 to zone_10 read as null. A 0 from the
     * first four cannot be told apart from an absent value.
     */
    val zone1 : Int
        get() = getInt("zone_1", 0)

    val zone2 : Int
        get() = getInt("zone_2", 0)

    val zone3 : Int
        get() = getInt("zone_3", 0)

    val zone4 : Int
        get() = getInt("zone_4", 0)

    /**
     * Zones 5 to 10 have no default, so null here means the key is absent.
     */
    val zone5 : Int?
        get() = getInt("zone_5")

    val zone6 : Int?
        get() = getInt("zone_6")

    val zone7 : Int?
        get() = getInt("zone_7")

    val zone8 : Int?
        get() = getInt("zone_8")

    val zone9 : Int?
        get() = getInt("zone_9")

    val zone10 : Int?
        get() = getInt("zone_10")

    /**
     * A missing "zone_count" reads as 0. It is not checked against which zone fields are present.
     */
    val zoneCount : Int
        get() = getInt("zone_count", 0)

    //
    // Helper objects for accessing remote and local KCloudHeartRateZones.
    //
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Helper object for accessing local KCloudHeartRateZones.
     */
    object Local {

        /**
         * Create an entity from the given json.
         */
        fun create(jsonStr: String) = KCloudEntity.create(KEntityType.HEART_RATE_ZONE, jsonStr) as KCloudHeartRateZone

        /**
         * Create an entity from the given json.
         */
        fun create(json: JsonObject) = KCloudEntity.create(KEntityType.HEART_RATE_ZONE, json) as KCloudHeartRateZone

        /**
         * Query all local KCloudHeartRateZones
         * @return The list of KCloudHeartRateZones.
         */
        suspend fun queryAll() = KCloudEntity.Local.dedupe(getDao().queryAll())

        /**
         * Query all local KCloudHeartRateZones for the given user.
         * @param userClId The cloud id of the user.
         * @return The list of KCloudHeartRateZones.
         */
        suspend fun queryAll(userClId: Long) = KCloudEntity.Local.dedupe(getDao().queryAll(userClId))

        /**
         * Query the entity with the given cloud id.
         */
        suspend fun queryClId(clId: Long) = getDao().queryClId(clId)

        /**
         * Query the entity with the given db id.
         */
        suspend fun queryDbId(dbId: Long) = getDao().queryDbId(dbId)

        /**
         * Query the entity with the given token.
         */
        suspend fun queryToken(token: String) = getDao().queryToken(token)

        // A missing DAO or one of another type throws, so every query in Local can throw
        // IllegalStateException.
        private fun getDao() =
            KDatabaseManager.get().getDao(KEntityType.HEART_RATE_ZONE) as? KCloudHeartRateZoneDao<KCloudHeartRateZone>
                ?: throw IllegalStateException("Unable to get KCloudHeartRateZoneDao")
    }

    /**
     * Helper object for accessing remote KCloudHeartRateZones.
     */
    object Remote {

        /**
         * Query the cloud for all heart rate zones.
         * @return The list of cloud heart rate zones.
         */
        suspend fun queryAll(cloudAuth: KCloudAuth) = KCloudEntity.Remote.queryAll<KCloudHeartRateZone>(KEntityType.HEART_RATE_ZONE, cloudAuth)
    }

    //
    // KCloudHeartRateZones implementation details.
    //
    //////////////////////////////////////////////////////////////////////////////////////

    companion object {
        private const val TAG = "KCloudHeartRateZone"
    }
}
