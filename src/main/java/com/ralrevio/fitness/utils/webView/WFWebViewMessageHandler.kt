/*
 * Turns JSON text posted from a web page into a typed task and an optional payload, and hands both
 * to a subclass through handlePostMessage. onMessageReceived parses the text, then deserializeTask
 * reads and maps the "task" string. Only when a task is found does deserializePayload read the
 * nested "payload" object. Bad JSON, a missing or unknown task, or an exception thrown inside
 * handlePostMessage sends the raw text to onUnhandledPostMessage, which does nothing unless
 * overridden.
 */
package com.ralrevio.fitness.utils.webView

import com.ralrevio.common.log.Log
import org.json.JSONObject

abstract class WFWebViewMessageHandler : com.ralrevio.compose.util.WFWebViewMessageHandler() {

    private enum class JsonKey(val key: String) {
        TASK("task"),
        PAYLOAD("payload"),
        ROUTE_TYPE("routeType"),
        ROUTE_ID("routeId"),
        VIEW_ID("viewId"),
        PLAN_ID("planId"),
        ACTIVITY_ID("activityId")
    }

    abstract fun handlePostMessage(task: WFWebViewPostMessageTask, payload: WFWebViewPostMessagePayload?)

    /**
     * Called when post message data was received but was not able to be processed.
     */
    open fun onUnhandledPostMessage(data: String) {
    }


    override fun onMessageReceived(data: String) {
        try {
            val json = JSONObject(data)
            // A null task blocks handling, but a null payload does not: the task is still
            // dispatched with payload null.
            deserializeTask(json) ?.let { task ->
                handlePostMessage(task, deserializePayload(task, json))
            } ?: run {
                // Unable to retrieve task for action
                Log.d("WFWebViewMessageHandler", "postMessage", "unable to deserialize json", data)
                onUnhandledPostMessage(data)
            }
        } catch (e: Exception) {
            // Unable to create json from web string
            Log.e("WFWebViewMessageHandler", "postMessage", "unable to process json", data, e)
            // This catch also covers exceptions thrown by the subclass's handlePostMessage, so
            // those also end in onUnhandledPostMessage.
            onUnhandledPostMessage(data)
        }
    }

    private fun deserializeTask(json: JSONObject): WFWebViewPostMessageTask? {
        try {
            // getString throws when "task" is absent; the catch below logs it and the method
            // returns null, as it does for an unrecognised task string.
            val taskString = json.getString(JsonKey.TASK.key)
            WFWebViewPostMessageTask.fromTask(taskString)?.let {
                return it
            }
        } catch (e: Exception) {
            Log.e("WFWebViewMessageHandler", "deserializeTask", "unable to process json", e)
        }
        return null
    }

    private fun deserializePayload(task: WFWebViewPostMessageTask, json: JSONObject): WFWebViewPostMessagePayload? {
        try {
            // optJSONObject gives null when "payload" is missing or is not an object, which skips
            // straight to returning null.
            json.optJSONObject(JsonKey.PAYLOAD.key) ?.let { payload ->

                val routeTypeString = payload.optString(JsonKey.ROUTE_TYPE.key)
                // optInt yields 0, not null, for a missing or non-numeric value, so routeId and
                // planId are never null on this path.
                val routeId = payload.optInt(JsonKey.ROUTE_ID.key)
                val viewIdString = payload.optString(JsonKey.VIEW_ID.key)
                val viewId = WFWebViewPostMessageViewId.fromId(viewIdString)
                val routeType = WFWebViewPostMessageRouteType.fromString(routeTypeString)
                val planId = payload.optInt(JsonKey.PLAN_ID.key)
                val activityIdString = payload.optString(JsonKey.ACTIVITY_ID.key)
                // The value is read as a string first: "42" or 42 becomes 42, while a missing key
                // gives an empty string and so null.
                val activityId = activityIdString.toIntOrNull()

                return WFWebViewPostMessagePayload(
                    routeType,
                    routeId,
                    viewId,
                    WFShareSiteData.decode(task, payload),
                    planId,
                    activityId
                )
            }
        } catch (e: Exception) {
            // A failure here drops only the payload; onMessageReceived still calls
            // handlePostMessage with a null payload.
            Log.e("WFWebViewMessageHandler", "deserializePayload", "unable to process json", json)
        }
        return null
    }
}
