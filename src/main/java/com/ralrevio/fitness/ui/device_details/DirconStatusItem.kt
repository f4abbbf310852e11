/*
 * Renders a Dircon row with a chevron whose detail text is chosen from the current WFTNP state, or
 * is left empty.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.crux.codecs.bolt.CruxBoltWftnpStatus
import com.ralrevio.fitness.R

@Composable
internal fun DirconStatusItem(
    wftnpStatus: State<CruxBoltWftnpStatus?>,
) {
    WFIconTitleDetailItem(
        icon = R.drawable.ic_sensor_dircon,
        title = stringResource(R.string.product_type_dircon),
        detail = when (wftnpStatus.value?.wftnpState) {
            // Both network-related failure states share the same "not connected" text.
            CruxBoltWftnpStatus.WftnpState.CONNECTED_NO_NETWORK, CruxBoltWftnpStatus.WftnpState.NO_NETWORK_ACCESS -> stringResource(R.string.system_health_check_sensor_not_connected)
            CruxBoltWftnpStatus.WftnpState.UNKNOWN -> stringResource(R.string.system_health_check_dircon_device_error_sentence_cased)
            // A null status, a null state or any other state reaches the else branch, which passes
            // a null detail.
            CruxBoltWftnpStatus.WftnpState.CONNECTING_TO_NETWORK -> stringResource(R.string.Connecting_elipsis)
            else -> null
        },
        showChevron = true,
    )
}
