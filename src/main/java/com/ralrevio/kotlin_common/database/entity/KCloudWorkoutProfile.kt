/*
 * Wraps one workout profile held as a JSON document, with typed getters and setters that read keys
 * with fallback defaults and turn stored numeric codes into enum values. Local finds profiles
 * through the database DAO, and Remote loads them from the cloud, then makes each one's workout
 * type group and location type agree with its workout type. The display configuration goes both
 * ways: downloadFile fetches the file named by workout_pages_file.url and stores it as base64
 * under #display_cfg, and getJsonForRemoteCommit sends that content back as a data URI.
 * commitRemote, commitReset and commitDelete each send one request and return false on any failed
 * step.
 */
package com.ralrevio.kotlin_common.database.entity

import com.ralrevio.kotlin_common.adapter.KAppAdapter
import com.ralrevio.kotlin_common.adapter.KWorkoutAdapter
import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.request.KCloudEndpoint
import com.ralrevio.kotlin_common.cloud.request.KCloudRequest
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequest
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMethod
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestType
import com.ralrevio.kotlin_common.crux.gen.KCruxAutoLapMode
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltLedMode
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltTableType
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltWorkoutProfileAutoLapUnit
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltWorkoutProfileAutoLapUnitType
import com.ralrevio.kotlin_common.crux.gen.KCruxRouteClimbDetectorSensitivity
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutLocationType
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutType
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.dao.KCloudWorkoutProfileDao
import com.ralrevio.kotlin_common.datatypes.KDistance
import com.ralrevio.kotlin_common.platform.file.KFile
import com.ralrevio.kotlin_common.platform.file.KFileManager
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KStringify

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Concrete instances come from KCloudEntity.create with KEntityType.WORKOUT_PROFILE, and the
 * result is cast to this type.
 */
abstract class KCloudWorkoutProfile : KCloudEntity() {

    companion object {
        /**
         * Prefix for TAG(), which adds dbId so log lines can be told apart per row.
         */
        private const val sTAG = "KCloudWorkoutProfile"
    }

    //==============================================================================================

    object Local {
        /**
         * Builds a JSON carrying only the user id, then goes through the String overload below.
         */
        fun create(userClId: Long) = create(KCloudEntity.Local.createJsonWithUserClId(userClId))
        /**
         * The unchecked "as" throws ClassCastException if the factory returns a different entity
         * subtype for this type.
         */
        fun create(jsonStr: String): KCloudWorkoutProfile = KCloudEntity.create(KEntityType.WORKOUT_PROFILE, jsonStr) as KCloudWorkoutProfile
        fun create(json: JsonObject) = KCloudEntity.create(KEntityType.WORKOUT_PROFILE, json) as KCloudWorkoutProfile

        /**
         * Rows from the DAO are passed through KCloudEntity.Local.dedupe before they are returned.
         */
        suspend fun queryAll(): List<KCloudWorkoutProfile> = KCloudEntity.Local.dedupe(dao.queryAll())
        suspend fun queryAll(userClId: Long): List<KCloudWorkoutProfile> = KCloudEntity.Local.dedupe(dao.queryAll(userClId))

        suspend fun queryClId(clId: Long): KCloudWorkoutProfile? = dao.queryClId(clId)
        suspend fun queryToken(token: String): KCloudWorkoutProfile? = dao.queryToken(token)
        suspend fun queryDbId(dbId: Long): KCloudWorkoutProfile? = dao.queryDbId(dbId)

        suspend fun hardDeleteAll() = dao.hardDeleteAll()

        /**
         * Loads every profile of the user and filters in memory; a profile without the key reads
         * as -1, so it never matches a real zone id.
         */
        suspend fun queryAllUsingHrZone(userClId: Long, heartRateZoneClId: Long): List<KCloudWorkoutProfile> = queryAll(userClId).filter {
            it.getLong("heart_rate_zone_id", -1) == heartRateZoneClId
        }

        /**
         * Same in-memory filter as the heart rate version, keyed on power_zone_id.
         */
        suspend fun queryAllUsingPowerZone(userClId: Long, powerZoneClId: Long): List<KCloudWorkoutProfile> = queryAll(userClId).filter {
            it.getLong("power_zone_id", -1) == powerZoneClId
        }

