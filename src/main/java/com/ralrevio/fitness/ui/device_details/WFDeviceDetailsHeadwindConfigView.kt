/*
 * Builds the fan-control card for a sensor detail screen from state flows on the view model's
 * headwind object, and sends the user's changes back through its send methods. The top composable
 * stacks a header and a body inside one card, and both read the same mode value. The body maps
 * mode codes 1 to 4 to segment indices and chooses which settings panel to show. Each panel keeps
 * its own dialog-open flags in remembered state and closes a dialog before it sends the picked
 * value. The on-screen values change only when the view model's flows emit, not when a value is
 * sent.
 */
package com.ralrevio.fitness.ui.device_details

import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralrevio.common.datatypes.Speed
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.compose.ui.WFPickerDialog
import com.ralrevio.compose.ui.WFSegmentedControl
import com.ralrevio.compose.ui.WFSlider
import com.ralrevio.compose.ui.WFText
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.database.StdCfgUser
import kotlin.math.roundToInt

@Composable
fun WFDeviceDetailsHeadwindConfigView(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel
) {
    // The header and the body each collect the mode flow on their own, so a mode change recomposes
    // both and they always show the same mode.
    WFCard(modifier = modifier) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            HeaderContent(model = viewModel)
            Content(model = viewModel)
        }
    }
}

//=========================================================================================
// Header

@Composable
private fun HeaderContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel
) {
    // The header reads the flows as Compose state, so the percent label redraws whenever the view
    // model emits a new fan speed.
    val mode by model.headwind.mode.collectAsState()
    val fanSpeedPercent by model.headwind.fanSpeedPercent.collectAsState()

    Row(
        modifier = modifier.padding(
            start = WahooTheme.dimens.horizontalPadding,
            end = WahooTheme.dimens.horizontalPadding,
            top = WahooTheme.dimens.verticalPadding,
            bottom = WahooTheme.dimens.listItemSpacing
        ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(WahooTheme.dimens.listItemSpacing),
    ) {
        Image(
            painter = painterResource(R.drawable.ic_fan),
            contentDescription = stringResource(R.string.Fan_control),
            modifier = Modifier.size(WahooTheme.dimens.iconSize),
            colorFilter = ColorFilter.tint(WahooTheme.colors.textPrimary)
        )

        WFText(
            text = stringResource(R.string.Fan_control),
            modifier = Modifier.weight(1f),
            fontSize = WahooTheme.font.size.fontSizeMd,
            fontWeight = WahooTheme.font.weight.fontWeightsMedium
        )

        // Mode 4 is the manual fan control mode
        WFAnimatedVisibility(
            visible = mode == 4,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            // A null percent shows as "--" followed by the percent unit, so the layout keeps its
            // shape before the first reading arrives.
            WFText(
                text = (fanSpeedPercent?.toString() ?: "--") + stringResource(R.string.unit_percent),
                fontSize = WahooTheme.font.size.fontSizeMd,
                fontWeight = WahooTheme.font.weight.fontWeightsMedium
            )
        }
    }
}

//=========================================================================================
// Content

@Composable
private fun Content(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel
) {
    // Any mode outside 1 to 4, or no value yet, leaves no segment selected and hides the panel
    // area below.
    val headwindMode by model.headwind.mode.collectAsState()

    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        WFSegmentedControl(
            items = listOf(
                stringResource(R.string.Off),
                stringResource(R.string.HR),
                stringResource(R.string.Speed),
                stringResource(R.string.Manual)
            ),
            modifier = Modifier.fillMaxWidth().padding(start = WahooTheme.dimens.horizontalPadding, end = WahooTheme.dimens.horizontalPadding),
            // Modes 1..4 (off, HR, speed, manual) map to segment indices 0..3
            selectedIndex = when (headwindMode) {
                // Any other mode value gives -1, which marks none of the four segments as
                // selected.
                1 -> 0
                2 -> 1
                3 -> 2
                4 -> 3
                else -> -1
            },
            unselectedColor = WahooTheme.colors.backgroundPaperElevation1,
            onItemSelected = {
                val mode = when (it) {
                    // Index 0 and any index outside 1 to 3 fall through to mode 1 (off), so
                    // tapping the first segment switches the fan off.
                    1 -> 2
                    2 -> 3
                    3 -> 4
                    else -> 1
                }
                model.headwind.sendSetMode(mode)
            },
        )

        // The spacer is drawn in every mode, including off, so the gap under the segments is there
        // even when no panel shows.
        Spacer(Modifier.size(WahooTheme.dimens.verticalPadding))

        // Off mode (1) and unknown modes hide the panel, so the when block below never has to
        // handle them.
        WFAnimatedVisibility(
            visible = headwindMode == 2
                    || headwindMode == 3
                    || headwindMode == 4,
        ) {
            // Switching between the three panels cross-fades them. Each panel is a separate
            // composable, so its dialog flags reset when it leaves the screen.
            AnimatedContent(
                targetState = headwindMode,
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "",
                content = { targetMode ->
                    when (targetMode) {
                        2 -> HeadwindModeHeartrateContent(model = model)
                        3 -> HeadwindModeSpeedContent(model = model)
                        4 -> HeadwindModeControlContent(model = model)
                    }
                }
            )
        }
    }
}

