/*
 * Defines the analytics contract the host app implements and the event type it receives. An event
 * is built by chaining putProperty or putPercent, which store string values and return the same
 * event. It is then passed to trackEvent on whatever get() resolves from KApp, or on the no-op
 * stub when none is registered.
 */
package com.ralrevio.kotlin_common.adapter

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.utils.KLog

/**
 * KAnalyticsAdapter tracks analytics events and errors.
 */
interface KAnalyticsAdapter : KAdapter {

    open class KAnalyticsEvent(val name: String) {

        /**
         * Capped at 25 entries by putProperty, and every value is stored as its toString() text.
         */
        private val properties = HashMap<String, String>()

        fun getProperty(key: String): String? {
            return properties[key]
        }

        fun getProperties(): Map<String, String> {
            return properties
        }

        /**
         * Override to adjust this event before it is tracked. Returns true by default.
         */
        open fun onPreTrack(): Boolean {
            return true
        }

        fun putPercent(key: String, percent: Int): KAnalyticsEvent {
            // Buckets the value into ten-point bands that include their lower bound: 85 gives
            // "80-90%", 90 gives "90-100%", 150 gives "100%", and anything below 10, negatives
            // included, gives "0-10%".
            val amt = when {
                percent >= 100 -> "100%"
                percent >= 90 -> "90-100%"
                percent >= 80 -> "80-90%"
                percent >= 70 -> "70-80%"
                percent >= 60 -> "60-70%"
                percent >= 50 -> "50-60%"
                percent >= 40 -> "40-50%"
                percent >= 30 -> "30-40%"
                percent >= 20 -> "20-30%"
                percent >= 10 -> "10-20%"
                else -> "0-10%"
            }
            return putProperty(key, amt)
        }

        fun putProperty(key: String, value: Any): KAnalyticsEvent {
            // Once 25 properties exist, each further call is dropped with an error log, even one
            // that would overwrite an existing key.
            if (properties.size >= 25) {
                KLog.e(TAG, "putProperty max property count reached, ignoring property: $key")
            }
            else properties.put(key, value.toString())
            return this
        }

        override fun toString(): String {
            return "KAnalyticsEvent [$name]"
        }
    }

    fun trackError(error: Throwable, extraInfo: String?)
    fun trackEvent(event: KAnalyticsEvent)

    companion object {
        private const val TAG = "KAnalyticsAdapter"
        fun get(): KAnalyticsAdapter = KApp.get().getAdapter(KAnalyticsAdapter::class) ?: run {
            KLog.w(TAG, "no KAnalyticsAdapter, using stub")
            KAnalyticsAdapterStub
        }
    }
}
