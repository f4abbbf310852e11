/*
 * Imports a public route by id through the sync manager, logs the outcome, then reports success or
 * failure to the plugin call on the main dispatcher.
 */
package com.ralrevio.kotlin_common.plugin

import com.ralrevio.kotlin_common.cloud.manager.KCloudPublicRouteSyncManager
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KStringify
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ImportPublicRouteTask(
    private val routeSyncManager: KCloudPublicRouteSyncManager,
    private val routeClId: Number,
    private val call: KPluginCall
) {

    suspend fun run() {
        val routeClBackedModel = routeSyncManager.importPublicRoute(routeClId.toLong())
        // A null model from the import counts as failure.
        val success = routeClBackedModel != null
        KLog.ve("KPluginManager", success, "importPublicRoute $routeClBackedModel", KStringify.ok(success))

        withContext(Dispatchers.Main) {
            call.resolveCompleted(success)
        }
    }
}
