/*
 * Models a stored route as a set of keyed JSON fields with typed getters and setters, and derives
 * a route identity from provider type, provider id and fitness app id. That identity drives both
 * the token and the path of the route's local .fit file. The setters for provider type, provider
 * id and fitness app id call fixToken afterwards, so the token follows the identity. commitRemote
 * uploads the local file as a multipart request and merges the returned JSON into this entity,
 * while downloadFile writes the remote file to the same local path. Local reads routes through the
 * database DAO, and Remote queries the cloud and patches missing provider ids on every route it
 * returns.
 */
package com.ralrevio.kotlin_common.database.entity

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.request.KCloudEndpoint
import com.ralrevio.kotlin_common.cloud.request.KCloudEndpointType
import com.ralrevio.kotlin_common.cloud.request.KCloudRequest
import com.ralrevio.kotlin_common.cloud.request.KCloudUrl
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequest
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMethod
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMultipartFormData
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestType
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltRouteProviderType
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltTableType
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.dao.KCloudRouteDao
import com.ralrevio.kotlin_common.datatypes.KTimeInstant
import com.ralrevio.kotlin_common.platform.file.KFile
import com.ralrevio.kotlin_common.platform.file.KFileManager
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KStringify

import java.io.File
import java.io.IOException
import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Entity that mirrors the db routes table.
 */
abstract class KCloudRoute : KCloudEntity() {

    //
    // KCloudEntity Properties
    //

    override fun TAG(): String {
        // The clId is appended so log lines from different routes can be told apart, e.g. clId 42
        // gives "KCloudRoute:42".
        return sTAG + ":" + clId
    }

    override val cruxBoltTableType: KCruxBoltTableType
        get() = KCruxBoltTableType.ROUTES

    override val entityType: KEntityType
        get() = KEntityType.ROUTE

    override fun toStringExtras(): String {
        return "[" + getName() + "]"
    }

    /**
     * When a WAHOO or FITNESS_APP_ID route has no provider_id but has a cl_id,
     * use the cl_id as the provider_id.
     */
    fun fixMissingProviderId() {
        // All three conditions must hold. For example, a WAHOO route with provider_id "" and clId
        // 42 gets provider_id "42", and its token is rebuilt from that.
        val missingProviderId = getProviderId().isEmpty()
        val pidRouteType = getProviderType() == KCruxBoltRouteProviderType.WAHOO ||
                getProviderType() == KCruxBoltRouteProviderType.FITNESS_APP_ID
        // Excludes 0 and negative ids, so a route without a positive clId keeps its empty provider
        // id.
        val clIdAvailable = this.clId > 0

        if (missingProviderId && pidRouteType && clIdAvailable) {
            setProviderId(this.clId.toString())
            KLog.v(TAG(), "fixMissingProviderId fixing")
        }
    }

    //
    // cl_id - Cloud specific fields
    //

    fun setClId2(clId: Long): Boolean {
        // The old and new values are compared before assigning, so the result tells whether the id
        // actually changed.
        val changed = this.clId != clId
        this.clId = clId
        return changed
    }

    //
    // name - Cloud specific fields
    //

    fun getName() = getStr("name", "")
    fun setName(name: String) = setStr("name", name)

    //
    // workout_type_group - Cloud specific fields
    //

    fun getWorkoutTypeGroup(): KCruxWorkoutTypeGroup =
        KCruxWorkoutTypeGroup.fromCode(getInt("workout_type_family_id", KCruxWorkoutTypeGroup.UNKNOWN.code), KCruxWorkoutTypeGroup.UNKNOWN)

    /**
     * Stored under workout_type_family_id. The getter returns UNKNOWN when the field is missing or
     * holds a code that fromCode does not recognise.
     */
    fun setWorkoutTypeGroup(wtg: KCruxWorkoutTypeGroup) =
        setNum("workout_type_family_id", wtg.code)

    //
    // route_provider_type
    //

    fun getProviderType(): KCruxBoltRouteProviderType {
        // A missing field or an unrecognised code both resolve to UNKNOWN.
        val rpt = getInt("route_provider_type", KCruxBoltRouteProviderType.UNKNOWN.code)
        return KCruxBoltRouteProviderType.fromCode(rpt, KCruxBoltRouteProviderType.UNKNOWN)
    }

