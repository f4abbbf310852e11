package com.ralrevio.compose.theme

import androidx.compose.runtime.Immutable
import com.ralrevio.compose.viewModel.WFSensorActionPopupDefaults

/**
 * Theme constants - easier access to defaults shared between compose based-components.
 */
@Immutable
data class WFComposeThemeDefaults(
    val isFontScalingEnabled: Boolean = true,
    val sensorActionPopupDefaults: WFSensorActionPopupDefaults = WFSensorActionPopupDefaults(),
    val onCloudAuthError: () -> Unit = {}
)