/**
 * Shows the minimum and maximum heart rate as two tappable rows, and each row opens a picker. The
 * picker ranges depend on each other so that the minimum always stays below the maximum.
 */
@Composable
internal fun HeadwindModeHeartrateContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel
) {
    // The context is taken once here so fmtBpm can read the unit string inside non-composable
    // lambdas such as the picker labels.
    val context = LocalContext.current
    val hrMin by model.headwind.hrMin.collectAsState()
    val hrMax by model.headwind.hrMax.collectAsState()
    // The flags are remembered per panel, and they reset to false when the panel leaves
    // composition.
    var isShowingMinHrDialog by remember { mutableStateOf(false) }
    var isShowingMaxHrDialog by remember { mutableStateOf(false) }

    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // A flat button with square corners and no padding makes the whole row tappable. Its only
        // job is to set the dialog flag.
        WFButton(
            style = WFButtonStyle.FLAT,
            shape = RoundedCornerShape(0.dp),
            contentPadding = PaddingValues(),
            onClick = { isShowingMinHrDialog = true },
            content = {
                WFIconTitleDetailItem(
                    title = stringResource(R.string.Headwind_Heartrate_min),
                    detail = fmtBpm(context, hrMin),
                    showChevron = true
                )
            }
        )

        // The divider separates the two rows. The same row pattern is repeated for the maximum
        // value below.
        WFDivider()

        WFButton(
            style = WFButtonStyle.FLAT,
            shape = RoundedCornerShape(0.dp),
            contentPadding = PaddingValues(),
            onClick = { isShowingMaxHrDialog = true },
            content = {
                WFIconTitleDetailItem(
                    title = stringResource(R.string.Headwind_Heartrate_max),
                    detail = fmtBpm(context, hrMax),
                    showChevron = true
                )
            }
        )
    }

    // The picker is drawn only while the current minimum is known. If hrMin is null the flag stays
    // set and nothing appears.
    if (isShowingMinHrDialog) {
        // Starts the picker on the current value. The choices run from 1 up to, but not including,
        // the current maximum, so with hrMax 180 the list is 1..179. With no maximum the upper
        // bound falls back to 254, giving 1..253.
        hrMin?.also { selected ->
            WFPickerDialog(
                title = stringResource(R.string.Headwind_Heartrate_min),
                label = { _, v: Int ->
                    fmtBpm(context, v)
                },
                value = selected,
                onValueSelected = { v ->
                    isShowingMinHrDialog = false
                    model.headwind.sendSetHrCeiling1(v)
                },
                items = (1..<(hrMax ?: 254)).toList(),
                onDismiss = {
                    isShowingMinHrDialog = false
                }
            )
        }
    }

    // The flag is cleared in both onValueSelected and onDismiss, so either way of closing hides
    // the dialog.
    if (isShowingMaxHrDialog) {
        // The choices start one above the current minimum and end at 254, so with hrMin 100 the
        // list is 101..254. With no minimum the start falls back to 2.
        hrMax?.also { selected ->
            WFPickerDialog(
                title = stringResource(R.string.Headwind_Heartrate_max),
                label = { _, v: Int ->
                    fmtBpm(context, v)
                },
                value = selected,
                onValueSelected = { v ->
                    isShowingMaxHrDialog = false
                    model.headwind.sendSetHrCeiling4(v)
                },
                items = ((hrMin ?: 1)+1..254).toList(),
                onDismiss = {
                    isShowingMaxHrDialog = false
                }
            )
        }
    }

}

/**
 * Shows the minimum and maximum fan speed thresholds in km/h or mph, depending on the user's unit
 * setting. The same two-row and two-picker layout is used as in the heart rate panel.
 */
