/*
 * Models a workout alert whose fields are read from the entity's JSON, with defaults when keys are
 * missing, and syncs it with the cloud through alert endpoints scoped to a workout profile. An
 * alert is tied to its profile by a locally stored profile token. commitDelete turns that token
 * into the profile's cloud id through queryProfile, while commitRemote takes the profile id from
 * the caller. The Local object reads stored alerts through the database DAO and dedupes lists, and
 * the Remote object either calls the alert endpoints directly or pulls alerts out of downloaded
 * workout profiles.
 */
package com.ralrevio.kotlin_common.database.entity

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.request.KCloudEndpoint
import com.ralrevio.kotlin_common.cloud.request.KCloudRequest
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMethod
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltAlertIntervalUnit
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltAlertIntervalUnitType
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltAlertTriggerType
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltTableType
import com.ralrevio.kotlin_common.crux.gen.KCruxDefnType
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.dao.KCloudWorkoutAlertDao
import com.ralrevio.kotlin_common.utils.KLog
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

abstract class KCloudWorkoutAlert : KCloudEntity() {

    companion object {
        internal const val TAG = "KCloudWorkoutAlert"
    }

    /**
     * @return true if set to a different value. not thread safe.
     */
    fun setDeleted2(deleted: Boolean): Boolean {
        // The comparison must come before the assignment: with deleted false, setDeleted2(true)
        // returns true, and calling it again with true returns false.
        val changed = this.deleted != deleted
        this.deleted = deleted
        return changed
    }

    // JSON specific

    val isAudio: Boolean get() = getBoolean("audio", false)

    val isRepeat: Boolean get() = getBoolean("repeat", false)

    val isVisual: Boolean get() = getBoolean("visual", false)

    /**
     * Stays null when the key is absent, while customText below returns "" in that case.
     */
    val customAlertText: String? get() = getStr("custom_alert_text")

    val customText: String get() = getStr("custom_alert_text", "")

    val interval: Int?
        get() {
            // A missing interval gives null rather than zero.
            return getNum("interval")?.toInt()
        }

    /**
     * Codes that fromCode does not recognise fall back to UNKNOWN, so callers always get a
     * non-null value; the two getters below work the same way.
     */
    val intervalUnit: KCruxBoltAlertIntervalUnit
        get() = KCruxBoltAlertIntervalUnit.fromCode(getInt("interval_unit"), KCruxBoltAlertIntervalUnit.UNKNOWN)

    val intervalUnitType: KCruxBoltAlertIntervalUnitType
        get() = KCruxBoltAlertIntervalUnitType.fromCode(getInt("interval_unit_type"), KCruxBoltAlertIntervalUnitType.UNKNOWN)

    val triggerType: KCruxBoltAlertTriggerType
        get() = KCruxBoltAlertTriggerType.fromCode(getInt("trigger_type"), KCruxBoltAlertTriggerType.UNKNOWN)

    /**
     * The codes are rebuilt from defnTypes, so unknown ids in the stored array are dropped: with
     * the array [3, 999] and only 3 known, the result is [3].
     */
    @Deprecated("Use defnTypes", ReplaceWith("defnTypes"))
    val workoutMetricTypeIds: List<Int> get() = defnTypes.map { it.code }

    val defnTypes: List<KCruxDefnType>
        get() {
            val list = mutableListOf<KCruxDefnType>()

            // A missing array gives an empty list, and non-integer elements or codes unknown to
            // KCruxDefnType are skipped without error.
            getJsonArray("workout_metric_type_ids")?.forEach { jsonElement ->
                jsonElement.jsonPrimitive.intOrNull?.let { code ->
                    KCruxDefnType.fromCode(code)?.let { defnType ->
                        list.add(defnType)
                    }
                }
            }

            return list
        }

    // META

    var workoutProfileToken: String
        get() = getStr("#workoutProfileToken", "")
        set(value) { setStr("#workoutProfileToken", value) }

    /**
     * Adds the cloud id to the log tag so that log lines from different alerts can be told apart.
     */
    override fun TAG() = "$TAG:$clId"

    override val entityType get() = KEntityType.WORKOUT_ALERT

    override val cruxBoltTableType get() = KCruxBoltTableType.ALERTS

    // COMMIT

