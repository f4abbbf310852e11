/*
 * Builds route filter criteria from a JSON string or a KJsonObject, mapping snake_case keys such
 * as "surface_type" onto the matching properties. The two integer lists go through a private
 * converter, and the two range filters are parsed by KRouteFilterParamMinMaxFilter.fromJson.
 */
package com.ralrevio.kotlin_common.utils

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive

data class KRouteFilterParams(
    val search: String? = null,
    val family: List<Int>? = null,
    val surfaceType: List<Int>? = null,
    val distance: KRouteFilterParamMinMaxFilter? = null,
    val elevationGain: KRouteFilterParamMinMaxFilter? = null,
    val favorite: Boolean? = null,
    val omitCurated: Boolean? = null
) {
    companion object {

        fun fromJsonStr(jsonStr: String): KRouteFilterParams = fromJson(KJsonObject(jsonStr))

        fun fromJson(json: KJsonObject): KRouteFilterParams = KRouteFilterParams(
            search = json.getStr("search"),
            family = jsonArrayToIntArray(json.getJsonArray("family")),
            surfaceType = jsonArrayToIntArray(json.getJsonArray("surface_type")),
            distance = KRouteFilterParamMinMaxFilter.fromJson(json.getJson("distance")),
            elevationGain = KRouteFilterParamMinMaxFilter.fromJson(json.getJson("elevation_gain")),
            favorite = json.getBoolean("favorite"),
            omitCurated = json.getBoolean("omit_curated")
        )

        /**
         * Copies a JSON array into a list of Int by index, so [3, 5] becomes [3, 5].
         */
        private fun jsonArrayToIntArray(input: JsonArray?): List<Int>? {
            // A null array stays null and an empty array gives an empty list, so the two cases
            // remain distinguishable.
            if (input == null) return null
            return buildList {
                input.indices.forEach {
                    // Throws if an element is not a JSON primitive or is not an integer, e.g. "x"
                    // or 2.5, so one bad entry fails the whole parse.
                    val value: Int = input[it].jsonPrimitive.int
                    add(value)
                }
            }
        }
    }
}
