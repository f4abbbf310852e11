/*
 * Holds a link's last path segment and its query parameters, and exposes typed readers for the
 * known keys. Instances are built either from an Android Uri or from separate values through
 * fromInfo. asQueryParamsString turns the map back into a query suffix.
 */
package com.ralrevio.fitness.utils.universal_link

import android.net.Uri

data class WFUniversalLinkQueryParams(
    val lastPathSegment: String? = null,
    val params: Map<String, String> = mapOf(),
) {
    val bleAdvName get() = params[BLE_ADV_NAME]
    /**
     * Integer.parseInt throws NumberFormatException when the value is not numeric; it does not
     * return null.
     */
    val hardwareVersion get() = params[HARDWARE_VERSION]?.let(Integer::parseInt)
    /**
     * When product_type_id is absent, the first two characters of serial_number are used, so
     * "12ABC" gives 12. substring throws if the serial is shorter than two characters.
     */
    val productTypeId get() = params[PRODUCT_TYPE_ID]?.let(Integer::parseInt) ?: serialNumber?.substring(0, 2)?.let(Integer::parseInt)
    val serialNumber get() = params[SERIAL_NUMBER]
    /**
     * With no source parameter the raw value is empty, so none of the isBox, isLocal or
     * isLocalOutOfBoxExp checks match.
     */
    val source get() = WFUniversalLinkSource(params[SOURCE].orEmpty())
    /**
     * Unlike hardwareVersion, a non-numeric value here gives null instead of throwing.
     */
    val planId get() = params[PLAN_ID]?.toIntOrNull()
    val workoutId get() = params[WORKOUT_ID]?.toIntOrNull()

    companion object {
        private const val BLE_ADV_NAME = "ble_adv_name"
        private const val HARDWARE_VERSION = "hardware_version"
        private const val PRODUCT_TYPE_ID = "product_type_id"
        private const val SERIAL_NUMBER = "serial_number"
        private const val SOURCE = "source"
        private const val PLAN_ID = "plan_id"
        private const val WORKOUT_ID = "workout_id"

        // Names whose getQueryParameter value is null are dropped. Because queryParameterNames is
        // a set, each key appears once and holds the first value for that name.
        fun fromUri(uri: Uri): WFUniversalLinkQueryParams = WFUniversalLinkQueryParams(
            lastPathSegment = uri.lastPathSegment,
            params = uri.queryParameterNames.mapNotNull { it to (uri.getQueryParameter(it) ?: return@mapNotNull null) }.toMap()
        )

        // Each null argument leaves its key out of the map, and lastPathSegment stays null.
        fun fromInfo(
            bleName: String? = null,
            hardwareVersion: String?= null,
            productTypeId: String? = null,
            serialNumber: String? = null,
            planId: String? = null,
            workoutId: String? = null,
            source: String?= null
        ): WFUniversalLinkQueryParams = WFUniversalLinkQueryParams(
            params = mutableMapOf<String, String>().also {
                bleName?.let { name -> it[BLE_ADV_NAME] = name }
                hardwareVersion?.let { name -> it[HARDWARE_VERSION] = name }
                productTypeId?.let { name -> it[PRODUCT_TYPE_ID] = name }
                serialNumber?.let { name -> it[SERIAL_NUMBER] = name }
                source?.let { name -> it[SOURCE] = name }
                planId?.let { name -> it[PLAN_ID] = name }
                workoutId?.let { name -> it[WORKOUT_ID] = name }
            }
        )
    }

    /**
     * Entries are joined in map order with keys and values written exactly as stored. For example,
     * source=box and plan_id=5 from fromInfo give "?source=box&plan_id=5".
     */
    fun asQueryParamsString() = when {
        params.isEmpty() -> ""
        else -> "?${params.entries.joinToString("&") { "${it.key}=${it.value}" }}"
    }
}
