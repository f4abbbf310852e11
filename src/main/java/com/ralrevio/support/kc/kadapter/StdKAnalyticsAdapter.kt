/*
 * Forwards analytics errors and events unchanged to StdAnalyticsManager, with no filtering,
 * buffering or state of its own.
 */
package com.ralrevio.support.kc.kadapter

import com.ralrevio.kotlin_common.adapter.KAnalyticsAdapter
import com.ralrevio.support.analytics.StdAnalyticsManager

class StdKAnalyticsAdapter : KAnalyticsAdapter {
    override fun trackError(error: Throwable, extraInfo: String?) {
        StdAnalyticsManager.trackError(error, extraInfo)
    }

    override fun trackEvent(event: KAnalyticsAdapter.KAnalyticsEvent) {
        StdAnalyticsManager.trackEvent(event)
    }
}
