package com.ralrevio.support.feature.cloud

import com.ralrevio.support.feature.StdFeatureFirebase

/**
 * Overrides the default enabled state to true.
 */
class StdFeatureHistoryWebView : StdFeatureFirebase() {

    override fun getKey() = "history_web_view"

    override fun getStdFeatureType() = 19

    override fun getDefaultEnabledState() = true
}
