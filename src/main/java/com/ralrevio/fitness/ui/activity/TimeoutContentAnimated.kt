/*
 * Shows the empty-devices view inside an AnimatedVisibility content scope, fading it in and out,
 * and wires its action to restart the device search.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ralrevio.fitness.ui.view.WFDevicesEmptyView
import com.ralrevio.fitness.viewmodel.WFDeviceSearchViewModel

internal class TimeoutContentAnimated(
    private val viewModel: WFDeviceSearchViewModel
) {

    /**
     * Takes the scope as a plain argument, so callers pass it in from an AnimatedVisibility
     * content block.
     */
    @Composable
    operator fun invoke(visibilityScope: AnimatedVisibilityScope) {
        WFDevicesEmptyView(
            with(visibilityScope) {
                Modifier.fillMaxSize().navigationBarsPadding().animateEnterExit(
                    enter = fadeIn(),
                    exit = fadeOut()
                )
            },
            TimeoutContentRestartSearch(viewModel)
        )
    }
}
