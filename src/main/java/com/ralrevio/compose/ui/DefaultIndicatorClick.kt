/*
 * A stateless click handler that accepts the sheet state and does nothing with it.
 */
package com.ralrevio.compose.ui

private object DefaultIndicatorClick : (WFRoundedBorderedBottomSheetContentState) -> Unit {
    @Suppress("EmptyFunctionBlock")
    override fun invoke(state: WFRoundedBorderedBottomSheetContentState) {
        // no-op by default
    }
}
