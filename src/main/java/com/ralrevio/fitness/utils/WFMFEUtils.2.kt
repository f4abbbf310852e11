package com.ralrevio.fitness.utils

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme

/**
 * Bottom padding is the keyboard height minus additionalPadding and, optionally, the navigation
 * bar height. For example, 300dp − 16dp − 48dp = 236dp.
 */
fun Modifier.imePaddingMFE(
    includeSystemNavigationBars: Boolean = true,
    additionalPadding: Dp = 0.dp
) = composed {
    with(LocalDensity.current) {
        val paddingHeight = (
            WahooTheme.deviceSettings.imeHeight.toDp() - additionalPadding
            ).let {
            if (includeSystemNavigationBars) {
                it.minus(WahooTheme.deviceSettings.navigationBarsHeightActualDp)
            } else {
                it
            }
        }
        // Clamped so that a hidden or short keyboard never gives negative padding.
        padding(bottom = if (paddingHeight < 0.dp) 0.dp else paddingHeight)
    }
}
