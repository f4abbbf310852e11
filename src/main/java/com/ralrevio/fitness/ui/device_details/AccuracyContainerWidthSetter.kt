/*
 * Single-argument function object that copies each IntSize it receives, both width and height,
 * into a caller-owned MutableState.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

internal class AccuracyContainerWidthSetter(private val accuracyContainerWidth: MutableState<IntSize>) :
    (IntSize) -> Unit {
    override fun invoke(onSizeChanged: IntSize) {
        accuracyContainerWidth.value = onSizeChanged
    }

}
