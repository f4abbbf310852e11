/*
 * Shows the explanatory text for a mode, with horizontal padding taken from the theme. Modes 2 and
 * 3 get their description string plus bottom padding equal to the theme's vertical padding. Every
 * other mode gets an empty string and no bottom padding.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFText
import com.ralrevio.fitness.R

// Mode values: 2 = heart rate, 3 = speed.
internal class HeadwindModeDescriptionLambda(val mode: Int) {
  @Composable
  operator fun invoke(scope: AnimatedVisibilityScope) {
    WFText(
      modifier =
        Modifier.padding(
          start = WahooTheme.dimens.horizontalPadding,
          top = 0.dp,
          end = WahooTheme.dimens.horizontalPadding,
          bottom =
            when (mode) {
              // Bottom padding is applied only when there is text, so an empty description adds no
              // gap above the divider.
              2,
              3, ->
                WahooTheme.dimens.verticalPadding

              else -> 0.dp
            },
        ),
      text =
        when (mode) {
          2 -> stringResource(R.string.Headwind_Heartrate_desc_OneApp)
          3 -> stringResource(R.string.Headwind_Speed_desc_OneApp)
          else -> ""
        },
    )
  }
}
