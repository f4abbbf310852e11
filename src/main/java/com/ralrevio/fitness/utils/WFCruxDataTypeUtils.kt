/*
 * Maps a numeric workout type plus a GPS flag to the list of data types to track, adding each type
 * through its own independent check in a fixed order.
 */
package com.ralrevio.fitness.utils

import com.ralrevio.crux.track.CruxDataType
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_

object WFCruxDataTypeUtils {


    fun getCruxDataTypesForWorkoutType(
        selectedWorkoutType: Int,
        isGpsEnabled: Boolean
    ): List<CruxDataType> {
        val cruxDataTypes = mutableListOf<CruxDataType>()
        // Heart rate is added unconditionally, so the list is never empty and always starts with
        // it.
        cruxDataTypes.add(CruxDataType.HEARTRATE)

        // Enabling GPS alone adds speed: a type matching none of these checks, with GPS on, yields
        // heart rate and speed only.
        if (CruxWorkoutType_.is_bike(selectedWorkoutType)
            || CruxWorkoutType_.is_treadmill(selectedWorkoutType)
            || CruxWorkoutType_.is_run(selectedWorkoutType)
            || CruxWorkoutType_.is_water_sports(selectedWorkoutType)
            || CruxWorkoutType_.is_swim(selectedWorkoutType)
            || CruxWorkoutType_.is_walk(selectedWorkoutType)
            || CruxWorkoutType_.is_skate(selectedWorkoutType)
            || selectedWorkoutType == CruxWorkoutType_.CruxWorkoutType.OTHER
            || isGpsEnabled
        ) {
            cruxDataTypes.add(CruxDataType.SPEED)
        }

        // Skate gets speed but not cadence. CARDIO_CLASS gets cadence only through this check.
        if (CruxWorkoutType_.is_bike(selectedWorkoutType)
            || CruxWorkoutType_.is_treadmill(selectedWorkoutType)
            || CruxWorkoutType_.is_run(selectedWorkoutType)
            || CruxWorkoutType_.is_water_sports(selectedWorkoutType)
            || CruxWorkoutType_.is_swim(selectedWorkoutType)
            || CruxWorkoutType_.is_walk(selectedWorkoutType)
            || selectedWorkoutType == CruxWorkoutType_.CruxWorkoutType.OTHER
            || selectedWorkoutType == CruxWorkoutType_.CruxWorkoutType.CARDIO_CLASS
        ) {
            cruxDataTypes.add(CruxDataType.CADENCE)
        }

        // Power needs one of the grouped types and none of the exclusions, so an outdoor type that
        // is also swim, water sports or skate gets no power.
        if ((CruxWorkoutType_.is_bike(selectedWorkoutType)
                || CruxWorkoutType_.is_treadmill(selectedWorkoutType)
                || CruxWorkoutType_.is_outdoor(selectedWorkoutType)
                || selectedWorkoutType == CruxWorkoutType_.CruxWorkoutType.OTHER)
            && !CruxWorkoutType_.is_water_sports(selectedWorkoutType)
            && !CruxWorkoutType_.is_swim(selectedWorkoutType)
            && !CruxWorkoutType_.is_skate(selectedWorkoutType)
        ) {
            cruxDataTypes.add(CruxDataType.POWER)
        }

        // Each type appears at most once, ordered heart rate, speed, cadence, power.
        return cruxDataTypes
    }


}
