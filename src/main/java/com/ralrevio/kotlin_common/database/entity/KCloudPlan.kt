/*
 * Models a workout plan stored as a cloud entity, reading and writing each field through keyed
 * getters and setters under fixed names. A plan's identity is its provider type, provider id and
 * fitness app id, combined into KPlanId, and every setter for those three rewrites the entity
 * token to match. Remote fetches patch missing provider ids. saveToLocal chains a remote fetch, a
 * download of the plan's JSON file into a provider folder, an adapter conversion into a plan file,
 * and then a create or update of the local row. Local list queries go through the DAO and are
 * deduplicated.
 */
package com.ralrevio.kotlin_common.database.entity

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.adapter.KPlanAdapter
import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.request.KCloudEndpoint
import com.ralrevio.kotlin_common.cloud.request.KCloudEndpointType
import com.ralrevio.kotlin_common.cloud.request.KCloudRequest
import com.ralrevio.kotlin_common.cloud.request.KCloudUrl
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequest
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMethod
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestType
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltPlanProviderType
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltTableType
import com.ralrevio.kotlin_common.crux.gen.KCruxPlanType
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutLocationType
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.dao.KCloudPlanDao
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.platform.file.KFile
import com.ralrevio.kotlin_common.platform.file.KFileManager
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KStringify
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

@Suppress(
    "UndocumentedPublicClass",
    "UndocumentedPublicFunction",
    "WildcardImport"
)
/**
 * Identity, file paths and sync behaviour live here. Plain fields are held by the keyed storage of
 * KCloudEntity.
 */
abstract class KCloudPlan : KCloudEntity(), KPlan {

    companion object {

        private const val sTAG = "KCloudPlan"

        /**
         * Builds "<base>/<folder>/<providerId>.<extension>". Example: FITNESS_APP_ID, fitness app
         * id 7, provider id "abc", base "/p", extension "json" gives "/p/FID7/abc.json". Any other
         * provider type names the folder by its numeric code. Without a base folder the path
         * starts with the literal text ${PLANS}, since the dollar sign is escaped. Within this
         * class the only caller passes a non-null base.
         */
        private fun buildPath(baseFolder: KFile?, planId: KPlanId, extension: String): String {
            val providerType = planId.providerType
            val providerId = planId.providerId
            val fitAppClId = planId.fitAppClId

            val embeddedIdStr = when (providerType) {
                KCruxBoltPlanProviderType.FITNESS_APP_ID -> "FID$fitAppClId"
                else -> providerType.code.toString()
            }

            val basePath = if (baseFolder != null) {
                "${baseFolder.absolutePath}/$embeddedIdStr"
            } else {
                "\${PLANS}/$embeddedIdStr"
            }

            // The folder is created on every call. A failed creation is only logged, and the path
            // is still returned.
            val basePathWasCreated = KFileManager.get().createFolder(basePath) != null
            val eFolder = "buildPathJson createFolder $basePath"
            KLog.ve(sTAG, basePathWasCreated, eFolder, KStringify.ok(basePathWasCreated))
            return "$basePath/$providerId.$extension"
        }
    }

    /**
     * Built anew on each access, so it always reflects the latest stored provider type, provider
     * id and fitness app id.
     */
    override val planId: KPlanId
        get() = KPlanId(providerType, providerId, fitAppClId)

    override val isPremium: Boolean
        get() = getBoolean("premium", false)

    override fun setPremium(value: Boolean): Boolean = setBoolean("premium", value)

    override val workoutTypeGroup: KCruxWorkoutTypeGroup
        get() {
            val code = getInt("workout_type_family_id", KCruxWorkoutTypeGroup.UNKNOWN.code)
            return KCruxWorkoutTypeGroup.fromCode(code, KCruxWorkoutTypeGroup.UNKNOWN)
        }

    override fun setWorkoutTypeGroup(value: KCruxWorkoutTypeGroup): Boolean =
        setNum("workout_type_family_id", value.code)

    val description: String
        get() = getStr("description", "")

    /**
     * Falls back to 14 when the field is absent.
     */
    override val fitAppClId: Long
        get() = getLong("fitness_app_id", 14)

    /**
     * The same pattern applies to the provider id and provider type setters: write the field, then
     * call fixToken, so the stored token keeps equal to planId.token.
     */
    override fun setFitAppClId(value: Long): Boolean {
        val changed = setNum("fitness_app_id", value)
        fixToken()
        return changed
    }

