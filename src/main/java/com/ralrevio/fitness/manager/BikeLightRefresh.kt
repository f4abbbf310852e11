/*
 * Writes into the caller's flag whether any supported bike light sensor is found, counting only
 * connected sensors when isInPlayr holds.
 */
package com.ralrevio.fitness.manager

import kotlin.jvm.internal.Ref

class BikeLightRefresh(
        private val localHasSupportedSensors : Ref.BooleanRef,
        private val light : WFWorkoutProfileDataSource.BikeLight) {

    fun run() {
        localHasSupportedSensors.element = WFWorkoutProfileDataSourceManager.get().findSupportedBikeLightSensors(onlyConnected = light.isInPlayr).isEmpty().not()
    }
}
