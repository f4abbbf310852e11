/*
 * Shows the body of a Wi-Fi network picker as a composable function that takes a loading flag.
 * While loading it shows a centered spinner. Otherwise it shows either an empty-scan message or up
 * to five network rows. The network list is read from a State on each composition, so changes to
 * it recompose this content. Tapping a row either asks the view model to connect or passes the
 * network id to onJoinWifi.
 */
package com.ralrevio.fitness.ui.quick_start

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import com.ralrevio.connector.capabilities.bolt.BoltWifi.BWifiNetwork
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.view.WFWifiNetworkListItemContent
import com.ralrevio.fitness.viewmodel.WFWifiSelectViewModel

internal class AvailableNetworksStateContent(
    private val availableNetworks: State<List<BWifiNetwork>>,
    private val viewModel: WFWifiSelectViewModel,
    private val onJoinWifi: (Int) -> Unit
) : @Composable (Boolean) -> Unit {

    @Composable
    override fun invoke(isLoading: Boolean) {
        // The loading branch ignores the network list, so any networks already found stay hidden
        // until isLoading becomes false.
        if (isLoading) {
            Row(
                modifier = Modifier
                    .padding(
                        top = WahooTheme.dimens.verticalPadding,
                        bottom = WahooTheme.dimens.verticalPadding
                    ),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // The equal-weight spacers on both sides split the leftover row width evenly,
                // which centers the indicator horizontally.
                Spacer(modifier = Modifier.weight(1f))

                CircularProgressIndicator(
                    modifier = Modifier.size(WahooTheme.dimens.iconSize),
                    color = WahooTheme.colors.infoMain,
                    strokeWidth = 2.dp,
                    strokeCap = StrokeCap.Round
                )

                Spacer(modifier = Modifier.weight(1f))
            }

        } else {
            // An empty list after loading is shown as a scan timeout, not as a separate state.
            val showTimeOutContent = availableNetworks.value.isEmpty()

            // Crossfade is keyed on the boolean, so switching between the message and the list
            // animates, and animateContentSize smooths the height change between the two.
            Crossfade(
                targetState = showTimeOutContent,
                modifier = Modifier.animateContentSize(),
                label = "",
            ) { isListEmpty ->
                if (isListEmpty) {
                    WFText(
                        modifier = Modifier
                            .padding(
                                start = WahooTheme.dimens.horizontalPadding,
                                top = WahooTheme.dimens.verticalPadding,
                                end = WahooTheme.dimens.horizontalPadding,
                                bottom = WahooTheme.dimens.verticalPadding,
                            ),
                        text = stringResource(
                            id = R.string.Setup_wifi_scan_timeout_empty_state
                        )
                    )
                } else {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // At most five networks are shown. For a list of eight, rows 0 to 4
                        // appear, and a divider is drawn before each row except the first, which
                        // gives four dividers.
                        availableNetworks.value.take(5).forEachIndexed { index, availableNetwork ->
                            if (index != 0) {
                                WFDivider()
                            }
                            WFWifiNetworkListItemContent(
                                viewModel = viewModel,
                                network = availableNetwork
                            ) {
                                // Security type 0 needs no password, so connect directly
                                if (availableNetwork.securityType == 0) {
                                    viewModel.connectToNetwork(availableNetwork)
                                } else {
                                    // Secured networks are not connected here; only their id
                                    // leaves this class, through onJoinWifi.
                                    onJoinWifi(availableNetwork.id)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