        /**
         * The speed zone id is stored under the pace_zone_id key.
         */
        suspend fun queryAllUsingSpeedZone(userClId: Long, speedZoneClId: Long): List<KCloudWorkoutProfile> = queryAll(userClId).filter {
            it.getLong("pace_zone_id", -1) == speedZoneClId
        }

        /**
         * Resolved again on each access; error() throws IllegalStateException when the manager
         * returns null or a DAO of another type.
         */
        @Suppress("UNCHECKED_CAST")
        private val dao: KCloudWorkoutProfileDao<KCloudWorkoutProfile>
            get() = KDatabaseManager.get().getDao(KEntityType.WORKOUT_PROFILE) as? KCloudWorkoutProfileDao<KCloudWorkoutProfile>
                ?: error("Unable to get KCloudWorkoutProfileDao")
    }

    //==============================================================================================

    object Remote {
        /**
         * A null list from the cloud query passes through as null; otherwise each profile gets its
         * group and location corrected.
         */
        suspend fun queryAll(cloudAuth: KCloudAuth): List<KCloudWorkoutProfile>? = KCloudEntity.Remote.queryAll<KCloudWorkoutProfile>(KEntityType.WORKOUT_PROFILE, cloudAuth).fixRemotes()

        /**
         * The correction changes only the returned object's JSON; nothing here writes it to the
         * local database.
         */
        suspend fun queryClId(cloudAuth: KCloudAuth, clId: Long): KCloudWorkoutProfile? =
            (KCloudEntity.Remote.queryClId(KEntityType.WORKOUT_PROFILE, cloudAuth, clId) as KCloudWorkoutProfile?)?.also {
                it.fixIncorrectWtgWlt()
            }

        /**
         * onEach returns the same list after running the correction on every element.
         */
        private fun List<KCloudWorkoutProfile>?.fixRemotes(): List<KCloudWorkoutProfile>? = this?.onEach {
            it.fixIncorrectWtgWlt()
        }
    }

    //==============================================================================================

    override fun TAG() = "$sTAG:${dbId}"
    override fun toStringExtras(): String = "[${name}]"

    override val cruxBoltTableType = KCruxBoltTableType.WORKOUT_PROFILES
    override val entityType = KEntityType.WORKOUT_PROFILE
    override val supportsCloudExternalId get() = true
    /**
     * True unless the local #interim flag is set.
     */
    val isReal get() = !isInterim

    /**
     * Converting dbId to Int keeps only the low 32 bits, so ids above Int.MAX_VALUE wrap.
     */
    val localId: Int get() = dbId.toInt()

    /**
     * clId2 and userClId2 read and write the same base fields as clId and userClId.
     */
    var clId2: Long
        get() = clId
        set(value) {
            clId = value
        }
    var userClId2: Long
        get() = userClId
        set(value) {
            userClId = value
        }
    val updateTimeMs2 get() = updateTimeMs
    /**
     * Gives an empty string instead of null when no token is set.
     */
    val token2 get() = token ?: ""

    /**
     * A profile with no permanent key counts as permanent.
     */
    val isPermanent get() = getBoolean("permanent", true)

    var name: String
        get() = getStr("name", "")
        set(value) {
            setStr("name", value)
        }
    val isCustom get() = getBoolean("custom", false)

    /**
     * Null when workout_pages_file is missing or not an object, when it has no url, or when url is
     * a JSON null (contentOrNull).
     */
    val displayCfgUrl: String?
        get() = (json()["workout_pages_file"] as? JsonObject)?.get("url")?.jsonPrimitive?.contentOrNull

    /**
     * Returns the same value as displayCfgBase64, which is the base64 content that downloadFile
     * stores.
     */
    val displayCfgStr: String?
        get() = displayCfgBase64

    val displayCfgBase64: String?
        get() = getStr("#display_cfg")

    /**
     * The key starts with # like #display_cfg; isReal is its inverse.
     */
    var isInterim: Boolean
        get() = getBoolean("#interim", false)
        set(value) {
            setBoolean("#interim", value)
        }

    // Alerts ======================================================================================

    val alertsCustomAlerts get() = getBoolean("alerts_custom_alerts", true)

    val alertsPlans get() = getBoolean("alerts_plans", true)
    val alertsPlansApp get() = getBoolean("alerts_plans_app", true)
    val alertsPlansUseVoice get() = getBoolean("alerts_plans_use_voice", true)

    val alertsRoutes get() = getBoolean("alerts_routes", true)
    val alertsSegments get() = getBoolean("alerts_segments", true)

