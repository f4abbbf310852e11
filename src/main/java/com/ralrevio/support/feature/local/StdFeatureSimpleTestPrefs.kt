/*
 * Declares the SIMPLE_TEST_PREFS feature preference, stored under key "simple_test_prefs", enabled
 * by default and with no config value.
 */
package com.ralrevio.support.feature.local

import android.content.Context
import com.ralrevio.support.feature.StdFeaturePrefs
import com.ralrevio.support.feature.StdFeatureType

class StdFeatureSimpleTestPrefs(
        context: Context
) : StdFeaturePrefs(context) {

    override fun getStdFeatureType() = StdFeatureType.SIMPLE_TEST_PREFS

    override fun getDefaultEnabledState() = true

    override fun getKey() = "simple_test_prefs"

    override fun getConfigValue(): Any? = null
}
