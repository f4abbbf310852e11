/*
 * Builds sensor queries that decide which paired sensors may supply a data type during a workout
 * type, and tests sensors against them. Each builder reads outdoor, bike, treadmill and swim flags
 * from the workout type, derives whether trainers are allowed, then chains filters onto fresh
 * queries. queriesAllowCruxDataType returns alternative queries, and sensorPassesQueries accepts a
 * sensor when any one of them matches.
 */
package com.ralrevio.fitness.utils

import android.Manifest
import com.ralrevio.connector.HardwareConnectorTypes.SensorType
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.track.CruxDataType
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_
import com.ralrevio.support.app.PermissionHelper
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorQuery

/**
 * Builds sensor queries for workout types and checks sensors against lists of queries
 */
object WFSensorQueryUtils {

    /**
     * Returns true if sensor is considered a device.
     */
    fun isDevice(sensor: StdSensor): Boolean {
        // One product type is checked first and reported as not a device even if later checks
        // would match; any other sensor counts when its product type is one of the listed kinds or
        // its sensor type is fitness equipment.
        return if (sensor.productType == ProductType.WAHOO_ELEMNT_RIVAL) {
            false
        } else sensor.productType.isElemnt || sensor.productType.isKickr(true)
                || sensor.productType.isTrainer || sensor.productType == ProductType.WAHOO_HEADWIND
                || sensor.sensorType === SensorType.FITNESS_EQUIP
    }

    /**
     * onlyConnected adds a connected-only filter to every query except the GPS one, and
     * isGpsEnabled affects only the speed branch.
     */
    fun queriesAllowCruxDataType(
        cruxDataType: CruxDataType,
        workoutType: Int,
        onlyConnected: Boolean,
        isGpsEnabled: Boolean
    ): List<StdSensorQuery> {
        val isOutdoor: Boolean = CruxWorkoutType_.is_outdoor(workoutType)
        val isBike: Boolean = CruxWorkoutType_.is_bike(workoutType)
        val isTreadmill: Boolean = CruxWorkoutType_.is_treadmill(workoutType)
        val isSwim: Boolean = CruxWorkoutType_.is_swim(workoutType)
        // Trainers are allowed only for indoor, non-swim bike or treadmill workouts; an indoor
        // bike gives true, an outdoor bike or outdoor run gives false.
        val allowTrainers = (isBike || isTreadmill) && !isOutdoor && !isSwim
        val queries: MutableList<StdSensorQuery> = ArrayList()
        when (cruxDataType) {
            // Heart rate drops trainers only outdoors and never checks allowTrainers, so an indoor
            // run leaves trainers unfiltered; the second query admits one product type with the
            // same filters.
            CruxDataType.HEARTRATE -> {
                StdSensorQuery().onlyPairedToDefaultProfile()
                    .allow(SensorType.HEARTRATE)
                    .let {
                        if (isOutdoor) {
                            it.noTrainers()
                        } else it
                    }.let {
                        if (onlyConnected) {
                            it.onlyConnected()
                        } else it
                    }.let {
                        queries.add(it)
                    }
                StdSensorQuery().onlyPairedToDefaultProfile()
                    .allow(ProductType.WAHOO_ELEMNT_RIVAL)
                    .let {
                        if (isOutdoor) {
                            it.noTrainers()
                        } else it
                    }.let {
                        if (onlyConnected) {
                            it.onlyConnected()
                        } else it
                    }.let {
                        queries.add(it)
                    }
            }
            // For an indoor bike or treadmill workout trainers of these sensor types stay
            // eligible; for outdoor or other indoor workouts they are filtered out.
            CruxDataType.SPEED -> {
                StdSensorQuery().onlyPairedToDefaultProfile().allow(
                    SensorType.BIKE_SPEED,
                    SensorType.BIKE_SPEED_CADENCE,
                    SensorType.FITNESS_EQUIP,
                    SensorType.FOOTPOD
                ).let {
                    if (isOutdoor) {
                        it.noTrainers()
                    } else it
                }.let {
                    if (!allowTrainers) {
                        it.noTrainers()
                    } else it
                }.let {
                    if (onlyConnected) {
                        it.onlyConnected()
                    } else it
                }.let {
                    queries.add(it)
                }

                // Non-bike workouts also take speed from three product types; this query skips the
                // allowTrainers check, so only outdoor workouts drop trainers here.
                if (!isBike) {
                    StdSensorQuery()
                        .onlyPairedToDefaultProfile()
                        .allow(
                            ProductType.WAHOO_TICKR_X,
                            ProductType.WAHOO_TICKR_RUN,
                            ProductType.WAHOO_ELEMNT_RIVAL
                        ).let {
                            if (isOutdoor) {
                                it.noTrainers()
                            } else it
                        }.let {
                            if (onlyConnected) {
                                it.onlyConnected()
                            } else it
                        }.let {
                            queries.add(it)
                        }
                }

                // Added for outdoor workouts or when GPS is enabled, and only with fine or coarse
                // location permission; unlike the others it is not limited to the default profile
                // or to connected sensors.
                if ((isOutdoor || isGpsEnabled) && (PermissionHelper.hasAccessFineLocation(
                        StdApp.getContext()
                    ) || PermissionHelper.hasAllPermissions(
                        StdApp.getContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ))
                ) {
                    StdSensorQuery()
                        .allow(SensorType.GPS)
                        .let {
                            // return@let hands back the query unchanged so trainers stay eligible
                            // when allowed.
                            if (allowTrainers) {
                                return@let it
                            } else {
                                it.noTrainers()

                            }
                        }
                        .let {
                            queries.add(it)
                        }
                }
            }
            // Cadence also accepts footpods and bike power sensors, and every cadence query denies
            // one product type outright.
            CruxDataType.CADENCE -> {
                StdSensorQuery()
                    .onlyPairedToDefaultProfile()
                    .allow(
                        SensorType.BIKE_CADENCE,
                        SensorType.BIKE_SPEED_CADENCE,
                        SensorType.FITNESS_EQUIP,
                        SensorType.FOOTPOD,
                        SensorType.BIKE_POWER
                    )
                    .deny(ProductType.WAHOO_KICKR_SNAP)
                    .let {
                        if (isOutdoor) {
                            it.noTrainers()
                        } else it
                    }.let {
                        if (!allowTrainers) {
                            it.noTrainers()
                        } else it
                    }.let {
                        if (onlyConnected) {
                            it.onlyConnected()
                        } else it
                    }.let {
                        queries.add(it)
                    }

                // Non-bike workouts take cadence from three product types, dropping trainers only
                // outdoors; bike workouts use a single product type and also apply the
                // allowTrainers filter.
                if (!isBike) {
                    StdSensorQuery()
                        .onlyPairedToDefaultProfile()
                        .allow(
                            ProductType.WAHOO_TICKR_X,
                            ProductType.WAHOO_TICKR_RUN,
                            ProductType.WAHOO_ELEMNT_RIVAL
                        )
                        .deny(ProductType.WAHOO_KICKR_SNAP)
                        .let {
                            if (isOutdoor) {
                                it.noTrainers()
                            } else it
                        }.let {
                            if (onlyConnected) {
                                it.onlyConnected()
                            } else it
                        }.let {
                            queries.add(it)
                        }
                } else {
                    StdSensorQuery()
                        .onlyPairedToDefaultProfile()
                        .allow(
                            ProductType.WAHOO_TICKR_X,
                        )
                        .deny(ProductType.WAHOO_KICKR_SNAP)
                        .let {
                            if (isOutdoor) {
                                it.noTrainers()
                            } else it
                        }.let {
                            if (!allowTrainers) {
                                it.noTrainers()
                            } else it
                        }.let {
                            if (onlyConnected) {
                                it.onlyConnected()
                            } else it
                        }.let {
                            queries.add(it)
                        }
                }
            }
            // Power comes from bike power or fitness-equipment sensors minus one denied product
            // type, with trainers kept only when allowTrainers holds.
            CruxDataType.POWER -> {
                StdSensorQuery()
                    .onlyPairedToDefaultProfile()
                    .allow(SensorType.BIKE_POWER, SensorType.FITNESS_EQUIP)
                    .deny(ProductType.WAHOO_TREADMILL)
                    .let {
                        if (isOutdoor) {
                            it.noTrainers()
                        } else it
                    }.let {
                        if (!allowTrainers) {
                            it.noTrainers()
                        } else it
                    }.let {
                        if (onlyConnected) {
                            it.onlyConnected()
                        } else it
                    }.let {
                        queries.add(it)
                    }
            }
            else -> {
                // Other data types get one query with no sensor-type allow list, filtered only by
                // profile pairing, outdoor trainer exclusion and connection state.
                StdSensorQuery()
                    .onlyPairedToDefaultProfile()
                    .let {
                        if (isOutdoor) {
                            it.noTrainers()
                        } else it
                    }.let {
                        if (onlyConnected) {
                            it.onlyConnected()
                        } else it
                    }.let {
                        queries.add(it)
                    }
            }
        }
        return queries
    }

