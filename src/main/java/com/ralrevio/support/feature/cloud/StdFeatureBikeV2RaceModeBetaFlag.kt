/*
 * Supplies the key and feature type for the bike v2 race mode beta flag, with its default enabled
 * state set to false.
 */
package com.ralrevio.support.feature.cloud

import com.ralrevio.support.feature.StdFeatureFirebase
import com.ralrevio.support.feature.StdFeatureType

class StdFeatureBikeV2RaceModeBetaFlag : StdFeatureFirebase() {
    override fun getKey() = "bike_v2_race_mode_beta_flag"
    override fun getStdFeatureType() = StdFeatureType.BIKE_V2_RACE_MODE_BETA_FLAG
    override fun getDefaultEnabledState() = false
}
