/*
 * Wraps an optional activity history list, null by default rather than empty.
 */
package com.ralrevio.compose.data.repository

data class WFHistoryData(
    val activities: List<WFActivityHistoryData>? = null
)
