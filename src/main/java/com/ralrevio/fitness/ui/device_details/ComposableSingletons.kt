package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFTitleDetailSwitchItem
import com.ralrevio.compose.ui.WFText
import com.ralrevio.fitness.R

/**
 * Each object holds composable content that captures no state, so one instance per field is shared
 * by every call site instead of being rebuilt on each recomposition.
 */
@Suppress("FunctionName")
internal object `ComposableSingletons$WFManualZeroCalibrationViewKt` {

    /**
     * As a JvmField on an object this is a plain static field; since it is a var, reassigning it
     * changes what every later caller renders.
     */
    @JvmField
    var `lambda-1`: @Composable (SnackbarHostState) -> Unit = { hostState ->
        WFSnackBarHost(hostState = hostState)
    }

    /**
     * The switch is always drawn unchecked and its change callback does nothing, so tapping it
     * never alters the shown state.
     */
    @JvmField
    var `lambda-2`: @Composable () -> Unit = {
        WFTitleDetailSwitchItem(
            title=stringResource(R.string.Automatic_Firmware_Update),
            detail=stringResource(R.string.Automatic_Firmware_Update_desc),
            checked = false,
            onCheckedChange = {})
    }

    @JvmField
    var `lambda-3`: @Composable () -> Unit =
        @Composable {
            Column(
                modifier = Modifier
                    .padding(vertical = WahooTheme.dimens.verticalPadding,
                        horizontal = WahooTheme.dimens.horizontalPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                WFText(
                    text = stringResource(R.string.PowerPedals_calibration_positioning_your_bike),
                )
                Spacer(modifier=Modifier.size(WahooTheme.dimens.listItemSpacing))
                WFText(
                    text = stringResource(R.string.PowerPedals_calibration_tips_desc_v2),
                    color = WahooTheme.colors.textSecondary,
                    textAlign = TextAlign.Center)
            }
        }

}

internal object `ComposableSingletons$WFNetworkInfoViewKt` {
    @JvmField
    var `lambda-1`: @Composable (SnackbarHostState) -> Unit = { hostState ->
        WFSnackBarHost(hostState = hostState)
    }

    @JvmField
    var `lambda-2`: @Composable () -> Unit =
    @Composable {
        WFTitleDetailSwitchItem(
            title = stringResource(R.string.Automatic_Firmware_Update),
            detail = stringResource(R.string.Automatic_Firmware_Update_desc),
            checked = false,
            onCheckedChange = {}
        )
    }

    /**
     * The AnimatedVisibilityScope receiver lets this be passed as AnimatedVisibility content; the
     * body does not use it.
     */
    @JvmField
    var `lambda-3`: @Composable AnimatedVisibilityScope.() -> Unit =
        @Composable {
            WFCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = WahooTheme.dimens.verticalPadding),
                content = `ComposableSingletons$WFNetworkInfoViewKt`.`lambda-2`
            )
        }
}

internal object `ComposableSingletons$WFSelectFirmwareViewKt` {
    @JvmField
    var `lambda-1`: @Composable (SnackbarHostState) -> Unit = { hostState ->
        WFSnackBarHost(hostState = hostState)
    }
}

internal object `ComposableSingletons$WFSetUpGuideViewKt` {
    @JvmField
    var `lambda-1`: @Composable (SnackbarHostState) -> Unit = { hostState ->
        WFSnackBarHost(hostState = hostState)
    }
}
