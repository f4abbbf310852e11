/*
 * Wraps a cloud plan video's JSON. Each access to title, duration or a timestamp reads the field
 * afresh, passing an empty string or 0.0 as the fallback.
 */
package com.ralrevio.support.cloud

import org.json.JSONObject

class CloudPlanVideo : CloudObject, StdCloudSyncable {
    private enum class JsonKey(val key: String) {
        ID("id"),
        TITLE("title"),
        DURATION("duration"),
        CREATED_AT("created_at"),
        UPDATED_AT("updated_at");
    }

    val title: String
        get() = getString(JsonKey.TITLE.key, "")

    val duration: Double
        get() = getDouble(JsonKey.DURATION.key, 0.0)

    val createdAt: String
        get() = getString(JsonKey.CREATED_AT.key, "")

    val updatedAt: String
        get() = getString(JsonKey.UPDATED_AT.key, "")

    override fun toString(): String {
        return "CloudPlanVideo[" + cloudId + ", title=" + this.title + ", duration=" + this.duration + ", createdAt=" + this.createdAt + ", updatedAt=" + this.updatedAt + "]"
    }

    /**
     * The JSON defaults to an empty object, so an instance can be built from a cloud id alone, and
     * each getter then asks for a key the object lacks.
     */
    constructor(cloudId: CloudId, json: JSONObject = JSONObject()) : super(cloudId, json)
}
