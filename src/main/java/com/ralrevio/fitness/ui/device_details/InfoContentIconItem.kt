/*
 * Composable row for the info entry on device details, showing an info icon, a chevron and a title
 * chosen by the kind of sensor.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.fitness.R
import com.ralrevio.fitness.utils.WFSensorQueryUtils
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

internal class InfoContentIconItem(private val viewModel: WFSensorViewModel) {
    @Composable
    operator fun invoke() {
        // The title is Device_information when WFSensorQueryUtils.isDevice holds for the sensor,
        // and Sensor_information otherwise.
        val title =
            if (WFSensorQueryUtils.isDevice(viewModel.sensor)) {
                stringResource(R.string.Device_information)
            } else {
                stringResource(R.string.Sensor_information)
            }
        WFIconTitleDetailItem(
            icon = R.drawable.ic_info_outline,
            title = title,
            showChevron = true,
        )
    }
}
