/*
 * Settings for the remote sensor view model; pollHz decides which poll counts refresh.
 */
package com.ralrevio.fitness.viewmodel

data class WFRemoteSensorViewModelCfg(
    val pollHz: Int = 3,
)
