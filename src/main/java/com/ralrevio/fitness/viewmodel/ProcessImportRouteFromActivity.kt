/*
 * Creates a route from an existing workout named in a link. It reads the workout id, asks
 * KRouteManager to import a route from that workout, and publishes SUCCESS or a failed status.
 * Half-second pauses come before parsing and after the import. Status changes run on
 * Dispatchers.Main, while the import call runs in the caller's context.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context
import com.ralrevio.fitness.R
import com.ralrevio.fitness.utils.universal_link.WFUniversalLink
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkProcessState
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkProcessStatus
import com.ralrevio.kotlin_common.manager.KRouteManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun WFUniversalLinkHandlerViewModel.processImportRouteFromActivity(universalLink: WFUniversalLink, context: Context) {
    delay(500)
    // the workout id is the last path segment of the link
    val workoutIdStr = universalLink.queryParams.lastPathSegment
    // A segment such as "12345" gives 12345. "abc", an out-of-range number or a missing segment
    // gives null and ends in Unable_to_parse_file.
    val workoutId = workoutIdStr?.toLongOrNull()
    if (workoutId == null) {
        withContext(Dispatchers.Main) {
            val title = context.getString(R.string.Failed_to_import)
            val message = context.getString(R.string.Unable_to_parse_file)
            setFailedStatus(title, message)
        }
        return
    }
    // When opt() returns null, the result counts as false and ends in the same failure as a failed
    // import.
    val routeImportResult = KRouteManager.opt()?.importRouteFromWorkout(workoutId) ?: false

    delay(500)
    withContext(Dispatchers.Main) {
        if (routeImportResult) {
            _status.value = WFUniversalLinkProcessStatus(
                WFUniversalLinkProcessState.SUCCESS,
                context.getString(R.string.route_created)
            )
        } else {
            val title = context.getString(R.string.Failed_to_import)
            val message = context.getString(R.string.Unable_to_parse_file)
            setFailedStatus(title, message)
        }
    }
}
