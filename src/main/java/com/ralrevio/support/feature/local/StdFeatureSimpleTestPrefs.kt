package com.ralrevio.support.feature.local

import android.content.Context
import com.ralrevio.support.feature.StdFeaturePrefs

/**
 * Test feature, enabled by default, with no config value and no bolt feature override.
 */
class StdFeatureSimpleTestPrefs(
        context: Context
) : StdFeaturePrefs(context) {

    override fun getStdFeatureType() = 0

    override fun getDefaultEnabledState() = true

    override fun getKey() = "simple_test_prefs"

    override fun getConfigValue(): Any? = null
}
