/*
 * Draws one card for a workout-profile data source and lets the user pick which sensor feeds it.
 * The card shows the title with units, the live value, the current sensor's icon, Wi-Fi and
 * battery state, and the source name. Each of these comes from a StateFlow on the source,
 * collected with collectAsState so the card recomposes as values change. Tapping the card sets a
 * remembered flag that composes a modal sheet. The sheet takes its candidate sensors and current
 * preference from WFWorkoutProfileDataSourceManager, based on the source subtype. A pick goes
 * through selectSource to the view model's prefer calls and then clears the flag, which removes
 * the sheet.
 */
package com.ralrevio.fitness.ui.device_management

import androidx.compose.animation.Crossfade
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFBottomSheetTitleContent
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFSheetCardBorderStroke
import com.ralrevio.compose.ui.WFModalBottomSheetDialog
import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.compose.ui.WFRoundedBorderedBottomSheetContent
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.rememberWFModalBottomSheetDialogState
import com.ralrevio.compose.ui.rememberWFRoundedBorderedBottomSheetContentState
import com.ralrevio.connector.capabilities.KickrAdvanced
import com.ralrevio.crux.track.CruxDataType
import com.ralrevio.fitness.R
import com.ralrevio.fitness.manager.WFWorkoutProfileDataSource
import com.ralrevio.fitness.manager.WFWorkoutProfileDataSourceManager
import com.ralrevio.fitness.ui.theme.WFApplicationThemeHolder
import com.ralrevio.fitness.ui.view.WFDeviceBatteryContent
import com.ralrevio.fitness.viewmodel.WFDeviceManagementBottomSheetViewModel
import com.ralrevio.support.stdsensors.StdSensor
import kotlinx.coroutines.CoroutineScope

/**
 * Card for one source plus its selection sheet. The sheet is composed only while sheetState is
 * true, and sheetState is reset by dismissal, by the sheet's cancel path, or by a completed
 * selection.
 */
