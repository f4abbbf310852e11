/*
 * Firmware update launch behaviour for a Dircon device, used as a no-argument click handler. Both
 * secondary constructors turn a view model into the proxySensor supplier, so the primary
 * constructor only deals with a lambda. On invoke, Bluetooth state decides between launching
 * WFFwuActivity and raising the caller's dialog flag.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory
import com.ralrevio.fitness.ui.activity.WFFwuActivity
import com.ralrevio.fitness.viewmodel.WFNetworkStatusViewModel
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdsensors.StdSensor

/** This class represents the behaviour for launching the Dircon FWU via the device details screen. */
internal class DirconFwuLaunchAction(
    private val activity: ComponentActivity,
    private val showBluetoothDialog: MutableState<Boolean>,
    private val dirconRemoteSensor: State<StdRemoteSensor?>,
    private val proxySensor: () -> StdSensor,
) : () -> Unit {

    /**
     * The lambda reads viewModel.sensor when the action runs, not when it is constructed.
     */
    constructor(
        activity: ComponentActivity,
        showBluetoothDialog: MutableState<Boolean>,
        dirconRemoteSensor: State<StdRemoteSensor?>,
        viewModel: WFSensorViewModel,
    ) : this(activity, showBluetoothDialog, dirconRemoteSensor, { viewModel.sensor })

    /** The same launch from the network status screen, whose model holds the proxy sensor. */
    constructor(
        activity: ComponentActivity,
        showBluetoothDialog: MutableState<Boolean>,
        dirconRemoteSensor: State<StdRemoteSensor?>,
        viewModel: WFNetworkStatusViewModel,
    ) : this(activity, showBluetoothDialog, dirconRemoteSensor, { viewModel.sensor })

    override fun invoke() {
        // When Bluetooth is off, no launch is tried. The flag is set instead.
        if (BluetoothAdapterFactory.getDefaultAdapter().isEnabled(activity)) {
            // With a null remote sensor, nothing happens: no launch and no dialog.
            dirconRemoteSensor.value?.let {
                // The proxy sensor is passed along with a one-element list holding the Dircon
                // sensor's id, and the activity opens modally.
                WFFwuActivity.launch(
                    activity,
                    proxySensor(),
                    listOf(it.sensorId),
                    false,
                    isModal = true
                )
            }
        } else {
            // Only ever set to true here. Clearing it is left to the owner of the state.
            showBluetoothDialog.value = true
        }
    }
}
