package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFText
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.cruxjni.crux.product_specific.advanced_trainer.CruxAdvancedTrainerDiagnosticDataKickr
import com.ralrevio.cruxjni.crux.product_specific.advanced_trainer.CruxAdvancedTrainerDiagnosticDataKickrBike
import com.ralrevio.cruxjni.crux.product_specific.advanced_trainer.CruxAdvancedTrainerDiagnosticDataKickrBikeShift
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.database.StdCfgUser
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdworkout.StdFormatter

@Composable
private fun TotalOdometerContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel
) {
    // collectAsState makes each emission trigger recomposition, and the helpers below read .value
    // during composition to subscribe.
    val connectionState = model.info.connectionState.collectAsState()
    val diagnosticData = model.kickrAdvanced.diagnosticData.collectAsState()

    // Converts the trainer's revolution counter to a formatted distance; empty for unknown data
    fun dist(): String {
        // A null result here covers data types not listed below, and the elvis at the end turns it
        // into an empty string rather than a formatted zero.
        return when (val data = totalOdometerDiagnosticData(diagnosticData)) {
            is CruxAdvancedTrainerDiagnosticDataKickr -> {
                val rev = data.wheelRevolutions
                // Each wheel revolution counts as 2.136 distance units passed to fmtDistance, so
                // 1000 revolutions give 2136.
                rev * 2.136
            }

            is CruxAdvancedTrainerDiagnosticDataKickrBike -> {
                val rev = data.crankRevolutions
                // Crank revolutions are divided by 186.4 and then scaled by 1000, so 1864
                // revolutions give 10000.
                rev / 186.4 * 1000
            }

            is CruxAdvancedTrainerDiagnosticDataKickrBikeShift -> {
                // This uses the same crank-based formula as the plain bike variant, so a change to
                // one branch should be mirrored in the other.
                val rev = data.crankRevolutions
                rev / 186.4 * 1000
            }

            else -> {
                null
            }
        }?.let { it ->
            StdFormatter.get().fmtDistance(
                it,
                // distance unit codes: 11 for metric, 12 otherwise
                if (StdCfgUser.isMetric_SpeedDistance()) 11
                else 12,
                "[v][u]"
            )
        } ?: ""
    }

    // The card is shown only while the sensor is CONNECTED and diagnostic data is non-null, so
    // dist() normally runs with one of the known types.
    val showOdo = totalOdometerConnectionState(
        connectionState
    ) == HardwareConnectorEnums.SensorConnectionState.CONNECTED &&
            totalOdometerDiagnosticData(
                diagnosticData
            ) != null

    WFAnimatedVisibility(
        visible = showOdo,
        modifier = modifier
            .fillMaxWidth()
    ) {
        // Because dist() reads diagnosticData.value inside this content, the text recomposes
        // whenever the flow emits a new value.
        val mileageText = dist()

        Column(
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingXLg),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            WFCard(
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                TotalOdometerCardContent(
                    mileageText = mileageText
                )
            }

            // Unknown or null data falls back to the wheel-based description, the same text the
            // plain trainer type uses.
            val descr = when (totalOdometerDiagnosticData(diagnosticData)) {
                is CruxAdvancedTrainerDiagnosticDataKickr -> stringResource(R.string.kickr_lifetime_odometer_dist_desc)
                is CruxAdvancedTrainerDiagnosticDataKickrBike -> stringResource(R.string.kickr_lifetime_odometer_dist_desc_bike)
                is CruxAdvancedTrainerDiagnosticDataKickrBikeShift -> stringResource(R.string.kickr_lifetime_odometer_dist_desc_bike)
                else -> stringResource(R.string.kickr_lifetime_odometer_dist_desc)
            }

            WFText(
                modifier = Modifier.padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    top = 5.dp
                ),
                text = descr,
                color = WahooTheme.colors.textSecondary,
                fontSize = WahooTheme.font.size.fontSizeSm,
                fontWeight = WahooTheme.font.weight.fontWeightsMedium
            )
        }
    }
}

/**
 * This reads State.value, which subscribes the calling composable to changes in the connection
 * state.
 */
private fun totalOdometerConnectionState(
    connectionState: State<HardwareConnectorEnums.SensorConnectionState>
): HardwareConnectorEnums.SensorConnectionState {
    return connectionState.value
}

/**
 * This returns whatever the flow last emitted, and callers tell the trainer types apart with
 * is-checks.
 */