@Composable
fun WFDeviceManagementBottomSheetWorkoutProfileDataSourceView(
    modifier: Modifier = Modifier,
    viewModel: WFDeviceManagementBottomSheetViewModel,
    source: WFWorkoutProfileDataSource
) {
    // Fetched on every composition and used only to build the sheet's arguments when it opens.
    val workoutProfileDataSourceManager = WFWorkoutProfileDataSourceManager.get()
    // Plain remember keeps the open flag across recompositions but not across configuration
    // changes, so a recreated activity starts with the sheet closed.
    var sheetState by remember { mutableStateOf(false ) }
    // Together with source.supportsPrefer this gates enabling the card, its click handler and the
    // chevron drawn in SourceInfoContent, so all three agree on whether the source is selectable.
    val hasSupportedSensors by source.hasSupportedSensors.collectAsState()

    // The click handler repeats the enabled condition, so a click that arrives while the values
    // are changing still cannot open the sheet for a source that is not selectable.
    WFButton(
        modifier = modifier
            .border(WFSheetCardBorderStroke, RoundedCornerShape(WahooTheme.dimens.cornerRadius))
            .testTag(source.title),
        style = WFButtonStyle.SHEET_LIST_ITEM,
        shape = RoundedCornerShape(WahooTheme.dimens.cornerRadius),
        enabled = source.supportsPrefer && hasSupportedSensors,
        elevation = WahooTheme.dimens.cardElevation,
        contentPadding = PaddingValues(
            top = WahooTheme.dimens.verticalPaddingMd,
            bottom = WahooTheme.dimens.verticalPaddingMd
        ),
        onClick = {
            if (source.supportsPrefer && hasSupportedSensors) sheetState = true
        },
    ) {

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.padding(horizontal = WahooTheme.dimens.listItemSpacing),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A resource id of 0 means the source has no icon, and painterResource needs a
                // real id, so both the image and its spacer are skipped.
                if (source.dataSourceIcon != 0) {
                    Image(
                        painter = painterResource(source.dataSourceIcon),
                        contentDescription = source.title,
                        modifier = Modifier.size(16.dp),
                        colorFilter = ColorFilter.tint(source.dataSourceIconColor())
                    )
                    // Sits inside the icon branch, so a source without an icon gets its title
                    // flush with the row padding and no gap.
                    Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPaddingSm))
                }
                UnitsContent(source = source)
            }
            InstantDataContent(source = source)
            Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPaddingMd))
            WFAnimatedVisibility(
                visible = source.sensor != null
            ) {

            }

            // The enclosing ColumnScope is handed down because weight is a ColumnScope extension,
            // and SourceInfoContent needs it to size its row inside this column.
            SourceInfoContent(scope = this, source = source, hasSupportedSensors = hasSupportedSensors)
        }
    }

    // The dialog state is remembered inside this branch, so it leaves composition when the sheet
    // closes and each opening starts from a fresh state.
    if (sheetState) {
        val bottomSheetDialogState = rememberWFModalBottomSheetDialogState()
        WFModalBottomSheetDialog(sheetState = bottomSheetDialogState, onDismissRequest = { sheetState = false }) {
            // The subtype decides the subtitle, the highlighted current sensor, the candidate
            // list, and the type and flag that selectSource later uses to choose which preference
            // to change.
            when (source) {
                is WFWorkoutProfileDataSource.CDT -> {
                    // A CDT source passes its cruxDataType as type, so selectSource takes the
                    // data-type branch. onlyConnected follows viewModel.isInPlayr, so the list is
                    // limited to connected sensors whenever that flag is true.
                    ModalBottomSheetContent(
                        model = viewModel,
                        state = bottomSheetDialogState,
                        onCancel = { sheetState = false },
                        subtitle = WFWorkoutProfileDataSourceManager.get()
                            .getTitleForCruxDataType(source.cruxDataType),
                        sensor = workoutProfileDataSourceManager
                            .getPreferredSensorForCruxDataType(source.cruxDataType),
                        list = workoutProfileDataSourceManager
                            .findSupportedSensors(
                                cruxDataType = source.cruxDataType,
                                onlyConnected = viewModel.isInPlayr
                            ),
                        type = source.cruxDataType,
                        isSelectingTrainer = false
                    )
                }

                is WFWorkoutProfileDataSource.Trainer -> {
                    // Trainer passes a null type with isSelectingTrainer true, which sends a pick
                    // to the trainer-control preference.
                    ModalBottomSheetContent(
                        model = viewModel,
                        state = bottomSheetDialogState,
                        onCancel = { sheetState = false },
                        subtitle = stringResource(R.string.Trainer_Control),
                        sensor = workoutProfileDataSourceManager
                            .getPreferredTrainerControlSensor(),
                        list = workoutProfileDataSourceManager
                            .findSupportedTrainerSensors(
                                onlyConnected = viewModel.isInPlayr
                            ),
                        type = null,
                        isSelectingTrainer = true
                    )
                }

                is WFWorkoutProfileDataSource.BikeLight -> {
                    // Bike light passes a null type with isSelectingTrainer false. selectSource
                    // treats that combination as the bike-light preference.
                    ModalBottomSheetContent(
                        model = viewModel,
                        state = bottomSheetDialogState,
                        onCancel = { sheetState = false },
                        subtitle = stringResource(id = R.string.Lights),
                        sensor = workoutProfileDataSourceManager
                            .getPreferredBikeLightSensor(),
                        list = workoutProfileDataSourceManager
                            .findSupportedBikeLightSensors(
                                onlyConnected = viewModel.isInPlayr
                            ),
                        type = null,
                        isSelectingTrainer = false
                    )
                }
                else -> {

                }
            }
        }
    }
}

/**
 * Bottom strip of the card, showing the sensor's status icons and source name on the left, with
 * the chevron and tilt area on the right.
 */
