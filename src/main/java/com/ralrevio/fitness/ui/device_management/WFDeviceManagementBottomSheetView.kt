/*
 * Builds the bottom sheet that lists paired devices and sensors, with a modal for pairing a new
 * one. The view model's Bluetooth flag and its devices and sensors flows decide what the sheet
 * shows: a scrollable list when anything is paired, otherwise a "no sensors" or "turn on
 * Bluetooth" placeholder. The top-level composable owns the scroll state and the modal flag and
 * passes them down as a ScrollState and an onAddSensor callback. Each list row owns its own
 * delete-confirmation flag, and a sensor is unpaired only after the user confirms.
 */
package com.ralrevio.fitness.ui.device_management

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.activity.compose.rememberLauncherForActivityResult
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAlertDialog
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFBottomSheetTitleContent
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFHeader
import com.ralrevio.compose.ui.WFModalBottomSheetDialog
import com.ralrevio.compose.ui.WFRoundedBorderedBottomSheetContent
import com.ralrevio.compose.ui.WFSheetCardBorderStroke
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.rememberWFModalBottomSheetDialogState
import com.ralrevio.compose.ui.rememberWFRoundedBorderedBottomSheetContentState
import com.ralrevio.compose.ui.wfHeaderPadding
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.WFAddDeviceActivity
import com.ralrevio.fitness.ui.activity.WFDeviceDetailsActivity
import com.ralrevio.fitness.ui.activity.WFKickrClimbInfoActivity
import com.ralrevio.fitness.ui.view.WFAddDeviceModalBottomSheetContent
import com.ralrevio.fitness.ui.view.WFDeviceView
import com.ralrevio.fitness.viewmodel.WFDeviceManagementBottomSheetViewModel
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.stdsensors.StdSensorManager

/**
 * Entry point for the sheet; onDismiss is called from the close button, from any state change of
 * the sheet, and from the optional "Let's go" button.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun WFDeviceManagementBottomSheetView(
    modifier: Modifier = Modifier,
    viewModel: WFDeviceManagementBottomSheetViewModel,
    displayLetsGo: Boolean = false,
    onDismiss: () -> Unit,
) {
    // Drives the add-device modal below; Content sets it to true through onAddSensor, and the
    // modal's dismiss and close callbacks set it back to false.
    var isShowingModal by remember { mutableStateOf(false) }
    // One scroll state is shared by the sheet's state holder and the scrollable column in
    // ItemsContent, so both see the same scroll position.
    val scrollState = rememberScrollState()
    // Registered here rather than inside the conditional modal, so the launcher stays registered
    // while the sheet is composed even after the modal leaves composition; the activity result is
    // ignored.
    val addDeviceLauncher = rememberLauncherForActivityResult(WFAddDeviceActivity.Companion.LaunchContract()) {
        // no op
    }

    // With the Unit key this runs once when the sheet enters composition and not again on
    // recomposition.
    LaunchedEffect(Unit) {
        StdSensorManager.get().resetLeftAtHomeDuration()
    }

    // Scrolling is turned off on the sheet itself because the list column scrolls with the shared
    // scrollState.
    WFRoundedBorderedBottomSheetContent(
        modifier = modifier.semantics {
            // Exposes the testTag values set further down, such as "pairSensor" and each sensor's
            // name, as resource ids for UI automation.
            testTagsAsResourceId = true
        },
        state = rememberWFRoundedBorderedBottomSheetContentState(
            scrollState = scrollState,
            onStateChange = { onDismiss() },
        ),
        isScrollable = false,
        titleContent = { _ ->
            WFBottomSheetTitleContent(
                title = stringResource(R.string.pref_workout_header_data_sources),
                onClose = onDismiss,
            )
        },
    ) {
        // weight(1F) gives Content the height left below the title, which the inner weighted
        // Crossfade and the centring spacers need.
        Content(
            modifier = Modifier.weight(1F),
            model = viewModel,
            state = scrollState,
            displayLetsGo = displayLetsGo,
            onAddSensor = { isShowingModal = true },
            onDismiss = onDismiss,
        )
    }

    // The modal is composed only while the flag is true, so its sheet state is created each time
    // it opens.
    if (isShowingModal) {
        val modalSheetState = rememberWFModalBottomSheetDialogState()
        WFModalBottomSheetDialog(
            sheetState = modalSheetState,
            onDismissRequest = { isShowingModal = false }
        ) {
            // The same sheet state is passed to the content so it can act on the sheet it sits in;
            // closing only clears the flag.
            WFAddDeviceModalBottomSheetContent(
                sheetState = modalSheetState,
                addDeviceLauncher = addDeviceLauncher,
                onClose = { isShowingModal = false },
            )
        }
    }
}

/**
 * Picks between the paired-item list and the two empty-state layouts, and can pin a "Let's go"
 * button under them.
 */
