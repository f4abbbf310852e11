package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.ui.WFHeader
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.wfHeaderPadding
import com.ralrevio.fitness.R

/**
 * Representation of each lambdas used within <code>WFWifiSelectView</code>
 */
object `ComposableSingletons$WFWifiSelectViewKt` {

    /**
     * lambda-1 hosts the snackbar.
     *
     * @see <code>WFWifiSelectView</code>
     */
    internal var lambda_1: @Composable (SnackbarHostState) -> Unit = { snackbarHostState ->
        WFSnackBarHost(hostState = snackbarHostState)
    }

    /**
     * lambda-2 displays the header of the network list, titled by whether a search is running.
     *
     * @see <code>WFWifiSelectView</code>
     */
    internal var lambda_2: @Composable (Boolean) -> Unit = { searching ->
        WFHeader(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(id = if (searching) R.string.Searching_nearby_networks else R.string.Setup_wifi_available_networks),
            paddingValues = wfHeaderPadding(0.dp),
        )
    }

    /**
     * lambda-3 displays the item for joining another network.
     *
     * @see <code>WFWifiSelectView</code>
     */
    internal var lambda_3: @Composable () -> Unit = {
        WFIconTitleDetailItem(
            title = stringResource(id = R.string.Setup_wifi_join_other_network_sentence_cased_ellipses),
            showChevron = true
        )
    }

}
