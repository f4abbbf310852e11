/*
 * Holds the settings for a device search and carries them across an Intent as extras. buildIntent
 * writes each field under a key, and fromIntent reads the same keys back, so both must keep their
 * key strings in step.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Intent

data class WFDeviceSearchCfg(val filterType: WFDeviceSearchFilterType = WFDeviceSearchFilterType.NONE,
                             val showSavedSensors: Boolean = false,
                             val searchingDurationSec: Int = DEFAULT_SEARCHING_DURATION_SEC,
                             val timeoutDurationSec: Int = DEFAULT_TIMEOUT_DURATION_SEC) {
    companion object {
        private const val DEFAULT_SEARCHING_DURATION_SEC = 3
        private const val DEFAULT_TIMEOUT_DURATION_SEC = 10

        fun fromIntent(intent: Intent): WFDeviceSearchCfg {
            // Absent extras fall back to the defaults, so an empty Intent yields NONE, false, 3
            // and 10.
            return WFDeviceSearchCfg(
                    WFDeviceSearchFilterType.values()[intent.getIntExtra("filterType", WFDeviceSearchFilterType.NONE.ordinal)],
                    intent.getBooleanExtra("showSavedSensors", false),
                    intent.getIntExtra("searchingDurationSec", DEFAULT_SEARCHING_DURATION_SEC),
                    intent.getIntExtra("timeoutDurationSec", DEFAULT_TIMEOUT_DURATION_SEC)
            )
        }
    }

    fun buildIntent(intent: Intent) {
        // Stored as an ordinal and read back by index, so reordering the enum constants changes
        // which filter a stored value means.
        intent.putExtra("filterType", filterType.ordinal)
        intent.putExtra("showSavedSensors", showSavedSensors)
        intent.putExtra("searchingDurationSec", searchingDurationSec)
        intent.putExtra("timeoutDurationSec", timeoutDurationSec)
    }
}