@Composable
private fun Content(
    modifier: Modifier = Modifier,
    model: WFDeviceManagementBottomSheetViewModel,
    state: ScrollState,
    displayLetsGo: Boolean,
    onAddSensor: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Each flow is collected as Compose state, so any new value recomposes this function and
    // re-evaluates the Crossfade targets below.
    val isBluetoothEnabled by model.isBluetoothEnabled.collectAsState()
    val devices by model.pairedDevices.devices.collectAsState()
    val sensors by model.pairedDevices.sensors.collectAsState()
    Column(
        modifier = modifier,
    ) {
        // The target is true only when both lists are empty. For example, no devices and one
        // sensor gives false, so the list is shown whatever the Bluetooth state.
        Crossfade(
            targetState = devices.isEmpty() && sensors.isEmpty(),
            modifier = Modifier.weight(1F),
            label = "WFDeviceManagementDrawerViewContent"
        ) { isEmpty ->
            if (isEmpty) {
                // Only reached with nothing paired: Bluetooth on shows the "no sensors paired"
                // layout with a pair button, and Bluetooth off shows the "turn on Bluetooth"
                // layout, which has no pair button.
                Crossfade(
                    targetState = isBluetoothEnabled,
                    label = "WFDeviceManagementBottomSheetViewNoSensors",
                ) { isEnabled ->
                    when (isEnabled) {
                        // TODO - verify Crossfade true/false in no sensor state
                        true -> NoDevicesPairedContent(model = model, onAddSensor = onAddSensor)
                        false -> NoBluetoothContent(model = model)
                    }
                }

            } else {
                ItemsContent(model = model, onAddSensor = onAddSensor, state = state)
            }
        }
        // Because it comes after the weighted Crossfade in the column, this button stays at the
        // bottom and does not scroll with the list.
        if (displayLetsGo) {
            // Square corners and zero elevation make the card a flat strip in the sheet's
            // background colour behind the divider and button.
            WFCard(
                backgroundColor = WahooTheme.colors.backgroundSheet,
                shape = RoundedCornerShape(0.dp),
                elevation = 0.dp,
            ) {
                Column {
                    WFDivider()
                    // navigationBarsPadding keeps the button above the system navigation bar, and
                    // RoundedCornerShape(50) rounds each end by half the height, giving a pill
                    // shape.
                    WFButton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .navigationBarsPadding()
                            .padding(
                                start = WahooTheme.dimens.horizontalPadding,
                                top = WahooTheme.dimens.verticalPadding,
                                end = WahooTheme.dimens.horizontalPadding,
                                bottom = WahooTheme.dimens.verticalPadding,
                            ),
                        shape = RoundedCornerShape(50),
                        text = stringResource(R.string.Lets_go),
                        onClick = onDismiss,
                    )
                }
            }
        }
    }
}

/**
 * Scrollable list of profile views, an add-sensor header, and the device and sensor rows, each
 * under a header that is shown only while its list has items.
 */