    fun setProviderType(providerType: KCruxBoltRouteProviderType): Boolean {
        val result = setNum("route_provider_type", providerType.code)
        // The token is derived from the provider type, so it is recomputed after the field is
        // written.
        fixToken()
        return result
    }
    /**
     * True only for WAHOO_TMP.
     */
    val isTemporary: Boolean get() = getProviderType() == KCruxBoltRouteProviderType.WAHOO_TMP

    //
    // provider_id
    //

    val routeToken get() = routeId.token

    /**
     * Blocks the calling thread on the IO dispatcher until commitLocal finishes. It returns true
     * whenever commitLocal returns, and any exception propagates to the caller.
     */
    fun commitLocalSync(updateTimeMs: Long?, intentTag: String) =
        runBlocking(Dispatchers.IO) { commitLocal(updateTimeMs, intentTag); true }

    fun getProviderId() = getStr("provider_id", "")

    fun setProviderId(providerId: String): Boolean {
        val result = setStr("provider_id", providerId)
        fixToken()
        return result
    }

    //
    // provider_updated_at
    //

    /**
     * The time at which this route was last updated on the provider.
     * Wahoo routes, and routes without a provider update time, use the update time instead.
     */
    var providerUpdateTimeMs: Long
        get() = when (getProviderType()) {
            // For the three Wahoo types, provider_updated_at is ignored and updateTimeMs is
            // returned.
            KCruxBoltRouteProviderType.WAHOO,
            KCruxBoltRouteProviderType.WAHOO_IMPORTED,
            KCruxBoltRouteProviderType.WAHOO_CURATED,
                -> updateTimeMs
            else -> {
                val timeMs = getTimeMs("provider_updated_at", 0)
                // A zero or absent provider time falls back to the update time. For example,
                // provider_updated_at 0 with updateTimeMs 5000 gives 5000.
                if (timeMs == 0L) updateTimeMs else timeMs
            }
        }
        set(value) {
            // Written for every provider type, although the getter ignores the stored value for
            // Wahoo types.
            setTimeMs("provider_updated_at", value)
        }

    //
    // fitness_app_id
    //

    /**
     * Returns the fit app cl_id that this route is linked to.
     * For example, for "Komoot" this would be the cl_id of the Komoot app.
     */
    fun getFitAppClId() = getLong("fitness_app_id", 14L)

    /**
     * Narrows the Long id to Int, so values beyond the Int range do not survive.
     */
    @Deprecated(message = "Do not use. This only exists temporarily to help Android Common migrate to Kotlin Common")
    @Suppress("DeprecatedCallableAddReplaceWith")
    val fitAppClIdInt get() = getFitAppClId().toInt()

    /**
     * The token of a FITNESS_APP_ID route embeds this app id, so the token is recomputed after the
     * write.
     */
    fun setFitAppClId(fitAppClId: Int): Boolean {
        val result = setNum("fitness_app_id", fitAppClId)
        fixToken()
        return result
    }

    //
    // user_id
    //

    fun setUserClId2(userClId: Long): Boolean {
        // Compares before assigning, so the result reports whether the user id changed.
        val changed = this.userClId != userClId
        this.userClId = userClId
        return changed
    }

    //
    // start_latitude, start_longitude
    //

    fun getStartLatDeg() = getDouble("start_lat", 0.0)
    fun getStartLonDeg() = getDouble("start_lng", 0.0)

    fun setStartLocation(startLatDeg: Double, startLonDeg: Double): Boolean {
        // Both setters run before the results are combined, so longitude is written even when
        // latitude already reported a change.
        val change1 = setNum("start_lat", startLatDeg)
        val change2 = setNum("start_lng", startLonDeg)
        return change1 || change2
    }

    //
    // expires_at
    //

    fun getPublicShareExpiryTimeMs() =
        getTimeMs("expires_at", 0)

    /**
     * Any non-positive time clears the expiry by writing null. For example, 0 or -1 removes
     * expires_at.
     */
    fun setPublicShareExpiryTimeMs(timeMs: Long): Boolean =
        setTimeMs("expires_at", if (timeMs > 0L) timeMs else null)

    /**
     * Returns the raw stored string, which commitRemote sends verbatim as route[expires_at].
     */
    fun getPublicShareExpiryTimeStr() =
        getStr("expires_at", "")

    //
    // distance, ascent
    //

    fun getDistanceM() = getDouble("distance", 0.0)
    fun setDistanceM(distanceM: Double) = setNum("distance", distanceM)

    fun getAscentM() = getDouble("ascent", 0.0)
    fun setAscentM(ascentM: Double) = setNum("ascent", ascentM)

