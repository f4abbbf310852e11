package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.compose.ui.WFText
import com.ralrevio.fitness.R

// Shared composable lambdas of the universal link handler bottom sheet.
internal object ComposableSingletonsWFUniversalLinkHandlerBottomSheetContent {
  // Empty content slot.
  internal val lambda_1: @Composable () -> Unit = {}

  // Close icon.
  internal val lambda_2: @Composable () -> Unit = {
    Image(
        painter = painterResource(R.drawable.ic_close_rounded),
        contentDescription = stringResource(R.string.Close),
        modifier = Modifier.size(WahooTheme.dimens.iconSize),
        colorFilter = ColorFilter.tint(WahooTheme.colors.textSecondary)
    )
  }
}

// Shared composable lambdas of the Tickr 2 LED bottom sheet.
internal object ComposableSingletonsWFTickr2LedBottomSheetContent {
  // Card content listing the LED states and their meaning.
  internal val lambda_1: @Composable () -> Unit = {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = {
      // The entries run blue slow, blue flash, blue fast, then red. Each pairs a title string with
      // its description string.
      WFIconTitleDetailItem(title = stringResource(R.string.onboarding_tickr_tutorial_blue_slow),
          detail = stringResource(R.string.onboarding_tickr_tutorial_blue_slow_description))
      // Dividers sit only between entries, so none follows the last red entry. A new entry needs a
      // divider placed before it.
      WFDivider()
      WFIconTitleDetailItem(title = stringResource(R.string.onboarding_tickr_tutorial_blue_flash),
          detail = stringResource(R.string.onboarding_tickr_tutorial_blue_flash_description))
      WFDivider()
      WFIconTitleDetailItem(title = stringResource(R.string.onboarding_tickr_tutorial_blue_fast),
          detail = stringResource(R.string.onboarding_tickr_tutorial_blue_fast_description))
      WFDivider()
      WFIconTitleDetailItem(title = stringResource(R.string.onboarding_tickr_tutorial_red),
          detail = stringResource(R.string.onboarding_tickr_tutorial_red_description))
    })
  }

  // List item: description, LED card and closing note.
  internal val lambda_2: @Composable LazyItemScope.() -> Unit = {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.padding(start = WahooTheme.dimens.horizontalPadding,
            top = WahooTheme.dimens.verticalPaddingMd, end = WahooTheme.dimens.horizontalPadding,
            bottom = WahooTheme.dimens.verticalPadding),
        content = {
      // The bottom padding here and the top padding on the closing note give the card the same
      // vertical gap from the text on each side.
      WFText(text = stringResource(R.string.onboarding_tickr_tutorial_title_description),
          textAlign = TextAlign.Center,
          modifier = Modifier.fillMaxWidth().padding(bottom = WahooTheme.dimens.verticalPadding))
      // The card takes lambda_1 as its content, so the LED state list is defined once.
      // fillMaxWidth makes the card span the padded column, matching the full-width texts above
      // and below it.
      WFCard(modifier = Modifier.fillMaxWidth(), content = lambda_1)
      // This note is centered like the opening description, so both texts frame the card the same
      // way.
      WFText(text = stringResource(R.string.onboarding_tickr_tutorial_flash_stop),
          textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(top = WahooTheme.dimens.verticalPadding))
    })
  }
}
