/*
 * Models a fitness profile as typed views over its JSON: the linked fitness app's cloud id, four
 * optional dimensions, a threshold heart rate and a workout type group. The Local object reads
 * profiles from the fitness profile DAO, for all users or for one user, and dedupes list results.
 * It also creates instances through the shared KCloudEntity factory, including a fresh profile
 * seeded with a user's cloud id. Remote builds the fitness profiles endpoint from the auth's
 * server type. It then fetches either the whole collection (id null) or a single profile by cloud
 * id.
 */
package com.ralrevio.kotlin_common.database.entity

import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.request.KCloudEndpoint
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltTableType
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.dao.KCloudFitnessProfileDao

import kotlinx.serialization.json.JsonObject

abstract class KCloudFitnessProfile : KCloudEntity() {

    fun getFitAppClId(): Long {
        // The linked fitness app's cloud id falls back to 14 when fitness_app_id is absent.
        return getLong("fitness_app_id", 14L)
    }

    /**
     * The dimensions and the threshold heart rate are read without a default, so callers must
     * handle null.
     */
    val dim1: Int?
        get() = getInt("dim_1")

    val dim2: Int?
        get() = getInt("dim_2")

    val dim3: Int?
        get() = getInt("dim_3")

    val dim4: Int?
        get() = getInt("dim_4")

    val thresholdHrBpm: Int?
        get() = getInt("threshold_hr")

    val workoutTypeGroup: KCruxWorkoutTypeGroup
        get() {
            // A missing workout_type_family_id falls back to UNKNOWN's code. fromCode also
            // receives UNKNOWN as its fallback, so an unrecognised code ends as UNKNOWN as well.
            val code = getInt("workout_type_family_id", KCruxWorkoutTypeGroup.UNKNOWN.code)
            return KCruxWorkoutTypeGroup.fromCode(code, KCruxWorkoutTypeGroup.UNKNOWN)
        }

    override fun TAG(): String = "$TAG:$clId"

    override val entityType: KEntityType get() {
        return KEntityType.FITNESS_PROFILE
    }

    override val cruxBoltTableType: KCruxBoltTableType get() {
        return KCruxBoltTableType.FITNESS_PROFILES
    }

    companion object {
        const val TAG = "KCloudFitnessProfile"
    }

    object Local {
        const val TAG = "KCloudFitnessProfile:Local"

        suspend fun queryAll(): List<KCloudFitnessProfile> {
            return KCloudEntity.Local.dedupe(getDao().queryAll())
        }

        /**
         * Restricts the DAO query to one user's profiles, then applies the same dedupe as the
         * unfiltered overload.
         */
        suspend fun queryAll(userClId: Long): List<KCloudFitnessProfile> {
            return KCloudEntity.Local.dedupe(getDao().queryAll(userClId))
        }

        suspend fun queryClId(clId: Long): KCloudFitnessProfile? {
            @Suppress("UNCHECKED_CAST")
            return getDao().queryClId(clId)
        }

        suspend fun queryDbId(dbId: Long): KCloudFitnessProfile? {
            @Suppress("UNCHECKED_CAST")
            return getDao().queryDbId(dbId)
        }

        suspend fun queryToken(token: String): KCloudFitnessProfile? {
            @Suppress("UNCHECKED_CAST")
            return getDao().queryToken(token)
        }

        fun create(userClId: Long): KCloudFitnessProfile {
            // Seeds new profile JSON with the owning user's cloud id and sends it through the
            // shared factory, via the matching create overload.
            return create(KCloudEntity.Local.createJsonWithUserClId(userClId))
        }

        fun create(jsonStr: String): KCloudFitnessProfile {
            @Suppress("UNCHECKED_CAST")
            return KCloudEntity.create(KEntityType.FITNESS_PROFILE, jsonStr) as KCloudFitnessProfile
        }

        fun create(json: JsonObject): KCloudFitnessProfile {
            @Suppress("UNCHECKED_CAST")
            return KCloudEntity.create(KEntityType.FITNESS_PROFILE, json) as KCloudFitnessProfile
        }

        /**
         * Placed on the whole function so that it covers the unchecked generic cast inside.
         */
        @Suppress("UNCHECKED_CAST")
        private fun getDao(): KCloudFitnessProfileDao<KCloudFitnessProfile> {
            return KDatabaseManager.get().getDao(KEntityType.FITNESS_PROFILE) as? KCloudFitnessProfileDao<KCloudFitnessProfile>
                ?: throw IllegalStateException("Unable to get KCloudFitnessProfileDao")
        }
    }

    object Remote {
        const val TAG = "KCloudFitnessProfile:Remote"

        suspend fun queryAll(cloudAuth: KCloudAuth): List<KCloudFitnessProfile>? {
            // A null id gives the collection URL. The result is nullable, so callers must handle a
            // failed or empty remote query.
            val fitnessProfilesUrl = KCloudEndpoint.getFitnessProfilesUrl(cloudAuth.cloudServerType, null)
            return KCloudEntity.Remote.queryAll(KEntityType.FITNESS_PROFILE, cloudAuth, fitnessProfilesUrl)
        }

        suspend fun queryClId(cloudAuth: KCloudAuth, clId: Long): KCloudFitnessProfile? {
            // Unlike the fitness app lookup, this passes an explicit per-id URL to the shared
            // remote query.
            val fitnessProfilesUrl = KCloudEndpoint.getFitnessProfilesUrl(cloudAuth.cloudServerType, clId)
            return KCloudEntity.Remote.queryClId(KEntityType.FITNESS_PROFILE, cloudAuth, fitnessProfilesUrl)
        }
    }
}
