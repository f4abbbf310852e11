/*
 * Supplies composable lambdas for an activities view: a snackbar host, an info icon labelled as
 * offline workouts, a loading indicator and a small hint text. They are held as values so a screen
 * can drop them into slots. The loading lambda is typed as an AnimatedVisibilityScope extension,
 * so it can be passed directly as AnimatedVisibility content.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.material.SnackbarHostState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFLoadingIndicator
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFText
import com.ralrevio.fitness.R

object WFTickrxActivitiesViewComposables {

    internal val snackbarHost: @Composable (
        SnackbarHostState,
    ) -> Unit = { hostState ->
        WFSnackBarHost(hostState = hostState)
    }

    /**
     * The size modifier is built on each composition from the theme's plain icon size, not the
     * doubled size used by the calibration icons.
     */
    internal val offlineIcon: @Composable () -> Unit = {

        val WF_MOD_ICON_DEFAULT_SIZE = Modifier.size(WahooTheme.dimens.iconSize)

        Image(
            painter = painterResource(id = R.drawable.ic_info_outline),
            contentDescription = stringResource(id = R.string.offline_workouts_sentence_cased),
            modifier = WF_MOD_ICON_DEFAULT_SIZE,
            colorFilter = ColorFilter.tint(WahooTheme.colors.infoMain)
        )
    }

    /**
     * The receiver scope is not used in the body; it exists only so the type fits animated content
     * slots.
     */
    internal val loadingIndicator: @Composable (AnimatedVisibilityScope.() -> Unit) = {
        WFLoadingIndicator()
    }

    /**
     * Extra-small font and secondary text colour mark this as a hint rather than primary content.
     */
    internal val tapToDownloadText: @Composable () -> Unit = {
        WFText(
            text = stringResource(R.string.Tap_to_download_an_offline_workout),
            color = WahooTheme.colors.textSecondary,
            fontSize = WahooTheme.font.size.fontSizeXs,
        )
    }
}
