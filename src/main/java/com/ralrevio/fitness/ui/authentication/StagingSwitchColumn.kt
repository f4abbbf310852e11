/*
 * BUILDS THE CONTENT FOR AN ANIMATED VISIBILITY BLOCK: A CARD HOLDING A LABELLED SWITCH THAT SHOWS
 * WHETHER THE STAGING SERVER IS SELECTED, FOLLOWED BY A SPACER. THE SWITCH READS THE SERVER TYPE
 * FROM THE PASSED STATE BUT WRITES CHANGES ONLY THROUGH THE VIEW MODEL, SO IT MOVES ONLY WHEN THE
 * VIEW MODEL UPDATES THAT STATE.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.util.wFSwitchColors
import com.ralrevio.fitness.viewmodel.WFAuthenticationViewModel
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType

/**
 * RETURNS A RECEIVER LAMBDA INSTEAD OF BEING COMPOSABLE ITSELF, SO IT CAN BE BUILT OUTSIDE
 * COMPOSITION, AND ITS BODY RUNS IN AN ANIMATED VISIBILITY SCOPE.
 */
@Suppress("ktlint:standard:function-naming")
internal fun StagingSwitchColumn(
    cloudServerType: State<KCloudServerType>,
    viewModel: WFAuthenticationViewModel,
): @Composable AnimatedVisibilityScope.() -> Unit =
    {
        Column {
            // CHOOSE BETWEEN PRODUCTION AND STAGING SERVERS
            WFCard(Modifier.fillMaxWidth()) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(
                            start = WahooTheme.dimens.horizontalPadding,
                            top = WahooTheme.dimens.verticalPadding,
                            end = WahooTheme.dimens.horizontalPadding,
                            bottom = WahooTheme.dimens.verticalPadding,
                        ),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    WFText(
                        text = "Wahoo Staging Server",
                    )
                    // THE WEIGHTED SPACER TAKES ALL LEFTOVER WIDTH, PUSHING THE SWITCH TO THE
                    // RIGHT EDGE.
                    Spacer(Modifier.weight(1f))
                    // CHECKED ONLY FOR STAGING; ANY OTHER SERVER TYPE SHOWS AS OFF, AND TURNING IT
                    // OFF ALWAYS SELECTS PRODUCTION.
                    Switch(
                        cloudServerType.value == KCloudServerType.STAGING, { isStaging ->
                            viewModel.setCloudServerType(
                                if (isStaging) KCloudServerType.STAGING else KCloudServerType.PRODUCTION,
                            )
                        },
                        Modifier.testTag("isStaging"),
                        colors = wFSwitchColors(),
                    )
                }
            }
            // ADDS A GAP BELOW THE CARD INSIDE THE SAME COLUMN, SO THE GAP APPEARS AND HIDES ALONG
            // WITH THE CARD.
            Spacer(
                Modifier.size(WahooTheme.dimens.verticalPadding),
            )
        }
    }
