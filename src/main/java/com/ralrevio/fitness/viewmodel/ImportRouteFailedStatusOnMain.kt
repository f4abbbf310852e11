/*
 * Sets the view model's failed status to its default failed title and description, both read from
 * the given context.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context

internal class ImportRouteFailedStatusOnMain(
    private val model: WFUniversalLinkHandlerViewModel,
    private val context: Context
) {

    operator fun invoke() {
        model.setFailedStatus(
            WFUniversalLinkHandlerViewModel.defaultFailedStatusTitle(context),
            WFUniversalLinkHandlerViewModel.defaultFailedStatusDesc(context)
        )
    }
}
