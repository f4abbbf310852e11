/*
 * Wraps any collection of sensor view models in a new group holding the same elements.
 */
@file:JvmName("WFSensorViewModelGroupKt")

package com.ralrevio.fitness.utils

import com.ralrevio.fitness.viewmodel.WFSensorViewModel

fun Collection<WFSensorViewModel>.toSensorViewModelGroup() = WFSensorViewModelGroup(this)
