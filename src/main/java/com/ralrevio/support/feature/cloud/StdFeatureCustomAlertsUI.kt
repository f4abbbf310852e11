/*
 * Supplies the key, feature type and bolt feature for custom alerts, and overrides the combined
 * enabled-and-supported check.
 */
package com.ralrevio.support.feature.cloud

import com.ralrevio.crux.sensor.CruxWahooProductTypeUtils
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFeature
import com.ralrevio.support.feature.StdFeatureFirebase
import com.ralrevio.support.feature.StdFeatureType

class StdFeatureCustomAlertsUI : StdFeatureFirebase() {

    override fun getKey() = "custom_alerts"

    override fun getStdFeatureType() = StdFeatureType.CUSTOM_ALERTS

    override fun getCruxBoltFeature() = CruxBoltFeature.CUSTOM_ALERTS

    /**
     * Ignores appType and converts boltType with CruxWahooProductTypeUtils. The inherited
     * isEnabled takes the arguments as product type, profile and version, which differs from this
     * method's own parameter order.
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
