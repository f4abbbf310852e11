package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.lazy.LazyListScope

import com.ralrevio.compose.ui.WFRoundedBorderedBottomSheetContentState

/**
 * Fills the sheet's lazy list with one item that shows the spindown info.
 */
internal object ModalBottomSheetItem : (LazyListScope, WFRoundedBorderedBottomSheetContentState) -> Unit {
    override fun invoke(
        lazyListScope: LazyListScope,
        it: WFRoundedBorderedBottomSheetContentState
    ) {
                lazyListScope.item {
                    WFSpindownInfo()
                }
            
    }
}
