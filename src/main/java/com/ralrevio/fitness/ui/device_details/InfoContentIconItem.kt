package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.fitness.R
import com.ralrevio.fitness.utils.WFSensorQueryUtils
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

/**
 * Draws the info row. The title reads "Device information" or "Sensor information" depending on
 * whether the sensor counts as a device.
 */
internal class InfoContentIconItem(private val viewModel: WFSensorViewModel) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        val `$dirty` = changed
        // Skip recomposition when nothing has changed
        if (`$dirty` and 0xb != 2 || !composer.skipping) {
            // Tracing starts only when a trace is active, so that it pairs with the same check
            // around traceEventEnd below.
            if (isTraceInProgress()) {
                traceEventStart(
                    1226475052, `$dirty`, -1,
                    "com.ralrevio.fitness.ui.device_details.InfoContent.${'<'}anonymous>.${'<'}anonymous>.${'<'}anonymous> (WFDeviceDetailsConfigureView.kt:407)"
                )
            }
            val title =
                if (WFSensorQueryUtils.isDevice(viewModel.sensor)) {
                    // Each branch has its own group key, so a change between device and sensor
                    // replaces this slot rather than reusing the other branch's state.
                    composer.startReplaceGroup(853738976)
                    val text = stringResource(R.string.Device_information, composer, 0)
                    composer.endReplaceGroup()
                    text
                } else {
                    composer.startReplaceGroup(853741344)
                    val text = stringResource(R.string.Sensor_information, composer, 0)
                    composer.endReplaceGroup()
                    text
                }
            WFIconTitleDetailItem(
                null, R.drawable.ic_info_outline, 0.0f, null, null,
                title, 0L, null, 0L,
                null, 0L, null, 0L, true, 0.0f, null, null,
                0L, null, composer, 0, 3072, 516061
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Reached only when nothing changed and the composer may skip, leaving the row as it
            // was.
            composer.skipToGroupEnd()
        }
    }
}
