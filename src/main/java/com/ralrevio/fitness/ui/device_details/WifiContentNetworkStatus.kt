package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.ralrevio.crux.codecs.bolt.CruxBoltWftnpStatus

/**
 * Divider and status item showing whether the device is discoverable on the network
 * or paired to an application.
 */
internal class WifiContentNetworkStatus (
    private val wftnpStatus: State<CruxBoltWftnpStatus?>,
    private val isTnpConnection: State<Boolean>,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {

            androidx.compose.foundation.layout.Column(
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
                horizontalAlignment = androidx.compose.ui.Alignment.Start,
                ) {
                com.ralrevio.compose.ui.WFDivider();
                com.ralrevio.compose.ui.WFIconTitleDetailItem(
                    icon = if (wftnpStatus.value?.wftnpState == CruxBoltWftnpStatus.WftnpState.DISCOVERABLE) com.ralrevio.fitness.`R`.drawable.`ic_checkmark` else com.ralrevio.fitness.`R`.drawable.`ic_link`,
                    title = androidx.compose.ui.res.stringResource(id = when {
// DISCOVERABLE wins over isTnpConnection. The checkmark icon likewise appears only for DISCOVERABLE.
wftnpStatus.value?.wftnpState == CruxBoltWftnpStatus.WftnpState.DISCOVERABLE -> com.ralrevio.fitness.`R`.string.`system_health_check_dircon_discoverable_on_network_sentence_cased`;
// Reached for any other state, including PAIRED_TO_APP and a null status. isTnpConnection then picks the Wahoo
// or the third-party wording.
isTnpConnection.value -> com.ralrevio.fitness.`R`.string.`system_health_check_dircon_paired_to_application_Wahoo`;
else -> com.ralrevio.fitness.`R`.string.`system_health_check_dircon_paired_to_third_party_application_sentence_cased`
})
                    );
};
        
    }
}
