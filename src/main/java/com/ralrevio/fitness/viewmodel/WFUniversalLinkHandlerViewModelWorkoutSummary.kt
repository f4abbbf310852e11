/*
 * Opens a workout summary when the link's last path segment parses as an integer id, deferring the
 * open through waitCallback; a missing or non-numeric segment sets the default failure status
 * instead.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context
import com.ralrevio.fitness.utils.universal_link.WFUniversalLink

internal suspend fun WFUniversalLinkHandlerViewModel.processWorkoutSummaryLink(
    universalLink: WFUniversalLink,
    context: Context
) {
    universalLink.queryParams.lastPathSegment?.toIntOrNull()?.let {
        waitCallback {
            onOpenWorkoutSummary(this, it)
        }
    } ?: run {
        setFailedStatus(
            WFUniversalLinkHandlerViewModel.defaultFailedStatusTitle(context),
            WFUniversalLinkHandlerViewModel.defaultFailedStatusDesc(context)
        )
    }
}