@Composable
private fun SourceInfoContent(scope: ColumnScope, modifier: Modifier = Modifier, source: WFWorkoutProfileDataSource, hasSupportedSensors: Boolean) {
    // Needed only because getSourceName takes a Context.
    val context = LocalContext.current
    val batteryPercent by source.batteryPercent.collectAsState()
    val isBatteryCharging by source.isBatteryCharging.collectAsState()
    val batteryLevel by source.batteryLevel.collectAsState()
    val isWifiCapable by source.isWifiCapable.collectAsState()
    val remoteSensorBatteryPercent by source.remoteSensorBatteryPercent.collectAsState()
    val isRemoteSensorBatteryCharging by source.isRemoteSensorBatteryCharging.collectAsState()
    val tiltMode by source.tiltMode.collectAsState()
    // scope.run lets the ColumnScope-only weight modifier be applied here, so this row takes the
    // space left in the parent column after the title and value.
    Row(
        scope.run { modifier.weight(1f) }.padding(
            start = WahooTheme.dimens.listItemSpacing,
            top = WahooTheme.dimens.verticalPaddingMd,
            end = WahooTheme.dimens.listItemSpacing
        ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1 pushes the chevron and tilt area to the row's end, whatever the width of the
        // name text.
        Column(modifier = Modifier.weight(1f)) {
            // Icons and battery appear only when a sensor is attached. The source name below is
            // shown in both cases.
            source.sensor?.let { sensor ->
                Row (horizontalArrangement = Arrangement.spacedBy(WahooTheme.dimens.listItemSpacing), verticalAlignment = Alignment.CenterVertically) {
                    if (source.icon != 0) {
                        // Auto-selected sensors use the info colour, the same rule the name text
                        // applies, so icon and name always match.
                        val color = if (source.isAutoSensor) WahooTheme.colors.infoMain else WahooTheme.colors.textPrimary
                        Image(
                            painter = painterResource(source.icon),
                            contentDescription = sensor.displayName,
                            modifier = Modifier.size(20.dp),
                            colorFilter = ColorFilter.tint(color)
                        )
                    }
                    WFAnimatedVisibility(
                        visible = isWifiCapable,
                        enter = fadeIn(),
                        exit = fadeOut()
                    ) {
                        Image(
                            painter = painterResource(R.drawable.ic_wifi),
                            contentDescription = sensor.displayName,
                            modifier = Modifier.size(20.dp),
                            colorFilter = ColorFilter.tint(WahooTheme.colors.textPrimary)
                        )
                    }
                    // Both battery flows must have values before the block fades in, so a charging
                    // state without a percentage, or the reverse, shows nothing.
                    WFAnimatedVisibility(
                        visible = batteryPercent != null && isBatteryCharging != null,
                        enter = fadeIn(),
                        exit = fadeOut()
                    ) {
                        // The values are unwrapped again because Kotlin cannot smart-cast
                        // properties delegated with by, even after the visibility check.
                        batteryPercent?.let { percent ->
                            isBatteryCharging?.let { charging ->
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(WahooTheme.dimens.listItemSpacing),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // batteryLevel is passed as collected, while percent and
                                    // charging are the non-null copies from the lets above.
                                    WFDeviceBatteryContent(
                                        Modifier,
                                        percent,
                                        batteryLevel,
                                        charging,
                                        false,
                                        batterySize = 20.dp,
                                        normalColor = WahooTheme.colors.textPrimary
                                    )
                                    // Battery of the sensor paired to this device, when it reports one
                                    WFAnimatedVisibility(
                                        visible = remoteSensorBatteryPercent != null && isRemoteSensorBatteryCharging != null,
                                        enter = fadeIn(),
                                        exit = fadeOut()
                                    ) {

                                    }
                                }
                            }
                        }
                    }
                }
            }
            WFText(
                text = source.getSourceName(context),
                textAlign = TextAlign.Start,
                color = if (source.isAutoSensor) WahooTheme.colors.infoMain else WahooTheme.colors.textPrimary,
                fontSize = WahooTheme.font.size.fontSizeSm,
                fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                maxLines = 1
            )
            // Weighted spacer that pushes the icons and name to the top of the column when the row
            // is taller than its content.
            Spacer(modifier = Modifier.weight(1f))
        }
        // Same condition as the card's enabled flag, so the chevron appears only when tapping can
        // open the sheet.
        if (source.supportsPrefer && hasSupportedSensors) {

            Spacer(modifier = Modifier.size(WahooTheme.dimens.listItemSpacing))
            Image(
                painter = painterResource(R.drawable.ic_chevron_down),
                contentDescription = "Select Data Source",
                modifier = Modifier
                    .size(WahooTheme.dimens.iconSize),
                colorFilter = ColorFilter.tint(WahooTheme.colors.actionActive)
            )
        }
        // Hidden while the trainer reports UNKNOWN tilt mode, and faded in once it reports any
        // other mode.
        WFAnimatedVisibility(
            visible = tiltMode != KickrAdvanced.TiltMode.UNKNOWN,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Row(verticalAlignment = Alignment.Top) {

                Spacer(modifier = Modifier.size(WahooTheme.dimens.listItemSpacing))
                Crossfade(targetState = tiltMode, label = "") {

                }
            }
        }
    }
}

/**
 * Sheet body listing the candidate sensors as tappable rows. The sensor argument is the current
 * preference and is used only to highlight its row.
 */
