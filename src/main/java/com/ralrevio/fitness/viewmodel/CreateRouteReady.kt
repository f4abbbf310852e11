/*
 * Marks the view model's link processing as succeeded, with the localized Ready string as its
 * message.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context
import com.ralrevio.fitness.R
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkProcessState
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkProcessStatus

internal fun createRouteReady(model: WFUniversalLinkHandlerViewModel, context: Context){
    // Writes straight to the model's _status field, replacing any earlier status.
    model._status.value = WFUniversalLinkProcessStatus(
        WFUniversalLinkProcessState.SUCCESS,
        context.getString(R.string.Ready)
    )
}