    //
    // pinned
    //

    fun isPinned() = getBoolean("pinned", false)

    fun setPinned(value: Boolean) = setBoolean("pinned", value)

    //
    // KCloudEntity OVERRIDES
    //

    override val supportsCloudSoftDelete get() = true

    /**
     * Compares before assigning, so the result reports whether the deleted flag changed.
     */
    fun setDeleted2(deleted: Boolean): Boolean {
        val changed = this.deleted != deleted
        this.deleted = deleted
        return changed
    }

    /**
     * After the base hydration, an empty name is filled with the local file name (e.g. "abc.fit").
     * When no routes folder is available, the current epoch milliseconds as text are used instead.
     */
    override fun hydrate() {
        super.hydrate()
        if (getName().isEmpty()) {
            val name = localFile?.name ?: KTimeInstant.nowMs().toString()
            setName(name)
        }
    }

    /**
     * A warning is logged only when an existing non-empty token is replaced by a different one.
     * The first assignment is silent.
     */
    override fun fixToken() {
        val token = routeToken
        if (!this.token.isNullOrEmpty() && this.token != token) {
            KLog.w(TAG(), "fixToken token changing from [${this.token}] to [$token]")
        }
        this.token = token
    }

    suspend fun commitRemote(cloudAuth: KCloudAuth): Boolean {
        val localFile = this.localFile
        // The upload needs the route file on disk. Without it, no request is made.
        if (localFile == null || !localFile.isFile()) {
            KLog.e(TAG(), "commitRemote no localFile")
            return false
        }

        val method: KNetRequestMethod
        val urlStr: String
        // A non-zero clId means the route already exists remotely, so it is updated with PUT on
        // its own URL. Otherwise it is created with POST on the collection URL.
        if (clId != 0L) {
            method = KNetRequestMethod.PUT
            urlStr = KCloudEndpoint.getRouteUrl(clId, cloudAuth.cloudServerType).url
        } else {
            method = KNetRequestMethod.POST
            urlStr = KCloudEndpoint.getRoutesUrl(cloudAuth.cloudServerType, false).url
        }

        // The request carries the auth headers, sends the local file under route[file], and adds
        // the route's fields as string parts of the same form.
        val req = object : KNetRequest(
            method,
            urlStr,
            KNetRequestType.WAHOO_CLOUD_UPLOAD,
            TAG(),
        ) {
            override val requestHeaders get() = KCloudAuth.getRequestProperties(cloudAuth.accessToken)
            override val inputFile get() = localFile
            override val multipartFileBodyKey get() = "route[file]"
            override fun onMultipartUtility(formData: KNetRequestMultipartFormData) {
                formData.addStringBody("route[name]", getName())
                formData.addStringBody("route[route_provider_type]", "${getProviderType().code}")
                formData.addStringBody("route[provider_id]", getProviderId())
                formData.addStringBody("route[start_lat]", "${getStartLatDeg()}")
                formData.addStringBody("route[start_lng]", "${getStartLonDeg()}")
                formData.addStringBody("route[distance]", "${getDistanceM()}")
                formData.addStringBody("route[ascent]", "${getAscentM()}")
                formData.addStringBody("route[filename]", localFile.name)
                formData.addStringBody("route[fitness_app_id]", "${getFitAppClId()}")

                // The expiry part is omitted when the stored string is empty.
                val publicShareExpiryTimeStr = getPublicShareExpiryTimeStr()
                if (publicShareExpiryTimeStr.isNotEmpty()) {
                    formData.addStringBody("route[expires_at]", publicShareExpiryTimeStr)
                }
            }
        }
        val rsp = req.execute()
        if (!rsp.success) {
            KLog.e(TAG(), "commitRemote FAILED", rsp)
            return false
        }
        if (rsp.content == null) {
            KLog.e(TAG(), "commitRemote no content", rsp)
            return false
        }

        // The body must parse to a JSON object describing the route. An array or primitive makes
        // the method return false without changing the entity.
        val jRateLimits = KJsonObject.parseJsonElement(rsp.content)
        if (jRateLimits !is JsonObject) {
            KLog.v(TAG(), "commitRemote no jRoute", rsp)
            return false
        }

        // Captured before the merge so a server response carrying an older update time can be
        // detected. That case is only logged, and the method still returns true.
        val initialUpdateTimeMs = updateTimeMs

        updateFrom(jRateLimits.jsonObject)

        if (initialUpdateTimeMs > updateTimeMs) {
            KLog.w(TAG(), "commitRemote cloud did not promote the updateTimeMs")
        }

        return true
    }

