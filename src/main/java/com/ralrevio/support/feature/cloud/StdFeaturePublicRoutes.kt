/*
 * Declares the "public_routes" remote config feature, tied to StdFeatureType.PUBLIC_ROUTES and
 * CruxBoltFeature.ROUTES, leaving all evaluation to StdFeatureFirebase.
 */
package com.ralrevio.support.feature.cloud

import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFeature
import com.ralrevio.support.feature.StdFeatureFirebase
import com.ralrevio.support.feature.StdFeatureType

class StdFeaturePublicRoutes : StdFeatureFirebase() {

    public override fun getKey(): String = "public_routes"

    override fun getCruxBoltFeature(): Int? = CruxBoltFeature.ROUTES

    override fun getStdFeatureType(): Int = StdFeatureType.PUBLIC_ROUTES
}
