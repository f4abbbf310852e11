/*
 * Holds what a quick-start link carries: a sensor, the text for a continue action, and two flags
 * for launching sensor details and quick start. Equality and hashing cover all four fields.
 */
package com.ralrevio.fitness.utils.universal_link

import com.ralrevio.support.stdsensors.StdSensor

data class WFUniversalLinkDataQuickStart(
    val sensor: StdSensor,
    val continueText: String,
    val launchSensorDetailsOnClose: Boolean,
    val canLaunchQuickStart: Boolean
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WFUniversalLinkDataQuickStart) return false
        other as WFUniversalLinkDataQuickStart
        if (sensor != other.sensor) return false
        if (continueText != other.continueText) return false
        if (launchSensorDetailsOnClose != other.launchSensorDetailsOnClose) return false
        if (canLaunchQuickStart != other.canLaunchQuickStart) return false
        return true
    }

    override fun hashCode(): Int {
        var result = sensor.hashCode()
        // Each field is added by multiplying the running result by 31 before adding the field's
        // hash, so field order affects the result.
        result = 31 * result + continueText.hashCode()
        result = 31 * result + launchSensorDetailsOnClose.hashCode()
        result = 31 * result + canLaunchQuickStart.hashCode()
        return result
    }
}
