package com.ralrevio.support.feature.cloud

import com.ralrevio.support.feature.StdFeatureFirebase

/**
 * Restore flag; unlike backup it also declares a crux bolt feature.
 */
class StdFeatureBoltCfgRestore : StdFeatureFirebase() {

    override fun getKey() = "elemnt_restore_from_backup"

    override fun getStdFeatureType() = 13

    override fun getCruxBoltFeature() = 65
}