    @Deprecated("Do not use. This only exists temporarily to help Android Common migrate to Kotlin Common")
    override val fitAppClIdInt: Int
        get() = fitAppClId.toInt()
    override val name: String
        get() = getStr("name", "")

    override fun setName(value: String): Boolean = setStr("name", value)

    override val providerId: String
        get() = getStr("provider_id", "")

    override fun setProviderId(value: String): Boolean {
        val changed = setStr("provider_id", value)
        fixToken()
        return changed
    }

    /**
     * Derived rather than stored. For example, FITNESS_APP_ID with fitness app id 7 and provider
     * id "abc" gives "FID7:abc".
     */
    override val planToken: String
        get() {
            return planId.token
        }

    override val providerUpdateTimeMs: Long
        get() = getTimeMs("provider_updated_at", 0)

    override fun setProviderUpdateTimeMs(value: Long): Boolean {
        return setTimeMs("provider_updated_at", value)
    }

    override val planType: KCruxPlanType
        get() {
            // A missing field or an unknown code both resolve to STRUCTURED_WORKOUT.
            val code = getInt("#planType", KCruxPlanType.STRUCTURED_WORKOUT.code)
            return KCruxPlanType.fromCode(code, KCruxPlanType.STRUCTURED_WORKOUT)
        }

    override fun setPlanType(value: KCruxPlanType): Boolean {
        return setNum("#planType", value.code)
    }

    /**
     * Assigns the value every time, but returns true only when it differs from the previous value.
     */
    override fun setDeleted2(deleted: Boolean): Boolean {
        val changed = this.deleted != deleted
        this.deleted = deleted
        return changed
    }

    override fun setUserClId2(userClId: Long): Boolean {
        val changed = this.userClId != userClId
        this.userClId = userClId
        return changed
    }

    override val providerType: KCruxBoltPlanProviderType
        get() {
            val code = getInt("plan_provider_type_id", KCruxBoltPlanProviderType.UNKNOWN.code)
            return KCruxBoltPlanProviderType.fromCode(code, KCruxBoltPlanProviderType.UNKNOWN)
        }

    override fun setProviderType(value: KCruxBoltPlanProviderType): Boolean {
        val changed = setNum("plan_provider_type_id", value.code)
        fixToken()
        return changed
    }

    override val locationType: KCruxWorkoutLocationType
        get() {
            val code = getInt("workout_type_location_id", KCruxWorkoutLocationType.UNKNOWN.code)
            return KCruxWorkoutLocationType.fromCode(code, KCruxWorkoutLocationType.UNKNOWN)
        }

    override fun setLocationType(value: KCruxWorkoutLocationType): Boolean =
        setNum("workout_type_location_id", value.code)

    /**
     * Null when "video" is absent or is not a JSON object.
     */
    val video: KCloudPlanVideo?
        get() {
            val elem = json()["video"]
            return if (elem is JsonObject) KCloudPlanVideo.fromJson(elem) else null
        }

    // KEntity

    override fun TAG(): String {
        return "$sTAG:$id"
    }

    override val cruxBoltTableType: KCruxBoltTableType
        get() = KCruxBoltTableType.PLANS

    override val entityType: KEntityType
        get() = KEntityType.PLAN

    override fun toStringExtras(): String {
        return "[$name]"
    }

    /**
     * Fills an empty provider id from the cloud id only when all four conditions hold. Example: a
     * WAHOO structured plan with clId 42 and no provider id gets provider id "42". Because
     * setProviderId calls fixToken, the token changes too.
     */
    fun fixMissingProviderId() {
        val providerIdBefore = providerId

        val missingProviderId = providerIdBefore.isEmpty()
        val providerType = providerType
        val isFitnessApp =
            providerType == KCruxBoltPlanProviderType.WAHOO || providerType == KCruxBoltPlanProviderType.FITNESS_APP_ID
        val typeStructured = planType == KCruxPlanType.STRUCTURED_WORKOUT
        val clId = clId

        if (missingProviderId && isFitnessApp && typeStructured && clId > 0) { // Set provider id to ClId if missing.
            setProviderId(clId.toString())
            KLog.v(TAG(), "fixMissingProviderId fixing")
        }
    }

    /**
     * Blocks the calling thread until commitLocal finishes on the IO dispatcher. It returns true
     * whatever commitLocal produced.
     */
    override fun commitLocalSync(updateTimeMs: Long?, intentTag: String?): Boolean {
        return runBlocking(Dispatchers.IO) {
            commitLocal(updateTimeMs, intentTag)
            true
        }
    }