    suspend fun commitRemote(cloudAuth: KCloudAuth, workoutProfileClId: Long): Boolean {
        // A positive clId targets that alert's own URL, and otherwise the profile's alert
        // collection URL is used.
        val url = KCloudEndpoint.getWorkoutAlertsUrl(cloudAuth.cloudServerType, workoutProfileClId, if (clId > 0) clId else null)
        // A clId of 0 means the alert has never been stored in the cloud, so it is created with
        // POST; any other id updates it with PUT.
        val requestMethod = if (clId == 0L) KNetRequestMethod.POST else KNetRequestMethod.PUT
        val cloudRequest = KCloudRequest(url, requestMethod, cloudAuth.accessToken, TAG())
        cloudRequest.setJson(getJsonForRemoteCommit())
        val result = cloudRequest.execute()

        if (result.success) {
            // A successful response with no body still counts as a failure and returns false.
            result.content?.let { content ->
                val json = KJsonObject.parseJsonElement(content)

                // Saved before updateFrom overwrites the fields with the server's copy. If the
                // server sends back an older time, for example 900 against a local 1000, the local
                // 1000 is restored so the saved edit does not look older than it is.
                val updateTimeMs = this.updateTimeMs

                updateFrom(json.jsonObject)

                if (updateTimeMs > this.updateTimeMs) {
                    KLog.w(TAG(), "commitRemote cloud did not promote the updateTimeMs")
                    setUpdateTimeMs(updateTimeMs)
                }

                return true
            }

            KLog.e(TAG(), "commitRemote no content", result)
            return false
        }

        KLog.e(TAG(), "commitRemote FAILED", result)
        return false
    }

    suspend fun commitDelete(cloudAuth: KCloudAuth): Boolean {
        // An alert that was never uploaded has nothing to delete remotely, and the caller gets
        // false here.
        if (clId == 0L) {
            KLog.v(TAG(), "commitDelete skip (no clId)")
            return false
        }

        // The profile's cloud id is needed in the delete URL, and it is found through the locally
        // stored profile token.
        val workoutProfile = queryProfile()

        if (workoutProfile == null) {
            KLog.e(TAG(), "commitDelete no profile $workoutProfileToken")
            return false
        }

        KLog.v(TAG(), "commitDelete")
        val url = KCloudEndpoint.getWorkoutAlertsUrl(cloudAuth.cloudServerType,  workoutProfile.clId, clId)
        val cloudRequest = KCloudRequest(url, KNetRequestMethod.DELETE, cloudAuth.accessToken, TAG())
        val result = cloudRequest.execute()

        if (result.success) {
            return true
        }

        KLog.e(TAG(), "commitDelete FAILED", result)
        return false
    }

    // QUERY

    suspend fun queryProfile(): KCloudWorkoutProfile? {
        return KCloudWorkoutProfile.Local.queryToken(workoutProfileToken)
    }

    // KCloudEntity

    override fun getJsonForRemoteCommit(): KJsonObject {
        // Starts from the base entity JSON and only patches it, so every field the base class
        // sends is kept.
        val json = super.getJsonForRemoteCommit()

        // Silently fix-up local data that lacks custom_alert_text

        if (json.getStr("custom_alert_text") == null) {
            json.setStr("custom_alert_text", "")
        }

        return json
    }

    override val supportsCloudExternalId: Boolean
        get() = true

    internal object Local {

        const val TAG = "KCloudWorkoutAlert:Local"

        // CREATE

        fun create(userClId: Long): KCloudWorkoutAlert {
            return create(KCloudEntity.Local.createJsonWithUserClId(userClId))
        }

        fun create(jsonStr: String): KCloudWorkoutAlert {
            // The cast throws ClassCastException if the factory builds a different entity class
            // for this type.
            return KCloudEntity.create(KEntityType.WORKOUT_ALERT, jsonStr) as KCloudWorkoutAlert
        }

        fun create(json: JsonObject): KCloudWorkoutAlert {
            return KCloudEntity.create(KEntityType.WORKOUT_ALERT, json) as KCloudWorkoutAlert
        }

        // QUERY

        /**
         * @return all workout alerts, deduplicated.
         */
        suspend fun queryAll(): List<KCloudWorkoutAlert> {
            return KCloudEntity.Local.dedupe(getDao().queryAll())
        }

