/*
 * Renders a sensor's info rows in one column: firmware version and serial number always, hardware
 * version only when hasDirconState is true and isDeveloper is set, and a registration row when the
 * cloud id is positive. Each text row shows the loading placeholder until its state holds a
 * non-empty string. Because the State values are read here, the composable recomposes whenever any
 * of them changes.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFTitleItem
import com.ralrevio.fitness.R

@Composable
internal fun SensorInfoContent(
    hasDirconState: State<Boolean>,
    serialNumberState: State<String>,
    firmwareVersionState: State<String>,
    cloudRegistrationIdState: State<Int>,
    hardwareVersionState: State<String>,
    isDeveloper: Boolean,
) {
    Column {
        // Firmware Version
        WFTitleItem(
            title = stringResource(R.string.Firmware_version),
            value = firmwareVersionState.value.takeIf { it.isNotEmpty() } ?: stringResource(
                R.string.Loading_ellipsis
            )
        )

        WFDivider()

        // Serial Number
        WFTitleItem(
            title = stringResource(R.string.Serial_number),
            value = serialNumberState.value.takeIf { it.isNotEmpty() } ?: stringResource(
                R.string.Loading_ellipsis
            )
        )

        // Hardware version (dev only)
        if (hasDirconState.value && isDeveloper) {
            Column {
                // The divider sits inside the optional block, so no stray separator is drawn when
                // the hardware row is hidden.
                WFDivider()
                WFTitleItem(
                    title = stringResource(R.string.Hardware_version),
                    value = hardwareVersionState.value.takeIf { it.isNotEmpty() } ?: stringResource(
                        R.string.Loading_ellipsis
                    )
                )
            }
        }

        // Registration id (cloud)
        if (cloudRegistrationIdState.value > 0) {
            // An id of zero or below, such as 0 or -1, leaves the row out; the id itself is never
            // shown, only the fixed Registered label.
            Column {
                WFDivider()
                WFTitleItem(
                    title = stringResource(R.string.Registration_status),
                    value = stringResource(R.string.Registered)
                )
            }
        }
    }
}
