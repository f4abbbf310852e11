package com.ralrevio.support.feature.cloud

import com.ralrevio.support.feature.StdFeatureFirebase

/**
 * Relies entirely on StdFeatureFirebase, overriding only the config key and feature type.
 */
class StdFeatureSimpleTestFirebase : StdFeatureFirebase() {

    override fun getKey() = "simple_test"

    override fun getStdFeatureType() = 1

}