    val alertClimbs get() = getBoolean("alerts_climbs", true)
    val alertsRoutesUseVoice get() = getBoolean("alerts_routes_use_voice", true)

    val alertsWorkouts get() = getBoolean("alerts_workouts", true)
    val alertsWorkoutsApp get() = getBoolean("alerts_workouts_app", true)

    /**
     * The raw element is returned without checking its shape.
     */
    val workoutAlertsJson: JsonElement?
        get() = json()["workout_alerts"]

    /**
     * Empty when the key is missing or not an array; an element that is not a primitive, or not an
     * integer, makes jsonPrimitive or int throw.
     */
    val workoutAlertIds: List<Int>
        get() = (json()["workout_alert_ids"] as? JsonArray)?.map {
            it.jsonPrimitive.int
        } ?: emptyList()

    // Climbs ======================================================================================

    var climbsEnabled: Boolean
        get() = getBoolean("climbs_enabled", true)
        set(value) {
            setBoolean("climbs_enabled", value)
        }

    val climbsAutoPageChange get() = getBoolean("climbs_auto_page_change", true)
    val climbsDuringPlan get() = getBoolean("climbs_during_plan", true)
    val climbsAlertsOnOtherPages get() = getBoolean("climbs_alerts_on_other_pages", true)
    val climbsRoutesOnly get() = getBoolean("climbs_routes_only", false)

    /**
     * The stored number is truncated to Int, and ALL_CLIMBS is both the default code and the
     * fallback given to fromCode.
     */
    val climbsSensitivity: KCruxRouteClimbDetectorSensitivity
        get() = KCruxRouteClimbDetectorSensitivity.fromCode(
                getNum("climbs_sensitivity", KCruxRouteClimbDetectorSensitivity.ALL_CLIMBS.code).toInt(),
                KCruxRouteClimbDetectorSensitivity.ALL_CLIMBS)

    // Plans =======================================================================================

    val plansCommandeerLeds get() = getBoolean("plans_commandeer_leds", true)
    val plansAutoLapOnInterval get() = getBoolean("plans_auto_lap_on_interval", true)
    val plansAlertsOnOtherPages get() = getBoolean("plans_alerts_on_other_pages", true)

    val customAlertDuringPlan get() = getBoolean("custom_alert_during_plan", true)

    // Segments ====================================================================================

    val segmentsCommandeerLeds get() = getBoolean("segments_commandeer_leds", true)
    val segmentsAutoPageChange get() = getBoolean("segments_auto_page_change", true)
    val segmentsDuringPlan get() = getBoolean("segments_during_plan", true)
    val segmentsAlertsOnOtherPages get() = getBoolean("segments_alerts_on_other_pages", true)

    // Audio =======================================================================================

    val generalAudioAnnouncements get() = getBoolean("general_audio_announcements", true)

    // Auto Pause ==================================================================================

    val autoPause get() = getBoolean("auto_pause", true)

    /**
     * OFF is both the default code and the fallback, so a missing key turns auto lap off and the
     * two auto lap getters below return their def.
     */
    val autoLapMode: KCruxAutoLapMode
        get() = KCruxAutoLapMode.fromCode(getInt("auto_lap", KCruxAutoLapMode.OFF.code), KCruxAutoLapMode.OFF)

    val autoLapUnit: KCruxBoltWorkoutProfileAutoLapUnit
        get() = KCruxBoltWorkoutProfileAutoLapUnit.fromCode(getInt("auto_lap_unit", KCruxBoltWorkoutProfileAutoLapUnit.METRIC.code), KCruxBoltWorkoutProfileAutoLapUnit.METRIC)

    val autoLapUnitType: KCruxBoltWorkoutProfileAutoLapUnitType
        get() = KCruxBoltWorkoutProfileAutoLapUnitType.fromCode(getInt("auto_lap_unit_type", KCruxBoltWorkoutProfileAutoLapUnitType.KM_MI.code), KCruxBoltWorkoutProfileAutoLapUnitType.KM_MI)

    /**
     * Truncates fractional values, for example 2.7 becomes 2; 10 is used when the key is absent.
     */
    val autoLapInterval: Int
        get() = getNum("auto_lap_interval", 10).toInt()

    // Workout type ================================================================================

    @Deprecated("Prefer workoutType", ReplaceWith("workoutType"))
    val workoutTypeId get() = getInt("workout_type_id")

