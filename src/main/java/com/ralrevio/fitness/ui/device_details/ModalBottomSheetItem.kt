/*
 * Fills the spindown info bottom sheet: the sheet's content builder calls ModalBottomSheetItem,
 * which adds one lazy-list item holding the explanatory text.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.lazy.LazyListScope

import com.ralrevio.compose.ui.WFRoundedBorderedBottomSheetContentState
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFText
import com.ralrevio.fitness.R

internal object ModalBottomSheetItem : (LazyListScope, WFRoundedBorderedBottomSheetContentState) -> Unit {
    override fun invoke(
        lazyListScope: LazyListScope,
        it: WFRoundedBorderedBottomSheetContentState
    ) {
                // Only this one item is added; the sheet content state passed in is not read.
                lazyListScope.item {
                    WFSpindownInfo()
                }
            
    }
}

/** The spindown explanation, as the spindown screen's info sheet shows it. */
@Composable
private fun WFSpindownInfo() {
    // Modifier.padding with a single value pads every side, so the theme's horizontal padding
    // applies all round.
    WFText(
        modifier = Modifier.padding(WahooTheme.dimens.horizontalPadding),
        text = stringResource(id = R.string.Spindown_explained_description),
    )
}
