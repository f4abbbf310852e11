/*
 * Builds GPS samples for a workout session from its recorded distance. While recording is active,
 * each poll in which distance has grown adds grade times the distance gain to a virtual elevation.
 * If a route is loaded, the poll also walks the route records to pick a latitude and longitude. It
 * then writes these values to the session manager. Grade comes either from a simulated value
 * pushed in through updateRouteInformation or from a session property read as a percentage, and
 * updateWorkoutTypeInfo selects which. Route state is shared between the poller and
 * updateRouteInformation under the service's lock, and stop resets progress so that a later start
 * begins again from the default elevation.
 */
package com.ralrevio.playr.ui.main

import com.ralrevio.common.threading.Poller
import com.ralrevio.crux.track.CruxWorkoutState
import com.ralrevio.cruxjni.crux.data_types.CruxDefn
import com.ralrevio.playr.model.event.PlayrRouteRecord
import com.ralrevio.playr.model.event.PlayrUpdateRouteInformationEvent
import com.ralrevio.playr.model.workout.PlayrWorkoutTypeInfo
import com.ralrevio.wsm.manager.WFWorkoutSessionManager
import io.ionic.portals.PortalsPubSub
import kotlin.math.min

class GPSWriterService(private val pubSub: PortalsPubSub = PortalsPubSub.getShared()) {
    private var routeRecords : List<PlayrRouteRecord>? = null
    /**
     * Index of the next record to compare against the travelled distance; loading new records or a
     * new offset resets it to 0, so the walk restarts from the first record.
     */
    private var routeRecordIndex = 0
    /**
     * Added to the session distance to give the position along the route, for example when the
     * session distance does not start at the route's beginning.
     */
    private var routeDistanceOffset = 0.0
    private var routeSize = 0
    private var routeEndReached = false
    /**
     * Distance at the last write; a poll writes nothing unless the distance exceeds it, so a
     * stalled or falling distance produces no sample.
     */
    private var lastDistance = 0.0
    private var defaultElevation = 0.0f
    private var currentVirtualElevation = defaultElevation
    private var currentSimGrade = 0.0
    private var useSim = true
    /**
     * Stays null until a passed record has both coordinates, so earlier samples carry null
     * latitude and longitude.
     */
    private var currentLatLonPair : Pair<Float, Float>? = null
    /**
     * Once set, a startingElevation in later route updates no longer overwrites the elevation
     * built up by earlier samples.
     */
    private var hasWritten = false

    private val poller = object : Poller(1000, "PlayrGPSWritePoller") {
        override fun onPoll() {
            val sessionManager = WFWorkoutSessionManager.get()
            if (sessionManager.recordingState == CruxWorkoutState.ACTIVE) {
                val wfValue = sessionManager.getValue(CruxDefn.CruxDefnType.DISTANCE)
                val currentDistance = wfValue.value.value
                val currentGrade = getGrade()
                pubSub.publish("LogToStorage", "Grade: $currentGrade")

                if (currentDistance != null && currentDistance > lastDistance) {
                    updateElevation(currentDistance, currentGrade)

                    // Without records, the last coordinate pair (or null) is reused and only the
                    // elevation moves.
                    if (routeRecords?.size ?: 0 > 0) {
                        updateLatLon(currentDistance)
                        pubSub.publish("LogToStorage", "Virtual Lat/Lon: ${currentLatLonPair?.first}/${currentLatLonPair?.second}")
                    }

                    sessionManager.addInstantGpsData(currentLatLonPair?.first, currentLatLonPair?.second, currentVirtualElevation, null, null)
                    hasWritten = true
                }
            }
        }

        private fun updateElevation(currentDistance: Double, currentGrade: Double) {
            // Example: the distance goes from 100 to 110 with grade 0.05, giving a delta of 10 and
            // an elevation gain of 0.5.
            val distanceMDelta = currentDistance - lastDistance
            pubSub.publish("LogToStorage",  "Distance Delta: $distanceMDelta")
            lastDistance = currentDistance
            val virtualElevationMDelta = distanceMDelta * currentGrade
            pubSub.publish("LogToStorage",  "Elevation Delta: $virtualElevationMDelta")
            currentVirtualElevation = (currentVirtualElevation + virtualElevationMDelta).toFloat()
            pubSub.publish("LogToStorage", "Virtual Elevation: $currentVirtualElevation")
        }

        // Advances through the route records until the next record lies beyond the travelled distance
        private fun updateLatLon(currentDistance: Double) = synchronized(this@GPSWriterService) {
            var routeRecord = routeRecords?.get(routeRecordIndex)
            var endRouteDistance = routeRecord?.distanceM
            // Example: with offset 500, distance 120 and records at 600, 610 and 630, position 620
            // passes 600 and 610, so the coordinates of 610 are taken and the walk stops at 630.
            while (endRouteDistance != null && !routeEndReached && (routeDistanceOffset + currentDistance >= endRouteDistance)) {
                val lat = routeRecord?.latDeg
                val lon = routeRecord?.lonDeg
                if (lat != null && lon != null) {
                    currentLatLonPair = Pair(lat.toFloat(), lon.toFloat())
                }
                // The index is clamped to the last record. Passing it sets routeEndReached, which
                // stops all further advancing until a new offset arrives.
                if (routeRecordIndex == routeSize -1) {
                    routeEndReached = true
                }
                routeRecordIndex = min(++routeRecordIndex, routeSize - 1)
                routeRecord = routeRecords?.get(routeRecordIndex)
                endRouteDistance = routeRecord?.distanceM
            }
        }
    }

