/*
 * Holds composable lambdas that are created once as fields of an object, so the device-management
 * data-source view can pass them around without building new lambdas. They draw a divider for
 * animated sections, a tilt-mode lock icon, gaps between lazy-list items, and an info card about
 * automatic data-source switching. Colours, sizes and fonts are read from WahooTheme during
 * composition, so the lambdas keep no state of their own. The card lambda passes the row lambda
 * declared above it as its content, so that row must be initialised first. Object properties
 * initialise in declaration order, so lambda_5 has to stay above lambda_6.
 */
package com.ralrevio.fitness.ui.device_management

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFText
import com.ralrevio.connector.capabilities.KickrAdvanced
import com.ralrevio.fitness.R

public object `ComposableSingletons$WFDeviceManagementBottomSheetWorkoutProfileDataSourceViewKt` {
  /**
   * Has an AnimatedVisibilityScope receiver, so it runs as AnimatedVisibility content and the
   * divider fades in or out with that section.
   */
  internal val lambda_1: @Composable AnimatedVisibilityScope.() -> Unit = {
    WFDivider()
  }

  /** Lock icon for the tilt mode, highlighted when the tilt is locked. */
  internal val lambda_2: @Composable (KickrAdvanced.TiltMode) -> Unit =
      { it: KickrAdvanced.TiltMode ->
        val drawableId =
            if (it == KickrAdvanced.TiltMode.LOCKED) R.drawable.ic_locked
            else R.drawable.ic_unlocked
        val tint =
            if (it == KickrAdvanced.TiltMode.LOCKED)
                WahooTheme.colors.infoMain
            else WahooTheme.colors.textPrimary
        Image(
            painter = painterResource(id = drawableId),
            contentDescription = "Select Data Source",
            colorFilter = ColorFilter.tint(tint),
            modifier = Modifier.size(WahooTheme.dimens.iconSize),
        )
      }

  /**
   * Lazy-list item that adds a square gap of verticalPaddingMd, because size sets width and height
   * to the same value.
   */
  internal val lambda_3: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPaddingMd))
  }

  /**
   * Same gap item as lambda_3, but sized with verticalPadding.
   */
  internal val lambda_4: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))
  }

  /**
   * Card content: the icon sits on the left and the title and body are stacked to its right. Top
   * alignment keeps the icon level with the title when the body wraps onto more lines.
   */
  internal val lambda_5: @Composable () -> Unit = {
    Row(
        modifier =
            Modifier.fillMaxWidth()
                .padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    top = WahooTheme.dimens.verticalPadding,
                    end = WahooTheme.dimens.horizontalPadding,
                    bottom = WahooTheme.dimens.verticalPadding,
                ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
      // Uses the title string as the content description, so screen readers announce the icon with
      // the same text as the heading.
      Image(
          painter = painterResource(id = R.drawable.ic_info_outline),
          contentDescription = stringResource(R.string.In_workout_auto_switch),
          colorFilter = ColorFilter.tint(WahooTheme.colors.alertInfoContent),
          modifier = Modifier.size(WahooTheme.dimens.iconSize),
      )
      // Horizontal gap between the icon and the text column.
      Spacer(modifier = Modifier.size(WahooTheme.dimens.horizontalPadding))
      // The column has no weight, so the Row gives it only the width left over after the icon and
      // the gap.
      Column(
          modifier = Modifier,
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.Start,
      ) {
        // The title keeps the default font size, while the body below sets fontSizeXs, so the body
        // reads as secondary text under the heading.
        WFText(
            text = stringResource(R.string.In_workout_auto_switch),
            color = WahooTheme.colors.alertInfoContent,
            fontWeight = WahooTheme.font.weight.fontWeightsMedium,
        )
        // Vertical gap between the title and the body text.
        Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPaddingMd))
        // Body text that explains the automatic switch. It uses the same colour and weight as the
        // title and differs only in its smaller size.
        WFText(
            text =
                stringResource(
                    R.string.During_workouts_we_will_always_select_the_next_available_data_source
                ),
            color = WahooTheme.colors.alertInfoContent,
            fontWeight = WahooTheme.font.weight.fontWeightsMedium,
            fontSize = WahooTheme.font.size.fontSizeXs,
        )
      }
    }
  }

  /** Info card explaining the automatic data source switching during workouts. */
  internal val lambda_6: @Composable LazyItemScope.() -> Unit = {
    WFCard(
        modifier =
            Modifier.padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    end = WahooTheme.dimens.horizontalPadding,
                    bottom = WahooTheme.dimens.verticalPadding,
                )
                .navigationBarsPadding(),
        backgroundColor = WahooTheme.colors.alertInfoFill,
        elevation = 0.dp,
        content = lambda_5,
    )
  }
}
