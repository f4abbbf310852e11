/*
 * Builds a WahooXWorkoutTabConversions analytics event whose optionSelected label is chosen by a
 * numeric code from 1 to 3.
 */
package com.ralrevio.support.analytics

class StdAnalyticsEvent_WorkoutTabConversions(conversionType: Int) :
    StdAnalyticsEvent("WahooXWorkoutTabConversions") {
    init {
        // Any other code, such as 0 or 4, leaves the event without an optionSelected property.
        when (conversionType) {
            1 -> putProperty("optionSelected", "Try Wahoo X Free")
            2 -> putProperty("optionSelected", "Train with RGT")
            3 -> putProperty("optionSelected", "Train with SYSTM")
        }
    }
}
