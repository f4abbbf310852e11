/*
 * Parses text from the wheel size field as a number in the device's default locale and passes it
 * to the sensor view model as a circumference in metres. The shared error flag is raised when the
 * input is empty, unparseable or rejected by the setter.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import java.text.NumberFormat
import java.text.ParseException
import java.util.Locale

class WheelSizeInputHandler(
    private val viewModel: WFSensorViewModel,
    private val shouldShowError: MutableState<Boolean>
) : (String) -> Unit {
    override operator fun invoke(input: String) {
        if (input.isNotEmpty()) {
            // Unparseable input is reported like a rejected value
            val value: Number? = try {
                // Only a leading number is parsed, so "2,1" in a German locale gives 2.1.
                NumberFormat.getInstance(Locale.getDefault()).parse(input)
            } catch (e: ParseException) {
                null
            }
            if (value != null) {
                if (!viewModel.kickrAdvanced.setWheelCircumferenceM(value.toDouble())) {
                    shouldShowError.value = true
                }
            } else {
                shouldShowError.value = true
            }
        } else {
            shouldShowError.value = true
        }
    }
}
