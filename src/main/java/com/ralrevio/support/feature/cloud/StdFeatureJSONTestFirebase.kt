package com.ralrevio.support.feature.cloud

import com.ralrevio.support.feature.StdFeatureFirebase
import com.ralrevio.support.feature.StdFeatureType

/**
 * Remote config key "json_test", feature type JSON_TEST_FIREBASE, otherwise inherited.
 */
class StdFeatureJSONTestFirebase : StdFeatureFirebase() {
    override fun getKey() = "json_test"
    override fun getStdFeatureType() = StdFeatureType.JSON_TEST_FIREBASE
}
