/*
 * Chooses what the bike-profile bottom sheet shows: a centred text message when either info flag
 * is set, otherwise the cassette selection content. The flags, view model, sheet state and dismiss
 * callback are fixed at construction. Content is an extension on LazyItemScope, so it can only be
 * called from inside a lazy list item.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.compose.ui.WFText
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel

internal class BottomSheetItemContent(
    private val isBrakingInfo: Boolean,
    private val isChainringInfo: Boolean,
    private val viewModel: WFKickrBikeProfileViewModel,
    private val sheetState: WFModalBottomSheetDialogState,
    private val onDismissRequest: () -> Unit
) {
    @Composable
    fun LazyItemScope.Content() {
        // Either flag set gives a plain message; only when both are false does control fall
        // through to the cassette picker.
        if (isBrakingInfo || isChainringInfo) {
            WFText(
                text = if (isBrakingInfo) {
                    stringResource(id = R.string.bike_config_shifting_braking_alert_message)
                } else {
                    stringResource(id = R.string.bike_config_chainring_unknown_info_alert_message)
                },
                modifier = Modifier
                    .navigationBarsPadding()
                    .padding(
                        start = WahooTheme.dimens.horizontalPadding,
                        top = WahooTheme.dimens.verticalPaddingMd,
                        end = WahooTheme.dimens.horizontalPadding,
                        bottom = WahooTheme.dimens.verticalPadding
                    ),
                textAlign = TextAlign.Center
            )
        } else {
            // The view model, sheet state and dismiss callback are passed on unchanged to the
            // cassette content.
            CassetteBottomSheetContent(
                viewModel = viewModel,
                sheetState = sheetState,
                onDismissRequest = onDismissRequest
            )
        }
    }
}
