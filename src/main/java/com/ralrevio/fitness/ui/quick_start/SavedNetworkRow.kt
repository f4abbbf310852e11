/*
 * Draws a single Wi-Fi list row in a Column. When the saved-network state holds a network, the row
 * is bound to that network and the view model, and tapping it sets showForget to true. When the
 * state holds null, a placeholder row with empty text and a no-op click is drawn instead.
 */
package com.ralrevio.fitness.ui.quick_start

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.ralrevio.connector.capabilities.bolt.BoltWifi
import com.ralrevio.fitness.ui.view.WFWifiNetworkListItemContent
import com.ralrevio.fitness.viewmodel.WFWifiSelectViewModel

@Composable
internal fun ColumnScope.SavedNetworkRow(
    savedNetwork: State<BoltWifi.BWifiNetwork?>,
    viewModel: WFWifiSelectViewModel,
    showForget: MutableState<Boolean>,
) {
    // Reading the state into a local lets the null check smart-cast; State.value is a property
    // getter, so it can't be smart-cast directly.
    val value = savedNetwork.value
    if (value != null) {
        // remember has no keys, so the first ForgetNetworkClick, and the showForget it captured,
        // is kept across recompositions.
        val rememberedValue = remember { ForgetNetworkClick(showForget) }
        WFWifiNetworkListItemContent(
            Modifier,
            viewModel,
            value,
            rememberedValue
        )
    } else {
        // Placeholder row shown while no saved network is known
        WFWifiNetworkListItemContent(
            Modifier,
            "",
            false,
            0,
            true,
            NoOpClick
        )
    }
}
