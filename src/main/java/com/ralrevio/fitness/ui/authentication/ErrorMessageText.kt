/*
 * Shows the current error message in the theme's error color, centered and padded from the content
 * above.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFText

/**
 * Holds the message as State, so reading value inside invoke makes the text recompose whenever the
 * message changes.
 */
private class ErrorMessageText(
    private val errorMessage: State<String>
) {
    /**
     * The text fills the full width, which lets TextAlign.Center center it across the row.
     */
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        WFText(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPadding),
            text = errorMessage.value,
            color = WahooTheme.colors.errorMain,
            textAlign = TextAlign.Center,
        )
    }
}
