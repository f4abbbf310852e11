/*
 * Returns the routes from the local public query as a routes array of their JSON objects and
 * resolves the plugin call with the result; no auth is checked.
 */
package com.ralrevio.kotlin_common.plugin

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.database.entity.KCloudRoute

internal suspend fun KPluginManager.loadPublicRoutes(call: KPluginCall) {
    val routes = KCloudRoute.Local.queryPublic()
    val routesJson = mutableListOf<KJsonObject>()
    for (route in routes) {
        routesJson.add(route.kJson())
    }
    val out = KJsonObject()
    out.setJsonArray("routes", routesJson)
    call.resolve(out.toString())
}
