/*
 * Resolves a plugin call with routes sorted and filtered by the caller's JSON parameters, placed
 * under key "routes".
 */
package com.ralrevio.kotlin_common.plugin

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.manager.KRouteManager
import com.ralrevio.kotlin_common.utils.KRouteFilterParams
import com.ralrevio.kotlin_common.utils.KRouteSortParams

internal suspend fun loadRoutes(sortObj: String?, filterObj: String?, call: KPluginCall) {
    // The template turns a null argument into the text "null", so both parsers always receive a
    // string.
    val routeSortParams = KRouteSortParams.fromJsonStr("$sortObj")
    val routeFilterParams = KRouteFilterParams.fromJsonStr("$filterObj")

    // If there is no route manager or no result, the call resolves with an empty list rather than
    // an error.
    val routes = KRouteManager.opt()?.getRoutes(routeSortParams, routeFilterParams) ?: listOf()
    val routesJson = routes.map { it.kJson() }

    val jResolvable = KJsonObject().apply {
        setJsonArray("routes", routesJson)
    }

    call.resolve(jResolvable.toString())
}
