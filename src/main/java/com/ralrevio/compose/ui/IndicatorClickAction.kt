/*
 * Wraps a state so that calling it invokes that state's onIndicatorClicked, passing the same state
 * back.
 */
package com.ralrevio.compose.ui

private class IndicatorClickAction(private val state: WFRoundedBorderedBottomSheetContentState) : () -> Unit {
    override fun invoke() {
        state.onIndicatorClicked(state)
    }
}