    @Deprecated("Prefer workoutTypeGroup", ReplaceWith("workoutTypeGroup"))
    val workoutTypeFamilyId get() = getInt("workout_type_family_id")

    @Deprecated("Prefer workoutLocationType", ReplaceWith("workoutLocationType"))
    val workoutTypeLocationId get() = getInt("workout_type_location_id")

    /**
     * Reads the same workout_type_id key as the deprecated workoutTypeId, with UNKNOWN as default
     * and fallback; the setter stores the enum's code.
     */
    var workoutType: KCruxWorkoutType
        get() = KCruxWorkoutType.fromCode(getNum("workout_type_id", KCruxWorkoutType.UNKNOWN.code).toInt(), KCruxWorkoutType.UNKNOWN)
        set(workoutType) {
            setNum("workout_type_id", workoutType.code)
        }

    /**
     * The group is kept under workout_type_family_id, and fixIncorrectWtgWlt may overwrite it.
     */
    var workoutTypeGroup: KCruxWorkoutTypeGroup
        get() = KCruxWorkoutTypeGroup.fromCode(getNum("workout_type_family_id", KCruxWorkoutTypeGroup.UNKNOWN.code).toInt(), KCruxWorkoutTypeGroup.UNKNOWN)
        set(workoutTypeGroup) {
            setNum("workout_type_family_id", workoutTypeGroup.code)
        }

    var workoutLocationType: KCruxWorkoutLocationType
        get() = KCruxWorkoutLocationType.fromCode(getNum("workout_type_location_id", KCruxWorkoutLocationType.UNKNOWN.code).toInt(), KCruxWorkoutLocationType.UNKNOWN)
        set(workoutLocationType) {
            setNum("workout_type_location_id", workoutLocationType.code)
        }

    // Misc ========================================================================================

    var ledMode: KCruxBoltLedMode
        get() = KCruxBoltLedMode.fromCode(getNum("leds_mode", KCruxBoltLedMode.OFF.code).toInt(), KCruxBoltLedMode.OFF)
        set(ledMode) {
            setNum("leds_mode", ledMode.code)
        }

    /**
     * isEnableGps and gpsEnabled share the enable_gps key, and both read true when it is absent.
     */
    val isEnableGps: Boolean
        get() = getBoolean("enable_gps", true)

    var gpsEnabled: Boolean
        get() = getBoolean("enable_gps", true)
        set(enableGps) {
            setBoolean("enable_gps", enableGps)
        }

    var segmentsEnabled: Boolean
        get() = getBoolean("segments_enabled", true)
        set(value) {
            setBoolean("segments_enabled", value)
        }

    val includeZeroInAvgCadence get() = getBoolean("include_zero_in_avg_cadence", true)
    val includeZeroInAvgPower get() = getBoolean("include_zero_in_avg_power", true)

    @Deprecated("Prefer includeZeroInAvgCadence", ReplaceWith("includeZeroInAvgCadence"))
    val isIncludedInAvgCadence get() = getBoolean("include_zero_in_avg_cadence", true)

    @Deprecated("Prefer includeZeroInAvgPower", ReplaceWith("includeZeroInAvgPower"))
    val isIncludedInAvgPower get() = getBoolean("include_zero_in_avg_power", true)

    @Deprecated("Prefer autoPause", ReplaceWith("autoPause"))
    val isAutoPauseEnabled get() = getBoolean("auto_pause", true)
    val custom get() = getBoolean("custom", false)

    @Deprecated("Prefer generalAudioAnnouncements", ReplaceWith("generalAudioAnnouncements"))
    val isGeneralAudioAnnouncementsEnabled get() = getBoolean("general_audio_announcements", true)

    val countdown get() = getInt("countdown", 0)

    /**
     * 0 means no zone: it is the default here, and getHeartRateZone skips the local query for it
     * and returns null.
     */
    val hrZoneClId get() = getNum("heart_rate_zone_id", 0).toLong()
    suspend fun getHeartRateZone(): KCloudHeartRateZone? = if (this.hrZoneClId == 0L) null else KCloudHeartRateZone.Local.queryClId(this.hrZoneClId)

    /**
     * Power and speed zones follow the same 0-means-none rule as the heart rate zone.
     */
    val pwrZoneClId get() = getNum("power_zone_id", 0).toLong()
    suspend fun getPowerZone(): KCloudPowerZone? = if (this.pwrZoneClId == 0L) null else KCloudPowerZone.Local.queryClId(this.pwrZoneClId)

