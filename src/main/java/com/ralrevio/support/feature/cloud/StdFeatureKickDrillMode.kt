/*
 * Gives the kick drill mode feature its key and feature type; its enabled and supported checks
 * stay as inherited.
 */
package com.ralrevio.support.feature.cloud

import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFeature
import com.ralrevio.support.feature.StdFeatureFirebase
import com.ralrevio.support.feature.StdFeatureType

/**
 * Declares crux bolt feature LAP_SWIM_KICK_DRILL alongside its remote key.
 */
class StdFeatureKickDrillMode : StdFeatureFirebase() {

    override fun getKey() = "kick_drill_mode"

    override fun getStdFeatureType() = StdFeatureType.KICK_DRILL_MODE

    override fun getCruxBoltFeature() = CruxBoltFeature.LAP_SWIM_KICK_DRILL
}
