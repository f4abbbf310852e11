/*
 * Supplies the manual zero calibration view with three fixed composable lambdas: a snackbar host
 * and two text blocks built from string resources and theme values. Each block is a Column with
 * theme padding. It holds a heading, a spacer and a description in the secondary color, centered.
 * Because they are object vals, each lambda is created once and reused.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFText
import com.ralrevio.fitness.R

@Suppress("ktlint:standard:class-naming")
object ComposableSingletonsWFManualZeroCalibrationViewKt {
    /**
     * Passes the host state straight to WFSnackBarHost, adding no styling of its own.
     */
    internal val `lambda-1`: @Composable (SnackbarHostState) -> Unit =
        { WFSnackBarHost(hostState = it) }

    /**
     * Tips block: its four-sided padding equals the vertical/horizontal form used in lambda-3, so
     * both blocks get the same insets.
     */
    internal val `lambda-2`: @Composable () -> Unit =
        {
            Column(
                modifier =
                    Modifier.padding(
                        start = WahooTheme.dimens.horizontalPadding,
                        top = WahooTheme.dimens.verticalPadding,
                        end = WahooTheme.dimens.horizontalPadding,
                        bottom = WahooTheme.dimens.verticalPadding,
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The heading keeps WFText's default color and alignment, unlike the description
                // below it.
                WFText(text = stringResource(R.string.PowerPedals_calibration_tips_sentence_cased))
                // The gap comes from the theme's list item spacing, the same value lambda-3 uses.
                Spacer(Modifier.size(WahooTheme.dimens.listItemSpacing))
                // TextAlign.Center is needed as well as the Column's alignment, because the Column
                // only centers the text box, not the wrapped lines inside it.
                WFText(
                    text = stringResource(R.string.PowerPedals_calibration_desc_v2),
                    color = WahooTheme.colors.textSecondary,
                    textAlign = TextAlign.Center,
                )
            }
        }

    /**
     * Bike positioning block, laid out like lambda-2 but with different string resources.
     */
    internal val `lambda-3`: @Composable () -> Unit =
        @Composable {
            Column(
                modifier = Modifier
                    .padding(vertical = WahooTheme.dimens.verticalPadding,
                        horizontal = WahooTheme.dimens.horizontalPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                WFText(
                    text = stringResource(R.string.PowerPedals_calibration_positioning_your_bike),
                )
                Spacer(modifier=Modifier.size(WahooTheme.dimens.listItemSpacing))
                // Styled like lambda-2's description, so the two blocks look the same.
                WFText(
                    text = stringResource(R.string.PowerPedals_calibration_tips_desc_v2),
                    color = WahooTheme.colors.textSecondary,
                    textAlign = TextAlign.Center)
            }
        }
}