@Composable
internal fun HeadwindModeSpeedContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel
) {
    val context = LocalContext.current
    // The unit setting is read on every recomposition. It chooses the display unit, the picker
    // limits and how a picked value is converted back.
    val metricSpeedDistance = StdCfgUser.isMetric_SpeedDistance()
    val minSpeed by model.headwind.speedMin.collectAsState()
    val maxSpeed by model.headwind.speedMax.collectAsState()
    // Both limits start as fixed mph values, 5 and 25, converted into the display unit and rounded
    // to whole numbers. In metric, 5 mph is about 8.05 km/h, giving a floor of 8. In imperial the
    // limits stay 5 and 25.
    val speedMinLimit = if (metricSpeedDistance) Speed.fromMilesPerHour(5.0).asKph().roundToInt() else Speed.fromMilesPerHour(5.0).asMph().roundToInt()
    val speedMaxLimit = if (metricSpeedDistance) Speed.fromMilesPerHour(25.0).asKph().roundToInt() else Speed.fromMilesPerHour(25.0).asMph().roundToInt()
    // Each dialog has its own flag, so the minimum and maximum pickers can be opened separately.
    var isShowingMinSpeedDialog by remember { mutableStateOf(false) }
    var isShowingMaxSpeedDialog by remember { mutableStateOf(false) }

    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The detail text shows "--" plus the unit when no minimum is known yet.
        WFButton(
            style = WFButtonStyle.FLAT,
            shape = RoundedCornerShape(0.dp),
            contentPadding = PaddingValues(),
            onClick = { isShowingMinSpeedDialog = true },
            content = {
                WFIconTitleDetailItem(
                    title = stringResource(R.string.Headwind_Speed_min),
                    detail = (minSpeed?.toString() ?: "--") + " " + stringResource(if (metricSpeedDistance) R.string.KPH else R.string.MPH),
                    showChevron = true
                )
            }
        )

        // The divider separates the minimum row from the maximum row.
        WFDivider()

        // The maximum row matches the minimum row except for its title, its value and the flag it
        // sets.
        WFButton(
            style = WFButtonStyle.FLAT,
            shape = RoundedCornerShape(0.dp),
            contentPadding = PaddingValues(),
            onClick = { isShowingMaxSpeedDialog = true },
            content = {
                WFIconTitleDetailItem(
                    title = stringResource(R.string.Headwind_Speed_max),
                    detail = (maxSpeed?.toString() ?: "--") + " " + stringResource(if (metricSpeedDistance) R.string.KPH else R.string.MPH),
                    showChevron = true
                )
            }
        )
    }

    // The null check in the condition makes the !! on the next line hold. A tap made while the
    // value is unknown shows nothing.
    if (isShowingMinSpeedDialog && minSpeed != null) {
        val selected = minSpeed!!
        // The choices run from the unit floor up to, but not including, the current maximum, or up
        // to the unit ceiling when there is no maximum. For example, metric with a maximum of 30
        // gives 8..29.
        WFPickerDialog(
            title = stringResource(R.string.Headwind_Speed_min),
            label = { _, v: Int ->
                if (metricSpeedDistance) fmtKph(context, v) else fmtMph(context, v)
            },
            value = selected,
            onValueSelected = { v ->
                isShowingMinSpeedDialog = false
                if (metricSpeedDistance) {
                    // The picked whole number is read in the display unit, turned into a Speed,
                    // and passed on as its asMps() value.
                    model.headwind.sendSetMinSpeedMph(Speed.fromKph(v.toDouble()).asMps())
                } else {
                    model.headwind.sendSetMinSpeedMph(Speed.fromMph(v.toDouble()).asMps())
                }
            },
            items = (speedMinLimit..<(maxSpeed ?: speedMaxLimit)).toList(),
            onDismiss = {
                isShowingMinSpeedDialog = false
            }
        )
    }

    // The maximum picker follows the same null guard as the minimum picker.
    if (isShowingMaxSpeedDialog && maxSpeed != null) {
        val selected = maxSpeed!!
        // The choices run from one above the current minimum, or one above the floor, up to and
        // including the unit ceiling. For example, imperial with a minimum of 10 gives 11..25.
        WFPickerDialog(
            title = stringResource(R.string.Headwind_Speed_max),
            label = { _, v: Int ->
                if (metricSpeedDistance) fmtKph(context, v) else fmtMph(context, v)
            },
            value = selected,
            onValueSelected = { v ->
                isShowingMaxSpeedDialog = false
                if (metricSpeedDistance) {
                    // The metric and imperial branches differ only in how the picked whole number
                    // is read before asMps() is taken.
                    model.headwind.sendSetMaxSpeedMph(Speed.fromKph(v.toDouble()).asMps())
                } else {
                    model.headwind.sendSetMaxSpeedMph(Speed.fromMph(v.toDouble()).asMps())
                }
            },
            items = ((minSpeed ?: speedMinLimit)+1..speedMaxLimit).toList(),
            onDismiss = {
                isShowingMaxSpeedDialog = false
            }
        )
    }

}

