package com.ralrevio.support.feature.cloud

import com.ralrevio.support.feature.StdFeatureFirebase

/**
 * Declares crux bolt feature 55 alongside its remote key.
 */
class StdFeatureKickDrillMode : StdFeatureFirebase() {

    override fun getKey() = "kick_drill_mode"

    override fun getStdFeatureType() = 7

    override fun getCruxBoltFeature() = 55
}
