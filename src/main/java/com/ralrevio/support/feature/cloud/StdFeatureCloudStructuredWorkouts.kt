/*
 * Supplies the key and feature type for cloud structured workouts, and overrides the combined
 * enabled-and-supported check.
 */
package com.ralrevio.support.feature.cloud

import com.ralrevio.crux.sensor.CruxWahooProductTypeUtils
import com.ralrevio.support.feature.StdFeatureFirebase
import com.ralrevio.support.feature.StdFeatureType

class StdFeatureCloudStructuredWorkouts : StdFeatureFirebase() {

    override fun getKey() = "cloud_structured_workouts"

    override fun getStdFeatureType() = StdFeatureType.CLOUD_STRUCTURED_WORKOUTS

    /**
     * Ignores appType and converts boltType to a product type, then passes product type, profile
     * and version to isEnabled in that order.
     */
    override fun isEnabledAndSupported(
        boltType: Int,
        swVersion: Int,
        appProfile: Int,
        appType: Int?
    ): Boolean {
        return isEnabled(
            CruxWahooProductTypeUtils.fromBoltType(boltType),
            appProfile,
            swVersion
        )
    }
}