    suspend fun commitDelete(cloudAuth: KCloudAuth): Boolean {
        // A clId of 0 means the route has no remote copy, so the method returns false without any
        // network call.
        if (clId == 0L) return false

        val request = KCloudRequest(
            KCloudEndpoint.getRouteUrl(clId, cloudAuth.cloudServerType),
            KNetRequestMethod.DELETE,
            cloudAuth.accessToken,
            TAG(),
        )
        val response = request.execute()
        if (!response.success) {
            KLog.e(TAG(), "commitDelete FAILED", response)
            return false
        }
        return true
    }

    /**
     * Download the FIT file associated with this route from the cloud.
     */
    suspend fun downloadFile(): Boolean {
        // Delegates with the current auth. When no auth is present, it returns false.
        val cloudAuth = KCloudAuth.current
        if (cloudAuth == null) {
            KLog.v(TAG(), "downloadFile - no cloudAuth", routeId)
            return false
        }
        return downloadFile(cloudAuth)
    }

    /**
     * Download the FIT file associated with this route from the cloud.
     */
    suspend fun downloadFile(cloudAuth: KCloudAuth): Boolean {
        // The URL comes from the "url" field inside the "file" object of this route's JSON.
        // Without it, nothing is downloaded.
        val urlStr = remoteFileUrl?.url
        if (urlStr == null) {
            KLog.e(TAG(), "downloadFile no url")
            return false
        }
        val outputFile = localFile
        if (outputFile == null) {
            KLog.e(TAG(), "downloadFile no file")
            return false
        }

        val req = object : KNetRequest(
            KNetRequestMethod.GET,
            urlStr,
            KNetRequestType.REQ_FILE,
            "KNetRequest"
        ) {
            override val requestHeaders get() = KCloudAuth.getRequestProperties(cloudAuth.accessToken)

            override val outputFile get() = outputFile

            // Supplies a temporary file named route.<clId>.fit to the request, next to the final
            // output file.
            override val outputTmpFile: KFile? get() {
                return KFileManager.get().getTmpFile("KNetRequest", "route.$clId.fit")
            }
        }

        val rsp = req.executeFile()

        // A null response counts as a failed download.
        val downloaded = rsp?.success ?: false

        KLog.ve(TAG(), downloaded, "downloadFile download", KStringify.ok(downloaded))

        // The file check is only logged. The return value depends solely on the response's success
        // flag.
        val isFile = outputFile.isFile()

        KLog.ve(TAG(), isFile, "downloadFile isFile", KStringify.ok(downloaded), outputFile)

        return downloaded
    }

    /**
     * Null when "file" is missing or is not an object, or when it has no "url" field.
     */
    val remoteFileUrl: KCloudUrl? get() {
        val jInstant = json()["file"]
        if (jInstant !is JsonObject) return null
        val url = jInstant["url"]?.jsonPrimitive?.content
        if (url == null) return null
        return KCloudUrl(KCloudEndpointType.ROUTE, url)
    }

    /**
     * Recomputed on every access from the current routeId. Building the path also tries to create
     * the per-provider folder.
     */
    val localFile: KFile? get() {
        val fm = KFileManager.get()
        val folder = fm.routesFolder ?: return null
        val path = buildPath(folder, routeId)
        // A provider id whose path resolves outside the routes folder, for example one containing
        // "../" segments, yields null rather than a file.
        if (!isInsideFolder(folder, path)) {
            KLog.e(TAG(), "localFile path outside routes folder", routeId)
            return null
        }
        return fm.initFile(path)
    }

    //
    // ROUTE ID
    //

    data class KRouteId(val providerType: KCruxBoltRouteProviderType, val providerId: String, val fitAppClId: Long) {
        /**
         * FITNESS_APP_ID routes produce "FID<appId>:<providerId>", e.g. "FID7:abc". Other types
         * produce "<type code>:<providerId>".
         */
        val token: String get() = if (providerType == KCruxBoltRouteProviderType.FITNESS_APP_ID) {
            "FID${fitAppClId}:$providerId"
        } else {
            "${providerType.code}:$providerId"
        }

        /**
         * Narrows the Long to Int.
         */
        @Deprecated(message = "Do not use. This only exists temporarily to help Android Common migrate to Kotlin Common")
        val fitAppClIdInt get() = fitAppClId.toInt()