    /**
     * Always overwrites the token with planToken. Only a non-empty token that differs is logged,
     * so a null or empty token is filled without a warning.
     */
    override fun fixToken() {
        val token = token

        val planToken = planToken
        if (token != null && token.isNotEmpty() && token != planToken) {
            KLog.w(TAG(), "fixToken token changing from [$token] to [$planToken]")
        }

        this.token = planToken
    }

    suspend fun downloadFile(): Boolean {
        val cloudAuth = KCloudAuth.current
        if (cloudAuth == null) {
            KLog.v(TAG(), "downloadFile no cloudAuth", planId)
            return false
        }

        return downloadFile(cloudAuth)
    }

    /**
     * Succeeds only when both the downloaded JSON file and the converted plan file exist
     * afterwards. Both local paths must resolve before any file is touched.
     */
    suspend fun downloadFile(cloudAuth: KCloudAuth): Boolean {
        val planId = planId

        val jsonFile = localFileJson
        if (jsonFile == null) {
            KLog.e(TAG(), "downloadFile no jsonFile", planId)
            return false
        }

        val planFile = localFilePlan
        if (planFile == null) {
            KLog.e(TAG(), "downloadFile no planFile", planId)
            return false
        }

        // Old copies are removed before the URL is checked. Any later failure, including a missing
        // URL, therefore leaves neither file on disk.
        jsonFile.delete()
        planFile.delete()

        val urlStr = remoteFileUrl?.url
        if (urlStr == null) {
            KLog.e(TAG(), "downloadFile no url")
            return false
        }

        val req = object : KNetRequest(
            KNetRequestMethod.GET,
            urlStr,
            KNetRequestType.REQ_FILE,
            "KNetRequest"
        ) {
            // Headers come from the access token of the cloudAuth captured by this call, not from
            // KCloudAuth.current.
            override val requestHeaders: Map<String, String> get() {
                return KCloudAuth.getRequestProperties(cloudAuth.accessToken)
            }

            override val outputFile: KFile get() = jsonFile

            // The download goes to a temp file named after the plan's clId before it lands in
            // jsonFile.
            override val outputTmpFile: KFile? get() {
                return KFileManager.get().getTmpFile("KNetRequest", "$clId.json")
            }

        }

        val rsp = req.executeFile()
        // A null response counts as a failure.
        if (rsp?.success != true) {
            KLog.e(TAG(), "downloadFile download FAILED")
            return false
        }

        if (!jsonFile.exists()) {
            KLog.e(TAG(), "downloadFile jsonFile no exists", jsonFile)
            return false
        }

        // Convert & write to file
        val planAdapter = KApp.get().getAdapter(KPlanAdapter::class)
        // The adapter is expected to write planFile. If no adapter is registered, conversion is
        // skipped, and the check below then fails because planFile was deleted earlier.
        planAdapter?.convertCloudJsonToElemntPlan(this)

        if (!planFile.exists()) {
            KLog.e(TAG(), "downloadFile planFile no exists", planFile)
            return false
        }

        return true
    }

    /**
     * Null when the "file" object or its "url" entry is missing. If "url" is present but not a
     * primitive, jsonPrimitive throws instead of returning null.
     */
    val remoteFileUrl: KCloudUrl?
        get() {
            val fileObj = json()["file"]
            if (fileObj !is JsonObject) {
                return null
            }

            val urlPrimitive = fileObj["url"]?.jsonPrimitive
            val urlStr = urlPrimitive?.content
            if (urlStr == null) {
                return null
            }

            return KCloudUrl(KCloudEndpointType.PLAN, urlStr)
        }

    val localFileJson: KFile?
        get() {
            return getLocalFile("json")
        }

    val localFilePlan: KFile?
        get() {
            return getLocalFile("plan")
        }

    /**
     * Returns null when the plans folder is unavailable. Otherwise buildPath supplies the path and
     * also creates the provider folder.
     */
    private fun getLocalFile(extension: String): KFile? {
        val kFileManager = KFileManager.get()

        val baseFolder = kFileManager.plansFolder
        if (baseFolder == null) {
            return null
        }

        val path = buildPath(baseFolder, planId, extension)
        return kFileManager.initFile(path)
    }

    override val supportsCloudSoftDelete: Boolean
        get() = true

