/*
 * Renders a full-width, tappable row that shows a device's Wi-Fi state, and it opens Wi-Fi setup
 * when tapped. The view model and nav controller are used only to build the click handler. The two
 * State values decide what the row shows. Because invoke reads them during composition, a change
 * to either one recomposes the row, and a change of saved network crossfades to the new layout.
 * With no saved network the row holds only a prompt text and a chevron; with one it adds a
 * checkmark, the SSID, an optional lock and signal bars.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFText
import com.ralrevio.connector.capabilities.bolt.BoltWifi
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFNetworkStatusViewModel

/**
 * Holds its inputs as State rather than plain values, so the same instance can be reused while the
 * network and signal level change underneath it.
 */
class WifiStatusButton(
    private val viewModel: WFNetworkStatusViewModel,
    private val navController: NavHostController,
    private val savedNetwork: State<BoltWifi.BWifiNetwork?>,
    private val wifiSignalLevel: State<Int>,
) {

    /**
     * Must be called from inside a composable scope; it emits the whole row into the caller's
     * layout.
     */
    @Composable
    fun invoke() {
        // The flat style, square corners and zero content padding make the button act as a plain
        // list row; the inner Row supplies all padding instead.
        WFButton(
            style = WFButtonStyle.FLAT,
            shape = RoundedCornerShape(0.dp),
            contentPadding = PaddingValues(),
            onClick = WifiSetupClickHandler(viewModel, navController)
        ) {
            // Crossfade keys on the saved network itself, so the animation runs when the network
            // appears, disappears or is replaced by a different value, not when only the signal
            // level changes.
            Crossfade(targetState = savedNetwork.value, label = "") { network ->
                Row(
                    modifier = Modifier
                        .heightIn(min = WahooTheme.dimens.minListItemHeight)
                        .fillMaxWidth()
                        .padding(
                            PaddingValues(
                                start = WahooTheme.dimens.horizontalPadding,
                                top = WahooTheme.dimens.verticalPadding,
                                end = WahooTheme.dimens.horizontalPadding,
                                bottom = WahooTheme.dimens.verticalPadding,
                            )
                        ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {

                    // The checkmark and its trailing spacer appear only when a network is saved;
                    // otherwise the text starts at the row's leading padding.
                    network?.run {
                        Image(
                            painter = painterResource(id = R.drawable.ic_checkmark),
                            contentDescription = network?.ssid,
                            modifier = Modifier.size(WahooTheme.dimens.iconSize),
                            colorFilter = ColorFilter.tint(WahooTheme.colors.infoMain)
                        )

                        Spacer(modifier = Modifier.size(WahooTheme.dimens.horizontalPadding))
                    }

                    // Weight 1 lets the text take all leftover width, which pushes the lock, bars
                    // and chevron to the end of the row.
                    WFText(
                        modifier = Modifier.weight(1f),
                        text = network?.ssid ?: stringResource(id = R.string.sensor_wifi_select_network_title_sentence_cased)
                    )

                    network?.run {
                        // Any nonzero securityType shows the lock icon, and only zero hides it.
                        if(securityType != 0) {
                            Image(
                                painter = painterResource(id = R.drawable.ic_locked),
                                contentDescription = network?.ssid,
                                modifier = Modifier.size(WahooTheme.dimens.iconSize),
                                colorFilter = ColorFilter.tint(WahooTheme.colors.textPrimary)
                            )

                            Spacer(modifier = Modifier.size(WahooTheme.dimens.horizontalPadding))
                        }
                    }

                    network?.run {
                        // Signal strength bars from the reported signal level
                        val icon = when {
                            // The checks run top-down with strict comparisons, so 120 fails the
                            // first check, passes the second and gets ic_wifi_2, while exactly 175
                            // also gets ic_wifi_2 and 50 or less gets ic_wifi_0.
                            wifiSignalLevel.value > 175 -> R.drawable.ic_wifi_3
                            wifiSignalLevel.value > 100 -> R.drawable.ic_wifi_2
                            wifiSignalLevel.value > 50 -> R.drawable.ic_wifi_1
                            else -> R.drawable.ic_wifi_0
                        }

                        Image(
                            painter = painterResource(id = icon),
                            contentDescription = stringResource(id = R.string.workout_type_strength),
                            modifier = Modifier.size(WahooTheme.dimens.iconSize),
                            colorFilter = ColorFilter.tint(WahooTheme.colors.successMain)
                        )
                    }

                    // This spacer sits outside the network checks, so the chevron keeps the same
                    // gap in both states.
                    Spacer(modifier = Modifier.size(WahooTheme.dimens.horizontalPadding))

                    // The chevron always shows and reuses the same fallback text as the label for
                    // its description when no network is saved.
                    Image(
                        painter = painterResource(id = R.drawable.ic_chevron_right),
                        contentDescription = network?.ssid ?: stringResource(id = R.string.sensor_wifi_select_network_title_sentence_cased),
                        modifier = Modifier.size(WahooTheme.dimens.iconSize),
                        colorFilter = ColorFilter.tint(WahooTheme.colors.actionActive)
                    )
                }
            }
        }
    }
}
