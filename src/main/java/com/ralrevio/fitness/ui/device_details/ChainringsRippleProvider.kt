/*
 * Wraps ChainringInfoButton in a ripple configuration that uses the theme's primaryStatesSelected
 * colour, so the button's press ripple takes that colour. The info flag is passed through
 * unchanged.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.RippleConfiguration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import com.ralrevio.compose.theme.WahooTheme

@Composable
private fun ChainringsRippleProvider(
    isShowingChainringInfo: MutableState<Boolean>
) {
    CompositionLocalProvider(
        LocalRippleConfiguration provides RippleConfiguration(
            color = WahooTheme.colors.primaryStatesSelected
        ),
        content = {

            ChainringInfoButton(
                isShowingChainringInfo
            )
        }
    )
}
