/*
 * Lays out one mode's section as AnimatedContent body: a description that may be shown, a divider,
 * then the mode's settings content. Each part is driven by the shared view model or the mode
 * value.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

// Mode values: 2 = heart rate, 3 = speed, 4 = control.
internal class HeadwindModeContentLambda(
  val viewModel: WFSensorViewModel,
  val headwindMode: State<Int>,
) {

  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    mode: Int,
  ) {
    Column(
      modifier = Modifier,
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {

      // Visibility reads the live state, not the mode argument, so outgoing content hides its
      // description as soon as the state leaves 2 and 3.
      WFAnimatedVisibility(visible = (headwindMode.value == 2) || (headwindMode.value == 3)) {
        HeadwindModeDescriptionLambda(mode).invoke(this)
      }

      WFDivider()

      // Any other mode adds nothing below the divider.
      when (mode) {
        2 -> HeadwindModeHeartrateContent(model = viewModel)
        3 -> HeadwindModeSpeedContent(model = viewModel)
        4 -> HeadwindModeControlContent(model = viewModel)
      }
    }
  }
}
