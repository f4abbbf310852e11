/*
 * Shows the Wi-Fi row with an uppercased title and a detail text taken from the first matching
 * branch. A known status without a connection comes first, then the listed WFTNP states, and then
 * the network name.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.connector.capabilities.bolt.BoltWifi
import com.ralrevio.crux.codecs.bolt.CruxBoltWftnpStatus
import com.ralrevio.fitness.R

@Suppress("FunctionName")
@Composable
internal fun WifiContentStatusLabel(
    hasWifiConnected: State<Boolean>,
    wifiStatus: State<BoltWifi.BWifiStatus?>,
    wftnpStatus: State<CruxBoltWftnpStatus?>,
) {
    WFIconTitleDetailItem(
        icon = R.drawable.ic_wifi,
        title = stringResource(id = R.string.Wi_Fi).uppercase(),
        detail = if (!hasWifiConnected.value && wifiStatus.value != null) {
            // This branch is checked first, so whenever it holds, the WFTNP state is not
            // consulted.
            stringResource(R.string.system_health_check_sensor_not_connected)
        } else if (wftnpStatus.value?.wftnpState == CruxBoltWftnpStatus.WftnpState.CONNECTED_NO_NETWORK) {
            // CONNECTED_NO_NETWORK and NO_NETWORK_ACCESS show the same text as the not-connected case above.
            stringResource(R.string.system_health_check_sensor_not_connected)
        } else if (wftnpStatus.value?.wftnpState == CruxBoltWftnpStatus.WftnpState.NO_NETWORK_ACCESS) {
            stringResource(R.string.system_health_check_sensor_not_connected)
        } else if (wftnpStatus.value?.wftnpState == CruxBoltWftnpStatus.WftnpState.UNKNOWN) {
            // UNKNOWN is the only state shown as a device error.
            stringResource(R.string.system_health_check_dircon_device_error_sentence_cased)
        } else if (wftnpStatus.value?.wftnpState == CruxBoltWftnpStatus.WftnpState.CONNECTING_TO_NETWORK) {
            // Only CONNECTING_TO_NETWORK shows progress text; for example, a connected device in
            // that state reads as connecting rather than showing its SSID.
            stringResource(R.string.Connecting_elipsis)
        } else {
            // Every other case, including a null WFTNP status or an unlisted state, shows the
            // SSID, or an empty string when the Wi-Fi status or its SSID is null.
            wifiStatus.value?.ssid ?: ""
        },
    )
}
