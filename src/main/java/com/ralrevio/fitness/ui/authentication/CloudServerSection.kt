/*
 * Renders a card holding one switch that moves the authentication view model between the staging
 * and production cloud servers, followed by spacing. The switch does not keep its own value: its
 * checked state is read from the injected cloudServerType State, so it shows whatever server type
 * was last published to that State.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFTitleSwitchItem
import com.ralrevio.fitness.viewmodel.WFAuthenticationViewModel
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType

private class CloudServerSection(
    private val cloudServerType: State<KCloudServerType>,
    private val viewModel: WFAuthenticationViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Column(Modifier) {
            WFCard(modifier = Modifier.fillMaxWidth()) {
                // Checking the switch sends STAGING and unchecking sends PRODUCTION. The switch
                // only redraws after cloudServerType changes, because checked is derived from it.
                WFTitleSwitchItem(
                    title = "Acme Staging Server",
                    checked = cloudServerType.value == KCloudServerType.STAGING,
                    onCheckedChange = {
                        viewModel.setCloudServerType(
                            if (it) KCloudServerType.STAGING else KCloudServerType.PRODUCTION
                        )
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("isStaging"),
                )
            }
            // Adds list-item spacing below the card.
            Spacer(modifier = Modifier.size(WahooTheme.dimens.listItemSpacing))
        }
    }
}
