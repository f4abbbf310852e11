/*
 * Supplies the key and feature type for the history web view, with its default enabled state set
 * to true.
 */
package com.ralrevio.support.feature.cloud

import com.ralrevio.support.feature.StdFeatureFirebase
import com.ralrevio.support.feature.StdFeatureType

class StdFeatureHistoryWebView : StdFeatureFirebase() {

    override fun getKey() = "history_web_view"

    override fun getStdFeatureType() = StdFeatureType.HISTORY_WEB_VIEW

    override fun getDefaultEnabledState() = true
}
