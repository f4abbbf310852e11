/*
 * Represents a workout as a cloud entity whose fields are read from its JSON, and derives its
 * start time and linked plan ids from that JSON. Local builds workouts from JSON or a user id and
 * runs typed queries through the workout DAO, deduping list results. Remote pages through the
 * bookends endpoint for a seven-day window and fills two caller-owned maps keyed by cloud id.
 * processGraphJson stores each workout and hands its embedded plans to processPlanJson.
 * processPlanJson keeps the first copy of each plan and raises its update time to the newest
 * workout that references it.
 */
package com.ralrevio.kotlin_common.database.entity

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.request.KCloudEndpoint
import com.ralrevio.kotlin_common.cloud.request.KCloudRequest
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMethod
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltTableType
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.dao.KCloudWorkoutDao
import com.ralrevio.kotlin_common.datatypes.KTimeInstant
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.platform.dateUtils
import com.ralrevio.kotlin_common.utils.KLog
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Concrete instances come from KCloudEntity.create with KEntityType.WORKOUT, and the Local and
 * Remote helpers cast that result to this type.
 */
abstract class KCloudWorkout : KCloudEntity() {

    companion object {
        const val TAG = "KCloudWorkout"
    }

    override fun TAG(): String {
        return "KCloudWorkout:$clId"
    }

    override val entityType: KEntityType
        get() = KEntityType.WORKOUT

    override val supportsCloudSoftDelete: Boolean
        get() = true

    override val cruxBoltTableType: KCruxBoltTableType
        get() = KCruxBoltTableType.WORKOUTS

    val name: String
        get() = getStr("name", "")

    val startTimeMs: Long
        get() {
            // A positive day_code takes priority over the starts timestamp, so a workout carrying
            // both uses the day code; with neither present the result is 0.
            val dayCode: Int = getInt("day_code", 0)
            return if (dayCode > 0) {
                dateUtils.getTimeMsFromDayCode(dayCode)
            } else {
                getTimeMs("starts", 0L)
            }
        }

    /**
     * Collects ids from the single plan object and from every object in plan_group.plans; the set
     * drops an id that appears in both, and the result is empty when neither key is present.
     */
    val planClIds: Set<Long>
        get() {
            val planClIds: MutableSet<Long> = mutableSetOf()

            val jObj = kJson()

            jObj.getJson("plan")
                ?.getNum("id")
                ?.let { planClId -> planClIds.add(planClId.toLong()) }

            jObj.getJson("plan_group")
                ?.getJsonArray("plans")
                ?.forEach {
                    if (it is JsonObject) {
                        // Entries that are not objects, or whose id is not a whole number, are
                        // skipped without error.
                        it["id"]
                            ?.jsonPrimitive?.longOrNull
                            ?.let { planClId -> planClIds.add(planClId) }
                    }
                }

            return planClIds
        }

    object Local {
        const val TAG = "${KCloudWorkout.TAG}:Local"

        /**
         * Builds the base JSON carrying only the user cloud id, then goes through the same factory
         * as the JSON overloads.
         */
        fun create(userClId: Long): KCloudWorkout {
            return create(KCloudEntity.Local.createJsonWithUserClId(userClId))
        }

        fun create(jsonStr: String): KCloudWorkout {
            return KCloudEntity.create(KEntityType.WORKOUT, jsonStr) as KCloudWorkout
        }

        fun create(json: JsonObject): KCloudWorkout {
            return KCloudEntity.create(KEntityType.WORKOUT, json) as KCloudWorkout
        }

        /**
         * List queries pass through KCloudEntity.Local.dedupe, while the single-row lookups below
         * return the DAO result unchanged.
         */
        suspend fun queryAll(): List<KCloudWorkout> {
            return KCloudEntity.Local.dedupe(getDao().queryAll())
        }

        suspend fun queryAll(userClId: Long): List<KCloudWorkout> {
            return KCloudEntity.Local.dedupe(getDao().queryAll(userClId))
        }

        suspend fun queryActive(): List<KCloudWorkout> {
            return KCloudEntity.Local.dedupe(getDao().queryActive())
        }

        suspend fun queryActive(userClId: Long): List<KCloudWorkout> {
            return KCloudEntity.Local.dedupe(getDao().queryActive(userClId))
        }

        suspend fun queryForBookendSync(userClId: Long): List<KCloudWorkout> {
            return KCloudEntity.Local.dedupe(getDao().queryForBookendSync(userClId))
        }

        suspend fun queryClId(clId: Long): KCloudWorkout? {
            return getDao().queryClId(clId)
        }

        suspend fun queryDbId(dbId: Long): KCloudWorkout? {
            return getDao().queryDbId(dbId)
        }

        suspend fun queryToken(token: String): KCloudWorkout? {
            return getDao().queryToken(token)
        }

        private fun getDao(): KCloudWorkoutDao<KCloudWorkout> {
            val dao = KDatabaseManager.get().getDao(KEntityType.WORKOUT)
            // The cast checks only the DAO class, not its type argument; when the DAO registered
            // for WORKOUT is not a KCloudWorkoutDao, error throws IllegalStateException.
            return dao as? KCloudWorkoutDao<KCloudWorkout> ?: error("Unable to get KCloudWorkoutDao")
        }
    }

    object Remote {

        const val TAG = "${KCloudWorkout.TAG}:Remote"

