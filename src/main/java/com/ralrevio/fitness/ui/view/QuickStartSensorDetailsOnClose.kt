/*
 * Close callback for the quick start modal that opens details for the linked sensor. It does so
 * only when the link data sets launchSensorDetailsOnClose; otherwise invoking it does nothing.
 */
package com.ralrevio.fitness.ui.view

import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkDataQuickStart
import com.ralrevio.support.stdsensors.StdSensor

/**
 * Launch the sensor details when requested on close.
 */
internal class QuickStartSensorDetailsOnClose(
    private val data: WFUniversalLinkDataQuickStart,
    private val onLaunchDeviceDetails: (StdSensor) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (data.launchSensorDetailsOnClose) {
            onLaunchDeviceDetails(data.sensor)
        }
    }
}