/**
 * The manual-mode panel gives two quarter-step buttons and a free slider, and all three write
 * through sendSetFanSpeedPercent.
 */
@Composable
internal fun HeadwindModeControlContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel
) {
    // The slider's position comes from the collected flow, not from local state, so it moves only
    // when the view model emits.
    val fanSpeedPercent by model.headwind.fanSpeedPercent.collectAsState()
    Column(
        modifier = modifier.padding(
            start = WahooTheme.dimens.horizontalPadding,
            top = WahooTheme.dimens.verticalPadding,
            end = WahooTheme.dimens.horizontalPadding,
            bottom = WahooTheme.dimens.verticalPadding
        ),
        verticalArrangement = Arrangement.spacedBy(WahooTheme.dimens.verticalPadding),
        horizontalAlignment = Alignment.Start
    ) {

        // Equal weights give the decrease and increase buttons the same width.
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(WahooTheme.dimens.horizontalPadding)
        ) {
            // The decrease button is placed first so it sits on the left.
            HeadwindButton(
                modifier = Modifier.weight(1f),
                viewModel = model,
                isIncrease = false
            )

            HeadwindButton(
                modifier = Modifier.weight(1f),
                viewModel = model,
                isIncrease = true
            )
        }

        // Before the first reading the slider sits at 25. Each drag change sends a value,
        // truncated toward zero, so 49.9 sends 49.
        WFSlider(
            value = fanSpeedPercent?.toFloat() ?: 25.0f,
            onValueChange = { v -> model.headwind.sendSetFanSpeedPercent(v.toInt()) },
            valueRange = 0f..100.0f
        )
    }
}

//=========================================================================================
// Headwind Button

@Composable
fun HeadwindButton(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    isIncrease: Boolean,
) {
    // Reads the current value straight from the flow at tap time and does nothing while the speed
    // is unknown. The thresholds differ by direction. Increasing moves up to the next quarter, so
    // 24 goes to 25 and 25 goes to 50. Decreasing treats values up to 2 points above a quarter as
    // that quarter, so 26 goes to 0, 27 goes to 25 and 52 goes to 50.
    WFButton(
        modifier = modifier.height(80.dp),
        style = WFButtonStyle.SECONDARY,
        shape = RoundedCornerShape(CornerSize(50)),
        onClick = {
            // Step the fan speed to the next or previous quarter
            viewModel.headwind.fanSpeedPercent.value?.also { speed ->
                viewModel.headwind.sendSetFanSpeedPercent(
                    if (isIncrease) {
                        // The increase ladder caps at 100, so a tap at 100 sends 100 again.
                        when {
                            speed <= 24 -> 25
                            speed <= 49 -> 50
                            speed <= 74 -> 75
                            else -> 100
                        }
                    } else {
                        // The decrease ladder has no floor check because 0 falls in the first case
                        // and sends 0 again.
                        when {
                            speed <= 26 -> 0
                            speed <= 51 -> 25
                            speed <= 76 -> 50
                            else -> 75
                        }
                    }
                )
            }
        },
        content = {
            Icon(
                painter = painterResource(if (isIncrease) R.drawable.ic_add else R.drawable.ic_subtract),
                contentDescription = if (isIncrease) "+" else "-",
                modifier = Modifier.size(40.dp),
                tint = WahooTheme.colors.secondaryContrast
            )
        }
    )
}

//=========================================================================================

private fun fmtBpm(context: Context, bpm: Int?, defaultValue: String = "--"): String {
    // A null reading prints the default, for example "-- bpm", while 120 prints "120 bpm". The
    // unit text comes from the resource, not a literal.
    return "${bpm?.toString() ?: defaultValue} ${context.getString(R.string.bdefn_bpm)}"
}

/**
 * Used as the picker label in metric mode, so every entry carries the km/h unit.
 */
private fun fmtKph(context: Context, kph: Int): String {
    return "$kph ${context.getString(R.string.KPH)}"
}

/**
 * Used as the picker label in imperial mode, so every entry carries the mph unit.
 */
private fun fmtMph(context: Context, mph: Int): String {
    return "$mph ${context.getString(R.string.MPH)}"
}
