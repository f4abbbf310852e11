/*
 * Composable content that shows an integer progress value as a large, bold, centred percentage,
 * with vertical spacing below it. The value comes from a State, so the text updates whenever that
 * state changes.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFText

internal class CalibrationProgressContent(private val progress: State<Int>) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Reading progress.value here makes this content follow the state, so a value of 42 is
            // drawn as "42%". No range check is applied, so values below 0 or above 100 are shown
            // unchanged.
            WFText(
                text = "${progress.value}%",
                textAlign = TextAlign.Center,
                fontWeight = WahooTheme.font.weight.fontWeightsBold,
                fontSize = 50.sp
            )

            // The spacer's height comes from the theme's verticalPadding and sits below the
            // percentage, as the last child of the top-aligned column.
            Spacer(Modifier.size(size = WahooTheme.dimens.verticalPadding))
        }
    }
}
