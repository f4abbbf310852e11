/*
 * Looks up a route by token or routeId, imports a copy when the route belongs to another user,
 * then asks the sensor adapter to send or queue a select-route command and resolves the plugin
 * call with the result. A failed lookup or import resolves the call with false and returns early
 * on the calling context. Only the final result is resolved inside Dispatchers.Main.
 */
package com.ralrevio.kotlin_common.plugin

import com.ralrevio.kotlin_common.adapter.sensor.KSensorAdapter
import com.ralrevio.kotlin_common.cloud.manager.KCloudPublicRouteSyncManager
import com.ralrevio.kotlin_common.database.entity.KCloudRoute
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KStringify
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "KPluginManager"

public suspend fun loadSelectRoute(
    token: String?,
    routeId: KCloudRoute.KRouteId?,
    call: KPluginCall,
    userClId: Long,
    reverse: Boolean
) {
    // A token wins over a routeId when both are given. When both are null the route is null and
    // the call fails.
    val route = if (token != null) {
        KCloudRoute.Local.queryToken(token)
    } else if (routeId != null) {
        KCloudRoute.Local.queryRouteId(routeId)
    } else {
        null
    }
    if (route == null) {
        KLog.e(TAG, "selectRoute no route token=$token routeId=$routeId")
        call.resolveCompleted(false)
        return
    }

    // Check to see if the route is from the current user.
    val ownRoute: KCloudRoute? = if (route.userClId != userClId) {
        KLog.v(
            TAG,
            "selectRoute foreign route detected, importPublicRoute $route"
        )
        // If opt() returns null, the safe call yields null and the route is handled as a failed
        // import.
        KCloudPublicRouteSyncManager.opt()?.importPublicRoute(route.clId)
    } else {
        route
    }

    if (ownRoute == null) {
        KLog.e(TAG, "selectRoute importPublicRoute FAILED $ownRoute")
        call.resolveCompleted(false)
        return
    }

    val sensorAdapter = KSensorAdapter.get()
    // This sends the routeId of ownRoute, which is the imported copy for a foreign route, not the
    // original.
    val ok = sensorAdapter.sendOrPendSelectRoute(ownRoute.routeId, reverse)
    KLog.ve(
        TAG,
        ok,
        "selectRoute sendOrPendSelectRoute $ownRoute",
        KStringify.ok(ok)
    )
    withContext(Dispatchers.Main) { call.resolveCompleted(ok) }

}