        suspend fun queryBookends(
            cloudAuth: KCloudAuth,
            workouts: MutableMap<Long, KCloudWorkout>,
            plans: MutableMap<Long, KCloudPlan>
        ): Boolean {
            // Read once here so the final log line can report the total time across all pages.
            val upTimeMs =  KTimePeriod.upTimeMs()

            val prevMidnight: KTimeInstant = KTimeInstant.prevMidnight()
            // The window starts at the previous midnight and ends seven days later, and every page
            // request uses these same bounds.
            val nextMidnight: KTimeInstant = prevMidnight.add(KTimePeriod.fromDays(7.0))

            var page = 1

            // Any failed request, empty body or non-object body returns false right away, and
            // entries added from earlier pages remain in the caller's maps.
            while (true) {
                val url = KCloudEndpoint.getUserWorkoutsBookendsUrl(
                    cloudAuth.userClId, cloudAuth.cloudServerType,
                    false, prevMidnight, nextMidnight, page
                )

                val req = KCloudRequest(url, KNetRequestMethod.GET, cloudAuth.accessToken, TAG)
                val result = req.execute()
                if (!result.success) {
                    KLog.e(TAG, "queryBookends FAILED", result)
                    return false
                } else {
                    val content = result.content
                    if (content == null) {
                        KLog.e(TAG, "queryBookends no content", result)
                        return false
                    } else {
                        val jElement = KJsonObject.parseJsonElement(content)
                        val jGraph = jElement as? JsonObject
                        if (jGraph == null) {
                            KLog.v(TAG, "queryBookends no jRemotes", result)
                            return false
                        } else {
                            // The count is the size of the workouts array, or 0 when it is
                            // missing. For example, pages returning 50, 50 and then 12 workouts
                            // fetch pages 1 to 3 and stop, and a missing array also stops the
                            // loop.
                            val numProcesses = processGraphJson(jGraph, workouts, plans)
                            // A full page means there may be more to fetch
                            if (numProcesses == 50) {
                                page++
                            } else {
                                break
                            }
                        }
                    }
                }
            }

            KLog.v(TAG, "queryBookends ${workouts.size} workouts ${plans.size} plans took ${KTimePeriod.upTimeElapsedMs(upTimeMs)} ms")
            return true
        }

        /**
         * Returns the array size rather than the number of new map entries, so workouts already in
         * the map still count toward a full page.
         */
        private fun processGraphJson(
            jGraph: JsonObject,
            workouts: MutableMap<Long, KCloudWorkout>,
            plans: MutableMap<Long, KCloudPlan>
        ): Int {
            val jWorkouts = jGraph["workouts"] as? JsonArray

            if (jWorkouts == null) {
                KLog.v(TAG, "queryBookends no jRemotes", jGraph)
                return 0
            }

            KLog.v(TAG, "processGraphJson ${jWorkouts.size} jWorkouts")

            for (jWorkoutElem in jWorkouts) {
                // jsonObject throws when an array element is not a JSON object, which aborts the
                // whole query.
                val jWorkout = jWorkoutElem.jsonObject
                val workout: KCloudWorkout = KCloudWorkout.Local.create(jWorkout)
                KLog.v(TAG, "processGraphJson $workout")

                val workoutClId: Long = workout.clId
                // A later workout with the same cloud id replaces the earlier one in the map.
                workouts[workoutClId] = workout

                (jWorkout["plan_group"] as? JsonObject)?.let { jPlanGroup: JsonObject ->
                    val jPlans: JsonArray? = jPlanGroup["plans"] as? JsonArray
                    // Plans from plan_group are handled before the single plan, and both go
                    // through processPlanJson with the same workout.
                    if (jPlans != null) {
                        KLog.v(TAG, "processGraphJson [$workoutClId] ${jPlans.size} jPlans in plan_group")
                        for (jPlan in jPlans) {
                            processPlanJson(workout, jPlan, plans)
                        }
                    }
                }

                (jWorkout["plan"] as? JsonObject)?.let { jPlan: JsonObject ->
                    KLog.v(TAG, "processGraphJson [$workoutClId] 1 jPlan in plan")
                    processPlanJson(workout, jPlan, plans)
                }
            }

            return jWorkouts.size
        }

        /**
         * Plans are keyed by their own cloud id, so a plan shared by several workouts is stored
         * once.
         */
        private fun processPlanJson(workout: KCloudWorkout, jPlan: JsonElement, plans: MutableMap<Long, KCloudPlan>) {
            val workoutClId: Long = workout.clId

            val plan: KCloudPlan = KCloudPlan.Local.create(jPlan.jsonObject)
            val planClId: Long = plan.clId

            val prevPlan: KCloudPlan? = plans[planClId]

            if (prevPlan == null) {
                // Only a plan seen for the first time takes its user id and update time from the
                // workout that brought it in.
                plan.userClId = workout.userClId
                plan.fixMissingProviderId()
                plan.updateTimeMs = workout.updateTimeMs
                plans[planClId] = plan
                KLog.v(TAG, "processPlanJson [$workoutClId] $plan added")
            } else {
                KLog.v(TAG, "processPlanJson [$workoutClId] $prevPlan already added")
                // Keeps the newest update time among the workouts that reference the plan. With
                // workouts at 1000, then 1500, then 800, the plan ends at 1500.
                if (workout.updateTimeMs > prevPlan.updateTimeMs) {
                    prevPlan.updateTimeMs = workout.updateTimeMs
                }
            }
        }
    }
}
