/*
 * Shows a bottom sheet titled by the Settings_tickr_LED_Tutorial string. It uses a rounded,
 * bordered sheet padded above the navigation bar, with a title row and a single body item. Both
 * the title's close action and every sheet state change go to the caller's onClose, so the caller
 * decides when the sheet is dismissed.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.ralrevio.compose.ui.WFBottomSheetTitleContent
import com.ralrevio.compose.ui.WFRoundedBorderedBottomSheetContent
import com.ralrevio.compose.ui.WFRoundedBorderedBottomSheetContentState
import com.ralrevio.compose.ui.rememberWFRoundedBorderedBottomSheetContentState
import com.ralrevio.fitness.R

@Composable
fun WFTickr2LedBottomSheetContent(
    modifier: Modifier = Modifier,
    onClose: () -> Unit,
) {
    // Every state change calls onClose, whichever state is reported. Keying remember on onClose
    // keeps the same callback across recompositions until onClose itself changes.
    val onBottomSheetStateChange = remember(onClose) {
        { _: WFRoundedBorderedBottomSheetContentState -> onClose() }
    }
    WFRoundedBorderedBottomSheetContent(
        modifier = modifier.navigationBarsPadding(),
        state = rememberWFRoundedBorderedBottomSheetContentState(
            onStateChange = onBottomSheetStateChange,
        ),
        titleContent = {
            val title = stringResource(R.string.Settings_tickr_LED_Tutorial)
            val onTitleClose = remember(onClose) { { onClose() } }
            WFBottomSheetTitleContent(
                title = title,
                onClose = onTitleClose,
            )
        },
    ) {
        // The body has exactly one item, whose content comes from a lambda defined outside this
        // function.
        item(content = ComposableSingletonsWFTickr2LedBottomSheetContent.lambda_2)
    }
}
