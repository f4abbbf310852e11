/*
 * Composable content that draws the Playr once a props result exists, replacing the inset in the
 * harness info with the safe-area inset given here.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralrevio.fitness.utils.WFPlayrPropsUtils.PlayrPropsResult

class PlayrSafeAreaContent(
    private val playrPropsResult: MutableState<PlayrPropsResult?>,
    private val activity: WFPlayrActivity,
    private val safeAreaInset: Float,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        val result = playrPropsResult.value
        // Before any result is set, nothing is drawn.
        if (result != null) {
            // The props are copied, not changed, and toInt truncates the Float inset toward zero,
            // so 23.8 becomes 23.
            activity.Playr(
                props = result.playrProps.copy(
                    harnessInfo = result.playrProps.harnessInfo.copy(
                        safeAreaInset = safeAreaInset.toInt()
                    )
                )
            )
        }
    }
}