    /**
     * Equality is the data-class comparison of all three fields, so two ids that differ only in
     * fitness app id are not equal.
     */
    data class KPlanId(
        val providerType: KCruxBoltPlanProviderType,
        val providerId: String,
        val fitAppClId: Long
    ) {
        /**
         * Token that identifies this plan.
         */
        val token: String
            get() {
                // This differs from toString for non-FID providers. token uses the numeric code
                // and omits the fitness app id, while toString uses the enum name and appends it.
                return when (providerType) {
                    KCruxBoltPlanProviderType.FITNESS_APP_ID -> "FID$fitAppClId:$providerId"
                    else -> "${providerType.code}:$providerId"
                }
            }

        override fun toString(): String {
            return when (providerType) {
                KCruxBoltPlanProviderType.FITNESS_APP_ID -> "FID$fitAppClId:$providerId"
                else -> "$providerType:$providerId:$fitAppClId"
            }
        }

        /**
         * Used to match a known plan id against a plan that came from the DB.
         *
         * Wahoo plans match on provider type and provider id alone, ignoring the fitness app id.
         */
        fun matches(other: KPlanId): Boolean {
            // Example: two WAHOO ids with provider id "x" and fitness app ids 1 and 2 match. The
            // same pair under FITNESS_APP_ID does not. WAHOO_BUILT_IN gets the same relaxed rule.
            if (this == other) {
                return true
            } else if (providerType in listOf(
                    KCruxBoltPlanProviderType.WAHOO,
                    KCruxBoltPlanProviderType.WAHOO_BUILT_IN
                )
            ) {
                return providerType == other.providerType && providerId == other.providerId
            }
            return false
        }
    }

    /**
     * List queries are passed through dedupe. The single-row lookups return the DAO result
     * directly.
     */
    object Local {

        fun create(jsonStr: String): KCloudPlan {
            // The cast throws ClassCastException if the factory returns an entity that is not a
            // KCloudPlan.
            return KCloudEntity.create(KEntityType.PLAN, jsonStr) as KCloudPlan
        }

        fun create(json: JsonObject): KCloudPlan {
            return KCloudEntity.create(KEntityType.PLAN, json) as KCloudPlan
        }

        suspend fun queryAll(): List<KCloudPlan> = KCloudEntity.Local.dedupe(getDao().queryAll())

        suspend fun queryAll(userClId: Long): List<KCloudPlan> =
            KCloudEntity.Local.dedupe(getDao().queryAll(userClId))

        suspend fun queryActive(): List<KCloudPlan> =
            KCloudEntity.Local.dedupe(getDao().queryActive())

        suspend fun queryActive(userClId: Long): List<KCloudPlan> =
            KCloudEntity.Local.dedupe(getDao().queryActive(userClId))

        /**
         * Keeps only WAHOO or FITNESS_APP_ID structured plans, the same type conditions
         * fixMissingProviderId uses, and dedupes after filtering.
         */
        suspend fun queryForBookendSync(userClId: Long): List<KCloudPlan> {
            val allActivePlans = getDao().queryActive(userClId)
            val filteredPlans = allActivePlans.filter { plan ->
                val providerType = plan.providerType
                val planType = plan.planType

                (providerType == KCruxBoltPlanProviderType.WAHOO ||
                        providerType == KCruxBoltPlanProviderType.FITNESS_APP_ID) &&
                        (planType == KCruxPlanType.STRUCTURED_WORKOUT)
            }
            return KCloudEntity.Local.dedupe(filteredPlans)
        }

        suspend fun queryDbId(dbId: Long): KCloudPlan? = getDao().queryDbId(dbId)
        suspend fun queryClId(clId: Long): KCloudPlan? = getDao().queryClId(clId)
        suspend fun queryToken(token: String): KCloudPlan? = getDao().queryToken(token)

        /**
         * Scans every deduplicated plan and returns the first with an equal KPlanId. It uses full
         * equality, not the looser matches rule.
         */
        suspend fun queryPlanId(planId: KPlanId): KCloudPlan? {
            queryAll().forEach { plan ->
                if (plan.planId == planId) {
                    return plan
                }
            }
            return null
        }

        suspend fun hardDeleteAll() = getDao().hardDeleteAll()


        /**
         * Throws IllegalStateException when the manager returns no DAO or one of another type. The
         * generic parameter is not checked by the cast.
         */
        private fun getDao(): KCloudPlanDao<KCloudPlan> {
            return KDatabaseManager.get().getDao(KEntityType.PLAN) as? KCloudPlanDao<KCloudPlan>
                ?: throw IllegalStateException("Unable to get KCloudPlanDao")
        }
    }