@Composable
private fun ModalBottomSheetContent(
    modifier: Modifier = Modifier,
    model: WFDeviceManagementBottomSheetViewModel,
    state: WFModalBottomSheetDialogState,
    onCancel: () -> Unit,
    subtitle: String,
    sensor: StdSensor?,
    list: List<StdSensor>,
    type: CruxDataType? = null,
    isSelectingTrainer: Boolean = false
) {
    // The scope is tied to this composable and is passed to state.hide so the closing runs while
    // the sheet is still composed.
    val scope = rememberCoroutineScope()
    // Whatever state change the content state reports is treated as a cancel, which resets the
    // caller's sheetState flag.
    WFRoundedBorderedBottomSheetContent(
        modifier = modifier,
        state = rememberWFRoundedBorderedBottomSheetContentState(
            onStateChange = { onCancel() }
        ),
        titleContent = { _ ->
            WFBottomSheetTitleContent(
                title = stringResource(id = R.string.Choose_data_source),
                subtitle = subtitle
            ) {
                // The title's close action hides the dialog and then cancels, without changing any
                // preference.
                state.hide(scope) { onCancel() }
            }
        },
    ) { _ ->
        item {  }
        item {
            Column {
                // One clickable row per candidate sensor. An empty list leaves the column empty,
                // so there is nothing to pick. A row is highlighted when its sensor equals the
                // current preferred sensor.
                list.forEach { listedSensor ->
                    WFText(
                        modifier = Modifier
                            .clickable {
                                // Each row passes its own non-null sensor, so from this list only
                                // the prefer branches of selectSource are reached, never the
                                // deselect ones.
                                selectSource(
                                    bottomSheetState = state,
                                    scope = scope,
                                    type = type,
                                    isSelectingTrainer = isSelectingTrainer,
                                    onDialogCancel = onCancel,
                                    model = model,
                                    sensor = listedSensor
                                )
                            }
                            .padding(WahooTheme.dimens.listItemSpacing),
                        text = listedSensor.displayName,
                        color = if (listedSensor == sensor) WahooTheme.colors.actionActive else WahooTheme.colors.textPrimary
                    )
                }
            }
        }
        item {  }
        item {  }
    }

}

// Hides the sheet, then prefers the sensor for the source kind, or clears the preference when sensor is null.
internal fun selectSource(
    bottomSheetState: WFModalBottomSheetDialogState,
    scope: CoroutineScope,
    type: CruxDataType?,
    isSelectingTrainer: Boolean,
    onDialogCancel: () -> Unit, model: WFDeviceManagementBottomSheetViewModel, sensor: StdSensor?
) {
    // The whole preference change and the final onDialogCancel are inside the lambda handed to
    // hide, so they are tied to the closing of the sheet rather than run before it.
    bottomSheetState.hide(scope) {
        // A non-null type takes precedence: a CDT source sets a per-data-type preference even if
        // isSelectingTrainer were true.
        if (type != null) {
            if (sensor != null) {
                model.preferSensorForCruxDataType(type, sensor)
            } else {
                model.deselectPreferedSensorForCruxDataType(type)
            }
        } else {
            // With no type, the flag alone separates trainer control from bike lights. The card
            // passes false for BikeLight, which lands in the bike-light branch.
            if (isSelectingTrainer) {
                if (sensor != null) {
                    model.preferTrainerControlSensor(sensor)
                } else {
                    model.deselectPreferredTrainerControlSensor()
                }
            } else {
                if (sensor != null) {
                    model.preferBikeLightSensor(sensor)
                } else {
                    model.deselectPreferredBikeLightSensor()
                }
            }
        }
        // Runs after the preference call, so the caller's sheetState flag drops only once the
        // choice has been handed to the view model.
        onDialogCancel()
    }
}

/**
 * Title line for the card. For example, title "Power" with units "W" gives "Power (W)", while
 * empty units give just "Power".
 */
@Composable
private fun UnitsContent(modifier: Modifier = Modifier, source: WFWorkoutProfileDataSource) {
    val units by source.units.collectAsState()
    WFText(
        modifier = modifier.testTag("title"),
        text = if (units.isNotEmpty()) "${source.title} (${units})" else source.title,
        color = WahooTheme.colors.textSecondary,
        fontSize = WahooTheme.font.size.fontSizeSm,
        fontWeight = WahooTheme.font.weight.fontWeightsMedium
    )
}

/**
 * Large live value. The text is shown exactly as the source formats it, and the colour switches to
 * disabled while hasSourcedInstantData is false, so a placeholder or stale value looks inactive.
 */
@Composable
private fun InstantDataContent(modifier: Modifier = Modifier, source: WFWorkoutProfileDataSource) {
    val value by source.instantValue.collectAsState()
    val sourcedInstantData by source.hasSourcedInstantData.collectAsState()
    WFText(
        modifier = modifier
            .padding(horizontal = WahooTheme.dimens.listItemSpacing)
            .testTag("value"),
        text = value,
        color = if (sourcedInstantData) {
            // Primary colour while the source reports sourced instant data.
            WahooTheme.colors.textPrimary
        } else {
            // Disabled colour in every other case, including before the flow emits true for the
            // first time.
            WahooTheme.colors.textDisabled
        },
        fontSize = 32.sp,
        fontWeight = WahooTheme.font.weight.fontWeightsMedium,
        fontFeatureSettings = WFApplicationThemeHolder.getFontFeatureSettings(true)
    )
}
