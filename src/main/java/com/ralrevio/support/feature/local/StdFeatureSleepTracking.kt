package com.ralrevio.support.feature.local

import android.content.Context
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFeature
import com.ralrevio.support.feature.StdFeaturePrefs
import com.ralrevio.support.feature.StdFeatureType

/**
 * Sleep tracking starts enabled, has no config value and maps to bolt feature SLEEP_TRACKING.
 */
class StdFeatureSleepTracking(
        context: Context
) : StdFeaturePrefs(context) {

    override fun getStdFeatureType() = StdFeatureType.SLEEP_TRACKING

    override fun getDefaultEnabledState() = true

    override fun getKey() = "sleep_tracking"

    override fun getConfigValue(): Any? = null

    override fun getCruxBoltFeature(): Int? = CruxBoltFeature.SLEEP_TRACKING
}
