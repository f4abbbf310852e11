/*
 * Defines a remote-config feature read under the "summit_climbs" key with type SUMMIT_CLIMBS. Its
 * reported CruxBoltFeature is ON_ROUTE_CLIMBS, so the two sides go by different names.
 */
package com.ralrevio.support.feature.cloud

import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFeature
import com.ralrevio.support.feature.StdFeatureFirebase
import com.ralrevio.support.feature.StdFeatureType

class StdFeatureSummitClimbs : StdFeatureFirebase() {

    override fun getKey() = CONFIG_KEY_SUMMIT_CLIMBS

    override fun getStdFeatureType() = StdFeatureType.SUMMIT_CLIMBS

    override fun getCruxBoltFeature() = CruxBoltFeature.ON_ROUTE_CLIMBS

    companion object {

        private const val CONFIG_KEY_SUMMIT_CLIMBS = "summit_climbs"

    }
}
