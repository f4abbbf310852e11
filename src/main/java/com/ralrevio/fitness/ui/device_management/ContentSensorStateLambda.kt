/*
 * Draws the empty-state content as a composable that takes a Bluetooth flag. When the flag is
 * false it shows NoBluetoothContent. When it is true it shows NoDevicesPairedContent, which is
 * given the add-sensor callback.
 */
package com.ralrevio.fitness.ui.device_management

import androidx.compose.runtime.Composable
import com.ralrevio.fitness.viewmodel.WFDeviceManagementBottomSheetViewModel

/**
 * Shows the no-Bluetooth content or the no-devices-paired content depending on Bluetooth state
 */
internal class ContentSensorStateLambda(
    private val viewModel: WFDeviceManagementBottomSheetViewModel,
    private val onAddSensor: () -> Unit
) : @Composable (Boolean) -> Unit {
    
    @Composable
    override fun invoke(isBluetoothOn: Boolean) {
        if (!isBluetoothOn) {
            NoBluetoothContent(model = viewModel)
        } else {
            // onAddSensor is passed on only in this branch; the no-Bluetooth branch gets no add
            // callback.
            NoDevicesPairedContent(
                model = viewModel,
                onAddSensor = onAddSensor
            )
        }
    }
}
