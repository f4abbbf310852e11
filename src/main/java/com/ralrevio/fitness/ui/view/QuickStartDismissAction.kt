/*
 * Closes the modal through onDismissModal, passing it a close callback that may open the linked
 * sensor's details.
 */
package com.ralrevio.fitness.ui.view

import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkDataQuickStart
import com.ralrevio.support.stdsensors.StdSensor

/**
 * Dismiss the modal, then launch the sensor details when requested.
 */
internal class QuickStartDismissAction(
    private val onDismissModal: (onClose: () -> Unit) -> Unit,
    private val data: WFUniversalLinkDataQuickStart,
    private val onLaunchDeviceDetails: (StdSensor) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Details are not opened here; the callback handed to the modal decides that.
        onDismissModal(QuickStartSensorDetailsOnClose(data, onLaunchDeviceDetails))
    }
}
