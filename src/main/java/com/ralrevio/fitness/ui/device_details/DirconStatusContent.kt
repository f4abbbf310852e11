package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.crux.codecs.bolt.CruxBoltWftnpStatus
import com.ralrevio.fitness.R

/** Dircon Status Content Composable * */
@Composable
internal fun AnimatedVisibilityScope.DirconStatusContent(
    wftnpStatus: State<CruxBoltWftnpStatus?>,
    isTnpConnection: State<Boolean>,
) {
    Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        WFDivider()
        // A wftnpState of DISCOVERABLE takes precedence over the connection flag. A null status or any other
        // state falls through to the paired text, and isTnpConnection chooses the Wahoo or
        // third-party wording.
        WFIconTitleDetailItem(
            title = stringResource(if (wftnpStatus.value?.wftnpState == CruxBoltWftnpStatus.WftnpState.DISCOVERABLE) R.string.system_health_check_dircon_discoverable_on_network_sentence_cased else if (isTnpConnection.value) R.string.system_health_check_dircon_paired_to_application_Wahoo else R.string.system_health_check_dircon_paired_to_third_party_application_sentence_cased),
            icon = R.drawable.ic_link,
        )
    }
}
