/*
 * Supplies only the key and feature type for in-app route sharing; everything else is inherited.
 */
package com.ralrevio.support.feature.cloud

import com.ralrevio.support.feature.StdFeatureFirebase
import com.ralrevio.support.feature.StdFeatureType

class StdFeatureInAppRouteSharing : StdFeatureFirebase() {

    override fun getKey() = "in_app_route_sharing"

    override fun getStdFeatureType() = StdFeatureType.IN_APP_ROUTE_SHARING

}
