/*
 * Wraps another interaction source and moves each press position by subtracting delta. Mapped
 * presses are kept in mappedPresses, keyed by the original press. The later Cancel or Release is
 * then rebuilt around the press that downstream collectors actually saw.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.geometry.Offset

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * A composed [InteractionSource] that derives interactions from an [underlyingInteractionSource].
 * Interactions will be mapped based on [delta].
 */
class WFMappedInteractionSource(
    underlyingInteractionSource: InteractionSource,
    private val delta: Offset,
) : InteractionSource {

    /**
     * A Cancel or Release whose press was never recorded, for example one emitted before
     * collection began, is passed on unchanged. remove also drops the finished entry.
     */
    override val interactions: Flow<Interaction> = underlyingInteractionSource.interactions.map { interaction ->
        when (interaction) {
            is PressInteraction.Press -> mapPress(interaction).also { mappedPresses[interaction] = it }
            is PressInteraction.Cancel -> mappedPresses.remove(interaction.press)
                ?.let { PressInteraction.Cancel(it) }
                ?: interaction

            is PressInteraction.Release -> mappedPresses.remove(interaction.press)
                ?.let { PressInteraction.Release(it) }
                ?: interaction

            else -> interaction
        }
    }

    private val mappedPresses = mutableMapOf<PressInteraction.Press, PressInteraction.Press>()

    /**
     * For example, a press at (100, 40) with delta (20, 10) becomes a press at (80, 30).
     */
    private fun mapPress(press: PressInteraction.Press) =
        PressInteraction.Press(press.pressPosition - delta)
}
