/*
 * Acts as a dismiss callback: launches a coroutine in the given scope to scroll the sheet content
 * back to item 0, then requests dismissal without waiting for that scroll.
 */
package com.ralrevio.fitness.ui.device_management

import com.ralrevio.compose.ui.WFRoundedBorderedBottomSheetContentState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ScrollToTopAndDismiss(
    private val scope: CoroutineScope,
    private val onDismissRequest: () -> Unit,
    private val state: WFRoundedBorderedBottomSheetContentState,
)
    : () -> Unit
{
    override fun invoke() {
        scope.launch {
            state.scrollToItem(0)
        }
        onDismissRequest()
    }
}
