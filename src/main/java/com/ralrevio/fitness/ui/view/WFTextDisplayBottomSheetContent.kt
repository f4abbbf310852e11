/*
 * Shows a titled bottom sheet whose body is one block of text, and sends every close path it wires
 * up to the caller's onClose.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFBottomSheetTitleContent
import com.ralrevio.compose.ui.WFRoundedBorderedBottomSheetContent
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.rememberWFRoundedBorderedBottomSheetContentState

@Composable
fun WFTextDisplayBottomSheetContent(
    modifier: Modifier = Modifier,
    title: String,
    text: String,
    textAlign: TextAlign = TextAlign.Center,
    onClose: () -> Unit
) {
    // The callback given to the sheet state and the title bar's close action both call the same
    // onClose, so the caller handles dismissal in one place.
    val state = rememberWFRoundedBorderedBottomSheetContentState {
        onClose()
    }
    // Adding navigationBarsPadding to the caller's modifier keeps the sheet's content clear of the
    // system navigation bar.
    WFRoundedBorderedBottomSheetContent(
        modifier = modifier.navigationBarsPadding(),
        state = state,
        titleContent = {
            WFBottomSheetTitleContent(
                title = title,
                onClose = { onClose() }
            )
        }
    ) {
        item {
            // The text is the only item in the sheet body, and it uses different top and bottom
            // spacing from the theme dimensions.
            WFText(
                modifier = Modifier.padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    top = WahooTheme.dimens.verticalPaddingMd,
                    end = WahooTheme.dimens.horizontalPadding,
                    bottom = WahooTheme.dimens.verticalPadding
                ),
                text = text,
                textAlign = textAlign
            )
        }
    }
}
