/*
 * Holds a single reusable composable lambda that draws a header with the KICKR string resource and
 * zero padding; it runs as AnimatedVisibility content, so it appears and disappears with that
 * section.
 */
package com.ralrevio.fitness.ui.device_management

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.ui.WFHeader
import com.ralrevio.compose.ui.wfHeaderPadding
import com.ralrevio.fitness.R

public object `ComposableSingletons$WFDeviceManagementBottomSheetViewKt` {
  internal val lambda_1: @Composable AnimatedVisibilityScope.() -> Unit = {
    WFHeader(
        text = stringResource(R.string.KICKR),
        paddingValues = wfHeaderPadding(0.dp),
    )
  }
}