@Composable
private fun ItemsContent(
    modifier: Modifier = Modifier,
    model: WFDeviceManagementBottomSheetViewModel,
    state: ScrollState,
    onAddSensor: () -> Unit
) {
    // Collected here as well as in Content, so this function recomposes directly when either list
    // changes.
    val devices by model.pairedDevices.devices.collectAsState()
    val sensors by model.pairedDevices.sensors.collectAsState()
    // verticalScroll uses the ScrollState passed in from the top-level composable, so the scroll
    // position is shared with the sheet.
    Column(
        modifier = modifier
            .verticalScroll(state),
    ) {
        // animateContentSize animates this view's height changes instead of letting the content
        // below it jump.
        WFDeviceManagementBottomSheetWorkoutProfileSelectionView(
            modifier = Modifier
                .animateContentSize()
                .padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    top = WahooTheme.dimens.verticalPaddingMd,
                    end = WahooTheme.dimens.horizontalPadding,
                    bottom = WahooTheme.dimens.verticalPadding,
                ),
            viewModel = model,
        )

        WFDeviceManagementBottomSheetWorkoutProfileView(
            modifier = Modifier
                .animateContentSize()
                .padding(
                    WahooTheme.dimens.horizontalPadding,
                    0.dp,
                    WahooTheme.dimens.horizontalPadding,
                    WahooTheme.dimens.verticalPadding,
                ),
            viewModel = model,
        )

        // The bottom padding is a third of the usual vertical padding, which keeps the add-sensor
        // header close to the first section header.
        WFDeviceManagementBottomSheetDevicesListHeader(
            modifier = Modifier.padding(
                WahooTheme.dimens.horizontalPadding,
                0.dp,
                WahooTheme.dimens.horizontalPadding,
                WahooTheme.dimens.verticalPadding / 3,
            ),
            viewModel = model,
            onAddSensor = onAddSensor,
        )

        // Shown only while at least one device is paired, so no "Devices" header appears above an
        // empty section.
        WFAnimatedVisibility(
            visible = devices.isNotEmpty(),
            modifier = Modifier.padding(
                WahooTheme.dimens.horizontalPadding,
                0.dp,
                WahooTheme.dimens.horizontalPadding,
                0.dp,
            ),
            content = {
                WFHeader(text = stringResource(R.string.Devices))
            },
        )
        // Only rows after the first get top spacing. For example, three devices get top paddings
        // of 0, listItemSpacing and listItemSpacing.
        devices.forEachIndexed { index, device ->
            DeviceView(
                modifier = Modifier.padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    top = if (index > 0) WahooTheme.dimens.listItemSpacing else 0.dp,
                    end = WahooTheme.dimens.horizontalPadding,
                    bottom = 0.dp,
                ), model = device
            )
        }

        // The header gets the extra-large top padding only when the devices section is also shown.
        // With no devices it has zero top padding and sits right under the add-sensor header.
        WFAnimatedVisibility(
            visible = sensors.isNotEmpty(),
            modifier = Modifier
                .padding(
                    WahooTheme.dimens.horizontalPadding,
                    0.dp,
                    WahooTheme.dimens.horizontalPadding,
                    0.dp,
                )
                .animateContentSize(),
            content = {
                WFHeader(
                    text = stringResource(R.string.Sensors),
                    paddingValues = wfHeaderPadding(top = if (devices.isNotEmpty()) WahooTheme.dimens.verticalPaddingXLg else 0.dp)
                )
            },
        )
        // Uses the same rule as the devices: the first sensor row has no top padding and each
        // later row has listItemSpacing.
        sensors.forEachIndexed { index, sensor ->
            DeviceView(
                modifier = Modifier.padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    top = if (index > 0) WahooTheme.dimens.listItemSpacing else 0.dp,
                    end = WahooTheme.dimens.horizontalPadding,
                    bottom = 0.dp,
                ), model = sensor
            )
        }
        // Adds the navigation-bar inset plus one vertical padding at the end of the column, so the
        // last row can scroll clear of the system bar.
        Spacer(
            modifier = Modifier
                .navigationBarsPadding()
                .size(WahooTheme.dimens.verticalPadding)
        )

    }
}

/**
 * Empty state shown when nothing is paired and Bluetooth is on. It keeps the profile selection at
 * the top and centres a warning with a pair button in the space below.
 */
@Composable
internal fun NoDevicesPairedContent(
    modifier: Modifier = Modifier,
    model: WFDeviceManagementBottomSheetViewModel,
    onAddSensor: () -> Unit,
) {
    // The two weight(1f) spacers split the leftover height equally, which centres the inner column
    // vertically under the profile selection view.
    Column(
        modifier = modifier
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        WFDeviceManagementBottomSheetWorkoutProfileSelectionView(
            modifier = Modifier
                .animateContentSize()
                .padding(WahooTheme.dimens.horizontalPadding, WahooTheme.dimens.verticalPadding),
            viewModel = model,
        )

        // Spacer to push 'no sensors paired' elements to the center
        Spacer(modifier = Modifier.weight(1f))

        // The 80.dp spacer at the end is part of the centred block, so the visible warning, texts
        // and button sit 40dp above the true centre of the free space.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = WahooTheme.dimens.horizontalPadding),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_warning_outline),
                contentDescription = stringResource(id = R.string.No_sensors_paired),
                modifier = Modifier.size(WahooTheme.dimens.iconSize),
                colorFilter = ColorFilter.tint(WahooTheme.colors.warningMain),
            )
            Spacer(modifier = Modifier.size(2.dp))
            WFText(
                text = stringResource(id = R.string.No_sensors_paired),
                fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                fontSize = WahooTheme.font.size.fontSizeLg
            )
            WFText(
                modifier = Modifier.padding(bottom = WahooTheme.dimens.verticalPadding),
                text = stringResource(id = R.string.Pair_a_sensor_to_start_collecting_data),
                color = WahooTheme.colors.textSecondary,
                textAlign = TextAlign.Center,
                fontSize = WahooTheme.font.size.fontSizeSm,
            )
            // Opens the add-device modal through onAddSensor; the "pairSensor" tag is exposed as a
            // resource id by the semantics set on the sheet.
            WFButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = WahooTheme.dimens.verticalPadding)
                    .testTag(tag = "pairSensor"),
                shape = RoundedCornerShape(50),
                style = WFButtonStyle.FLAT_BORDERED,
                text = stringResource(R.string.Pair_sensor),
                onClick = onAddSensor,
            )
            Spacer(modifier = Modifier.size(80.dp))
        }


        // Spacer to push 'no sensors paired' elements to the center
        Spacer(modifier = Modifier.weight(1f))
    }
}

