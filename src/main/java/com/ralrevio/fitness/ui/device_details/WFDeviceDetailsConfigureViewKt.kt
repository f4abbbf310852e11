package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFHeader
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFTitleSwitchItem
import com.ralrevio.compose.ui.wfHeaderPadding
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

// Power meter section, shown only for KICKR ROLLR devices
@Composable
private fun KickrRollrPowerMeterContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    navController: NavHostController
) {
    val context = LocalContext.current
    // Both values are null until the flows first emit, so the switch briefly shows off and the
    // button content gets nulls.
    val powerMeter by viewModel.kickrRollr.powerMeter.collectAsState(initial = null)
    val powerMeterStdSensor by viewModel.kickrRollr.powerMeterStdSensor.collectAsState(initial = null)

    // Any other product type renders nothing, but both flows above are still collected.
    if (viewModel.sensor.productType === ProductType.WAHOO_KICKR_ROLLR) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            WFHeader(
                text = stringResource(id = R.string.Power_meter),
                padding = wfHeaderPadding(WahooTheme.dimens.verticalPaddingXLg),
            )
            WFCard(modifier = Modifier.fillMaxWidth()) {
                Column {
                    // Zero corner radius and empty padding let the button fill the card row edge
                    // to edge, flush with the divider below.
                    WFButton(
                        style = WFButtonStyle.FLAT,
                        shape = RoundedCornerShape(0.dp),
                        contentPadding = PaddingValues(),
                        onClick = {
                            navController.navigate(DeviceDetailMode.PowerMeterConfigure.navRoute(viewModel.sensor))
                        },
                        contentLambda = { powerMeterButtonContent(powerMeter, context, powerMeterStdSensor) }
                    )

                    WFDivider()

                    // The switch keeps no state of its own. It shows on only while a power meter
                    // is set, so a toggle changes nothing here until the handler's outcome reaches
                    // the powerMeter flow.
                    WFTitleSwitchItem(
                        text = stringResource(id = R.string.ROLLR_Lock_to_single_pm),
                        checked = powerMeter != null,
                        onCheckedChange = {
                            kickrRollrPowerMeterMoodeChanged(navController, viewModel.sensor, it)
                        })
                }
            }

            // A 5dp top gap keeps this description close to the card it explains.
            WFText(
                modifier = Modifier.padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    top = 5.dp
                ),
                text = stringResource(id = R.string.ROLLR_Lock_to_single_pm_desc),
                fontSize = WahooTheme.font.size.fontSizeSm,
                fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                color = WahooTheme.colors.textSecondary
            )
        }
    }
}
