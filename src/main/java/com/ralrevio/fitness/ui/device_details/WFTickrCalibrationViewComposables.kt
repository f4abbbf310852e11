/*
 * Holds ready-made composable lambdas for a calibration selection screen: a snackbar host wrapper,
 * two title-and-detail rows for the outdoor and indoor choices, and a plus/minus icon pair. Each
 * is stored as a value of function type, so a screen passes it into a layout slot instead of
 * calling a composable function. Texts are read from string resources when the lambda is composed,
 * and no state is shared between the members.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.fitness.R

object WFTickrCalibrationViewComposables {

    /**
     * The caller owns the SnackbarHostState, so whatever shows messages on that state decides what
     * this host renders.
     */
    internal val calibrationSnackbarHost: @Composable (
        SnackbarHostState,
    ) -> Unit = { hostState ->
        WFSnackBarHost(hostState = hostState)
    }

    /**
     * Both strings are resolved at composition, so they follow the current locale.
     */
    internal val outdoorCalibrationItem: @Composable () -> Unit = {
        WFIconTitleDetailItem(
            title = stringResource(R.string.calib_sel_outdoor_title),
            detail = stringResource(R.string.calib_sel_outdoor_desc_sentence_cased),
        )
    }

    /**
     * Same row shape as the outdoor item; only the two string resources differ.
     */
    internal val indoorCalibrationItem: @Composable () -> Unit = {
        WFIconTitleDetailItem(
            title = stringResource(R.string.calib_sel_indoor_title),
            detail = stringResource(R.string.calib_sel_indoor_desc_sentence_cased),
        )
    }

    // Icons are drawn at twice the theme's icon size
    internal val addIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Add,
            "",
            modifier = Modifier.size(WahooTheme.dimens.iconSize * 2F, WahooTheme.dimens.iconSize * 2F),
            tint = WahooTheme.colors.infoMain,
        )
    }

    /**
     * Mirrors addIcon with the Remove glyph, keeping size and tint identical so the two read as a
     * matched pair.
     */
    internal val removeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Remove,
            "",
            modifier = Modifier.size(WahooTheme.dimens.iconSize * 2F, WahooTheme.dimens.iconSize * 2F),
            tint = WahooTheme.colors.infoMain,
        )
    }
}