private fun totalOdometerDiagnosticData(
    diagnosticData: State<Any?>
): Any? {
    return diagnosticData.value
}

@Composable
private fun WheelCircumferenceContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel,
    controller: NavHostController
) {
    val connectionState = model.info.connectionState.collectAsState()
    val itemsEnabled = model.kickrAdvanced.wheelCircumferenceSupported.collectAsState()
    val circumferenceM = model.kickrAdvanced.wheelCircumferenceM.collectAsState()

    fun isEnabled(): Boolean {
        // All three conditions must hold, and a null circumference hides the card even when the
        // feature is supported and connected.
        return wheelCircumferenceConnectionState(
            connectionState
        ) == HardwareConnectorEnums.SensorConnectionState.CONNECTED &&
                wheelCircumferenceSupported(itemsEnabled) &&
                wheelCircumferenceM(circumferenceM) != null
    }

    WFAnimatedVisibility(
        visible = isEnabled(),
        modifier = modifier
            .fillMaxWidth()
    ) {
        WFCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPaddingXLg)
        ) {
            // The circumference is passed as nullable and is read again here, so it reflects the
            // value at this composition.
            WheelCircumferenceCardContent(
                controller,
                model,
                wheelCircumferenceM(circumferenceM)
            )
        }
    }
}

private fun wheelCircumferenceConnectionState(
    connectionState: State<HardwareConnectorEnums.SensorConnectionState>
): HardwareConnectorEnums.SensorConnectionState {
    return connectionState.value
}

private fun configureViewConnectionState(
    connectionState: State<HardwareConnectorEnums.SensorConnectionState>
): HardwareConnectorEnums.SensorConnectionState {
    return connectionState.value
}

private fun wfFlagEnabled(
    flag: State<Boolean>
): Boolean {
    return flag.value
}

private fun wheelCircumferenceSupported(
    supported: State<Boolean>
): Boolean {
    return supported.value
}

/**
 * This unwraps the state holder, and null means no circumference has been reported.
 */
fun wheelCircumferenceM(
    circumferenceM: State<Double?>
): Double? {
    return circumferenceM.value
}

private fun paceEnabledFlag(
    enabledFlag: State<Boolean?>
): Boolean? {
    return enabledFlag.value
}

private fun paceConnectionState(
    connectionState: State<HardwareConnectorEnums.SensorConnectionState>
): HardwareConnectorEnums.SensorConnectionState {
    return connectionState.value
}

/**
 * The result is nullable and separate from true or false, so callers must treat null as its own
 * case.
 */
fun paceEnabled(
    paceEnabledFlag: State<Boolean?>
): Boolean? {
    return paceEnabledFlag.value
}

private fun highSpeedConnectionState(
    connectionState: State<HardwareConnectorEnums.SensorConnectionState>
): HardwareConnectorEnums.SensorConnectionState {
    return connectionState.value
}

/**
 * The result is nullable, so null is distinct from false and callers must handle it separately.
 */
fun highSpeedEnabled(
    enabledFlag: State<Boolean?>
): Boolean? {
    return enabledFlag.value
}

fun highSpeedText(
    text: State<String?>
): String? {
    return text.value
}

private fun powrlinkConnectionState(
    connectionState: State<HardwareConnectorEnums.SensorConnectionState>
): HardwareConnectorEnums.SensorConnectionState {
    return connectionState.value
}

private fun powrlinkAdvancedEnabled(
    enabledFlag: State<Boolean>
): Boolean {
    return enabledFlag.value
}

private fun bikeGearConnectionState(
    connectionState: State<HardwareConnectorEnums.SensorConnectionState>
): HardwareConnectorEnums.SensorConnectionState {
    return connectionState.value
}

fun bikeGearName(
    text: State<String?>
): String? {
    return text.value
}

fun bikeGearDetail(
    text: State<String?>
): String? {
    return text.value
}

private fun antPowerConnectionState(
    connectionState: State<HardwareConnectorEnums.SensorConnectionState>
): HardwareConnectorEnums.SensorConnectionState {
    return connectionState.value
}

fun antPowerEnabled(
    enabledFlag: State<Boolean?>
): Boolean? {
    return enabledFlag.value
}

fun kickrRollrSensor(
    it: State<StdSensor?>
): StdSensor? {
    return it.value
}

fun kickrRollrRemoteSensor(
    it: State<StdRemoteSensor?>
): StdRemoteSensor? {
    return it.value
}
