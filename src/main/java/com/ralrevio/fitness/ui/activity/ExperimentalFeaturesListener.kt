package com.ralrevio.fitness.ui.activity

import androidx.compose.runtime.MutableState

import com.ralrevio.fitness.utils.WFExperimentalFeature

/**
 * Listener for experimental features, syncs the large top app bars state with the UI
 */
class ExperimentalFeaturesListener(private val isLargeTopAppBarsEnabled: MutableState<Boolean>) : WFExperimentalFeature.Listener() {
    /**
     * Only LARGE_TOP_APP_BARS is handled and other features are ignored. The state write
     * recomposes the Scaffold modifier.
     */
    override fun onFeatureToggled(feature: WFExperimentalFeature, enabled: Boolean) {
        when (feature) {
            WFExperimentalFeature.LARGE_TOP_APP_BARS -> {
                isLargeTopAppBarsEnabled.value = enabled
            }
            else -> {}
        }
    }
}
