/*
 * Fills the screen with a centered box that cross-fades between the player content and the
 * lambda_2 content. Both branches read the same props state and inset. When the props load,
 * recomposition swaps which branch is visible. The two visibility conditions are exact
 * complements, so only one branch is visible outside a fade.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.fitness.utils.WFPlayrPropsUtils

internal class ContentViewBoxContent(
    private val safeAreaInset: Float,
    private val playrPropsResult: MutableState<WFPlayrPropsUtils.PlayrPropsResult?>,
    private val activity: WFPlayrActivity
) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // The caller's padding is applied after navigation bar padding and the fill, so both
        // insets shrink the area the content is centered in.
        Box(
            modifier = Modifier
                .navigationBarsPadding()
                .fillMaxSize()
                .padding(paddingValues),
            contentAlignment = Alignment.Center
        ) {
            // The player is shown only once its props are loaded and the safe area inset is known
            WFAnimatedVisibility(
                visible = playrPropsResult.value != null && safeAreaInset > 0,
                enter = fadeIn(),
                exit = fadeOut(),
                content = {
                    PlayrSafeAreaContent(
                        playrPropsResult = playrPropsResult,
                        activity = activity,
                        safeAreaInset = safeAreaInset
                    )(this)
                }
            )
            // Shown while the props are null or the inset is zero or negative; for example, an
            // inset of 0 with loaded props still shows this branch.
            WFAnimatedVisibility(
                visible = playrPropsResult.value == null || safeAreaInset <= 0,
                enter = fadeIn(),
                exit = fadeOut(),
                content = `ComposableSingletons$WFPlayrActivityKt`.lambda_2
            )
        }
    }
}
