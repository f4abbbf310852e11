package com.ralrevio.support.feature.cloud

import com.ralrevio.support.feature.StdFeatureFirebase

/**
 * Remote config key "json_test", feature type 2, otherwise inherited.
 */
class StdFeatureJSONTestFirebase : StdFeatureFirebase() {
    override fun getKey() = "json_test"
    override fun getStdFeatureType() = 2
}
