package com.ralrevio.fitness.ui.device_details

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory
import com.ralrevio.fitness.ui.activity.WFFwuActivity
import com.ralrevio.fitness.viewmodel.WFNetworkStatusViewModel
import com.ralrevio.support.stdprocessors.StdRemoteSensor

/**
 * Click handler usable wherever a () -> Unit is expected. It checks Bluetooth first and only then
 * opens the firmware update screen.
 */
class DirconFwuLaunchAction(
    private val context: Context,
    private val showBluetoothDialog: MutableState<Boolean>,
    private val dirconRemoteSensor: State<StdRemoteSensor?>,
    private val activity: ComponentActivity,
    private val viewModel: WFNetworkStatusViewModel
): () -> Unit {
    override fun invoke() {
        // With Bluetooth off, only the dialog flag is raised and the update screen is never
        // launched.
        if (BluetoothAdapterFactory.getDefaultAdapter().isEnabled(context).not()) {
            showBluetoothDialog.value = true
            return
        }

        // A null sensor makes the click do nothing.
        dirconRemoteSensor.value?.let {
            WFFwuActivity.launch(
                activity,
                viewModel.sensor,
                listOf(it.sensorId),
                false,
                null,
                true,
                false
            )
        }
    }
}