    private fun getGrade() : Double {
        var grade = 0.0

        if (useSim) {
            grade = currentSimGrade
            pubSub.publish("LogToStorage", "Using Sim: $grade")
        } else {
            val manager = WFWorkoutSessionManager.get()
            val tiltPropertyId = 417
            val tiltProperty = manager.getValue(tiltPropertyId, false)
            val currentTiltPercentage = tiltProperty.value.value

            pubSub.publish("LogToStorage", "Treadmill tilt: $currentTiltPercentage")
            // The session value is read as a percentage and divided by 100, so 4.5 becomes 0.045;
            // a missing value gives a flat grade.
            grade = (currentTiltPercentage ?: 0.0) / 100.0
        }

        return grade
    }

    fun setElevationPreference(elevationPreference : Int) {
        var elevation = 300.0f

        if (elevationPreference == 0) {
            // Meters
            elevation = 300.0f
        } else {
            // Feet
            elevation = 304.8f
        }

        // This also resets the current elevation, so calling it mid-workout discards the elevation
        // built up so far.
        defaultElevation = elevation
        currentVirtualElevation = defaultElevation
    }

    fun start() {
        poller.start()
    }

    /**
     * This shares the instance lock with updateLatLon, so route fields are never swapped partway
     * through a walk.
     */
    @Synchronized
    fun updateRouteInformation(updateRouteInformationEvent: PlayrUpdateRouteInformationEvent) {
        if (updateRouteInformationEvent.startingElevation != null) {
            if (!hasWritten) {
                currentVirtualElevation = updateRouteInformationEvent.startingElevation
            }
        }

        if (updateRouteInformationEvent.latestSimGrade != null) {
            currentSimGrade = updateRouteInformationEvent.latestSimGrade
            pubSub.publish("LogToStorage", "latestSimGrade: $currentSimGrade")
        }

        if (updateRouteInformationEvent.routeRecords != null) {
            routeRecords = updateRouteInformationEvent.routeRecords
            routeSize = updateRouteInformationEvent.routeRecords.size
            routeRecordIndex = 0
            routeEndReached = false
        }
        if (updateRouteInformationEvent.routeDistanceOffset != null) {
            routeDistanceOffset = updateRouteInformationEvent.routeDistanceOffset
            routeRecordIndex = 0
            routeEndReached = false
        }
    }

    fun updateWorkoutTypeInfo(workoutTypeInfo: PlayrWorkoutTypeInfo) {
        // Any family other than 1 uses the simulated grade; family 1 reads the grade from the
        // session.
        useSim = (workoutTypeInfo.workoutTypeFamily != 1 )
        if (workoutTypeInfo.workoutTypeLocation == 1) {
            stop()
        } else {
            start()
        }
    }

    fun stop() {
        poller.stop()
        // Resetting lastDistance lets the first distance after a restart count as growth. The
        // simulated grade, the grade source and the default elevation are kept.
        lastDistance = 0.0
        currentVirtualElevation = defaultElevation
        hasWritten = false
        routeRecordIndex = 0
        routeDistanceOffset = 0.0
        routeRecords = null
        routeEndReached = false
    }
}
