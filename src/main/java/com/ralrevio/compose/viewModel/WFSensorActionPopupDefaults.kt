package com.ralrevio.compose.viewModel

/**
 * Defaults that select which sensor action popups are enabled.
 *
 * @property isFwuPopupEnabled Whether the Firmware Update Prompt popup is enabled.
 * @property isKickrMoveOffsetPopupEnabled Whether the Gradient change for Kickr Move popup is enabled.
 * @property isShareLogsPromptEnabled Whether the Share Logs prompt is enabled.
 */
data class WFSensorActionPopupDefaults(
    val isFwuPopupEnabled: Boolean = true,
    val isKickrMoveOffsetPopupEnabled: Boolean = true,
    val isShareLogsPromptEnabled: Boolean = true
) {
    /**
     * True when at least one of the three popup kinds is enabled.
     */
    val supportsPopup: Boolean get() = isFwuPopupEnabled || isKickrMoveOffsetPopupEnabled || isShareLogsPromptEnabled
}
