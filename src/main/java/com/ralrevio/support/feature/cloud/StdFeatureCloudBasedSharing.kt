/*
 * Supplies only the key and feature type for cloud based sharing; everything else is inherited.
 */
package com.ralrevio.support.feature.cloud

import com.ralrevio.support.feature.StdFeatureFirebase
import com.ralrevio.support.feature.StdFeatureType

class StdFeatureCloudBasedSharing : StdFeatureFirebase() {

    override fun getKey() = "cloud_based_sharing_flag"

    override fun getStdFeatureType() = StdFeatureType.CLOUD_BASED_SHARING
}
