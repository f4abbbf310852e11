/*
 * Zeroes internalPollCountSec and clears selectedSensorForFwu, then replaces the model's status
 * with whatever checkInitialStatus returns for the given context.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context

//Reset initial status
internal fun resetInitialStatus(model: WFUniversalLinkHandlerViewModel, context: Context) {
    model.internalPollCountSec = 0
    model.selectedSensorForFwu = null
    model._status.value = model.checkInitialStatus(context)
}