    val spdZoneClId get() = getNum("pace_zone_id", 0).toLong()
    suspend fun getSpeedZone(): KCloudSpeedZone? = if (this.spdZoneClId == 0L) null else KCloudSpeedZone.Local.queryClId(this.spdZoneClId)

    /**
     * Returns the lap distance in metres when auto lap is in DISTANCE mode, otherwise def. For
     * example M_YD with METRIC and an interval of 400 returns 400 unchanged, while KM_MI with
     * METRIC and an interval of 2 returns the km_to_m result for 2.0, truncated through Float to
     * Int.
     */
    fun getAutoLapDistanceM(isMetricSpdDist: Boolean, def: Int): Int {
        if (autoLapMode != KCruxAutoLapMode.DISTANCE) return def
        val autoLapUnit = this.autoLapUnit
        val autoLapUnitType = this.autoLapUnitType
        val autoLapInterval = this.autoLapInterval
        // Any unit type other than KM_MI and M_YD, such as MIN or SEC, returns def.
        return when (autoLapUnitType) {
            KCruxBoltWorkoutProfileAutoLapUnitType.KM_MI -> when (autoLapUnit) {
                // DYNAMIC follows the caller's metric setting and picks kilometres or miles.
                KCruxBoltWorkoutProfileAutoLapUnit.DYNAMIC -> if (isMetricSpdDist) KDistance.km_to_m(autoLapInterval.toDouble()) else KDistance.mi_to_m(autoLapInterval.toDouble())
                KCruxBoltWorkoutProfileAutoLapUnit.METRIC -> KDistance.km_to_m(autoLapInterval.toDouble())
                KCruxBoltWorkoutProfileAutoLapUnit.IMPERIAL -> KDistance.mi_to_m(autoLapInterval.toDouble())
            }
            KCruxBoltWorkoutProfileAutoLapUnitType.M_YD -> when (autoLapUnit) {
                // Values in metres return early and skip the Float-to-Int conversion at the end of
                // the when.
                KCruxBoltWorkoutProfileAutoLapUnit.DYNAMIC -> if (isMetricSpdDist) return autoLapInterval else KDistance.yds_to_m(autoLapInterval.toDouble())
                KCruxBoltWorkoutProfileAutoLapUnit.METRIC -> return autoLapInterval
                KCruxBoltWorkoutProfileAutoLapUnit.IMPERIAL -> KDistance.yds_to_m(autoLapInterval.toDouble())
            }
            else -> return def
        }.toFloat().toInt()
    }

    /**
     * Converts the interval to seconds in DURATION mode: MIN with 5 gives 300, SEC with 5 gives 5,
     * and any other unit type or mode gives def.
     */
    fun getAutoLapDurationSec(def: Int): Int {
        if (autoLapMode != KCruxAutoLapMode.DURATION) return def
        val autoLapUnitType = this.autoLapUnitType
        val autoLapInterval = this.autoLapInterval
        return when (autoLapUnitType) {
            KCruxBoltWorkoutProfileAutoLapUnitType.MIN -> autoLapInterval * 60
            KCruxBoltWorkoutProfileAutoLapUnitType.SEC -> autoLapInterval
            else -> return def
        }
    }

    /**
     * Asks the workout adapter for the group and location that fit the current workout type, and
     * overwrites each stored value only when it differs, logging a warning for each change.
     */
    private fun fixIncorrectWtgWlt() {
        val wt = workoutType
        // let only scopes the adapter; both checks read the same workout type captured above.
        KWorkoutAdapter.get().let { adapter ->
            val wtgOld = this.workoutTypeGroup
            val wtgNew = adapter.getWorkoutTypeGroup(wt)
            if (wtgOld != wtgNew) {
                KLog.w(TAG(), "fixIncorrectWtgWlt wtg=$wtgOld is incorrect for wt=$wt, setting wtg=$wtgNew")
                this.workoutTypeGroup = wtgNew
            }
            val wltOld = this.workoutLocationType
            val wltNew = adapter.getWorkoutLocationType(wt)
            if (wltOld != wltNew) {
                KLog.w(TAG(), "fixIncorrectWtgWlt wlt=$wltOld is incorrect for wt=$wt, setting wlt=$wltNew")
                this.workoutLocationType = wltNew
            }
        }
    }

    /**
     * Returns setStr's Boolean result unchanged.
     */
    fun setDisplayCfgStr(displayCfgStr: String): Boolean {
        return setStr("#display_cfg", displayCfgStr)
    }

