/*
 * Wraps the medium top app bar's pair-new action as a composable function object that takes an
 * AnimatedVisibilityScope, so an instance can be passed wherever animated-visibility content is
 * expected. Invoking it draws an icon button, using the icon content in lambda_1, whose tap calls
 * onPairNew.
 */
package com.ralrevio.fitness.ui.tabs

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.IconButton
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.RippleConfiguration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import com.ralrevio.compose.theme.WahooTheme

internal class MediumTopAppBarPairNewAction(private val onPairNew: (() -> Unit)) : @Composable (AnimatedVisibilityScope) -> Unit {
  @Composable
  @Suppress("FunctionNaming", "ParameterName")
  override fun invoke(scope: AnimatedVisibilityScope) {
    // The provider wraps only this button, so the theme's selected-state ripple colour applies
    // here and not to other ripples.
    CompositionLocalProvider(
      LocalRippleConfiguration provides RippleConfiguration(
        WahooTheme.colors.primaryStatesSelected
      )
    ) {
      // The click handler is onPairNew itself, passed through as given, so a tap runs it directly
      // with no argument.
      IconButton(
        onClick = onPairNew,
        content = ComposableSingletonsWFDevicesTabView.lambda_1,
      )
    }
  }
}
