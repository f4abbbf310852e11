/*
 * Composable content for an animated visibility block that shows the current error message as a
 * full-width, centered line in the theme's error color, padded from the content above.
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

class ErrorMessageContent(
    private val errorMessage: State<String>
) : @Composable (AnimatedVisibilityScope) -> Unit {

    /**
     * Reading errorMessage.value here makes the text recompose whenever that State changes; the
     * scope argument is not used.
     */
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        val modifier = Modifier
            .fillMaxWidth()
            .padding(top = WahooTheme.dimens.verticalPadding)

        WFText(
            modifier = modifier,
            text = errorMessage.value,
            color = WahooTheme.colors.errorMain,
            textAlign = TextAlign.Center
        )
    }

}