    /**
     * Uses the current cloud login; when there is none it logs at verbose level and returns false.
     */
    suspend fun downloadFile(): Boolean {
        return KCloudAuth.current?.let { downloadFile(it) } ?: run {
            KLog.v(TAG(), "downloadFile no cloudAuth")
            false
        }
    }

    /**
     * The temp file name includes clId, so each profile downloads into its own file. The result is
     * true only when both the request succeeded and the file gave base64 content, but #display_cfg
     * is written whenever content was read.
     */
    suspend fun downloadFile(cloudAuth: KCloudAuth): Boolean {
        // Stops at the first missing piece, first the url and then the temp file, logging and
        // returning false before any request is made.
        val url = displayCfgUrl ?: run {
            KLog.e(TAG(), "downloadFile no url")
            return false
        }
        val file = KFileManager.get().getTmpFile("KCloudWorkoutProfile", "displayCfg.$clId.bin") ?: run {
            KLog.e(TAG(), "downloadFile no file")
            return false
        }
        // A file GET whose body is written to the temp file; the headers are built from the access
        // token each time they are read.
        val download = object : KNetRequest(KNetRequestMethod.GET, url, KNetRequestType.REQ_FILE, "KNetRequest") {
            override val outputFile: KFile? = file
            override val requestHeaders: Map<String, String>
                get() = KCloudAuth.getRequestProperties(cloudAuth.accessToken)
        }
        // A null result from executeFile counts as a failed download.
        val downloadSuccess = download.executeFile()?.success ?: false
        val displayCfg = file.readBase64()
        KLog.ve(TAG(), downloadSuccess, "downloadFile download=${KStringify.ok(downloadSuccess)}", "data=${KStringify.ok(displayCfg != null)}", file)
        displayCfg?.let {
            setStr("#display_cfg", displayCfg)
        }
        return downloadSuccess && displayCfg != null
    }

    /**
     * Always returns true, whatever commitLocal does.
     */
    suspend fun commitLocalSync(updateTimeMs: Long?, intentTag: String?): Boolean {
        commitLocal(updateTimeMs, intentTag)
        return true
    }

    /**
     * clId 0 means the profile is not yet on the server, so it is POSTed to the collection URL;
     * otherwise it is PUT to its own URL. The reply is merged into this object but not saved
     * locally.
     */
    suspend fun commitRemote(cloudAuth: KCloudAuth): Boolean {
        val url = if (this.clId == 0L)
            KCloudEndpoint.getWorkoutProfilesUrl(cloudAuth.cloudServerType)
        else
            KCloudEndpoint.getWorkoutProfileUrl(this.clId, cloudAuth.cloudServerType)
        val method = if (this.clId == 0L) KNetRequestMethod.POST else KNetRequestMethod.PUT
        val request = KCloudRequest(url, method, cloudAuth.accessToken, TAG())
        val json = getJsonForRemoteCommit()
        request.setJson("workout_profile", json)
        val result = request.execute()
        if (!result.success) {
            KLog.e(TAG(), "commitRemote FAILED", result)
            return false
        }
        if (result.content == null) {
            KLog.e(TAG(), "commitRemote no content", result)
            return false
        }
        // The cast assumes string content, and the jsonObject call below throws if the reply is
        // not a JSON object.
        val jsonObject = KJsonObject.parseJsonElement(result.content as String)
        val updateTimeMsBeforeUpdate = this.updateTimeMs
        updateFrom(jsonObject.jsonObject)
        val updateTimeMsAfterUpdate = this.updateTimeMs
        // Keeps the update time from going back: if local was 2000 and the merged reply gives
        // 1500, it is set back to 2000.
        if (updateTimeMsBeforeUpdate > updateTimeMsAfterUpdate) {
            KLog.w(TAG(), "commitRemote cloud did not promote the updateTimeMs")
            setUpdateTimeMs(updateTimeMsBeforeUpdate)
        }
        return true
    }

    /**
     * Uses the current cloud login; without one it logs an error and returns false.
     */
    suspend fun commitReset(): Boolean {
        return KCloudAuth.current?.let { commitReset(it) } ?: run {
            KLog.e(TAG(), "commitReset no cloudAuth")
            false
        }
    }

