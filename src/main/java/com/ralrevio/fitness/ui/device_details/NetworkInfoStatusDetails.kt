/*
 * Shows the network details of one WFTNP status as a column of three titled rows (IP address,
 * hostname and MAC address) split by dividers. Each empty field is replaced with a loading text,
 * so a row shows a placeholder until that value is filled.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFTitleItem
import com.ralrevio.crux.codecs.bolt.CruxBoltWftnpStatus
import com.ralrevio.fitness.R

/**
 * The status is fixed at construction, so showing newer values needs a new instance.
 */
class NetworkInfoStatusDetails(val status: CruxBoltWftnpStatus) {
    @Composable
    operator fun invoke() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            WFTitleItem(
                title = stringResource(id = R.string.IP_address),
                value = status.iPv4Address.ifEmpty { stringResource(id = R.string.Loading_ellipsis) }
            )
            WFDivider()
            WFTitleItem(
                title = stringResource(id = R.string.Hostname),
                value = status.hostname.ifEmpty { stringResource(id = R.string.Loading_ellipsis) }
            )
            WFDivider()
            WFTitleItem(
                title = stringResource(id = R.string.Mac_address),
                value = status.macAddress.ifEmpty { stringResource(id = R.string.Loading_ellipsis) }
            )
        }
    }
}