/**
 * Bluetooth-off empty state. It has the same centred layout as NoDevicesPairedContent but no pair
 * button.
 */
@Composable
internal fun NoBluetoothContent(
    modifier: Modifier = Modifier,
    model: WFDeviceManagementBottomSheetViewModel,
) {
    Column(
        modifier = modifier
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        WFDeviceManagementBottomSheetWorkoutProfileSelectionView(
            modifier = Modifier
                .animateContentSize()
                .padding(WahooTheme.dimens.horizontalPadding, WahooTheme.dimens.verticalPadding),
            viewModel = model,
        )

        // Spacer pushing elements to center
        Spacer(modifier = Modifier.weight(1f))

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = WahooTheme.dimens.horizontalPadding),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_warning_outline),
                contentDescription = stringResource(id = R.string.No_sensors_paired),
                modifier = Modifier.size(WahooTheme.dimens.iconSize),
                colorFilter = ColorFilter.tint(WahooTheme.colors.warningMain),
            )
            Spacer(modifier = Modifier.size(2.dp))
            WFText(
                text = stringResource(id = R.string.Please_turn_on_bluetooth_no_period),
                fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                fontSize = WahooTheme.font.size.fontSizeLg
            )
            // Three times the vertical padding under the message takes up space roughly where the
            // pair button sits in the other empty state.
            WFText(
                modifier = Modifier.padding(bottom = WahooTheme.dimens.verticalPadding * 3),
                text = stringResource(id = R.string.Turn_on_Bluetooth_to_allow_sensors_to_be_connected),
                color = WahooTheme.colors.textSecondary,
                textAlign = TextAlign.Center,
                fontSize = WahooTheme.font.size.fontSizeSm,
            )
            // As in the no-sensors layout, this spacer moves the visible block 40dp above the
            // centre of the free space.
            Spacer(modifier = Modifier.size(80.dp))
        }

        // Spacer pushing elements to center
        Spacer(modifier = Modifier.weight(1f))
    }
}

/**
 * One paired-item row. A swipe only opens a confirmation, while a tap opens the device details
 * screen.
 */
@Composable
private fun DeviceView(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel
) {
    // Taken from the composition local when the row is composed and used as the context for both
    // activity launches below.
    val activity = LocalActivity.current
    // Each row keeps its own flag, so confirming a delete affects only this row's model.
    var isShowingDeleteAlert by remember { mutableStateOf(false) }
    // The row is tagged with the sensor's name so tests can find a row by name.
    WFDeviceView(
        modifier = modifier.testTag(model.sensor.name).padding(end = WahooTheme.dimens.cardElevation),
        viewModel = model,
        backgroundColor = WahooTheme.colors.backgroundPaperElevation4,
        buttonStyle = WFButtonStyle.SHEET_LIST_ITEM,
        border = WFSheetCardBorderStroke,
        onSwipeToDismiss = { isShowingDeleteAlert = true },
        onRemoteSensorClick = { remoteSensor ->
            when (remoteSensor.productType) {
                // Only a remote sensor of this product type opens the climb info screen; clicks on
                // any other product type do nothing.
                ProductType.WAHOO_KICKR_CLIMB -> {
                    WFKickrClimbInfoActivity.launch(
                        activity,
                        model.sensor,
                        true,
                    )
                }

                else -> {
                    // no op
                }
            }
        },
        onClick = { WFDeviceDetailsActivity.launch(activity, model.sensor, true) },
    )

    // A swipe only sets the flag; the sensor stays paired unless the user confirms in this dialog.
    if (isShowingDeleteAlert) {
        // On confirm, the flag is cleared before unpairSensor runs, so the dialog closes whatever
        // the unpair call does; cancel and dismiss only clear the flag.
        WFAlertDialog(
            title = stringResource(R.string.Are_you_sure_quest),
            confirmText = stringResource(R.string.Forget_sensor),
            onConfirm = {
                isShowingDeleteAlert = false
                model.unpairSensor()
            },
            cancelText = stringResource(R.string.Cancel),
            onCancel = { isShowingDeleteAlert = false },
            onDismiss = { isShowingDeleteAlert = false },
            confirmTextColor = WahooTheme.colors.errorMain,
        )
    }
}
