/*
 * Hides the tutorial on touch-down and always returns false, leaving each event unconsumed.
 */
package com.ralrevio.compose.ui

import android.view.MotionEvent
import androidx.compose.runtime.MutableState

internal class TutorialDismissListener(private val showingTutorial: MutableState<Boolean>) :
    (MotionEvent) -> Boolean {
    override fun invoke(it: MotionEvent): Boolean {
        if (it.action == MotionEvent.ACTION_DOWN) {
            showingTutorial.value = false
        }
        return false
    }
}
