/*
 * Draws an info icon button whose accessibility label is the Quick Start string. Clicking it runs
 * a QuickStartDismissAction built from the given modal dismisser, link data and details launcher.
 * The modal therefore closes first, and sensor details may follow through the close callback
 * passed to it.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.ralrevio.fitness.R
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkDataQuickStart
import com.ralrevio.support.stdsensors.StdSensor

@Composable
internal fun QuickStartIconButton(
    onDismissModal: (onClose: () -> Unit) -> Unit,
    data: WFUniversalLinkDataQuickStart,
    onLaunchDeviceDetails: (StdSensor) -> Unit
) {
    IconButton(
        onClick = QuickStartDismissAction(onDismissModal, data, onLaunchDeviceDetails)
    ) {
        Icon(
            painter = painterResource(id = R.drawable.info_24),
            contentDescription = stringResource(id = R.string.Quick_Start)
        )
    }
}
