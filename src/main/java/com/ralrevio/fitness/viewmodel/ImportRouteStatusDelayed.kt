/*
 * Waits half a second, then switches to the main dispatcher and runs the status update for the
 * resolved endLatLon, so the status is set from the main thread.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context
import com.ralrevio.common.datatypes.GeoLocation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class ImportRouteStatusDelayed(
        private val endLatLon: Ref.ObjectRef<GeoLocation?>,
        private val model: WFUniversalLinkHandlerViewModel,
        private val context: Context
) {

    suspend operator fun invoke() {
        delay(500)
        withContext(Dispatchers.Main) {
            ImportRouteStatusUpdate(endLatLon, model, context).invoke()
        }
    }
}
