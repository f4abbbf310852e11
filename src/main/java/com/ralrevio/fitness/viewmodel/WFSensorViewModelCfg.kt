/*
 * Settings for the sensor view model, holding pollHz with a default of 3.
 */
package com.ralrevio.fitness.viewmodel

data class WFSensorViewModelCfg(
    val pollHz: Int = 3,
)
