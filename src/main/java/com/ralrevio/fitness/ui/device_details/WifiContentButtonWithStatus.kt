/*
 * Stacks a Wi-Fi button and an animated network status section in a top-aligned column. The button
 * label comes from WifiContentStatusLabel using the Wi-Fi and WFTNP states. A click builds a
 * WifiContentNavigateAction from the view model, nav controller and Wi-Fi states and runs it
 * straight away. Because the State holders are read during composition, changes to them recompose
 * the block and can toggle the status section.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp

import com.ralrevio.connector.capabilities.bolt.BoltWifi
import com.ralrevio.crux.codecs.bolt.CruxBoltWftnpStatus
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

import androidx.navigation.NavHostController

/**
 * Wifi button followed by the animated network status section.
 */
internal class WifiContentButtonWithStatus (
    private val viewModel: WFSensorViewModel,
    private val navController: NavHostController,
    private val wifiStatus: State<BoltWifi.BWifiStatus?>,
    private val hasWifiConnected: State<Boolean>,
    private val wftnpStatus: State<CruxBoltWftnpStatus?>,
    private val isTnpConnection: State<Boolean>,
) {
    /**
     * The operator lets callers write instance() from composable code, so the class acts like a
     * composable function whose inputs are fixed at construction.
     */
    @Composable
    operator fun invoke() {

            androidx.compose.foundation.layout.Column(
                modifier = androidx.compose.ui.Modifier,
                verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
                horizontalAlignment = androidx.compose.ui.Alignment.Start,
                ) {
                // The action receives the State holders rather than snapshots of their values;
                // zero padding and square corners let the label fill the button.
                com.ralrevio.compose.ui.WFButton(
                    onClick = { WifiContentNavigateAction(viewModel, navController, wifiStatus, hasWifiConnected)() },
                    style = com.ralrevio.compose.ui.WFButtonStyle.FLAT,
                    contentPadding = androidx.compose.foundation.layout.PaddingValues(),
                    shape = androidx.compose.foundation.shape.RoundedCornerShape(0.dp),
                    content = { WifiContentStatusLabel(hasWifiConnected, wifiStatus, wftnpStatus) }
                    );
                // Status section is shown while Wi-Fi is connected and the WFTNP state is DISCOVERABLE or PAIRED_TO_APP;
                // a null status keeps it hidden. Only this section gets isTnpConnection.
                com.ralrevio.compose.ui.WFAnimatedVisibility(
                    visible = hasWifiConnected.value && (wftnpStatus.value?.wftnpState == CruxBoltWftnpStatus.WftnpState.DISCOVERABLE || wftnpStatus.value?.wftnpState == CruxBoltWftnpStatus.WftnpState.PAIRED_TO_APP),
                    content = { WifiContentNetworkStatus(wftnpStatus, isTnpConnection)(this) }
                    );
};
        
    }
}
