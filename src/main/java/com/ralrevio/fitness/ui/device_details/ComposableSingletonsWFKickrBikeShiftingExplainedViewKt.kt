/*
 * Provides two fixed composable lambdas: one draws a snackbar host for a caller-supplied
 * SnackbarHostState, and the other stacks four image rows explaining the left and right shifting
 * paddles, with dividers between them. Neither lambda keeps any state of its own. Row text is read
 * through stringResource while the UI is being composed.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.Column
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.fitness.R

/** Shared stateless composable lambdas used by the KICKR Bike shifting explanation view. */
object `ComposableSingletons$WFKickrBikeShiftingExplainedViewKt` {
  /**
   * Whatever messages appear belong to the SnackbarHostState that the caller passes in.
   */
  internal val `lambda-1`: @Composable (SnackbarHostState) -> Unit = {
      WFSnackBarHost(
          hostState = it
      )
  }

  /**
   * The rows run in a fixed order: left 1, left 2, right 1, right 2. The three dividers sit only
   * between rows, with none after the last.
   */
  internal val `lambda-2`: @Composable () -> Unit = {
      Column {
          ImageListItem(
              leftImage = R.drawable.shifting_left_1_blue,
              topText = stringResource(id = R.string.bike_config_shifting_type_left_paddle_1_title),
              text = stringResource(id = R.string.bike_config_shifting_type_left_paddle_1_description)
          )
          WFDivider()
          ImageListItem(
              leftImage = R.drawable.shifting_left_2_blue,
              topText = stringResource(id = R.string.bike_config_shifting_type_left_paddle_2_title),
              text = stringResource(id = R.string.bike_config_shifting_type_left_paddle_2_description)
          )
          WFDivider()
          // Right-paddle rows set rightImage instead of leftImage, so the image parameter matches
          // the side of the paddle.
          ImageListItem(
              rightImage = R.drawable.shifting_right_1_blue,
              topText = stringResource(id = R.string.bike_config_shifting_type_right_paddle_1_title),
              text = stringResource(id = R.string.bike_config_shifting_type_right_paddle_1_description)
          )
          WFDivider()
          ImageListItem(
              rightImage = R.drawable.shifting_right_2_blue,
              topText = stringResource(id = R.string.bike_config_shifting_type_right_paddle_2_title),
              text = stringResource(id = R.string.bike_config_shifting_type_right_paddle_2_description)
          )
      }
  }
}