    /**
     * Every plan fetched here through a list or clId query has fixMissingProviderId applied before
     * it is returned.
     */
    object Remote {
        suspend fun queryAll(cloudAuth: KCloudAuth): List<KCloudPlan>? {
            val entities = KCloudEntity.Remote.queryAll<KCloudPlan>(KEntityType.PLAN, cloudAuth)
            return fixRemotes(entities)
        }

        /**
         * Same as the full query, but uses the plans endpoint built with lastSyncTimeMs.
         */
        suspend fun queryAll(cloudAuth: KCloudAuth, lastSyncTimeMs: Long): List<KCloudPlan>? {
            val plansUrl = KCloudEndpoint.getPlansUrl(cloudAuth.cloudServerType, lastSyncTimeMs)
            val entities = KCloudEntity.Remote.queryAll<KCloudPlan>(KEntityType.PLAN, cloudAuth, plansUrl)
            return fixRemotes(entities)
        }

        suspend fun queryClId(cloudAuth: KCloudAuth, clId: Long): KCloudPlan? {
            val plan = KCloudEntity.Remote.queryClId(KEntityType.PLAN, cloudAuth, clId) as KCloudPlan?
            plan?.fixMissingProviderId()
            return plan
        }

        /**
         * Posts {"connected_app_id": connAppClId} under the key
         * "connected_app_plan_import_request". The response body is only logged. True means the
         * request succeeded.
         */
        suspend fun sendImportRequest(cloudAuth: KCloudAuth, connAppClId: Long): Boolean {
            val url = KCloudEndpoint.getPlanImportRequestUrl(cloudAuth.cloudServerType)
            val req = KCloudRequest(url, KNetRequestMethod.POST, cloudAuth.accessToken, sTAG)

            val rootJson = KJsonObject().also {
                it.setLong("connected_app_id", connAppClId)
            }

            req.setJson("connected_app_plan_import_request", rootJson)

            val rsp = req.execute()
            if (!rsp.success) {
                KLog.e(sTAG, "sendImportRequest FAILED req=$req")
                KLog.e(sTAG, "sendImportRequest FAILED rsp=$rsp")
                return false
            }

            val reqJson = rsp.bodyAsText().content
            if (reqJson != null) {
                KLog.v(sTAG, "sendImportRequest", reqJson)
            } else {
                KLog.v(sTAG, "sendImportRequest no json")
            }

            return true
        }

        /**
         * Order matters here. The download must succeed before any local row is created or
         * updated, so a failed download leaves the database untouched. Create or update is chosen
         * by looking the clId up locally, and the commit uses the remote's update time.
         */
        suspend fun saveToLocal(clId: Long): KCloudPlan? {
            val timerTime = KTimePeriod.upTimeMs()
            KLog.v(sTAG, "saveToLocal clId=$clId")

            val cloudAuth = KCloudAuth.current
            if (cloudAuth == null) {
                KLog.w(sTAG, "saveToLocal no cloudAuth")
                return null
            }

            val remoteEntity = queryClId(cloudAuth, clId)
            if (remoteEntity == null) {
                KLog.e(sTAG, "saveToLocal no remote $clId")
                return null
            }

            if (!remoteEntity.downloadFile(cloudAuth)) {
                KLog.e(sTAG, "saveToLocal downloadFile FAILED", remoteEntity.planId)
                return null
            }

            var localEntity: KCloudPlan? = Local.queryClId(remoteEntity.clId)
            val action: String

            if (localEntity == null) {
                action = "create"
                localEntity = Local.create(remoteEntity.json())
            } else {
                action = "update"
                localEntity.updateFrom(remoteEntity.json())
            }

            // The time logged is elapsed uptime from the start of this call.
            localEntity.commitLocal(remoteEntity.updateTimeMs, sTAG)
            KLog.v(
                sTAG,
                "saveToLocal $action $localEntity took ${KTimePeriod.upTimeElapsedMs(timerTime)} ms"
            )
            return localEntity
        }

        /**
         * Mutates the given plans in place and returns the same list. Null passes through
         * unchanged.
         */
        private fun fixRemotes(remotes: List<KCloudPlan>?): List<KCloudPlan>? {
            if (remotes == null) {
                return remotes
            }

            remotes.forEach { plan ->
                plan.fixMissingProviderId()
            }
            return remotes
        }
    }
}
