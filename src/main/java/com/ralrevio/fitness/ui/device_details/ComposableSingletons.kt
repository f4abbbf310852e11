/*
 * Three objects hold composable lambdas in mutable static fields. Each object's lambda-1 draws a
 * WFSnackBarHost for the SnackbarHostState it receives. In the first object, lambda-3 draws a card
 * whose content is lambda-2, a firmware-update switch row.
 */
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

internal object `ComposableSingletons$WFNetworkInfoViewKt` {
    @JvmField
    var `lambda-1`: @Composable (SnackbarHostState) -> Unit = { hostState ->
        WFSnackBarHost(hostState = hostState)
    }

    @JvmField
    var `lambda-2`: @Composable () -> Unit =
    @Composable {
        // Both strings are resolved from resources during composition, so they follow the current
        // locale.
        WFTitleDetailSwitchItem(
            title = stringResource(R.string.Automatic_Firmware_Update),
            detail = stringResource(R.string.Automatic_Firmware_Update_desc),
            checked = false,
            onCheckedChange = {}
        )
    }

    @JvmField
    var `lambda-3`: @Composable AnimatedVisibilityScope.() -> Unit =
        @Composable {
            // The card reads lambda-2 each time it composes, so assigning a new value to that var
            // changes what the card shows.
            WFCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = WahooTheme.dimens.verticalPadding),
                content = `ComposableSingletons$WFNetworkInfoViewKt`.`lambda-2`
            )
        }
}

/**
 * Holds its own lambda instance, identical in behaviour to the first object's lambda-1.
 */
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
