/*
 * Holds display strings for an activity summary and, on construction, splits activeDuration into
 * numeric hours, minutes and seconds.
 */
package com.ralrevio.compose.data.repository

import androidx.compose.runtime.Stable

@Stable
data class BA3SummarySubtitleDetails(
        val distance: String? = null,
        val distanceUnits: String? = null,
        val activeDuration: String = "",
        val elevationGain: String? = null,
        val elevationUnits: String? = null
) {
    @Stable
    val hours: Short?
    @Stable
    val minutes: Short?
    @Stable
    val seconds: Short?

    // "h:mm:ss" or "mm:ss"
    private val timesList = activeDuration.split(":")

    /**
     * With "1:05:30" the split has three parts, giving hours 1, minutes 5 and seconds 30; "05:30"
     * gives minutes 5, seconds 30 and null hours; an empty or colon-free duration leaves all three
     * null.
     */
    init {
        hours = if (timesList.size == 3) timesList[0].toShort() else null
        minutes = when(timesList.size){
            2 -> timesList[0].toShort()
            3 -> timesList[1].toShort()
            else -> null
        }
        seconds = when(timesList.size){
            2 -> timesList[1].toShort()
            3 -> timesList[2].toShort()
            else -> null
        }
    }
}
