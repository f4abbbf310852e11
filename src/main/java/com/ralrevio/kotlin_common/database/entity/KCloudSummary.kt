/*
 * Represents a workout summary as a JSON-backed cloud entity: its accessors read fields from the
 * entity's JSON, and its methods delete it on the cloud, download its workout file, and query
 * summaries locally or remotely. commitDelete sends a DELETE and then refreshes this instance from
 * the server's reply through updateFrom. downloadFile takes its URL from getRemoteFileUrl and, by
 * default, writes to the path built by getLocalFile. Local builds instances through
 * KCloudEntity.create with the SUMMARY type and reads rows through the summary DAO. Remote pages
 * through the user summaries endpoint, builds each item with Local.create and returns them newest
 * first.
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
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestType
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.dao.KCloudSummaryDao
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.platform.file.KFile
import com.ralrevio.kotlin_common.platform.file.KFileManager
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KStringify

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

abstract class KCloudSummary : KCloudEntity() {

    /**
     * The cloud id is part of the tag, so each summary's log lines can be told apart.
     */
    override fun TAG() = "KCloudSummary:$clId"

    override val supportsCloudSoftDelete = true

    override val entityType = KEntityType.SUMMARY

    val name: String
        get() = getStr("name", "")

    val startedAtMs: Long
        get() = getTimeMs("started_at", 0L)

    /**
     * Reads the same workout_file.file.url path as getRemoteFileUrl but tags it with the
     * WORKOUT_SUMMARY endpoint type; it is null when any level of that path is missing.
     */
    val workoutFileUrl: KCloudUrl?
        get() = kJson()
        .getJson("workout_file")
        ?.getJson("file")
        ?.getStr("url")
        ?.let { url -> KCloudUrl(KCloudEndpointType.WORKOUT_SUMMARY, url = url) }

    // MARK: Cloud requests

    suspend fun commitDelete(cloudAuth: KCloudAuth): Boolean {
        // A zero clId returns false before any request is made, because there is no cloud id to
        // put in the URL.
        if (clId == 0L) return false

        val url = KCloudEndpoint.getUserSummariesUrl(
            userClId = cloudAuth.userClId,
            summaryCloudId = clId,
            cloudServerType = cloudAuth.cloudServerType
        )
        val res = KCloudRequest(
            cloudUrl = url,
            method = KNetRequestMethod.DELETE,
            accessToken = cloudAuth.accessToken,
            logTag = TAG()
        ).execute()

        if (!res.success) {
            KLog.e(TAG(), "commitDelete FAILED", res)
            return false
        }

        // A successful response without a body still returns false, so callers must not treat the
        // delete as committed.
        val content = res.content ?: run {
            KLog.e(TAG(), "commitDelete no content", res)
            return false
        }

        val jSummary = KJsonObject.parseJsonElement(content) as? JsonObject ?: run {
            KLog.v(TAG(), "commitDelete no jSummary", res)
            return false
        }

        // updateFrom replaces this entity's state with the server's copy. The before/after
        // updateTimeMs check only logs a warning, and the method still returns true.
        val updateTimeMsBefore = updateTimeMs
        updateFrom(jSummary)
        if (updateTimeMsBefore > updateTimeMs) {
            KLog.w(TAG(), "commitDelete cloud did not promote the updateTimeMs")
        }
        return true
    }

    suspend fun downloadFile(cloudAuth: KCloudAuth, dstFile: KFile? = null): Boolean {
        val url = getRemoteFileUrl()?.url ?: run {
            KLog.e(TAG(), "downloadFile no url")
            return false
        }

        // When no destination is given, getLocalFile supplies one; it can itself be null if the
        // URL or the fit folder is unavailable.
        val dstFileToUse = dstFile ?: getLocalFile()

        val req = object : KNetRequest(
            method = KNetRequestMethod.GET,
            url = url,
            type = KNetRequestType.REQ_FILE,
            logTag = "KNetRequest"
        ) {
            override val outputFile: KFile? get() {
                return dstFileToUse
            }

            override val outputTmpFile: KFile? get() {
                // The temp name includes the cloud id, so clId 42 gives "summary.42.fit", and
                // downloads of different summaries do not share a temp file.
                return KFileManager.get().getTmpFile("KNetRequest", "summary.$clId.fit")
            }

            override val requestHeaders: Map<String, String> get() {
                return KCloudAuth.getRequestProperties(cloudAuth.accessToken)
            }
        }

        // A null result from executeFile counts as a failed download.
        val success = req.executeFile()?.success ?: false
        KLog.ve(TAG(), success, "downloadFile download", KStringify.ok(success))
        return success
    }

    fun getRemoteFileUrl(): KCloudUrl? {
        val jWorkoutFile = json()["workout_file"] as? JsonObject ?: return null
        val jFile = jWorkoutFile["file"] as? JsonObject ?: return null
        val urlStr = jFile["url"]?.jsonPrimitive?.content ?: return null
        return KCloudUrl(KCloudEndpointType.FIT, urlStr)
    }

    fun getLocalFile(): KFile? {
        val url = getRemoteFileUrl()?.url
        if (url == null) {
            KLog.e(TAG(), "getLocalFile no url")
            return null
        }
        // The local name is the URL's last path segment, so ".../files/abc.fit" is saved as
        // "abc.fit" in the fit folder.
        val fileName = url.substringAfterLast("/")
        // Returns null without logging when the file manager has no fit folder.
        val fitFolder = KFileManager.get().fitFolder ?: return null
        return KFileManager.get().initFile("${fitFolder.absolutePath}/$fileName")
    }

    // MARK: Static

    companion object {
        const val TAG = "KCloudSummary"
    }

    object Local {

        const val TAG = "${KCloudSummary.TAG}:Local"

        fun create(userClId: Long): KCloudSummary = create(KCloudEntity.Local.createJsonWithUserClId(userClId))

        fun create(jsonStr: String) = KCloudEntity.create(KEntityType.SUMMARY, jsonStr) as KCloudSummary

        fun create(json: JsonObject) = KCloudEntity.create(KEntityType.SUMMARY, json) as KCloudSummary

        /**
         * Only the list queries pass through dedupe; single lookups return the DAO's row directly.
         */
        suspend fun queryAll(): List<KCloudSummary> = KCloudEntity.Local.dedupe(dao.queryAll())

        suspend fun queryAll(userClId: Long): List<KCloudSummary> = KCloudEntity.Local.dedupe(dao.queryAll(userClId))

        suspend fun queryClId(clId: Long): KCloudSummary? = dao.queryClId(clId)

        suspend fun queryDbId(dbId: Long): KCloudSummary? = dao.queryDbId(dbId)

        suspend fun queryToken(token: String): KCloudSummary? = dao.queryToken(token)

        /**
         * The DAO is looked up again on every access and throws IllegalStateException if the
         * manager's SUMMARY DAO is not a KCloudSummaryDao.
         */
        private val dao: KCloudSummaryDao<KCloudSummary>
            get() = KDatabaseManager.get().getDao(KEntityType.SUMMARY) as? KCloudSummaryDao<KCloudSummary> ?:
            throw IllegalStateException("Unable to get KCloudSummaryDao")
    }

    object Remote {

        const val TAG = "${KCloudSummary.TAG}:Remote"

        /**
         * Every page request carries the same updatedAfterMs filter, and paging starts at page 1.
         */
        suspend fun queryAll(cloudAuth: KCloudAuth, updatedAfterMs: Long): List<KCloudSummary> {
            val t0 = KTimePeriod.upTimeMs()
            val remotes = mutableListOf<KCloudSummary>()

            var page = 1
            while (true) {
                val url = KCloudEndpoint.getUserSummariesUrl(
                    userClId = cloudAuth.userClId,
                    page = page,
                    updatedAfterMs = updatedAfterMs,
                    cloudServerType = cloudAuth.cloudServerType
                )
                val res = KCloudRequest(
                    cloudUrl = url,
                    method = KNetRequestMethod.GET,
                    accessToken = cloudAuth.accessToken,
                    logTag = TAG
                ).execute()

                // Any failure stops paging but keeps the summaries already collected, so a partial
                // list is returned with no error to the caller.
                if (!res.success) {
                    KLog.e(TAG, "queryAll FAILED", res)
                    break
                }

                val content = res.content
                if (content == null) {
                    KLog.e(TAG, "queryAll no content", res)
                    break
                }

                val jRemotes = KJsonObject.parseJsonElement(content) as? JsonObject
                if (jRemotes == null) {
                    KLog.v(TAG, "queryAll no jRemotes", res)
                    break
                }

                val jWorkoutSummaries = jRemotes["workout_summaries"] as? JsonArray
                if (jWorkoutSummaries == null) {
                    KLog.v(TAG, "queryAll no jRemotes", res)
                    break
                }

                for (jSummary in jWorkoutSummaries) {
                    // jsonObject throws if an array element is not a JSON object.
                    remotes.add(Local.create(jSummary.jsonObject))
                }

                // A full page means there may be more to fetch
                if (jWorkoutSummaries.size == 50) {
                    // For example, 50 items on page 1 lead to a request for page 2; if page 2 has
                    // 12, the loop stops with 62. With exactly 50 in total, page 2 comes back
                    // empty and ends the loop.
                    ++page
                    continue
                } else {
                    break
                }
            }

            // Summaries without started_at read as 0, so they sort to the end.
            val sorted = remotes.sortedByDescending { it.startedAtMs }
            KLog.v(TAG, "queryAll", remotes.size, "workouts took", KTimePeriod.upTimeElapsedMs(t0), "ms")
            return sorted
        }
    }
}
