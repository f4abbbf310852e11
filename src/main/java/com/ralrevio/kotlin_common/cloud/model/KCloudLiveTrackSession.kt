/*
 * Wraps the JSON object of a cloud live-track session and sends that session's data to the
 * live-track endpoint. Remote.send builds the request body from a method, an optional token and a
 * route id, runs the KCloudRequest, and returns the parsed response object or null on any failure.
 * Remote.create POSTs with route id 0 to get a new session built from the response. commitRemote
 * PUTs the session's current route id and then takes the route id the server returns.
 */
package com.ralrevio.kotlin_common.cloud.model

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.request.KCloudEndpoint
import com.ralrevio.kotlin_common.cloud.request.KCloudRequest
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMethod
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KStringify

import kotlinx.serialization.json.JsonObject

class KCloudLiveTrackSession internal constructor(private var json: KJsonObject) {

    companion object {
        const val TAG = "KCloudLiveTrackSession"
    }

    /**
     * Backed by the "route_id" key of the wrapped JSON, and reads as 0 when that number is absent.
     */
    var routeClId: Long
        get() = json.getNum("route_id", 0).toLong()
        set(value) {
            json.setNum("route_id", value)
        }

    override fun toString(): String {
        return "${TAG} [c${json["id"]}]"
    }

    /**
     * Returns false only when send yields null; if the returned route id differs from the one
     * sent, the mismatch is only logged and the call still returns true.
     */
    suspend fun commitRemote(cloudAuth: KCloudAuth): Boolean {
        // Copies the property into a local so that the request and the log line use the value from
        // before the response overwrites it.
        val routeClId = routeClId
        KLog.v(TAG, "commitRemote updating with routeClId=${routeClId}")

        val jRemote = Remote.send(cloudAuth, KNetRequestMethod.PUT, null, routeClId)
        if (jRemote == null) {
            KLog.e(TAG, "commitRemote send FAILED")
            return false
        }

        val rspRouteClId = jRemote.getNum("route_id", 0).toLong()
        val update = routeClId == rspRouteClId
        KLog.ve(
            TAG,
            update,
            "commitRemote update ${KStringify.ok(update)} req=$routeClId rsp=$rspRouteClId"
        )

        // The server's value always wins: for example, if 42 is sent and the response carries no
        // route_id, the check fails and routeClId becomes 0.
        this.routeClId = rspRouteClId

        return true
    }

    object Remote {
        suspend fun create(
            cloudAuth: KCloudAuth,
            token: String?,
        ): KCloudLiveTrackSession? {
            // A route id of 0 makes send put an explicit null route_id in the body.
            val jRemote = send(cloudAuth, KNetRequestMethod.POST, token, 0)
            if (jRemote == null) return null

            return KCloudLiveTrackSession(json = jRemote)
        }

        suspend fun send(
            cloudAuth: KCloudAuth,
            method: KNetRequestMethod,
            token: String?,
            routeClId: Long,
        ): KJsonObject? {
            val cloudRequest = KCloudRequest(
                cloudUrl = KCloudEndpoint.getLiveTrackUrl(cloudAuth.cloudServerType),
                method = method,
                accessToken = cloudAuth.accessToken,
                TAG,
            )

            cloudRequest.setJson(KJsonObject().apply {
                // Only a positive id is sent together with reverse=false; 0 or a negative id sends
                // route_id as JSON null instead.
                if (routeClId > 0) {
                    setLong("route_id", routeClId)
                    setBoolean("reverse", false)
                } else {
                    setNull("route_id")
                }
                if (token != null) setStr("external_token", token)
                // notify_contacts is added only for POST, so a PUT from commitRemote never sets
                // it.
                if (method == KNetRequestMethod.POST) setBoolean("notify_contacts", true)
            })

            val result = cloudRequest.execute()
            if (!result.success) {
                KLog.e(TAG, "send FAILED", result)
                return null
            }

            val content = result.content
            if (content == null) {
                KLog.e(TAG, "send no content", result)
                return null
            }

            // A body that parses to an array or a primitive instead of an object counts as failure
            // and yields null.
            val json = KJsonObject.parseJsonElement(content)
            if (json !is JsonObject) {
                KLog.v(TAG, "send no jRemote", result)
                return null
            }
            return KJsonObject(json)
        }
    }
}
