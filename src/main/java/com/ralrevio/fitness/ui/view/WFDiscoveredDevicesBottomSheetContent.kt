/*
 * Shows a bottom sheet that lists the sensors the view model has discovered as checkable rows,
 * followed by a Next button. The list is collected from viewModel.discoveredDevices, so the title
 * count and the rows recompose each time that flow emits. Tapping a row flips its own check mark
 * and tells the same view model to select or deselect that sensor. The close action calls
 * onDismissModal with false and the Next button calls it with true.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFBottomSheetListSelectionContent
import com.ralrevio.compose.ui.WFBottomSheetTitleContent
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFRoundedBorderedBottomSheetContent
import com.ralrevio.compose.ui.WFTitleCheckMarkItem
import com.ralrevio.compose.ui.rememberWFRoundedBorderedBottomSheetContentState
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFMainActivityViewModel
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdsensors.StdSensor

@Composable
fun WFDiscoveredDevicesBottomSheetContent(
    modifier: Modifier = Modifier,
    viewModel: WFMainActivityViewModel,
    onDismissModal: (Boolean) -> Unit,
) {
    // devices.size drives both which plural form is chosen and the number formatted into it. For
    // example, a list of 1 picks the singular entry filled with 1, and a list of 3 picks the
    // plural entry with 3.
    val devices by viewModel.discoveredDevices.collectAsState()

    // The sheet's height is capped at the screen height taken from the theme, so a long list does
    // not grow the sheet past the screen.
    WFRoundedBorderedBottomSheetContent(
        modifier = modifier
            .heightIn(max = WahooTheme.deviceSettings.screenHeightDp)
            .fillMaxWidth()
            .navigationBarsPadding(),
        state = rememberWFRoundedBorderedBottomSheetContentState(),
        titleContent = {
            WFBottomSheetTitleContent(
                title = pluralStringResource(
                    id = R.plurals.Discovered_sensors,
                    count = devices.size,
                    devices.size
                ),
                onClose = { onDismissModal(false) }
            )
        },
        content = {
            item {
                // The unnamed fourth padding value sits in the bottom position, so the list gets
                // the regular vertical padding below it and the medium vertical padding above it.
                WFBottomSheetListSelectionContent(
                    modifier = Modifier
                        .navigationBarsPadding()
                        .animateContentSize()
                        .padding(
                            start = WahooTheme.dimens.horizontalPadding,
                            top = WahooTheme.dimens.verticalPaddingMd,
                            end = WahooTheme.dimens.horizontalPadding,
                            WahooTheme.dimens.verticalPadding
                        ),
                    items = devices,
                    itemContent = { _, device ->
                        DiscoveredDevice(device, viewModel)
                    }
                )
            }
            item {
                // The button is always enabled, so it can be pressed even when no sensor is
                // checked. Its zero top and bottom padding leaves vertical spacing to the list
                // above and the spacer below.
                WFButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = WahooTheme.dimens.horizontalPadding,
                            top = 0.dp,
                            end = WahooTheme.dimens.horizontalPadding,
                            bottom = 0.dp
                        ),
                    style = WFButtonStyle.PRIMARY,
                    shape = RoundedCornerShape(CornerSize(50)),
                    enabled = true,
                    onClick = { onDismissModal(true) },
                ) {
                    Text(text = "Next")
                }
            }
            item {
                // The spacer holds only navigation-bar padding, which reserves room under the
                // button for the system bar.
                Spacer(modifier = Modifier.navigationBarsPadding())
            }
        },
    )
}

/**
 * Renders one sensor as a full-width list button whose check mark mirrors that sensor's selection
 * in the view model.
 */
@Composable
private fun DiscoveredDevice(sensor: StdSensor, model: WFMainActivityViewModel) {
    // The value is seeded once from isSensorSelected. Because remember has no key, it is not
    // re-read from the model while this row stays composed, and only taps on this row change it.
    var isChecked by remember { mutableStateOf(model.isSensorSelected(sensor)) }

    WFButton(
        style = WFButtonStyle.SHEET_LIST_ITEM,
        shape = RoundedCornerShape(0.dp),
        contentPadding = PaddingValues(0.dp, 0.dp),
        onClick = {
            isChecked = !isChecked
            if (isChecked) {
                // The local flag is flipped before the call, so the model receives the state the
                // check mark now shows.
                model.selectSensor(sensor)
            } else {
                model.deselectSensor(sensor)
            }
        },
    ) {
        // The icon depends on the product type and on whether getRemoteOnlySensors(true) returns
        // any entries.
        WFTitleCheckMarkItem(
            title = sensor.displayName,
            icon = ProductTypeResources.getIcon(
                sensor.productType,
                sensor.getRemoteOnlySensors(true).isNotEmpty()
            ),
            isChecked = isChecked,
        )
    }
}
