/*
 * Fires a long-press haptic only while a dismiss direction is pending, so a call made when the
 * direction is null stays silent.
 */
package com.ralrevio.compose.ui

import androidx.compose.material.DismissDirection
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

internal fun HapticFeedback.hapticOnDismissDirection(
    willDismissDirection: MutableState<DismissDirection?>,
) {
    if (willDismissDirection.value != null)
        performHapticFeedback(HapticFeedbackType.LongPress)
}
