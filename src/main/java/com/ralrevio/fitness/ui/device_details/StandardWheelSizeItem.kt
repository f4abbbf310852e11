/*
 * Immutable value holding a circumference and two description strings, compared field by field.
 */
package com.ralrevio.fitness.ui.device_details

internal data class StandardWheelSizeItem(
    val circumferenceM: Double,
    val description: String,
    val descriptionISO: String
)
