/*
 * Shows a titled, scrollable bottom sheet of the given options, passing a tapped option to
 * onOptionSelected and a close action to onClose.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ralrevio.compose.theme.WahooTheme

/**
 * The default padding is read from WahooTheme dimens during composition, and passing
 * contentPadding replaces all four sides together.
 */
@Composable
fun WFOptionsModalBottomSheet(
    modifier: Modifier = Modifier,
    title: String,
    options: List<WFOption>,
    style: WFBottomSheetListSelectionStyle = WFBottomSheetListSelectionStyle.GROUPED,
    contentPadding: PaddingValues =
        PaddingValues(
            start = WahooTheme.dimens.horizontalPadding,
            top = WahooTheme.dimens.verticalPaddingMd,
            end = WahooTheme.dimens.horizontalPadding,
            bottom = WahooTheme.dimens.verticalPadding,
        ),
    onOptionSelected: (WFOption) -> Unit,
    onClose: () -> Unit,
) {
    // The lambda given to the state holder and the title's close action both call onClose.
    WFRoundedBorderedBottomSheetContent(
        modifier = modifier.heightIn(max = WahooTheme.deviceSettings.screenHeightDp),
        state = rememberWFRoundedBorderedBottomSheetContentState { onClose() },
        // The sheet is capped at the screen height, so a long option list scrolls.
        isScrollable = true,
        titleContent = {
            WFBottomSheetTitleContent(
                title = title,
                onClose = { onClose() },
            )
        },
    ) {
        // navigationBarsPadding comes before contentPadding, so the theme padding sits inside the
        // navigation bar inset; the item index is ignored, and each option draws itself and
        // reports itself when clicked.
        WFBottomSheetListSelectionContent(
            modifier =
                Modifier
                    .navigationBarsPadding()
                    .padding(contentPadding),
            items = options,
            style = style,
        ) { _, option ->
            option.Content(
                onClick = { onOptionSelected(option) },
            )
        }
    }
}