        /**
         * Same shape as the token, except that non-FID routes show the enum name instead of the
         * numeric code.
         */
        override fun toString(): String {
            return if (providerType == KCruxBoltRouteProviderType.FITNESS_APP_ID) {
                "FID${fitAppClId}:$providerId"
            } else {
                "$providerType:$providerId"
            }
        }
    }

    /**
     * A new value is built on each access. Because it is a data class, two routes compare equal
     * when all three fields match.
     */
    val routeId: KRouteId get() {
        return KRouteId(getProviderType(), getProviderId(), getFitAppClId())
    }

    //
    // LOCAL
    //

    object Local {
        fun create(jsonStr: String): KCloudRoute {
            // The cast throws ClassCastException if the factory returns an entity that is not a
            // KCloudRoute.
            return KCloudEntity.create(KEntityType.ROUTE, jsonStr) as KCloudRoute
        }
        fun create(json: JsonObject): KCloudRoute {
            return KCloudEntity.create(KEntityType.ROUTE, json) as KCloudRoute
        }

        /**
         * Resolved on every access. It throws IllegalStateException when the registered DAO is not
         * a KCloudRouteDao. The generic type argument is not checked at runtime.
         */
        private val dao: KCloudRouteDao<KCloudRoute> get() =
            KDatabaseManager.get().getDao(KEntityType.ROUTE) as? KCloudRouteDao<KCloudRoute> ?: throw IllegalStateException("Unable to get KCloudRouteDao")

        /**
         * Both list queries pass their results through dedupe. The single-row queries below do
         * not.
         */
        suspend fun queryAll(): List<KCloudRoute> = KCloudEntity.Local.dedupe(dao.queryAll())
        suspend fun queryAll(userClId: Long): List<KCloudRoute> = KCloudEntity.Local.dedupe(dao.queryAll(userClId))
        suspend fun queryDbId(dbId: Long): KCloudRoute? = dao.queryDbId(dbId)
        suspend fun queryClId(clId: Long): KCloudRoute? = dao.queryClId(clId)
        suspend fun queryToken(token: String): KCloudRoute? = dao.queryToken(token)

        /**
         * Loads every deduplicated route and scans it linearly, returning the first whose provider
         * type, provider id and app id all match.
         */
        suspend fun queryRouteId(routeId: KRouteId): KCloudRoute? {
            val routes = queryAll()
            return routes.firstOrNull { it.routeId == routeId }
        }

        suspend fun queryCount(userClId: Long): Int = dao.queryCount(userClId)
        suspend fun hardDeleteAll() { dao.hardDeleteAll() }

        suspend fun queryPublic(): List<KCloudRoute> {
            // A route counts as public only while its expiry lies strictly in the future and it is
            // not deleted. An expiry of 0 never qualifies.
            return queryAll().filter { it.getPublicShareExpiryTimeMs() > KTimeInstant.nowMs() && !it.deleted }
        }
    }

    //
    // REMOTE
    //

    object Remote {
        /**
         * The remote list is patched by fixMissingProviderId before it is returned.
         */
        suspend fun queryAll(cloudAuth: KCloudAuth) =
            fixRemotes(KCloudEntity.Remote.queryAll(KEntityType.ROUTE, cloudAuth))

        suspend fun queryAll(cloudAuth: KCloudAuth, updatedAfterMs: Long): List<KCloudRoute>? {
            val url = KCloudEndpoint.getRoutesUrl(cloudAuth.cloudServerType, updatedAfterMs, true, null)
            return fixRemotes(KCloudEntity.Remote.queryAll(KEntityType.ROUTE, cloudAuth, url))
        }

        /**
         * A single remote route gets the same provider-id patch. A null result passes through
         * untouched.
         */
        suspend fun queryClId(cloudAuth: KCloudAuth, clId: Long) =
            (KCloudEntity.Remote.queryClId(KEntityType.ROUTE, cloudAuth, clId) as KCloudRoute?)?.apply {
                fixMissingProviderId()
            }

