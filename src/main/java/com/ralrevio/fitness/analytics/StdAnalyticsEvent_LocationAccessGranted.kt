/*
 * Builds the LocationAccessGranted analytics event, whose single access property records the
 * chosen location permission level.
 */
package com.ralrevio.fitness.analytics

import com.ralrevio.support.analytics.StdAnalyticsEvent

class StdAnalyticsEvent_LocationAccessGranted(selection: Companion.Selection) :
    StdAnalyticsEvent("LocationAccessGranted") {

    companion object {
        enum class Selection {
            PRECISE, COARSE, OFF;

            /**
             * The access property sends these lowercase strings, so COARSE is sent as coarse.
             */
            override fun toString(): String {
                return when (this) {
                    PRECISE -> "precise"
                    COARSE -> "coarse"
                    OFF -> "off"
                }
            }
        }
    }

    init {
        putProperty("access", selection.toString())
    }
}
