/*
 * Draws a bottom-sheet list of the prompt's emails, padded by theme sizes and the navigation bar
 * inset. Each row is rendered by SelectContactEmailEntry with its index, its email, the dismiss
 * callback and the prompt info.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFBottomSheetListSelectionContent

@Suppress("LocalVariableName", "PrivatePropertyName")
private class SelectContactEmailBottomSheetItem(
    private val promptInfo: SelectContactEmailPromptInfo,
    private val modifier: Modifier,
    private val onDismiss: (String, String?) -> Unit
) {

    @Composable
    @Suppress("NAME_SHADOWING")
    fun invoke(scope: LazyItemScope) {
        // The theme sizes are read during composition, so they follow the current theme.
        val verticalPadding = WahooTheme.dimens.verticalPaddingMd
        val horizontalPadding = WahooTheme.dimens.horizontalPadding

        // This local hides the modifier property. The top padding uses the medium vertical size,
        // while the bottom uses the standard one.
        val modifier = Modifier
            .padding(
                start = horizontalPadding,
                top = verticalPadding,
                end = horizontalPadding,
                bottom = WahooTheme.dimens.verticalPadding
            )
            .navigationBarsPadding()

        // The padded modifier applies only to the list container. The rows come in order from
        // promptInfo.emails.
        WFBottomSheetListSelectionContent(
            modifier = modifier,
            items = promptInfo.emails,
            // The list content keeps the caller's modifier, not the padded one
            itemContent = { index, email ->
                SelectContactEmailEntry(index, email, this.modifier, onDismiss, promptInfo)
            }
        )
    }
}
