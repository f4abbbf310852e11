/*
 * Models a cloud segment whose fields are read from a nested "segment" JSON object inside the
 * entity JSON, and fetches the segment's .fit file into a local segments folder. The property
 * getters parse the JSON on every access and fall back to 0 or "" when a key is missing. The
 * download path runs from the remote URL found at segment.file.url, through the local target path,
 * to an authenticated GET file request. The Local helpers query the database through the segment
 * DAO, and the Remote helpers call the cloud through KCloudEntity.Remote or send a segment import
 * request.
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
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltTableType
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.dao.KCloudSegmentDao
import com.ralrevio.kotlin_common.platform.file.KFile
import com.ralrevio.kotlin_common.platform.file.KFileManager
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KStringify

import kotlinx.serialization.json.JsonObject

/**
 * KCloudSegment entity.
 */
abstract class KCloudSegment : KCloudEntity(), KSegment {

    companion object {
        private const val TAG = "KCloudSegment"

        // Falls back to a "${SEGMENTS}" placeholder when no folder path is known
        private fun buildPath(folder: KFile?, segmentClId: Long) = "${folder?.absolutePath ?: "\${SEGMENTS}"}/$segmentClId.fit"
    }

    /**
     * Adds clId to the static tag so that log lines from different segment instances can be told
     * apart.
     */
    override fun TAG() = "$TAG:$clId"

    // Extract server defined id
    fun getProviderIdInt(): Int = getSegmentJson().getInt("provider_id", 0)

    /**
     * A missing provider_id gives the string "0", not an empty string.
     */
    override val providerId: String get() = "${getProviderIdInt()}"

    // Extract komDuration
    override val komDurationSec: Int get() = getSegmentJson().getNum("kom", 0).toInt()

    //////////////////////////////////////////////////////////////////////////////////
    // KSegment
    //////////////////////////////////////////////////////////////////////////////////

    override val entityType get() = KEntityType.SEGMENT

    override val cruxBoltTableType = KCruxBoltTableType.SEGMENTS

    // Extract name
    override val name: String get() = getSegmentJson().getStr("name", "")

    // Extract prDuration from the entity json rather than the nested segment json
    override val prDurationSec: Int get() = getNum("personal_record_time", 0).toInt()

    // Extract distance
    override val distanceM: Float get() = getSegmentJson().getNum("distance", 0f).toFloat()

    // Extract latitude
    override val startLatDeg: Double get() = getSegmentJson().getDouble("start_lat", 0.0)

    // Extract longitude
    override val startLonDeg: Double get() = getSegmentJson().getDouble("start_lng", 0.0)

    /**
     * Every segment getter except prDurationSec reads through this method. If the "segment" object
     * is missing, an empty KJsonObject is returned, so the getters return their defaults instead
     * of failing.
     */
    private fun getSegmentJson(): KJsonObject = kJson().getJson("segment") ?: KJsonObject()

    //////////////////////////////////////////////////////////////////////////////////
    // KCloudEntity
    //////////////////////////////////////////////////////////////////////////////////

    override val supportsCloudSoftDelete: Boolean get() = true

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Download
    ///////////////////////////////////////////////////////////////////////////////////////////////

    fun getRemoteFileUrl(): KCloudUrl? =
        getSegmentJson().getJson("file")?.getStr("url")?.let { KCloudUrl(KCloudEndpointType.SEGMENT, it) }

    /**
     * Returns null when no segments folder is known, so the placeholder branch of buildPath is not
     * reached from here. For clId 42 the path is "<segmentsFolder>/42.fit".
     */
    fun getLocalFile(): KFile? =
        KFileManager.get().segmentsFolder?.let { folder ->
            KFileManager.get().initFile(KCloudSegment.buildPath(folder, clId))
        }

    /**
     * When no user is signed in, this returns false before any URL or file lookup is done.
     */
    suspend fun downloadFile(): Boolean {
        val cloudAuth = KCloudAuth.current ?: run {
            KLog.v(TAG, "downloadFile - no cloudAuth", this)
            return false
        }
        return downloadFile(cloudAuth)
    }

