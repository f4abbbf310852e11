/*
 * Answers a plugin call with one route's details as JSON, found by token: local route, its file, a
 * temp file under "routes" with the same name, conversion into it, then a read back. Any missing
 * link logs an error and resolves with the caller's jFailStr instead.
 */
package com.ralrevio.kotlin_common.plugin

import com.ralrevio.kotlin_common.adapter.KRouteAdapter
import com.ralrevio.kotlin_common.database.entity.KCloudRoute
import com.ralrevio.kotlin_common.platform.file.KFileManager
import com.ralrevio.kotlin_common.utils.KLog

internal suspend fun loadRouteDetails(token: String, call: KPluginCall, jFailStr: String) {
    val TAG = "KPluginManager"

    val route = KCloudRoute.Local.queryToken(token)
    if (route == null) {
        KLog.e(TAG, "getRouteDetailsByClId no route token=$token")
        call.resolve(jFailStr)
        return
    }

    val routeFile = route.localFile
    if (routeFile == null) {
        KLog.e(TAG, "getRouteDetailsByClId no routeFile $route")
        call.resolve(jFailStr)
        return
    }

    val detailsFile = KFileManager.get().getTmpFile("routes", routeFile.name)
    if (detailsFile == null) {
        KLog.e(TAG, "getRouteDetailsByClId no tmpFile $route")
        call.resolve(jFailStr)
        return
    }

    // Success of this conversion is judged only by the read below returning text.
    KRouteAdapter.get().convertAndSaveRouteToJson(routeFile, detailsFile)

    val json = detailsFile.read()
    if (json == null) {
        KLog.e(TAG, "getRouteDetailsByClId convertAndSaveRouteDetails FAILED $route")
        call.resolve(jFailStr)
        return
    }

    KLog.v(TAG, "getRouteDetailsByClId convertAndSaveRouteDetails OK $route")

    // The read text is spliced in unescaped, so it must already be JSON: {"a":1} gives
    // {"routeDetail":{"a":1}}.
    call.resolve("{\"routeDetail\":$json}")
}