        /**
         * @return the user's workout alerts, deduplicated.
         */
        suspend fun queryAll(userClId: Long): List<KCloudWorkoutAlert> {
            return KCloudEntity.Local.dedupe(getDao().queryAll(userClId))
        }

        /**
         * Filters in memory over the deduplicated list rather than in the DAO. An empty token
         * matches alerts that never had a profile token set, because the getter defaults to "".
         */
        suspend fun queryAllForWorkoutProfile(workoutProfileToken: String): List<KCloudWorkoutAlert> {
            return queryAll().filter { workoutAlert ->
                workoutAlert.workoutProfileToken == workoutProfileToken
            }
        }

        suspend fun queryClId(clId: Long): KCloudWorkoutAlert? {
            return getDao().queryClId(clId)
        }

        suspend fun queryDbId(dbId: Long): KCloudWorkoutAlert? {
            return getDao().queryDbId(dbId)
        }

        suspend fun queryToken(token: String): KCloudWorkoutAlert? {
            return getDao().queryToken(token)
        }

        // DAO

        private fun getDao(): KCloudWorkoutAlertDao<KCloudWorkoutAlert> {
            val entityType = KEntityType.WORKOUT_ALERT
            // If the manager returns a different DAO type, as? yields null and the next line
            // throws IllegalStateException instead.
            val dao = KDatabaseManager.get().getDao(entityType) as? KCloudWorkoutAlertDao<KCloudWorkoutAlert>
            return dao ?: throw IllegalStateException("Unable to get KCloudWorkoutAlertDao")
        }
    }

    internal object Remote {

        const val TAG = "KCloudWorkoutAlert:Remote"

        suspend fun queryAll(cloudAuth: KCloudAuth, workoutProfileClId: Long): List<KCloudWorkoutAlert>? {
            // Passing null for the alert id requests the whole alert list of that profile.
            val url = KCloudEndpoint.getWorkoutAlertsUrl(cloudAuth.cloudServerType, workoutProfileClId, null)
            return KCloudEntity.Remote.queryAll(KEntityType.WORKOUT_ALERT, cloudAuth, url)
        }

        suspend fun queryClId(cloudAuth: KCloudAuth, workoutProfileClId: Long, clId: Long): KCloudWorkoutAlert? {
            val url = KCloudEndpoint.getWorkoutAlertsUrl(cloudAuth.cloudServerType, workoutProfileClId, clId)
            return KCloudEntity.Remote.queryClId(KEntityType.WORKOUT_ALERT, cloudAuth, url)
        }

        /**
         * query the cloud for the user's workout alerts (by querying all the user's workout profiles)
         *
         * NOTE: workout alerts are embedded in workout profiles
         *
         * @return the workout alerts - null if there was an error - or an empty list if there are no workout alerts
         */
        suspend fun queryAll(cloudAuth: KCloudAuth): List<KCloudWorkoutAlert>? {
            // download the workout profiles and extract the alerts from them

            val url = KCloudEndpoint.getWorkoutProfilesUrl(cloudAuth.cloudServerType, true)
            // A failed profile download returns null for the whole call, so an error can be told
            // apart from a user with no alerts, who gets an empty list.
            val workoutProfiles = KCloudEntity.Remote.queryAll<KCloudWorkoutProfile>(KEntityType.WORKOUT_PROFILE, cloudAuth, url) as List<KCloudWorkoutProfile>? ?: return null

            return ArrayList<KCloudWorkoutAlert>().apply {
                // create the workout alerts
                workoutProfiles.forEach { workoutProfile ->
                    workoutProfile.workoutAlertsJson?.let { workoutAlertsJson ->
                        if (workoutAlertsJson is JsonArray) {
                            workoutAlertsJson.forEach { workoutAlertJson ->
                                val workoutAlert = KCloudEntity.create(KEntityType.WORKOUT_ALERT, workoutAlertJson.toString()) as KCloudWorkoutAlert

                                // Embedded alert JSON is given the parent profile's user id and
                                // token. That token is what queryAllForWorkoutProfile filters on
                                // and what commitDelete later resolves back to the profile.
                                workoutAlert.userClId = workoutProfile.userClId
                                workoutAlert.workoutProfileToken = workoutProfile.token2
                                add(workoutAlert)
                            }
                        }
                    }
                }
            }
        }

    }

}
