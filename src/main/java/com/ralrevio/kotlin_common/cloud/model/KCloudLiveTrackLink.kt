/*
 * Wraps one live-track link JSON object with typed read accessors and one writable expiry, plus
 * Remote functions that list, create and update links through KCloudRequest. Remote.queryAll and
 * Remote.create parse the response body into KJsonObject instances and wrap them.
 * Remote.setAllExpiryTimes builds on queryAll: it changes each eligible link's expiresAtMs locally
 * and then calls the private commitRemote. commitRemote sends a PUT to that link's own URL and
 * checks the returned expiry against the local value. Missing fields read as 0 or an empty string
 * rather than failing.
 */
package com.ralrevio.kotlin_common.cloud.model

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.request.KCloudEndpoint
import com.ralrevio.kotlin_common.cloud.request.KCloudRequest
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMethod
import com.ralrevio.kotlin_common.datatypes.KTimeInstant
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KStringify
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

class KCloudLiveTrackLink(private var json: KJsonObject) {

    companion object {
        const val sTAG = "KCloudLiveTrackLink"
    }

    /**
     * A missing "id" reads as 0, and commitRemote builds its URL from this value.
     */
    val clId: Long
        get() = json.getNum("id", 0).toLong()

    val userClId: Long
        get() = json.getNum("user_id", 0).toLong()

    val token: String
        get() = json.getStr("token", "")

    val urlStr: String
        get() = json.getStr("url", "")

    /** Stored with whole-second precision. */
    var expiresAtMs: Long?
        get() = json.getTimeMs("expires_at")
        set(value) { json.setTimeMs("expires_at", value?.let { it / 1000 * 1000 }) }

    val updatedAtMs: Long?
        get() = json.getTimeMs("updated_at")

    val hasExpiry: Boolean
        get() = expiresAtMs != null

    /**
     * A null expiry never counts as expired, while an expiry exactly equal to the current time
     * does.
     */
    val isExpired: Boolean
        get() = expiresAtMs?.let { it <= KTimeInstant.nowMs() } ?: false

    /**
     * Includes clId so per-link logs from commitRemote can be told apart; Remote logs with the
     * fixed sTAG instead.
     */
    val TAG: String
        get() = "KCloudLiveTrackLink [$clId]"

    override fun toString() = "KCloudLiveTrackLink [$json]"

    object Remote {

        /**
         * Returns null on any of three failures: an unsuccessful request, missing content, or a
         * body that is not a JSON array. An empty array yields an empty list, and each element is
         * wrapped without checking that it is an object.
         */
        suspend fun queryAll(cloudAuth: KCloudAuth): List<KCloudLiveTrackLink>? {
            val request = KCloudRequest(
                KCloudEndpoint.getLiveTrackLinksUrl(cloudAuth.cloudServerType),
                KNetRequestMethod.GET,
                cloudAuth.accessToken,
                sTAG,
            )
            val result = request.execute()
            if (!result.success) {
                KLog.e(sTAG, "queryAll FAILED", result)
                return null
            }
            val strRemote = result.content
            if (strRemote == null) {
                KLog.e(sTAG, "queryAll no content", result)
                return null
            }
            val jRemotes = KJsonObject.parseJsonElement(strRemote) as? JsonArray
            if (jRemotes == null) {
                KLog.v(sTAG, "queryAll no jRemotes", result)
                return null
            }
            val links = jRemotes.map { KCloudLiveTrackLink(KJsonObject(it)) }
            KLog.v(sTAG, "queryAll ${links.size} entities")
            return links
        }