    /**
     * Both the remote URL and the local target must resolve before a request is built. If either
     * is missing, the method returns false without any network call.
     */
    suspend fun downloadFile(cloudAuth: KCloudAuth): Boolean {
        val url = getRemoteFileUrl()?.url ?: run {
            KLog.e(TAG(), "downloadFile no url")
            return false
        }

        val file = getLocalFile() ?: run {
            KLog.e(TAG(), "downloadFile no file")
            return false
        }

        // Attaches the auth headers for the given token on each access. It also points the output
        // at the local .fit file and uses a temporary file whose name includes clId.
        val req =
            object : KNetRequest(KNetRequestMethod.GET, url, KNetRequestType.REQ_FILE, "KNetRequest") {
                override val requestHeaders: Map<String, String> get() =
                    KCloudAuth.getRequestProperties(cloudAuth.accessToken)

                override val outputFile get() = file

                override val outputTmpFile get() =
                    KFileManager.get().getTmpFile("KNetRequest", "segment.$clId.fit")
            }

        val res = req.executeFile()

        // A null result from executeFile counts as failure, the same as an unsuccessful one.
        val ok = res?.success == true

        KLog.ve(TAG(), ok, "downloadFile download", KStringify.ok(ok))
        KLog.ve(TAG(), file.isFile(), "downloadFile isFile", KStringify.ok(ok), file)

        return ok
    }

    //////////////////////////////////////////////////////////////////////////////////
    // Local and remote access
    //////////////////////////////////////////////////////////////////////////////////

    object Local {
        const val TAG = "KCloudSegment:Local"

        /**
         * The cast is unchecked. If the DAO registered for SEGMENT is not a KCloudSegmentDao, this
         * throws IllegalStateException, so every Local query fails the same way.
         */
        private fun getDao(): KCloudSegmentDao<KCloudSegment> =
            KDatabaseManager.get().getDao(KEntityType.SEGMENT) as? KCloudSegmentDao<KCloudSegment>
                ?: throw IllegalStateException("Unable to get KCloudSegmentDao")

        /**
         * Throws ClassCastException if the entity factory returns something that is not a
         * KCloudSegment for this JSON.
         */
        fun create(jsonStr: String): KCloudSegment = KCloudEntity.create(KEntityType.SEGMENT, jsonStr) as KCloudSegment

        fun create(json: JsonObject): KCloudSegment = KCloudEntity.create(KEntityType.SEGMENT, json) as KCloudSegment

        //////////////////////////////////////////////////////////////////////////////////

        suspend fun queryAll(): List<KCloudSegment> =
            getDao().queryAll().let { list -> KCloudEntity.Local.dedupe(list) }

        /**
         * Only the list queries are passed through dedupe; the single-row lookups below return the
         * DAO result unchanged.
         */
        suspend fun queryAll(userClId: Long): List<KCloudSegment> =
            getDao().queryAll(userClId).let { list -> KCloudEntity.Local.dedupe(list) }

        suspend fun queryClId(clId: Long): KCloudSegment? = getDao().queryClId(clId)

        suspend fun queryDbId(dbId: Long): KCloudSegment? = getDao().queryDbId(dbId)

        suspend fun queryToken(token: String): KCloudSegment? = getDao().queryToken(token)

        suspend fun queryCount(userClId: Long): Int = getDao().queryCount(userClId)

        suspend fun queryCount(userClId: Long, includingDeleted: Boolean): Int =
            getDao().queryCount(userClId, includingDeleted)
    }

    object Remote {

        suspend fun queryAll(cloudAuth: KCloudAuth): List<KCloudSegment>? =
            KCloudEntity.Remote.queryAll(KEntityType.SEGMENT, cloudAuth)

        suspend fun queryClId(cloudAuth: KCloudAuth, clId: Long): KCloudSegment? =
            KCloudEntity.Remote.queryClId(KEntityType.SEGMENT, cloudAuth, clId)

        /**
         * Posts the connected app id under the "connected_app_segment_import_request" key. It
         * returns true on any successful response, and the response body is only logged, never
         * parsed.
         */
        suspend fun sendImportRequest(cloudAuth: KCloudAuth, connAppClId: Long): Boolean {
            val url = KCloudEndpoint.getSegmentImportRequestUrl(cloudAuth.cloudServerType)

            val req = KCloudRequest(
                url, KNetRequestMethod.POST, cloudAuth.accessToken, TAG
            )

            val body = KJsonObject()
            body.setLong("connected_app_id", connAppClId)
            req.setJson("connected_app_segment_import_request", body)

            val res = req.execute()
            // On failure, both the request and the response are logged before returning false.
            if (!res.success) {
                KLog.e(TAG, "sendImportRequest FAILED req=$req")
                KLog.e(TAG, "sendImportRequest FAILED rsp=$res")
                return false
            } else {
                res.bodyAsText().content?.let { content ->
                    KLog.v(TAG, "sendImportRequest", content)
                } ?: run {
                    KLog.v(TAG, "sendImportRequest no json")
                }
                return true
            }
        }
    }
}
