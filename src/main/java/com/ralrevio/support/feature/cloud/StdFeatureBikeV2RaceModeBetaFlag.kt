package com.ralrevio.support.feature.cloud

import com.ralrevio.support.feature.StdFeatureFirebase

/**
 * Overrides the default enabled state to false.
 */
class StdFeatureBikeV2RaceModeBetaFlag : StdFeatureFirebase() {
    override fun getKey() = "bike_v2_race_mode_beta_flag"
    override fun getStdFeatureType() = 23
    override fun getDefaultEnabledState() = false
}
