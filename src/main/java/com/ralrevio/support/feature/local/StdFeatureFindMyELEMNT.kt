package com.ralrevio.support.feature.local

import android.content.Context
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFeature
import com.ralrevio.support.feature.StdFeaturePrefs
import com.ralrevio.support.feature.StdFeatureType

/**
 * Enabled by default; it supplies no config value and maps to bolt feature FIND_MY_DEVICE.
 */
class StdFeatureFindMyELEMNT(
        context: Context
) : StdFeaturePrefs(context) {

    override fun getStdFeatureType() = StdFeatureType.FIND_MY_ELEMNT

    override fun getDefaultEnabledState() = true

    override fun getKey() = "find_my_elemnt"

    override fun getConfigValue(): Any? = null

    override fun getCruxBoltFeature(): Int? = CruxBoltFeature.FIND_MY_DEVICE
}
