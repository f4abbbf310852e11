/*
 * Binds a sheet state to grid content, giving a plain LazyGridScope function that runs the content
 * with that state on each call.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.lazy.grid.LazyGridScope

private class LazyGridContentAction(private val content: LazyGridScope.(WFRoundedBorderedBottomSheetContentState) -> Unit, private val state: WFRoundedBorderedBottomSheetContentState) : (LazyGridScope) -> Unit {
    override fun invoke(lazyGrid: LazyGridScope) {
        content.invoke(lazyGrid, state)
    }
}
