package com.ralrevio.fitness.utils.webView

import com.ralrevio.common.datatypes.TimeInstant

/**
 * Metadata of share site data
 *
 * @property url URL of the shared data
 * @property startTime Start time of workout
 * @property durationSeconds Duration of workout in seconds
 * @property summaryToken Summary token of the shared data
 */

data class WFShareSiteMetadata(
        val url: String,
        /** Start time of workout */
        var startTime: TimeInstant? = null,
        /** Duration of workout in seconds */
        val durationSeconds: Double? = null,
        val summaryToken: String? = null
)
