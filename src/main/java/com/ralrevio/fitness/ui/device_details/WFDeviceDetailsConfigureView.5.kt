package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.runtime.rememberCoroutineScope

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFModalBottomSheetDialog
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.rememberWFModalBottomSheetDialogState
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.fitness.BuildConfig
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.view.WFPaceDisplaySelectionBottomSheetContent
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import kotlinx.coroutines.launch

@Composable
internal fun WFDeviceDetailsConfigureView(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel
) {
    val sensorInfo = model.info.state.collectAsState()

    // 获取对应布局
    val layout = remember {
        SensorView.instance.getComposableCache(
            model.type,
            WFSensorLayoutPage.CONFIGURE
        )
    }
    // A type with no cached configure layout renders nothing here.
    layout?.Content(modifier = modifier)

    if (sensorInfo.value.type == SensorType.POWRLINK_ZONE_M) {
        // The dual/single pedal card appears only in debug builds, and only for POWRLINK_ZONE_M
        // sensors.
        if (BuildConfig.DEBUG) {
            PowrlinkAdvancedContent(
                modifier = modifier,
                model = model
            )
        }
    }
}

/**
 * Card for choosing the pace display unit, with its selection bottom sheet.
 */
@Composable
private fun PaceDisplayContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel
) {
    val coroutineScope = rememberCoroutineScope()
    val connectionState by model.info.connectionState.collectAsState()
    val paceDisplayMetric by model.kickrRun.paceDisplayMetric.collectAsState()
    val shippingMode by model.kickrRun.shippingMode.collectAsState()
    var isShowingPaceDisplaySelection by remember { mutableStateOf(false) }

    // The card shows only while connected and with both values known. A null metric or shipping
    // mode hides it, and so does shipping mode being true.
    WFAnimatedVisibility(
        visible = connectionState == HardwareConnectorEnums.SensorConnectionState.CONNECTED
                && paceDisplayMetric != null
                && shippingMode != null
                && shippingMode == false,
        modifier = modifier.fillMaxWidth()
    ) {
        WFCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPaddingXLg)
        ) {
            // True means metric (min/km). False gives min/mi, and so would null, though the
            // visibility check keeps null from reaching here.
            WFButton(
                style = WFButtonStyle.FLAT_BORDERED,
                text = if (paceDisplayMetric == true) "min/km" else "min/mi",
                modifier = Modifier.fillMaxWidth(),
                onClick = { isShowingPaceDisplaySelection = true }
            )
        }
    }

    if (isShowingPaceDisplaySelection) {
        val sheetState = rememberWFModalBottomSheetDialogState(true)
        WFModalBottomSheetDialog(
            sheetState = sheetState,
            onDismissRequest = remember { { isShowingPaceDisplaySelection = false } }
        ) {
            WFPaceDisplaySelectionBottomSheetContent(
                sensorViewModel = model,
                isMetric = paceDisplayMetric == true
            ) {
                // The sheet is hidden first, and the flag is cleared only when that coroutine
                // completes. This lets the closing animation finish before the dialog leaves
                // composition. It runs on cancellation too, so the flag never stays set.
                coroutineScope.launch { sheetState.hide() }.invokeOnCompletion {
                    isShowingPaceDisplaySelection = false
                }
            }
        }
    }
}

@Composable
private fun PowrlinkAdvancedContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel
) {
    val isRightPowrlinkPaired by model.powrlink.isRightPedalPaired.collectAsState()
    WFCard(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = WahooTheme.dimens.verticalPaddingXLg)
    ) {
        Column(
            modifier = Modifier.padding(
                horizontal = WahooTheme.dimens.horizontalPadding,
                vertical = WahooTheme.dimens.verticalPadding
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // With the right pedal paired, the button offers switching to single; otherwise it
            // offers dual. The description below follows the same flag.
            WFButton(
                style = WFButtonStyle.FLAT_BORDERED,
                shape = RoundedCornerShape(CornerSize(50)),
                text = stringResource(
                    if (isRightPowrlinkPaired) R.string.pp_sensor_details_switch_to_single
                    else R.string.pp_sensor_details_switch_to_dual
                ),
                modifier = Modifier.fillMaxWidth(),
                onClick = { model.togglePowrlinkMode() }
            )
            WFText(
                text = stringResource(
                    if (isRightPowrlinkPaired) R.string.pp_sensor_details_switch_to_single_desc
                    else R.string.pp_sensor_details_switch_to_dual_desc
                ),
                modifier = Modifier
                    .padding(top = WahooTheme.dimens.verticalPadding),
                color = WahooTheme.colors.textSecondary,
                fontSize = WahooTheme.font.size.fontSizeSm
            )
        }
    }
}