    /**
     * Bike lights are allowed only for outdoor bike workouts; any other workout type denies them.
     */
    fun queryAllowBikeLight(workoutType: Int, onlyConnected: Boolean): StdSensorQuery {
        val isOutdoor: Boolean = CruxWorkoutType_.is_outdoor(workoutType)
        val isBike: Boolean = CruxWorkoutType_.is_bike(workoutType)

        return StdSensorQuery().apply {
            // Inside apply the builder calls' results are discarded, so these filters act only
            // through changes made to this query itself.
            onlyPairedToDefaultProfile()

            if (isBike && isOutdoor) {
                allow(SensorType.BIKE_LIGHT)
            } else {
                deny(SensorType.BIKE_LIGHT)
            }

            if (onlyConnected) {
                onlyConnected()
            }
        }
    }

    /**
     * Uses the same trainer rule as queriesAllowCruxDataType: an indoor treadmill workout gives
     * onlyTrainers, an outdoor bike gives noTrainers.
     */
    fun queryAllowTrainers(workoutType: Int, onlyConnected: Boolean): StdSensorQuery {
        val isOutdoor: Boolean = CruxWorkoutType_.is_outdoor(workoutType)
        val isTreadmill: Boolean = CruxWorkoutType_.is_treadmill(workoutType)
        val isBike: Boolean = CruxWorkoutType_.is_bike(workoutType)
        val isSwim: Boolean = CruxWorkoutType_.is_swim(workoutType)
        val allowTrainers = (isBike || isTreadmill) && !isOutdoor && !isSwim

        return StdSensorQuery().apply {
            onlyPairedToDefaultProfile()
            if (allowTrainers) {
                onlyTrainers()
            } else {
                noTrainers()
            }
            if (onlyConnected) {
                onlyConnected()
            }
        }
    }

    /**
     * A sensor passes when at least one query accepts it; an empty list returns false, and every
     * query is still evaluated after a match.
     */
    fun sensorPassesQueries(sensor: StdSensor, queries: List<StdSensorQuery>): Boolean {
        var allowed = false
        for (query in queries) {
            if (query.passes(sensor)) {
                allowed = true
            }
        }
        return allowed
    }

    /**
     * Receiver form of sensorPassesQueries, callable as queries.passes(sensor) inside this object
     * or with it in scope.
     */
    fun List<StdSensorQuery>.passes(sensor: StdSensor): Boolean = sensorPassesQueries(sensor, this)
}
