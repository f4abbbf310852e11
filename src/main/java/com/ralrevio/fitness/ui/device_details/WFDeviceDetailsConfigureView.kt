package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.fitness.ui.state.WFDeviceDetailsViewState
import com.ralrevio.fitness.viewmodel.WFKickrBikeProfilesViewModel
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.database.StdCfgApp

/**
 * Parallel to crankLengthPickerValues: the label at index i names the value at index i, from 140mm
 * to 210mm in 2.5mm steps, so 29 entries. For example, index 2 is "145mm" and 145f. Both lists
 * must keep the same length and order.
 */
private val crankLengthPickerLabels = listOf(
    "140mm",
    "142.5mm",
    "145mm",
    "147.5mm",
    "150mm",
    "152.5mm",
    "155mm",
    "157.5mm",
    "160mm",
    "162.5mm",
    "165mm",
    "167.5mm",
    "170mm",
    "172.5mm",
    "175mm",
    "177.5mm",
    "180mm",
    "182.5mm",
    "185mm",
    "187.5mm",
    "190mm",
    "192.5mm",
    "195mm",
    "197.5mm",
    "200mm",
    "202.5mm",
    "205mm",
    "207.5mm",
    "210mm"
)

/**
 * Same order and count as crankLengthPickerLabels. (210 - 140) / 2.5 = 28 steps, which gives 29
 * values.
 */
private val crankLengthPickerValues = listOf(
    140f, 142.5f, 145f, 147.5f, 150f, 152.5f, 155f, 157.5f, 160f, 162.5f, 165f, 167.5f, 170f,
    172.5f, 175f, 177.5f, 180f, 182.5f, 185f, 187.5f, 190f, 192.5f, 195f, 197.5f, 200f,
    202.5f, 205f, 207.5f, 210f
)

@Composable
fun WFDeviceDetailsConfigureView(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    bikeProfilesViewModel: WFKickrBikeProfilesViewModel,
    state: WFDeviceDetailsViewState,
    navController: NavHostController
) {
    // Collected once and shared by every connection gate below, so those sections appear and hide
    // together.
    val connectionState by viewModel.info.connectionState.collectAsState()
    val showAdvanced by viewModel.powrlink.showAdvanced.collectAsState()
    // Children render top to bottom in call order, so reordering these calls reorders the screen.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        WFAnimatedVisibility(
            modifier = Modifier.fillMaxWidth(),
            visible = viewModel.sensor.productType == ProductType.WAHOO_HEADWIND &&
                connectionState == HardwareConnectorEnums.SensorConnectionState.CONNECTED
        ) {
            WFDeviceDetailsHeadwindConfigView(
                Modifier
                    .fillMaxWidth()
                    .padding(top = WahooTheme.dimens.verticalPaddingXLg),
                viewModel
            )
        }
        WFAnimatedVisibility(
            modifier = Modifier.fillMaxWidth(),
            visible = connectionState == HardwareConnectorEnums.SensorConnectionState.CONNECTED
        ) {
            KickrRollrPowerMeterContent(model = viewModel, controller = navController)
        }
        PowerSmoothingContent(model = viewModel, state = state)
        SpeedSimContent(model = viewModel, state = state)
        AntPowerMeterContent(model = viewModel, state = state)
        HighSpeedDataContent(model = viewModel, state = state)
        WheelCircumferenceContent(model = viewModel, controller = navController)
        PowrlinkContent(model = viewModel, state = state)
        // Advanced POWRLINK settings are only offered on alpha-plus app profiles
        val appProfile = StdCfgApp.getAppProfile(null)
        // When this is false, the advanced block is never composed, so showAdvanced has no effect.
        if (CruxAppProfileType.isAlphaPlus(appProfile)) {
            WFAnimatedVisibility(
                modifier = Modifier.fillMaxWidth(),
                visible = connectionState == HardwareConnectorEnums.SensorConnectionState.CONNECTED && showAdvanced
            ) {
                PowrlinkAdvancedContent(model = viewModel)
            }
        }
        BikeGearInfoContent(model = viewModel)
        // Unlike the connection-gated sections, this one depends only on product type, so it stays
        // visible while disconnected.
        WFAnimatedVisibility(viewModel.sensor.productType.isKickrBike()) {
            WFDeviceDetailsKickrBikeProfilesView(
                modifier = Modifier
                    .padding(top = WahooTheme.dimens.verticalPaddingXLg),
                deviceViewModel = viewModel,
                bikeProfilesViewModel = bikeProfilesViewModel,
                navController = navController,
            )
        }
        TickrAndTrackrHRGuidesContent(model = viewModel, controller = navController)
        PaceDisplayContent(model = viewModel)
        TotalOdometerContent(model = viewModel)
        InfoContent(model = viewModel, state = state, controller = navController)
    }
}
