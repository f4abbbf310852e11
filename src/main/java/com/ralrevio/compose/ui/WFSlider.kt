/*
 * Wraps the material Slider and passes every argument through unchanged, with the app's
 * wfSliderColors() as the default colors.
 */
package com.ralrevio.compose.ui

import androidx.compose.material.Slider
import androidx.compose.material.SliderColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ralrevio.compose.util.wfSliderColors

@Composable
fun WFSlider(
    modifier: Modifier = Modifier,
    value: Float,
    onValueChange: (Float) -> Unit,
    enabled: Boolean = true,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    steps: Int = 0,
    onValueChangeFinished: (() -> Unit)? = null,
    colors: SliderColors = wfSliderColors(),
) {
    // The slider is controlled by its caller, so onValueChange must feed the new value back into
    // value or the thumb will not move. A steps value of 0 means the slider moves continuously.
    Slider(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        valueRange = valueRange,
        steps = steps,
        onValueChangeFinished = onValueChangeFinished,
        colors = colors
    )
}
