/*
 * Handles a tap on the firmware update control as a no-argument function. It runs guard checks in
 * a fixed order: battery health, then Bluetooth, then pairing of the right pedal for a left pedal,
 * then the choice between the Wi-Fi and standard update screens. Each check ends the call at the
 * first match by showing a snackbar, setting a dialog flag in caller-owned Compose state, logging,
 * or launching an activity. Every State is read when invoke runs, not when the object is built.
 */
package com.ralrevio.fitness.ui.device_details

import android.os.Build
import android.content.Context

import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.SnackbarDuration
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.ralrevio.common.android.AppEnv
import com.ralrevio.common.log.Log
import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.compose.ui.showSnackbar
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.WFFwuActivity
import com.ralrevio.fitness.ui.activity.WFFwuWifiActivity
import com.ralrevio.fitness.ui.state.WFDeviceDetailsViewState
import com.ralrevio.fitness.utils.isFwuWifiOnly
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.app.PermissionHelper
import com.ralrevio.support.stdprocessors.StdRemoteSensor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Log tag used only for the error logged when the right pedal sensor is unknown.
 */
private const val TAG = "WFDeviceDetailsActivity"

internal class FwuClickAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val viewModel: WFSensorViewModel,
    private val animatedVisibilityScope: AnimatedVisibilityScope,
    private val activity: ComponentActivity,
    private val healthCheckStateDelegate: State<Int>,
    private val state: WFDeviceDetailsViewState,
    private val showNearbyDevicesDialogDelegate: MutableState<Boolean>,
    private val showBluetoothDialogDelegate: MutableState<Boolean>,
    private val powrlinkRightPedalSensorDelegate: State<StdRemoteSensor?>,
    private val isRightPowrlinkPairedDelegate: State<Boolean>
) : () -> Unit {

    override fun invoke() {
        // Health check state 5 blocks the update because the battery is too low
        if (healthCheckStateDelegate.value == 5) {
            // The snackbar is shown from a coroutine started in scope, so invoke returns without
            // waiting for it.
            scope.launch {
                state.scaffoldState.snackbarHostState.showSnackbar(
                    title = context.getString(R.string.ff_error_battery_level_less_than_20),
                    type = WFSnackBarType.ERROR,
                    duration = SnackbarDuration.Short
                )
            }
            // Returning here means no Bluetooth check or screen launch happens while the battery
            // check fails.
            return
        }
        val adapter = BluetoothAdapterFactory.getDefaultAdapter()
        if (!adapter.isEnabled(context)) {
            // On SDK 31 or higher, if PermissionHelper reports no Bluetooth connect permission,
            // the nearby devices dialog is raised. Below 31, or when the permission is present,
            // the Bluetooth dialog is raised.
            if (Build.VERSION.SDK_INT >= 31 && !PermissionHelper.hasBluetoothConnect(context)) {
                showNearbyDevicesDialogDelegate.value = true
            } else {
                showBluetoothDialogDelegate.value = true
            }
            // No update screen opens while the adapter reports Bluetooth disabled; only one of the
            // two dialog flags is set per tap.
            return
        }
        // Other product types, and a left pedal whose right pedal is known but not paired, fall
        // through to the generic launch below.
        if (viewModel.sensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
            val rStdSensor = powrlinkRightPedalSensorDelegate.value
            if (rStdSensor == null) {
                // The right pedal is not known yet, so the update mode cannot be chosen
                Log.e(
                    TAG,
                    "FwuContent onClick UpdateFirmware shouldn't be allowed to update without knowing mode"
                )
                return
            }
            // Example: the right pedal is paired and isPowrlinkRightPedalUpgradeOnly is false, so
            // updateProxy is true and the right pedal's id is the only remote id.
            if (isRightPowrlinkPairedDelegate.value) {
                // The left pedal itself is updated too unless isPowrlinkRightPedalUpgradeOnly is
                // true for this sensor.
                WFFwuActivity.launch(
                    activity = activity,
                    proxySensor = viewModel.sensor,
                    remoteSensorIds = listOf(rStdSensor.getSensorId()),
                    updateProxy = !isPowrlinkRightPedalUpgradeOnly(viewModel.sensor),
                )
                return
            }
        }

        // A Wi-Fi-only sensor gets the Wi-Fi screen only when AppEnv.isDebug is false; in a debug
        // build it takes the standard screen like any other sensor.
        if (viewModel.sensor.isFwuWifiOnly() && !AppEnv.isDebug(context)) {
            WFFwuWifiActivity.launch(activity, viewModel.sensor, true)
        } else {
            WFFwuActivity.launch(activity, viewModel.sensor)
        }
    }
}
