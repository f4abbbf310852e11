/*
 * Holds one sampled history value, keyed by its definition type and time in seconds, and turns it
 * into a JSON object; toString leaves out the definition type.
 */
package com.ralrevio.wsm.api.model

import org.json.JSONException
import org.json.JSONObject

/**
 * A single cruxDefn/time/value entry in an entire history
 */
data class WFWorkoutHistoryValue(
        val cruxDefnType: Int,
        val timeS: Float,
        val value: Double
        ) {

    fun toJSON(): JSONObject {
        var json = JSONObject()
        try {
            json.put("cruxDefnType", this.cruxDefnType)
            json.put("timeS", this.timeS)
            json.put("value", this.value)
        } catch (e: JSONException) {
            // A rejected put, such as a non-finite number, is only logged, so the returned object
            // may lack that key and those after it.
            e.printStackTrace()
        }
        return json
    }

    override fun toString(): String {
        return "WFWorkoutHistoryValue["+
                "timeS = ${this.timeS}"+
                ", value = ${this.value}]"
    }
}
