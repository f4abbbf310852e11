/*
 * Holds a min and max pair read from the JSON keys min_m and max_m.
 */
package com.ralrevio.kotlin_common.utils

import com.ralrevio.kotlin_common.cloud.json.KJsonObject

data class KRouteFilterParamMinMaxFilter(
    val minM: Int,
    val maxM: Int,
) {
    companion object {
        fun fromJsonStr(jsonStr : String?) : KRouteFilterParamMinMaxFilter? {
            return if (jsonStr == null) null else fromJson(KJsonObject(jsonStr))
        }
        fun fromJson(json: KJsonObject?): KRouteFilterParamMinMaxFilter? {
            // Returns null if the object is missing or if either key gives null, so no half-filled
            // filter is built.
            if (json == null) return null
            val minM = json.getInt("min_m")
            val maxM = json.getInt("max_m")
            if (minM == null || maxM == null) return null
            return KRouteFilterParamMinMaxFilter(minM, maxM)
        }
    }
}
