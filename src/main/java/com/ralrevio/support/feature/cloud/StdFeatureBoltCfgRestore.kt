/*
 * Supplies the key and feature type for restoring configuration from a backup.
 */
package com.ralrevio.support.feature.cloud

import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFeature
import com.ralrevio.support.feature.StdFeatureFirebase
import com.ralrevio.support.feature.StdFeatureType

class StdFeatureBoltCfgRestore : StdFeatureFirebase() {

    override fun getKey() = "elemnt_restore_from_backup"

    override fun getStdFeatureType() = StdFeatureType.BOLT_CFG_RESTORE

    /**
     * Ties this feature to the RESTORE_FROM_CLOUD bolt feature.
     */
    override fun getCruxBoltFeature() = CruxBoltFeature.RESTORE_FROM_CLOUD
}