        suspend fun sendImportRequest(cloudAuth: KCloudAuth, connAppClId: Long): Boolean {
            val url = KCloudEndpoint.getRouteImportRequestUrl(cloudAuth.cloudServerType)
            val request = KCloudRequest(
                url, KNetRequestMethod.POST, cloudAuth.accessToken, sTAG
            )

            // The connected app id is nested under the connected_app_route_import_request key of
            // the request body.
            val jConnAppRouteImportRequest = KJsonObject()
            jConnAppRouteImportRequest.setLong("connected_app_id", connAppClId)
            request.setJson("connected_app_route_import_request", jConnAppRouteImportRequest)

            val rsp = request.execute()
            if (!rsp.success) {
                KLog.e(sTAG, "sendImportRequest FAILED req=$request")
                KLog.e(sTAG, "sendImportRequest FAILED rsp=$rsp")
                return false
            }

            // The response body is only logged. Any successful response returns true, with or
            // without a body.
            val jsonStr = rsp.bodyAsText().content
            if (jsonStr != null) {
                KLog.v(sTAG, "sendImportRequest", jsonStr)
            }

            if (jsonStr == null) {
                KLog.v(sTAG, "sendImportRequest no json")
            }

            return true
        }

        /**
         * Query public routes given the search location and radius.
         */
        suspend fun queryPublic(cloudAuth: KCloudAuth, latDeg: Double, lonDeg: Double, radiusM: Int): List<KCloudRoute>? {
            val url = KCloudEndpoint.getRouteSearchesUrl(cloudAuth.cloudServerType)
            val request = KCloudRequest(
                url, KNetRequestMethod.POST, cloudAuth.accessToken, sTAG
            )

            // The search centre in degrees and the radius in metres are sent nested under the
            // route_search key.
            val jSearch = KJsonObject()
            jSearch.setDouble("lat", latDeg)
            jSearch.setDouble("lng", lonDeg)
            jSearch.setInt("radius", radiusM)
            request.setJson("route_search", jSearch)

            val rsp = request.execute()
            if (!rsp.success) {
                KLog.e(sTAG, "queryPublic request FAILED", rsp)
                return null
            }
            if (rsp.content == null) {
                KLog.e(sTAG, "queryPublic no content", rsp)
                return null
            }

            val jRemotes = KJsonObject.parseJsonElement(rsp.content)

            // The response must be a JSON array. jsonObject throws if an element is not an object.
            if (jRemotes !is JsonArray) {
                KLog.v(sTAG, "queryPublic no jRemotes", rsp)
                return null
            }
            val routes: MutableList<KCloudRoute> = ArrayList()
            for (jRemote in jRemotes) {
                val route = KCloudEntity.create(KEntityType.ROUTE, jRemote.jsonObject) as KCloudRoute
                routes.add(route)
            }
            KLog.v(sTAG, "queryPublic " + routes.size + " entities")
            return fixRemotes(routes)
        }

        /**
         * A null list is returned as is. Otherwise each route is patched in place and the same
         * list is returned.
         */
        private fun fixRemotes(remotes: List<KCloudRoute>?): List<KCloudRoute>? {
            remotes?.forEach {
                it.fixMissingProviderId()
            }
            return remotes
        }
    }

    companion object {
        private const val sTAG = "KCloudRoute"

        /**
         * Both paths are canonicalised, which resolves "..", and the target must begin with the
         * base path plus a separator. The folder itself and a sibling such as "routes2" are
         * therefore rejected, and an IOException also yields false.
         */
        private fun isInsideFolder(folder: KFile, path: String): Boolean {
            return try {
                val base = File(folder.absolutePath).canonicalFile
                val target = File(path).canonicalFile
                target.path.startsWith(base.path + File.separator)
            } catch (e: IOException) {
                false
            }
        }

        private fun buildPath(baseFolder: KFile?, routeId: KRouteId): String {
            val type = routeId.providerType
            val id = routeId.providerId
            val appId = routeId.fitAppClId
            // Files are grouped by provider: FID<appId> for fitness-app routes, otherwise the
            // numeric type code.
            val idDirectory = if (type == KCruxBoltRouteProviderType.FITNESS_APP_ID) {
                "FID$appId"
            } else {
                type.code.toString()
            }
            // For example, appId 7 and providerId "abc" give "<routes>/FID7". With no base folder,
            // the literal text "${ROUTES}" is used as the prefix.
            val dirStr = baseFolder?.absolutePath?.plus("/$idDirectory") ?: "\${ROUTES}/$idDirectory"
            // The folder is requested on every call, and the result is only logged. The returned
            // path, e.g. "<routes>/FID7/abc.fit", is produced even if creation failed.
            val created = KFileManager.get().createFolder(dirStr) != null
            KLog.ve(sTAG, created, "buildPath createFolder $dirStr", KStringify.ok(created))
            return "$dirStr/$id.fit"
        }
    }
}
