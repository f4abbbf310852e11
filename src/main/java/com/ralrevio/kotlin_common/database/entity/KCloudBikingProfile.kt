/*
 * Offers a read-only view of a biking profile stored as entity JSON, with each property reading
 * one key on every access and returning a nullable value. The nested "rider_type" object is
 * wrapped in KCloudBikingProfileRiderType when present. Remote gets the full list from the cloud
 * through the generic KCloudEntity.Remote query. Local creates instances through the shared
 * factory, queries them and can hard-delete all of them through the DAO from KDatabaseManager.
 */
package com.ralrevio.kotlin_common.database.entity

import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltTableType
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.dao.KCloudBikingProfileDao
import kotlinx.serialization.json.JsonObject

abstract class KCloudBikingProfile : KCloudEntity() {

    // =============================================================================================
    // Properties
    // =============================================================================================

    override val entityType get() = KEntityType.BIKING_PROFILE

    /**
     * Adding clId gives per-record log tags such as "KCloudBikingProfile:7".
     */
    override fun TAG() = "$TAG:$clId"

    /**
     * Always false with writes ignored, so profiles are never flagged deleted through this
     * property.
     */
    override var deleted: Boolean
        get() = false
        set(value) {}

    /**
     * The key is "fitness_app_id", not a name that matches the property.
     */
    val fitAppClId: Long? get() = getLong("fitness_app_id")

    val workoutTypeId: Int? get() = getInt("workout_type_id")

    val workoutTypeFamilyId: Int? get() = getInt("workout_type_family_id")

    val workoutTypeLocationId: Int? get() = getInt("workout_type_location_id")

    val power5s: Int? get() = getInt("power_5s")

    val power1m: Int? get() = getInt("power_1m")

    val power5m: Int? get() = getInt("power_5m")

    val power20m: Int? get() = getInt("power_20m")

    val thresholdHeartRate: Int? get() = getInt("threshold_heart_rate")

    val thresholdCadence: Int? get() = getInt("threshold_cadence")

    val riderWeaknessId: Int? get() = getInt("rider_weakness_id")

    val riderTypeId: Int? get() = getInt("rider_type_id")

    /**
     * The value is re-read and re-wrapped on each access, so no instance is cached.
     */
    val riderType: KCloudBikingProfileRiderType?
        get() {
            val riderTypeE = json()["rider_type"]
            // Only a JSON object is wrapped; a missing key or any other element kind, such as a
            // primitive, gives null.
            return if (riderTypeE != null && riderTypeE is JsonObject) KCloudBikingProfileRiderType(riderTypeE) else null
        }

    /**
     * Ties this entity to the BIKING_PROFILES table type.
     */
    override val cruxBoltTableType get() = KCruxBoltTableType.BIKING_PROFILES

    // =============================================================================================
    // Remote Entity Methods
    // =============================================================================================

    object Remote {

        /**
         * The nullable list from the shared remote query is passed through unchanged.
         */
        suspend fun queryAll(cloudAuth: KCloudAuth): List<KCloudBikingProfile>? {
            return KCloudEntity.Remote.queryAll(KEntityType.BIKING_PROFILE, cloudAuth)
        }
    }

    // =============================================================================================
    // Local Entity Methods
    // =============================================================================================

    object Local {

        fun create(jsonStr: String): KCloudBikingProfile {
            // The "as" cast throws ClassCastException if the factory returns another type for
            // BIKING_PROFILE.
            return KCloudEntity.create(KEntityType.BIKING_PROFILE, jsonStr) as KCloudBikingProfile
        }

        fun create(json: JsonObject): KCloudBikingProfile {
            return KCloudEntity.create(KEntityType.BIKING_PROFILE, json) as KCloudBikingProfile
        }

        /**
         * Removes every stored profile through the DAO; it does not go through the deleted flag.
         */
        suspend fun hardDeleteAll() {
            getDao().hardDeleteAll()
        }

        suspend fun queryAll(): List<KCloudBikingProfile> {
            // List queries are passed through dedupe; single lookups are not.
            return KCloudEntity.Local.dedupe(getDao().queryAll())
        }

        suspend fun queryAll(userClId: Long): List<KCloudBikingProfile> {
            return KCloudEntity.Local.dedupe(getDao().queryAll(userClId))
        }

        suspend fun queryClId(clId: Long): KCloudBikingProfile? {
            return getDao().queryClId(clId)
        }

        suspend fun queryDbId(dbId: Long): KCloudBikingProfile? {
            return getDao().queryDbId(dbId)
        }

        suspend fun queryToken(token: String): KCloudBikingProfile? {
            return getDao().queryToken(token)
        }

        /**
         * A missing or wrongly typed DAO turns into an IllegalStateException on the first Local
         * call that needs it.
         */
        @Suppress("UNCHECKED_CAST")
        private fun getDao() =
            KDatabaseManager.get().getDao(
                KEntityType.BIKING_PROFILE
            ) as? KCloudBikingProfileDao<KCloudBikingProfile>
                ?: throw IllegalStateException("Unable to get KCloudBikingProfileDao")
    }

    // =============================================================================================
    // Companion
    // =============================================================================================

    companion object {
        /**
         * Private, unlike the spindown TAG, so only this class can use it.
         */
        private const val TAG = "KCloudBikingProfile"
    }
}
