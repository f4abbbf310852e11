/*
 * Holds one composable lambda, built once and shared, that shows the
 * R.string.WiFi_Stay_connected_description text under an animated visibility block.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFText
import com.ralrevio.fitness.R

internal object ComposableSingletonsWFDeviceDetailsRemoteDevicesViewKt {
    /**
     * The AnimatedVisibilityScope receiver means this can only run where such a scope exists, as
     * inside AnimatedVisibility content. The text is indented by the theme's horizontal padding
     * plus 5 dp from the top, in secondary color with the theme's small, medium-weight font.
     */
    internal val `lambda-1` : @Composable AnimatedVisibilityScope.() -> Unit = {
        WFText(
            modifier = Modifier.padding(
                start = WahooTheme.dimens.horizontalPadding,
                top = 5.dp
            ),
            text = stringResource(R.string.WiFi_Stay_connected_description),
            color = WahooTheme.colors.textSecondary,
            fontSize = WahooTheme.font.size.fontSizeSm,
            fontWeight = WahooTheme.font.weight.fontWeightsMedium,
        )
    }
}
