/*
 * No-op analytics used when no host adapter is registered: errors and events are silently
 * discarded.
 */
package com.ralrevio.kotlin_common.adapter

internal object KAnalyticsAdapterStub : KAnalyticsAdapter {
    override fun trackError(error: Throwable, extraInfo: String?) {
    }

    override fun trackEvent(event: KAnalyticsAdapter.KAnalyticsEvent) {
    }
}
