/*
 * Holds the state for a climb info screen: the supplied scaffold and scroll states plus a title
 * position and height. These are kept in Compose float states, so composables that read them
 * recompose when they change.
 */
package com.ralrevio.fitness.ui.state

import androidx.compose.foundation.ScrollState
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf

class WFKickrClimbInfoViewState(
    val scaffoldState: ScaffoldState,
    val scrollState: ScrollState,
) {
    /**
     * Starts at Float.MAX_VALUE rather than zero until a measured position is assigned.
     */
    private val _titlePositionY: MutableFloatState = mutableFloatStateOf(Float.MAX_VALUE)
    var titlePositionY: Float
        get() = _titlePositionY.floatValue
        set(value) {
            _titlePositionY.floatValue = value
        }

    private val _titleHeight: MutableFloatState = mutableFloatStateOf(0f)
    var titleHeight: Float
        get() = _titleHeight.floatValue
        set(value) {
            _titleHeight.floatValue = value
        }
}
