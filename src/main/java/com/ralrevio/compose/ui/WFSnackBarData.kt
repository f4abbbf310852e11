/*
 * Holds snackbar content and turns it into a JSON string and back with Gson, so it can travel as a
 * plain string.
 */
package com.ralrevio.compose.ui

import com.google.gson.Gson

data class WFSnackBarData(
    val title: String? = null,
    val message: String? = null,
    val jsonData: String? = null,
    val action: String? = null,
    val type: WFSnackBarType,
) {
    /**
     * Gson uses the property names as the JSON keys.
     */
    fun serialize(): String {
        return Gson().toJson(this)
    }

    companion object {
        fun deserialize(json: String): WFSnackBarData {
            return Gson().fromJson(json, WFSnackBarData::class.java)
        }
    }
}
