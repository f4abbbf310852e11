package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.Composable

/**
 * Picker label for the crank length at the given index.
 */
private val powrlinkCrankLengthLabel: @Composable (Int, Float) -> String = { index, _ ->
    crankLengthPickerLabels[index]
}
