/*
 * Chooses between two forms of the network list row from the current saved-network state: a row
 * bound to the view model and the saved network, or a placeholder row with empty text whose click
 * does nothing.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.ralrevio.connector.capabilities.bolt.BoltWifi
import com.ralrevio.fitness.ui.view.WFWifiNetworkListItemContent
import com.ralrevio.fitness.viewmodel.WFWifiSelectViewModel

/**
 * Shows the saved network, or an empty placeholder row when none is saved.
 */
@Composable
internal fun SavedNetworkContentItem(
    scope: ColumnScope,
    savedNetwork: State<BoltWifi.BWifiNetwork?>,
    viewModel: WFWifiSelectViewModel,
    showForget: MutableState<Boolean>
) {
    // Reading the State value here subscribes this composable to it, so the row is swapped when
    // the saved network appears or is cleared.
    val wfNetwork = savedNetwork.value

    if (wfNetwork != null) {
        // remember keeps one ShowForgetAction across recompositions; its click only sets
        // showForget to true, and nothing here sets it back to false.
        WFWifiNetworkListItemContent(
            Modifier,
            viewModel,
            wfNetwork,
            remember { ShowForgetAction(showForget) }
        )
    } else {
        // EmptyNetworkAction is a no-op object, so tapping the placeholder has no effect.
        WFWifiNetworkListItemContent(
            Modifier,
            "",
            false,
            0,
            true,
            EmptyNetworkAction
        )
    }
}
