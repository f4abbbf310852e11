package com.ralrevio.fitness.ui.device_details

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory
import com.ralrevio.fitness.ui.activity.WFFwuActivity
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.stdprocessors.StdRemoteSensor

/** This class represents the behaviour for launching the Dircon FWU via the device details screen. */
internal class DirconFwuLaunchAction(
    private val activity: ComponentActivity,
    private val showBluetoothDialog: MutableState<Boolean>,
    private val dirconRemoteSensor: State<StdRemoteSensor?>,
    private val viewModel: WFSensorViewModel,
) : () -> Unit {
    override fun invoke() {
        // Bluetooth must be enabled before the update screen opens. Otherwise the dialog flag is
        // raised instead.
        if (BluetoothAdapterFactory.getDefaultAdapter().isEnabled(activity)) {
            // A null sensor makes the click do nothing, and no dialog is shown.
            dirconRemoteSensor.value?.let {
                WFFwuActivity.launch(
                    activity,
                    viewModel.sensor,
                    listOf(it.sensorId),
                    false,
                    fromDeviceDetails = true
                )
            }
        } else {
            // This class only sets the flag and never clears it.
            showBluetoothDialog.value = true
        }
    }
}
