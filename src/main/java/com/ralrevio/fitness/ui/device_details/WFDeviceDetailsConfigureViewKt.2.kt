package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFPickerDialog
import com.ralrevio.compose.ui.WFSwitch
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.state.WFDeviceDetailsViewState
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

@Composable
private fun PowrlinkContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel,
    state: WFDeviceDetailsViewState
) {
    val coroutineScope = rememberCoroutineScope()
    val connectionState by model.info.connectionState.collectAsState()
    val autoCalibrationState by model.powrlink.isAutoCalibrationEnabled.collectAsState()
    val crankLengthMmState by model.powrlink.crankLengthMm.collectAsState()
    val crankLengthStringState by model.powrlink.crankLengthString.collectAsState()

    // Held with remember, so whether the dialog is open does not survive a configuration change.
    val isShowingCrankLengthDialog = remember { mutableStateOf(false) }

    // The whole section shows only while the sensor is connected and is a left power pedal.
    WFAnimatedVisibility(
        visible = connectionState == HardwareConnectorEnums.SensorConnectionState.CONNECTED &&
            model.sensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT,
        modifier = modifier.fillMaxWidth()
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // A null calibration state hides the card until the sensor reports a value.
            WFAnimatedVisibility(visible = autoCalibrationState != null) {
                // The null check keeps a null target from drawing anything while the animation
                // runs.
                AnimatedContent(targetState = autoCalibrationState, label = "") { targetState ->
                    targetState?.let {
                        PowrlinkAutoCalibrationView(
                            modifier = Modifier.fillMaxWidth(),
                            scope = coroutineScope,
                            model = model,
                            state = state,
                            isChecked = it
                        )
                    }
                }
            }
            WFCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = WahooTheme.dimens.verticalPaddingXLg)
            ) {
                Column(Modifier.padding(WahooTheme.dimens.paddingXl)) {
                    Text(
                        stringResource(id = R.string.Crank_length),
                        style = MaterialTheme.typography.h6,
                        textAlign = TextAlign.Start
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(top = WahooTheme.dimens.verticalPaddingXs),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = crankLengthStringState,
                            style = MaterialTheme.typography.body1
                        )
                        // configure chevron
                        IconButton(onClick = {
                            isShowingCrankLengthDialog.value = true
                        }, modifier = Modifier.size(WahooTheme.dimens.heightRow)) {
                            Icon(
                                painterResource(id = R.drawable.wf_settings_configure_right_chev),
                                "",
                                tint = Color.Black,
                                modifier = Modifier
                                    .width(7.dp)
                                    .height(12.dp)
                            )
                        }
                    }
                }
            }
        }
    }

    // The picker is placed outside the animated visibility, so an open dialog stays up even if the
    // pedal disconnects while it is showing.
    if (isShowingCrankLengthDialog.value) {
        // Stored lengths outside the list are clamped to its first or last entry, so the picker
        // always opens on an existing option.
        WFPickerDialog(
            title = stringResource(id = R.string.Crank_length),
            formatter = { value, _, _, _ -> value.toString() },
            currentValue = (if (crankLengthMmState < crankLengthPickerValues.first()) {
                // overflow lower bound
                crankLengthPickerValues.first()
            } else if (crankLengthMmState > crankLengthPickerValues.last()) {
                // overflow upper bound
                crankLengthPickerValues.last()
            } else {
                // good range
                var retResult = crankLengthPickerValues.first()
                // The stored length is snapped onto a picker entry. For example, with entries 170
                // and 172.5 and a stored 171.9, adding 0.1 gives 172.0, which rounds to 172. That
                // lies between the two entries, so 170 is picked: the lower neighbour, not the
                // nearest one.
                for (index in crankLengthPickerValues.indices) {
                    val value = crankLengthPickerValues[index]
                    retResult = value
                    // The last entry has no upper neighbour, so it is never tested. If no earlier
                    // entry breaks the loop, retResult is left holding the last entry.
                    if (index != crankLengthPickerValues.size - 1) {
                        // between lowerBound and upperBound
                        val exactValue = (crankLengthMmState + 0.1).roundToInt().toFloat()
                        val betweenLowerAndUpperBound =
                            (exactValue > value && exactValue < crankLengthPickerValues[index + 1])
                        // The rounded value is a whole number, so this can only match entries that
                        // are themselves whole numbers.
                        val isClosest = exactValue == value
                        if (betweenLowerAndUpperBound || isClosest) {
                            break
                        }
                    }
                }
                retResult
            }),
            options = crankLengthPickerValues,
            onOptionSelected = {
                isShowingCrankLengthDialog.value = false
                model.powrlink.setCrankLength(it)
                               },
            onDismiss = { isShowingCrankLengthDialog.value = false }
        )
    }
}

@Composable
private fun PowrlinkAutoCalibrationView(
    modifier: Modifier = Modifier,
    scope: CoroutineScope,
    model: WFSensorViewModel,
    state: WFDeviceDetailsViewState,
    isChecked: Boolean
) {
    WFCard(
        modifier = modifier.padding(top = WahooTheme.dimens.verticalPaddingXLg),
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(fraction = 0.7f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start) {
                    // label is read from state.powrlink through run.
                    state.powrlink.run {
                        Text(
                            label,
                            style = MaterialTheme.typography.h6,
                            textAlign = TextAlign.Start
                        )
                        Text(
                            state.powrlink.calibrationHint,
                            style = MaterialTheme.typography.body1
                        )
                    }
                }

                // The switch is enabled only when both informAvailable and statusAvailable are
                // true.
                WFSwitch(
                    onCheckedChange = {
                        scope.launch {
                            // The change runs on Dispatchers.Default rather than the composition's
                            // main thread. Meanwhile the switch shows loading while
                            // isChangingCalibrationMode is set.
                            withContext(Dispatchers.Default) {
                                state.sensor.setAutoCalibrationEnabled(it, model)
                            }
                        }
                    },
                    isChecked = isChecked,
                    isLoading = state.sensor.isChangingCalibrationMode.value,
                    enabled = state.sensor.informAvailable.value && state.sensor.statusAvailable.value,
                    modifier = Modifier
                        .size(77.dp, 50.dp)
                )
            }
        }
    }
}
