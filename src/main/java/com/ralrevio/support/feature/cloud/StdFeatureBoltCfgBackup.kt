/*
 * Supplies the key and feature type for configuration backup.
 */
package com.ralrevio.support.feature.cloud

import com.ralrevio.support.feature.StdFeatureFirebase
import com.ralrevio.support.feature.StdFeatureType

class StdFeatureBoltCfgBackup : StdFeatureFirebase() {

    override fun getKey() = "elemnt_backup"

    override fun getStdFeatureType() = StdFeatureType.BOLT_CFG_BACKUP

    /**
     * Ignores all three arguments, so every bolt type, version and profile reports as supported.
     */
    override fun isSupported(boltType: Int, swVersion: Int, appProfile: Int): Boolean {
        return true
    }
}
