/*
 * Binds a sheet state to list content, giving a plain LazyListScope function that runs the content
 * with that state on each call.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.lazy.LazyListScope

private class LazyListContentAction(private val content: LazyListScope.(WFRoundedBorderedBottomSheetContentState) -> Unit, private val state: WFRoundedBorderedBottomSheetContentState) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        content.invoke(lazyColumn, state)
    }
}