    /**
     * Checks network reachability, then that a server id exists, before posting the reset. The
     * reply must be a JSON object holding a workout_profile object, which is merged and then saved
     * with commitLocal.
     */
    suspend fun commitReset(cloudAuth: KCloudAuth): Boolean {
        if (!KAppAdapter.get().getNetworkReachabilityStatus().isReachable()) {
            KLog.w(TAG(), "commitReset no network")
            return false
        }
        if (this.clId == 0L) {
            KLog.e(TAG(), "commitReset no clId")
            return false
        }
        val url = KCloudEndpoint.getWorkoutProfileResetUrl(cloudAuth.cloudServerType)
        val method = KNetRequestMethod.POST
        val request = KCloudRequest(url, method, cloudAuth.accessToken, TAG())
        // Inside apply, this is the KJsonObject, so the profile's clId needs the qualified
        // this@KCloudWorkoutProfile.
        val json = KJsonObject().apply {
            setNum("workout_profile_id", this@KCloudWorkoutProfile.clId)
        }
        request.setJson("workout_profile_reset", json)
        val result = request.execute()
        if (!result.success) {
            KLog.e(TAG(), "commitReset FAILED", result)
            return false
        }
        if (result.content == null) {
            KLog.e(TAG(), "commitReset no content", result)
            return false
        }
        val jsonElement = KJsonObject.parseJsonElement(result.content as String)
        if (jsonElement !is JsonObject) {
            KLog.e(TAG(), "commitReset no json", result)
            return false
        }
        val wpJson = jsonElement.jsonObject["workout_profile"]
        if (wpJson == null || wpJson !is JsonObject) {
            KLog.e(TAG(), "commitReset no workout_profile", result)
            return false
        }
        // Same update-time guard as commitRemote: a lower time from the server is replaced by the
        // earlier local value.
        val updateTimeMsBeforeUpdate = this@KCloudWorkoutProfile.updateTimeMs
        updateFrom(wpJson.jsonObject)
        val updateTimeMsAfterUpdate = this@KCloudWorkoutProfile.updateTimeMs
        if (updateTimeMsBeforeUpdate > updateTimeMsAfterUpdate) {
            KLog.w(TAG(), "commitReset cloud did not promote the updateTimeMs")
            setUpdateTimeMs(updateTimeMsBeforeUpdate)
        }
        // Unlike commitRemote, a successful reset also saves the merged result locally.
        commitLocal(-1, "${TAG()}-commitReset")
        return true
    }

    /**
     * Returns false without a request when the profile has no server id; the local row is not
     * touched either way.
     */
    suspend fun commitDelete(cloudAuth: KCloudAuth): Boolean {
        if (this.clId == 0L) {
            return false
        }
        val url = KCloudEndpoint.getWorkoutProfileUrl(this.clId, cloudAuth.cloudServerType)
        val method = KNetRequestMethod.DELETE
        val request = KCloudRequest(url, method, cloudAuth.accessToken, TAG())
        val result = request.execute()
        if (!result.success) {
            KLog.e(TAG(), "commitDelete FAILED", result)
            return false
        }
        return true
    }

    /**
     * Changes the base class's commit JSON in two ways: workout_pages_file is rebuilt from
     * #display_cfg, and a few keys get their types normalised.
     */
    override fun getJsonForRemoteCommit(): KJsonObject {
        val json = super.getJsonForRemoteCommit()

        // Add file/display_cfg if available
        json.getStr("#display_cfg").let { display_cfg ->
            if (display_cfg.isNullOrEmpty()) {
                KLog.w(TAG(), "getJsonForRemoteCommit no #display_cfg, excluding 'workout_pages_file'")
                json.remove("workout_pages_file")
            } else {
                json.setStr("workout_pages_file", "data:application/octet-stream;base64,$display_cfg")
            }
        }

        val keys = json.keys.toList() // So that we don't make changes while iterating the keys
        for (key in keys) {
            when (key) {
                "auto_lap_interval" -> {
                    // A float such as 2.7 is stored again as the int 2; when getFloat yields null,
                    // the key is left as it is.
                    json.getFloat(key)?.let { autoLapInterval ->
                        // Re-store auto_lap_interval as an int
                        json.remove(key)
                        json.setInt(key, autoLapInterval.toInt())
                    }
                }
                "leds_mode" -> {
                    // leds_mode is dropped from the request when its value does not read as a
                    // number.
                    if (json.getNum(key) == null) {
                        json.remove(key)
                    }
                }
            }
        }

        return json
    }
}
