/*
 * Supplies only the key and feature type for the optimize 247 feature; everything else is
 * inherited.
 */
package com.ralrevio.support.feature.cloud

import com.ralrevio.support.feature.StdFeatureFirebase
import com.ralrevio.support.feature.StdFeatureType

class StdFeatureOptimize247 : StdFeatureFirebase() {
    override fun getKey() = "optimize_247"
    override fun getStdFeatureType() = StdFeatureType.OPTIMIZE_247
}
