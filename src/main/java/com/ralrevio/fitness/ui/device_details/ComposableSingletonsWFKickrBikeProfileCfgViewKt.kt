package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFText
import com.ralrevio.fitness.R

internal object `ComposableSingletons$WFKickrBikeProfileCfgViewKt` {
    /**
     * Snackbar slot content that passes the given host state straight to WFSnackBarHost.
     */
    internal val `lambda-1` : @Composable (SnackbarHostState) -> Unit = { it: SnackbarHostState ->
        WFSnackBarHost(
            hostState = it,
        )
    }

    /**
     * Takes a RowScope receiver, so it fits a row-content slot; it shows only the Cancel label.
     */
    internal val `lambda-2` : @Composable RowScope.() -> Unit = {
        WFText(
            text = stringResource(R.string.Cancel),
        )
    }

    /**
     * Info icon sized and tinted from the theme; its content description reuses the shifting card
     * title string.
     */
    internal val `lambda-3` : @Composable () -> Unit = {
        Image(
            modifier = Modifier.size(WahooTheme.dimens.iconSize),
            contentDescription = stringResource(R.string.bike_settings_Shifting_card_title),
            painter = painterResource(R.drawable.ic_info_outline),
            colorFilter = ColorFilter.tint(WahooTheme.colors.infoMain),
        )
    }

    /**
     * Same icon as lambda-3; only the content description differs, reusing the shifting and
     * braking alert title.
     */
    internal val `lambda-4` : @Composable () -> Unit = {
        Image(
            modifier = Modifier.size(WahooTheme.dimens.iconSize),
            contentDescription = stringResource(R.string.bike_config_shifting_braking_alert_title),
            painter = painterResource(R.drawable.ic_info_outline),
            colorFilter = ColorFilter.tint(WahooTheme.colors.infoMain),
        )
    }
}
