/*
 * Renders the body of a Wi-Fi network picker: a centred spinner while a scan runs, and otherwise a
 * cross-fade between an empty-state message and a list of networks separated by dividers. The list
 * comes from a Compose State, so changes to it recompose this content. Taps on a network go either
 * to the view model to connect directly or to the onJoinWifi callback, depending on the network's
 * securityType.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFText
import com.ralrevio.connector.capabilities.bolt.BoltWifi
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.view.WFWifiNetworkListItemContent
import com.ralrevio.fitness.viewmodel.WFWifiSelectViewModel

/**
 * Holds its inputs once and exposes a composable invoke, so an instance can be called like a
 * composable function that takes the scanning flag.
 */
internal class AvailableNetworksContentLambda(
    private val availableNetworks: State<List<BoltWifi.BWifiNetwork>>,
    private val viewModel: WFWifiSelectViewModel,
    private val onJoinWifi: (ssid: Int) -> Unit,

    ) {
    @Composable
    operator fun invoke(isScanning: Boolean) {
        if (isScanning) {
            Row(
                modifier = Modifier.padding(vertical = WahooTheme.dimens.verticalPaddingLg),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // Equal-weight spacers on both sides push the fixed-size indicator to the
                // horizontal centre of the row.
                Spacer(modifier = Modifier.weight(1f))
                CircularProgressIndicator(
                    Modifier.size(WahooTheme.dimens.iconSize),
                    color = WahooTheme.colors.infoMain,
                    strokeWidth = 2.dp,
                    strokeCap = StrokeCap.Round
                )
                Spacer(modifier = Modifier.weight(1f))
            }
        } else {
            // The fade runs only when the list switches between empty and non-empty, and
            // animateContentSize smooths the height change between the two layouts.
            Crossfade(
                targetState = availableNetworks.value.isEmpty(),
                label = "",
                modifier = Modifier.animateContentSize()
            ) { isEmpty ->
                if (isEmpty) {
                    WFText(
                        modifier = Modifier.padding(
                            horizontal = WahooTheme.dimens.horizontalPadding,
                            vertical = WahooTheme.dimens.verticalPadding
                        ),
                        text = stringResource(R.string.Setup_wifi_scan_timeout_empty_state),
                    )
                } else {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // A divider is drawn before every item except the first, so three networks
                        // give two dividers.
                        availableNetworks.value.forEachIndexed { index, wifiNetwork ->
                            if (index > 0) {
                                WFDivider()
                            }
                            WFWifiNetworkListItemContent(
                                viewModel = viewModel,
                                network = wifiNetwork,
                                onClick = {
                                    if (wifiNetwork.securityType == 0) {
                                        // A securityType of 0 connects right away through the view
                                        // model; any other value passes the network id to
                                        // onJoinWifi instead.
                                        viewModel.connectToNetwork(wifiNetwork)
                                    } else {
                                        onJoinWifi(wifiNetwork.id)
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}
