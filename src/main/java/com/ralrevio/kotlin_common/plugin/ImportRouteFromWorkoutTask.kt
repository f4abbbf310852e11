/*
 * Imports a route from a workout summary via the route manager, logs the result and completes the
 * plugin call with that boolean on the main dispatcher.
 */
package com.ralrevio.kotlin_common.plugin

import com.ralrevio.kotlin_common.manager.KRouteManager
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KStringify
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ImportRouteFromWorkoutTask(
    private val routeManager: KRouteManager,
    private val summaryClId: Number,
    private val call: KPluginCall
) {

    suspend fun run() {
        // Any Number id is accepted and converted to Long for the manager.
        val success = routeManager.importRouteFromWorkout(summaryClId.toLong())
        KLog.ve("KPluginManager", success, "importRouteFromWorkout summaryClId=$summaryClId", KStringify.ok(success))

        withContext(Dispatchers.Main) {
            call.resolveCompleted(success)
        }
    }
}
