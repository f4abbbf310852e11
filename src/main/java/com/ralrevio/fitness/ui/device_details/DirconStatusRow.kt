package com.ralrevio.fitness.ui.device_details

import androidx.activity.ComponentActivity
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.crux.codecs.bolt.CruxBoltWftnpStatus
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFNetworkStatusViewModel
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier

/**
 * Takes State holders rather than plain values, so reading them inside the composable makes it
 * recompose when they change.
 */
class DirconStatusRow(
    private val wftnpStatus: State<CruxBoltWftnpStatus?>,
    private val isTnpConnection: State<Boolean>,
    private val dirconRemoteSensor: State<StdRemoteSensor?>,
    private val activity: ComponentActivity,
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val scaffoldState: ScaffoldState,
    private val viewModel: WFNetworkStatusViewModel
) {

    @Composable
    operator fun invoke() {
        // A null status or an unlisted state code falls to the else branch. That branch shows a
        // connecting message from a different string resource than CONNECTING_TO_NETWORK uses.
        WFIconTitleDetailItem(
            modifier = Modifier.clickable(
                onClick = DirconStatusEasterEggAction(
                    dirconRemoteSensor,
                    activity,
                    navController,
                    scope,
                    scaffoldState,
                    viewModel
                )
            ),
            icon = R.drawable.ic_sensor_dircon,
            title = stringResource(id = R.string.product_type_dircon),
            detail = stringResource(
                // raw WFTNP state codes reported by the device
                id = when (wftnpStatus.value?.wftnpState) {
                    // CONNECTED_NO_NETWORK and NO_NETWORK_ACCESS show the same no-network text,
                    // so changing one string here does not change the other state.
                    CruxBoltWftnpStatus.WftnpState.CONNECTED_NO_NETWORK -> R.string.system_health_check_dircon_no_network_access_sentence_cased
                    CruxBoltWftnpStatus.WftnpState.CONNECTING_TO_NETWORK -> R.string.Connecting_elipsis
                    CruxBoltWftnpStatus.WftnpState.DISCOVERABLE -> R.string.system_health_check_dircon_discoverable_on_network_sentence_cased
                    CruxBoltWftnpStatus.WftnpState.NO_NETWORK_ACCESS -> R.string.system_health_check_dircon_no_network_access_sentence_cased
                    // PAIRED_TO_APP is the only state whose text depends on the connection kind: a TNP
                    // connection shows the Wahoo app text, otherwise the third-party text.
                    CruxBoltWftnpStatus.WftnpState.PAIRED_TO_APP -> if (isTnpConnection.value) {
                        R.string.system_health_check_dircon_paired_to_application_Wahoo
                    } else R.string.system_health_check_dircon_paired_to_third_party_application_sentence_cased

                    CruxBoltWftnpStatus.WftnpState.UNKNOWN -> R.string.system_health_check_dircon_device_error_sentence_cased
                    else -> R.string.Connecting1
                }
            ),
        )
    }
}
