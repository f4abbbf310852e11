/*
 * Shows a "connection type" header above a card with a two-item segmented control that switches
 * the sensor between Bluetooth and Dircon. The highlighted item comes only from isTnpConnection. A
 * tap does not change the selection directly. It launches a coroutine on the given scope that
 * calls configureScreenshot on the view state with localView, waits 200 ms, and then sets the
 * refusal flag on the view model's info.
 */
package com.ralrevio.fitness.ui.device_details

import android.view.View
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFHeader
import com.ralrevio.compose.ui.WFSegmentedControl
import com.ralrevio.compose.ui.wfHeaderPadding
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.state.WFDeviceDetailsViewState
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
internal fun AnimatedVisibilityScope.ConnectionDirconWifiAnimatedContent(
    scope: CoroutineScope,
    isTnpConnection: State<Boolean>,
    state: WFDeviceDetailsViewState,
    localView: View,
    viewModel: WFSensorViewModel,
) {
    Column {
        WFHeader(
            text = stringResource(R.string.Connection_type),
            paddingValues = wfHeaderPadding(top = WahooTheme.dimens.verticalPaddingXLg),
        )

        WFCard(Modifier.fillMaxWidth()) {
            WFSegmentedControl(
                items = listOf(
                    stringResource(R.string.Bluetooth),
                    stringResource(R.string.product_type_dircon),
                ),
                selectedIndex = when (isTnpConnection.value) {
                    // True selects index 1, which is the Dircon entry in the items list above, so
                    // this mapping must stay in step with that list's order.
                    true -> 1
                    false -> 0
                },
                unselectedColor = WahooTheme.colors.backgroundPaperElevation1,
                onItemSelected = { newIndex ->
                    scope.launch {
                        // These steps run in order inside one coroutine: the screenshot setup
                        // always happens before the delay and before the flag is written.
                        state.configureScreenshot(localView)
                        delay(200)
                        // Index 0 (Bluetooth) sets refused to true. Tapping Dircon passes 1 and
                        // sets it to false. The segment highlight then follows once
                        // isTnpConnection reflects the change.
                        viewModel.info.setTnpConnectionRefused(newIndex == 0)
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    top = WahooTheme.dimens.verticalPadding,
                    end = WahooTheme.dimens.horizontalPadding,
                    bottom = WahooTheme.dimens.verticalPadding,
                )
            )
        }
    }
}
