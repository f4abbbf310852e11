/*
 * Registers a remote-config feature under the "simple_test" key as the SIMPLE_TEST_FIREBASE
 * feature type.
 */
package com.ralrevio.support.feature.cloud

import com.ralrevio.support.feature.StdFeatureFirebase
import com.ralrevio.support.feature.StdFeatureType

class StdFeatureSimpleTestFirebase : StdFeatureFirebase() {

    override fun getKey() = "simple_test"

    override fun getStdFeatureType() = StdFeatureType.SIMPLE_TEST_FIREBASE

}
