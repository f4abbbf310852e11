/*
 * Kinds of action popup that a sensor action view model can ask to show.
 */
package com.ralrevio.compose.viewModel

enum class WFSensorActionPopup {
    FWU,
    KICKR_MOVE_CLIMB_ADAPTER_NOTE,
    KICKR_MOVE_GRADIENT,
    TEST,
    SHARE_LOGS,
    NONE,
}