        /**
         * The body is nested under "livetrack_link", and a null expireTimeMs is sent as an
         * explicit JSON null rather than being omitted. Unlike the expiresAtMs setter, this path
         * does not round to whole seconds.
         */
        suspend fun create(
            cloudAuth: KCloudAuth,
            expireTimeMs: Long?,
        ): KCloudLiveTrackLink? {
            val request = KCloudRequest(
                KCloudEndpoint.getLiveTrackLinksUrl(cloudAuth.cloudServerType),
                KNetRequestMethod.POST,
                cloudAuth.accessToken,
                sTAG,
            )

            val jObject = KJsonObject()
            request.setJson(jObject)

            val jTrackLink = KJsonObject()
            jObject.setJson("livetrack_link", jTrackLink)
            if (expireTimeMs != null) {
                jTrackLink.setTimeMs("expires_at", expireTimeMs)
            } else {
                jTrackLink.setNull("expires_at")
            }

            val result = request.execute()

            if (!result.success) {
                KLog.e(sTAG, "create FAILED", result)
                return null
            }
            val strRemote = result.content
            if (strRemote == null) {
                KLog.e(sTAG, "create no content", result)
                return null
            }
            // The as? cast turns a non-object body into null, so a body that is not an object ends
            // in null instead of an exception.
            val jRemote = KJsonObject.parseJsonElement(strRemote) as? JsonObject
            if (jRemote == null) {
                KLog.v(sTAG, "create no jRemote", result)
                return null
            }

            return KCloudLiveTrackLink(KJsonObject(jRemote))
        }

        /**
         * Sets the expiry time of every link that has an unexpired expiry to [expiresAtMs].
         * Links without an expiry or already expired are skipped. Returns true only if
         * every attempted update succeeded.
         */
        suspend fun setAllExpiryTimes(
            cloudAuth: KCloudAuth,
            expiresAtMs: Long,
        ): Boolean {
            // A null result from queryAll makes the whole call return false, while an empty list
            // returns true without sending any requests.
            val links = queryAll(cloudAuth)
            if (links == null) {
                KLog.e(sTAG, "setAllExpiryTimes queryAll FAILED")
                return false
            }
            KLog.v(sTAG, "setAllExpiryTimes updating ${links.size} links")
            var success = 0
            var failed = 0
            var skipped = 0
            for (link in links) {
                if (!link.hasExpiry || link.isExpired) {
                    skipped++
                    continue
                }
                // Assigning through the setter rounds the value to whole seconds and changes the
                // local link first, because commitRemote sends whatever expiresAtMs holds.
                link.expiresAtMs = expiresAtMs
                // Links are updated one at a time, and a failed update is counted without stopping
                // the loop.
                if (link.commitRemote(cloudAuth)) {
                    success++
                } else {
                    failed++
                }
            }
            KLog.ve(sTAG, failed == 0, "setAllExpiryTimes success=$success failed=$failed skipped=$skipped")
            return failed == 0
        }
    }

    /**
     * Returns true only when the PUT succeeds, returns content, parses to a JSON object, and that
     * object's expires_at reads back equal to the local expiresAtMs.
     */
    private suspend fun commitRemote(cloudAuth: KCloudAuth): Boolean {
        val request = KCloudRequest(
            KCloudEndpoint.getLiveTrackLinkUrl(clId, cloudAuth.cloudServerType),
            KNetRequestMethod.PUT,
            cloudAuth.accessToken,
            TAG,
        )

        val jObject = KJsonObject()
        request.setJson(jObject)

        val jLink = KJsonObject()
        jObject.setJson("livetrack_link", jLink)
        jLink.setTimeMs("expires_at", expiresAtMs)

        val result = request.execute()

        if (!result.success) {
            KLog.e(TAG, "commitRemote FAILED", result)
            return false
        }
        val strRemote = result.content
        if (strRemote == null) {
            KLog.e(TAG, "commitRemote no content", result)
            return false
        }
        val jRemote = KJsonObject.parseJsonElement(strRemote) as? JsonObject
        if (jRemote == null) {
            KLog.v(TAG, "commitRemote no jRemote", result)
            return false
        }

        // For example, after a local set of 1_700_000_123_456 the link holds 1_700_000_123_000, so
        // the response must read back as exactly that value to count as updated.
        val updated = KCloudLiveTrackLink(KJsonObject(jRemote)).expiresAtMs == expiresAtMs
        KLog.ve(TAG, updated, "commitRemote expiresAtMs update ${KStringify.ok(updated)}")
        return updated
    }
}
