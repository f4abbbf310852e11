/*
 * Wraps the centre-aligned top app bar's pair-new action as a composable function object that
 * takes an AnimatedVisibilityScope, so an instance can be passed wherever animated-visibility
 * content is expected. Invoking it draws an icon button, using the icon content in lambda_2, with
 * a tinted ripple.
 */
package com.ralrevio.fitness.ui.tabs

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.IconButton
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.RippleConfiguration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import com.ralrevio.compose.theme.WahooTheme

internal class CenterAlignedTopAppBarPairNewAction(private val onPairNew: (() -> Unit)) : @Composable (AnimatedVisibilityScope) -> Unit {
  @Composable
  @Suppress("FunctionNaming", "ParameterName")
  override fun invoke(scope: AnimatedVisibilityScope) {
    // The ripple colour is provided only inside this block, so only the IconButton below picks it
    // up.
    CompositionLocalProvider(
      LocalRippleConfiguration provides RippleConfiguration(
        WahooTheme.colors.primaryStatesSelected
      )
    ) {
      // This differs from MediumTopAppBarPairNewAction only in its icon content. Both tint the ripple and call
      // onPairNew.
      IconButton(
        onClick = onPairNew,
        content = ComposableSingletonsWFDevicesTabView.lambda_2,
      )
    }
  }
}
