/*
 * Function object that appends one item to a lazy list inside a bottom sheet. The item is a spacer
 * of 8 dp, with the navigation-bar inset added as padding outside that height. This lets the last
 * sheet row sit above the system bar plus a small gap.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.ui.WFRoundedBorderedBottomSheetContentState

private object ModalBottomSheetItemContent :
    (LazyListScope, WFRoundedBorderedBottomSheetContentState) -> Unit {
    override fun invoke(
        scope: LazyListScope,
        state: WFRoundedBorderedBottomSheetContentState
    ) {
        scope.item {
            Spacer(
                modifier = Modifier
                    .navigationBarsPadding()
                    .height(8.dp)
            )
        }
    }
}
