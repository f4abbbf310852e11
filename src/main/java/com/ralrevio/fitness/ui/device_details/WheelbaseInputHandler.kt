package com.ralrevio.fitness.ui.device_details

import com.ralrevio.fitness.viewmodel.WFSensorViewModel

import java.text.NumberFormat
import java.text.ParsePosition
import java.util.Locale

/**
 * This class represents the behaviour for handling the wheelbase input field change events on
 * the device details screen.
 */
internal class WheelbaseInputHandler(
    private val viewModel: WFSensorViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Empty input is ignored and keeps the previous wheelbase.
        if (value.isNotEmpty()) {
            // A US locale parses "1,005.7" as 1005.7, which toInt truncates to 1005.
            NumberFormat.getInstance(Locale.getDefault()).parse(value, ParsePosition(0))
                ?.let { wheelbase ->
                    viewModel.kickrAdvanced.setWheelbase(wheelbase.toInt())
                }
        }
    }
}
