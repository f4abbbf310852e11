/*
 * Turns one recorded workout into Health Connect records and checks whether that workout's session
 * is already stored there. buildHealthConnectRecords keeps only the requested record types whose
 * write permission is granted. It hands each one to getHealthConnectRecords, which picks a create*
 * builder. Each builder reads the workout's accumulated values, its laps, or per-sample values
 * through loop, and returns null when it has nothing usable. The session record stores
 * cloudWorkoutToken as its clientRecordId, and hasBeenSharedToHealthConnect later looks for that
 * same id. Interval records span from the workout start to start plus totalDurationMs, with
 * offsets taken from toZoneDateTime, and per-sample collection stops at MAX_SAMPLES_SIZE.
 */
package com.ralrevio.fitness.manager.healthConnect

import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.CyclingPedalingCadenceRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ExerciseLap
import androidx.health.connect.client.records.ExerciseRoute
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.HeightRecord
import androidx.health.connect.client.records.PowerRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.SpeedRecord
import androidx.health.connect.client.records.StepsCadenceRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import androidx.health.connect.client.units.Energy
import androidx.health.connect.client.units.Length
import androidx.health.connect.client.units.Mass
import androidx.health.connect.client.units.Power
import androidx.health.connect.client.units.Velocity
import com.ralrevio.common.datatypes.TimeInstant
import com.ralrevio.common.log.Log
import com.ralrevio.common.threading.ThreadChecker
import com.ralrevio.crux.track.CruxAvgType
import com.ralrevio.crux.track.CruxDataType
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_
import com.ralrevio.support.cloud.CloudSummaryNoteDao
import com.ralrevio.support.database.StdCfgUser
import com.ralrevio.support.stdworkout.StdPeriodDao
import com.ralrevio.support.stdworkout.StdWorkoutFit
import java.time.ZonedDateTime
import kotlin.reflect.KClass

private const val TAG = "StdWorkoutFit"

/**
 * Upper bound on the number of samples (and on the step count) collected for one record.
 */
private const val MAX_SAMPLES_SIZE = 1_000_000

private const val PERMISSION_WRITE_EXERCISE_ROUTE = "android.permission.health.WRITE_EXERCISE_ROUTE"

/**
 * Returns a flat list of every record that could be built, in the iteration order of recordTypes.
 * A type that yields null or lacks permission adds nothing, so the result can be empty but is
 * never null.
 */
fun StdWorkoutFit.buildHealthConnectRecords(
    recordTypes: Set<KClass<out Record>>,
    grantedPermissions: Set<String>,
    canWriteLaps: Boolean
): List<Record> {
    // Building reads workout samples and queries the DAOs synchronously, so callers must already
    // be on a worker thread.
    ThreadChecker.assertWorker()

    val records = mutableListOf<Record>()

    for (recordType in recordTypes) {
        val writePermission = HealthPermission.getWritePermission(recordType)
        // A missing permission only skips that one type and is logged; the other types are still
        // built.
        if (grantedPermissions.contains(writePermission)) {
            // Route writing is passed as false here, so a session built through this path carries
            // no exercise route.
            val recs = getHealthConnectRecords(recordType, false, canWriteLaps)
            if (recs != null) {
                records.addAll(recs)
            }
        } else {
            Log.w(TAG, "buildHealthConnectRecords", "missing $writePermission")
        }
    }
    return records
}

/**
 * Dispatches on the exact record class and wraps single-record builders into a one-element list.
 * Null means either that the type is not handled or that its builder found no data, and callers
 * treat both the same way.
 */
private fun StdWorkoutFit.getHealthConnectRecords(
    recordType: KClass<out Record>,
    canWriteRoute: Boolean,
    canWriteLaps: Boolean
): List<Record>? {
    return when (recordType) {
        ExerciseSessionRecord::class -> {
            listOf(createExerciseSessionRecord(canWriteLaps, canWriteRoute))
        }
        HeartRateRecord::class -> {
            createHeartRateRecord()?.let { listOf(it) }
        }
        SpeedRecord::class -> {
            createSpeedRecord()?.let { listOf(it) }
        }
        DistanceRecord::class -> {
            createDistanceRecords(canWriteLaps)
        }
        PowerRecord::class -> {
            createPowerRecord()?.let { listOf(it) }
        }
        StepsRecord::class -> {
            createStepsRecord()?.let { listOf(it) }
        }
        StepsCadenceRecord::class -> {
            createStepsCadenceRecord()?.let { listOf(it) }
        }
        CyclingPedalingCadenceRecord::class -> {
            createCyclingPedalingCadenceRecord()?.let { listOf(it) }
        }
        TotalCaloriesBurnedRecord::class -> {
            createTotalCaloriesBurnedRecord()?.let { listOf(it) }
        }
        HeightRecord::class -> {
            // Height and weight are point-in-time records stamped at the workout start, not
            // intervals over the workout.
            val startInstant = TimeInstant.fromMs(workout.startTimeMs)
            val startZonedDateTime = startInstant.toZoneDateTime()

            val height = Length.meters(StdCfgUser.getHeight().asMeters())

            // Heights above 3.0 m produce no record; for example 1.80 m is written and 3.0 m is
            // still accepted.
            if (height.inMeters <= 3.0) {
                listOf(
                    HeightRecord(
                        metadata = Metadata.unknownRecordingMethod(),
                        time = startZonedDateTime.toInstant(),
                        zoneOffset = startZonedDateTime.offset,
                        height = height
                    )
                )
            } else {
                null
            }
        }
        WeightRecord::class -> {
            val startInstant = TimeInstant.fromMs(workout.startTimeMs)
            val startZonedDateTime = startInstant.toZoneDateTime()

            // Unlike height, weight has no range check, so a weight record is produced for every
            // request of this type.
            listOf(
                WeightRecord(
                    metadata = Metadata.unknownRecordingMethod(),
                    time = startZonedDateTime.toInstant(),
                    zoneOffset = startZonedDateTime.offset,
                    weight = Mass.kilograms(StdCfgUser.getWeightKg())
                )
            )
        }
        else -> {
            Log.w(TAG, "getHealthConnectRecord", "unsupported Record $recordType")
            null
        }
    }
}

/**
 * Returns true only when read permission for sessions is granted and a session overlapping the
 * workout's time span has a clientRecordId equal to this workout's cloudWorkoutToken. That is the
 * id createExerciseSessionRecord writes into metadata. Without read permission it reports false
 * rather than failing.
 */
suspend fun StdWorkoutFit.hasBeenSharedToHealthConnect(healthConnectClient: HealthConnectClient): Boolean {
    val permissionController = healthConnectClient.permissionController
    val grantedPermissions = permissionController.getGrantedPermissions()
    val readPermission = HealthPermission.getReadPermission(ExerciseSessionRecord::class)
    if (!grantedPermissions.contains(readPermission)) {
        Log.w(TAG, "hasBeenSharedToHealthConnect", "missing $readPermission")
        return false
    }

    val startInstant = TimeInstant.fromMs(workout.startTimeMs)
    // The end is start plus total duration, the same span the session record is written with, so a
    // previously written session falls inside this filter.
    val endInstant = TimeInstant.fromMs(workout.startTimeMs + workout.totalDurationMs)
    val startTime = startInstant.asDate().toInstant()
    val endTime = endInstant.asDate().toInstant()

    val timeRangeFilter = TimeRangeFilter.between(startTime, endTime)
    // A single request with a null page token is made, so at most the first 1000 sessions in the
    // range are compared.
    val request = ReadRecordsRequest(
        recordType = ExerciseSessionRecord::class,
        timeRangeFilter = timeRangeFilter,
        ascendingOrder = true,
        pageSize = 1000,
        pageToken = null
    )
    val response = healthConnectClient.readRecords(request)
    for (record in response.records) {
        // Matching is done by client record id alone; title, type and exact times are not
        // compared.
        if (record.metadata.clientRecordId == stdWorkoutId.cloudWorkoutToken) {
            return true
        }
    }
    return false
}

/**
 * Builds the session with its start and end times, exercise type, title, notes, optional laps and
 * optional route. The clientRecordId in its metadata is what later marks the workout as shared.
 */
private fun StdWorkoutFit.createExerciseSessionRecord(
    canWriteLaps: Boolean,
    canWriteRoute: Boolean,
): ExerciseSessionRecord {
    val startInstant = TimeInstant.fromMs(workout.startTimeMs)
    val endInstant = TimeInstant.fromMs(workout.startTimeMs + workout.totalDurationMs)
    val startZonedDateTime = startInstant.toZoneDateTime()
    val endZonedDateTime = endInstant.toZoneDateTime()

    val laps = mutableListOf<ExerciseLap>()

    // Laps are only attempted when allowed and when the workout has more than one lap, so a
    // single-lap workout is always written without laps.
    if (canWriteLaps && workoutLapCount > 1) {
        for (lapIndex in 0 until workoutLapCount) {
            val lap = getLap(lapIndex)
            val lapStart = TimeInstant.fromMs(lap.startTimeMs).asDate().toInstant()
            val lapEnd = TimeInstant.fromMs(lap.startTimeMs + lap.totalDurationMs).asDate().toInstant()
            val lapDistance = lap.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM)
            val lapLength = if (lapDistance != null) Length.meters(lapDistance) else null

            // The lap bounds are inclusive: a lap may start exactly at the workout start and end
            // exactly at the workout end.
            val afterWorkoutStarted = startZonedDateTime.toInstant().toEpochMilli() <= lapStart.toEpochMilli()
            val beforeWorkoutEnded = lapEnd.toEpochMilli() <= endZonedDateTime.toInstant().toEpochMilli()
            // A lap must start no earlier than the previous kept lap ends. A lap ending at t may be
            // followed by one starting at t.
            val nonOverlappingLaps = laps.lastOrNull()?.endTime?.toEpochMilli()?.let { it <= lapStart!!.toEpochMilli() } ?: true

            // A lap failing any check is dropped silently here; the count comparison below decides
            // whether any laps survive.
            if (afterWorkoutStarted && beforeWorkoutEnded && nonOverlappingLaps) {
                laps.add(ExerciseLap(lapStart, lapEnd, lapLength))
            }
        }
    }

    // Laps are written only if every lap of the workout could be converted
    if (laps.size != workoutLapCount) {
        // Example: with 3 laps where the second starts before the first ends, only 2 are kept, 2 ≠
        // 3, and the session is written with no laps. A 1-lap workout, or one where laps are not
        // allowed, also reaches this warning, because 0 kept laps ≠ 1.
        Log.w(TAG, "createExerciseSessionRecord", "unable to create lap records", "${laps.size} created lap records for $workoutLapCount laps")
        laps.clear()
    }

    // A route is built only when route writing is allowed and the workout type counts as outdoor;
    // otherwise the session has a null route.
    val route = if (canWriteRoute && CruxWorkoutType_.is_outdoor(cruxWorkoutType)) {
        val locations = mutableListOf<ExerciseRoute.Location>()

        loop { _, sample ->
            val stdSampleInstant = TimeInstant.fromMs(sample.timeMs)
            val stdSampleZonedDateTime = stdSampleInstant.toZoneDateTime()
            // Samples missing either coordinate are skipped, but they still count toward the loop
            // and do not stop it.
            val latValue = sample.getValue(CruxDataType.LAT_GPS)
            val lonValue = sample.getValue(CruxDataType.LON_GPS)

            if (latValue != null && lonValue != null) {
                val lastTime = locations.lastOrNull()?.time
                // Unlike the lap check, these bounds are exclusive, so a GPS sample stamped
                // exactly at the workout start or end is left out.
                val withinWorkoutRange =
                    startZonedDateTime.isBefore(stdSampleZonedDateTime) && endZonedDateTime.isAfter(stdSampleZonedDateTime)
                // Route points must be strictly increasing in time; a later sample with the same
                // timestamp as the last kept point is dropped.
                val sampleAfterLastTime = lastTime == null || lastTime.isBefore(stdSampleZonedDateTime.toInstant())

                if (withinWorkoutRange && sampleAfterLastTime) {
                    // Altitude is optional per point; a missing elevation gives a location without
                    // altitude instead of dropping the point.
                    val altitude = sample.getValue(CruxDataType.ELEVATION_GPS)
                    locations.add(
                        ExerciseRoute.Location(
                            time = stdSampleZonedDateTime.toInstant(),
                            latitude = latValue,
                            longitude = lonValue,
                            altitude = if (altitude != null) Length.meters(altitude) else null
                        )
                    )
                }
            }

            // Returning false stops the loop
            locations.size < MAX_SAMPLES_SIZE
        }

        ExerciseRoute(locations)
    } else {
        null
    }

    var name = workout.name
    var notes: String? = null

    // A stored period for this workout overrides the workout's own name. Notes are filled only
    // when that period also has a cloud summary note; otherwise they stay null.
    val cStdPeriod = StdPeriodDao.queryWorkout(stdWorkoutId)
    if (cStdPeriod != null) {
        name = cStdPeriod.name
        val cCloudSummaryNote = CloudSummaryNoteDao.queryForSummaryDbId(cStdPeriod.dbId)
        if (cCloudSummaryNote != null) {
            notes = cCloudSummaryNote.body
        }
    }

    // The exercise type comes from workout.cruxWorkoutType through the conversion helper, while
    // the lap and route gates above test cruxWorkoutType.
    return ExerciseSessionRecord(
        startTime = startZonedDateTime.toInstant(),
        startZoneOffset = startZonedDateTime.offset,
        endTime = endZonedDateTime.toInstant(),
        endZoneOffset = endZonedDateTime.offset,
        exerciseType = CruxWorkoutTypeHealthConnectUtils.convertToHealthConnectWorkoutType(
            workout.cruxWorkoutType
        ),
        title = name,
        notes = notes,
        laps = laps,
        exerciseRoute = route,
        metadata = Metadata.unknownRecordingMethod(
            clientRecordId = stdWorkoutId.cloudWorkoutToken
        )
    )
}

/**
 * Produces one steps total over the whole workout, and only for run or walk workouts. Steps are
 * the sum of each sample's REVS value, with missing values counted as 0.
 */
private fun StdWorkoutFit.createStepsRecord(): StepsRecord? {
    if (!CruxWorkoutType_.is_run_or_walk(cruxWorkoutType)) {
        return null
    }

    var sumRevs = 0.0
    loop { _, sample ->
        val revs = sample.getValue(CruxDataType.REVS, 0.0)
        // A sample that would push the sum past the cap is skipped rather than clamped; for
        // example 999,990 plus 20 is ignored, and the loop keeps going while the sum stays below
        // the cap.
        if (sumRevs + revs <= MAX_SAMPLES_SIZE) {
            sumRevs += revs
        }
        sumRevs < MAX_SAMPLES_SIZE
    }

    // A zero total gives no record. The count truncates any fraction, so a sum of 1234.7 becomes
    // 1234.
    if (sumRevs > 0.0) {
        val startInstant = TimeInstant.fromMs(workout.startTimeMs)
        val startZonedDateTime = startInstant.toZoneDateTime()
        val endInstant = TimeInstant.fromMs(workout.startTimeMs + workout.totalDurationMs)
        val endZonedDateTime = endInstant.toZoneDateTime()

        return StepsRecord(
            metadata = Metadata.unknownRecordingMethod(),
            startTime = startZonedDateTime.toInstant(),
            startZoneOffset = startZonedDateTime.offset,
            endTime = endZonedDateTime.toInstant(),
            endZoneOffset = endZonedDateTime.offset,
            count = sumRevs.toLong()
        )
    }

    return null
}

/**
 * Returns one distance record for the whole workout, or one record per lap when laps may be
 * written and there are at least two. It returns null only when the whole-workout distance is
 * missing.
 */
private fun StdWorkoutFit.createDistanceRecords(canWriteLaps: Boolean): List<DistanceRecord>? {
    val startInstant = TimeInstant.fromMs(workout.startTimeMs)
    val startZonedDateTime = startInstant.toZoneDateTime()
    val endInstant = TimeInstant.fromMs(workout.startTimeMs + workout.totalDurationMs)
    val endZonedDateTime = endInstant.toZoneDateTime()

    // Example: with laps not allowed, or with a single lap, the workout's accumulated DISTANCE
    // becomes one record spanning the full workout.
    return if (!canWriteLaps || workoutLapCount <= 1) {
        val distance = workout.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM)
        if (distance != null) {
            listOf(
                DistanceRecord(
                    metadata = Metadata.unknownRecordingMethod(),
                    startTime = startZonedDateTime.toInstant(),
                    startZoneOffset = startZonedDateTime.offset,
                    endTime = endZonedDateTime.toInstant(),
                    endZoneOffset = endZonedDateTime.offset,
                    distance = Length.meters(distance)
                )
            )
        } else {
            Log.w(TAG, "getHealthConnectRecord", "unable to read DISTANCE")
            null
        }
    } else {
        val laps = mutableListOf<DistanceRecord>()
        for (lapNum in 0 until workoutLapCount) {
            val stdLap = getLap(lapNum)
            val lapDistance = stdLap.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM)
            // A lap without an accumulated distance is skipped and does not block the laps after
            // it.
            if (lapDistance != null) {
                val lapStartInstant = TimeInstant.fromMs(stdLap.startTimeMs)
                val lapStartZonedDateTime = lapStartInstant.toZoneDateTime()
                val lapEndInstant = TimeInstant.fromMs(stdLap.startTimeMs + stdLap.totalDurationMs)
                val lapEndZonedDateTime = lapEndInstant.toZoneDateTime()

                val afterWorkoutStarted =
                    startZonedDateTime.toInstant().toEpochMilli() <= lapStartZonedDateTime.toInstant().toEpochMilli()
                val beforeWorkoutEnded =
                    lapEndZonedDateTime.toInstant().toEpochMilli() <= endZonedDateTime.toInstant().toEpochMilli()
                // Overlap is checked only against the last kept lap record, using the same
                // inclusive rules as the session laps.
                val nonOverlappingLaps = laps.lastOrNull()?.endTime?.toEpochMilli()?.let { it <= lapStartZonedDateTime.toInstant().toEpochMilli() } ?: true

                if (afterWorkoutStarted && beforeWorkoutEnded && nonOverlappingLaps) {
                    laps.add(
                        DistanceRecord(
                            metadata = Metadata.unknownRecordingMethod(),
                            startTime = lapStartZonedDateTime.toInstant(),
                            startZoneOffset = lapStartZonedDateTime.offset,
                            endTime = lapEndZonedDateTime.toInstant(),
                            endZoneOffset = lapEndZonedDateTime.offset,
                            distance = Length.meters(lapDistance)
                        )
                    )
                }
            }
        }
        // Unlike session laps, a partial set of lap records is kept here. Only an empty set falls
        // back to the whole-workout record, and that call passes false so the recursion ends after
        // one level.
        laps.ifEmpty { createDistanceRecords(false) }
    }
}

private fun StdWorkoutFit.createTotalCaloriesBurnedRecord(): TotalCaloriesBurnedRecord? {
    // The workout's accumulated CALORIES value is written as kilocalories over the full workout
    // span; when it is missing there is no record.
    val energy = workout.getValue(CruxDataType.CALORIES, CruxAvgType.ACCUM)
    if (energy != null) {
        val startInstant = TimeInstant.fromMs(workout.startTimeMs)
        val startZonedDateTime = startInstant.toZoneDateTime()
        val endInstant = TimeInstant.fromMs(workout.startTimeMs + workout.totalDurationMs)
        val endZonedDateTime = endInstant.toZoneDateTime()
        return TotalCaloriesBurnedRecord(
            metadata = Metadata.unknownRecordingMethod(),
            startTime = startZonedDateTime.toInstant(),
            startZoneOffset = startZonedDateTime.offset,
            endTime = endZonedDateTime.toInstant(),
            endZoneOffset = endZonedDateTime.offset,
            energy = Energy.kilocalories(energy)
        )
    } else {
        Log.w(TAG, "getHealthConnectRecord", "unable to read CALORIES")
        return null
    }
}

private fun StdWorkoutFit.createPowerRecord(): PowerRecord? {
    val samples = mutableListOf<PowerRecord.Sample>()

    // A missing POWER value becomes 0 W, so every visited sample adds an entry. The record is
    // therefore null only when loop visits no samples.
    loop { _, sample ->
        val power = sample.getValue(CruxDataType.POWER, 0.0)
        val sampleInstant = TimeInstant.fromMs(sample.timeMs)
        samples.add(
            PowerRecord.Sample(
                time = sampleInstant.asDate().toInstant(),
                power = Power.watts(power)
            )
        )
        samples.size < MAX_SAMPLES_SIZE
    }

    if (samples.isNotEmpty()) {
        val startInstant = TimeInstant.fromMs(workout.startTimeMs)
        val startZonedDateTime = startInstant.toZoneDateTime()
        val endInstant = TimeInstant.fromMs(workout.startTimeMs + workout.totalDurationMs)
        val endZonedDateTime = endInstant.toZoneDateTime()
        return PowerRecord(
            metadata = Metadata.unknownRecordingMethod(),
            startTime = startZonedDateTime.toInstant(),
            startZoneOffset = startZonedDateTime.offset,
            endTime = endZonedDateTime.toInstant(),
            endZoneOffset = endZonedDateTime.offset,
            samples = samples
        )
    }
    return null
}

private fun StdWorkoutFit.createHeartRateRecord(): HeartRateRecord? {
    val samples = mutableListOf<HeartRateRecord.Sample>()
    // The limit counts stored samples, so skipped zero-rate samples do not use up the cap.
    loop { _, sample ->
        // Per-second rate to beats per minute
        val hr = sample.getValue(CruxDataType.HEARTRATE, 0.0) * 60
        // Samples with a zero or missing heart rate are left out. Rates are truncated to whole
        // beats, so 2.51 per second gives 150.6 and is stored as 150.
        if (hr > 0) {
            val sampleInstant = TimeInstant.fromMs(sample.timeMs)
            samples.add(
                HeartRateRecord.Sample(
                    time = sampleInstant.asDate().toInstant(),
                    beatsPerMinute = hr.toLong()
                )
            )
        }
        samples.size < MAX_SAMPLES_SIZE
    }

    if (samples.isNotEmpty()) {
        val startInstant = TimeInstant.fromMs(workout.startTimeMs)
        val startZonedDateTime = startInstant.toZoneDateTime()
        val endInstant = TimeInstant.fromMs(workout.startTimeMs + workout.totalDurationMs)
        val endZonedDateTime = endInstant.toZoneDateTime()
        return HeartRateRecord(
            metadata = Metadata.unknownRecordingMethod(),
            startTime = startZonedDateTime.toInstant(),
            startZoneOffset = startZonedDateTime.offset,
            endTime = endZonedDateTime.toInstant(),
            endZoneOffset = endZonedDateTime.offset,
            samples = samples
        )
    }
    return null
}

private fun StdWorkoutFit.createSpeedRecord(): SpeedRecord? {
    val samples = mutableListOf<SpeedRecord.Sample>()
    // As with power, a missing SPEED value is stored as 0 m/s instead of being skipped.
    loop { _, sample ->
        val speed = sample.getValue(CruxDataType.SPEED, 0.0)
        val sampleInstant = TimeInstant.fromMs(sample.timeMs)
        samples.add(
            SpeedRecord.Sample(
                time = sampleInstant.asDate().toInstant(),
                speed = Velocity.metersPerSecond(speed)
            )
        )
        samples.size < MAX_SAMPLES_SIZE
    }

    if (samples.isNotEmpty()) {
        val startInstant = TimeInstant.fromMs(workout.startTimeMs)
        val startZonedDateTime = startInstant.toZoneDateTime()
        val endInstant = TimeInstant.fromMs(workout.startTimeMs + workout.totalDurationMs)
        val endZonedDateTime = endInstant.toZoneDateTime()
        return SpeedRecord(
            metadata = Metadata.unknownRecordingMethod(),
            startTime = startZonedDateTime.toInstant(),
            startZoneOffset = startZonedDateTime.offset,
            endTime = endZonedDateTime.toInstant(),
            endZoneOffset = endZonedDateTime.offset,
            samples = samples
        )
    }
    return null
}

/**
 * Step cadence is built only for run or walk workouts, and a missing CADENCE value counts as 0.
 */
private fun StdWorkoutFit.createStepsCadenceRecord(): StepsCadenceRecord? {
    if (!CruxWorkoutType_.is_run_or_walk(cruxWorkoutType)) {
        return null
    }

    val samples = mutableListOf<StepsCadenceRecord.Sample>()
    loop { _, sample ->
        val cadence = sample.getValue(CruxDataType.CADENCE, 0.0)
        val sampleInstant = TimeInstant.fromMs(sample.timeMs)
        // The rate is cadence divided by 2, then multiplied by 60; for example a cadence of 3.0
        // gives 90 per minute.
        samples.add(
            StepsCadenceRecord.Sample(
                time = sampleInstant.asDate().toInstant(),
                rate = cadence / 2 * 60
            )
        )
        samples.size < MAX_SAMPLES_SIZE
    }

    if (samples.isNotEmpty()) {
        val startInstant = TimeInstant.fromMs(workout.startTimeMs)
        val startZonedDateTime = startInstant.toZoneDateTime()
        val endInstant = TimeInstant.fromMs(workout.startTimeMs + workout.totalDurationMs)
        val endZonedDateTime = endInstant.toZoneDateTime()
        return StepsCadenceRecord(
            metadata = Metadata.unknownRecordingMethod(),
            startTime = startZonedDateTime.toInstant(),
            startZoneOffset = startZonedDateTime.offset,
            endTime = endZonedDateTime.toInstant(),
            endZoneOffset = endZonedDateTime.offset,
            samples = samples
        )
    }
    return null
}

/**
 * Pedaling cadence is built only for bike workouts, from the same CADENCE channel used for step
 * cadence.
 */
private fun StdWorkoutFit.createCyclingPedalingCadenceRecord(): CyclingPedalingCadenceRecord? {
    if (!CruxWorkoutType_.is_bike(cruxWorkoutType)) {
        return null
    }

    val samples = mutableListOf<CyclingPedalingCadenceRecord.Sample>()
    loop { _, sample ->
        val cadence = sample.getValue(CruxDataType.CADENCE, 0.0)
        val sampleInstant = TimeInstant.fromMs(sample.timeMs)
        // The rate is cadence times 60 with no halving; for example 1.5 gives 90 revolutions per
        // minute.
        samples.add(
            CyclingPedalingCadenceRecord.Sample(
                time = sampleInstant.asDate().toInstant(),
                revolutionsPerMinute = cadence * 60
            )
        )
        samples.size < MAX_SAMPLES_SIZE
    }

    if (samples.isNotEmpty()) {
        val startInstant = TimeInstant.fromMs(workout.startTimeMs)
        val startZonedDateTime = startInstant.toZoneDateTime()
        val endInstant = TimeInstant.fromMs(workout.startTimeMs + workout.totalDurationMs)
        val endZonedDateTime = endInstant.toZoneDateTime()
        return CyclingPedalingCadenceRecord(
            metadata = Metadata.unknownRecordingMethod(),
            startTime = startZonedDateTime.toInstant(),
            startZoneOffset = startZonedDateTime.offset,
            endTime = endZonedDateTime.toInstant(),
            endZoneOffset = endZonedDateTime.offset,
            samples = samples
        )
    }
    return null
}

/**
 * Both the instant and the zone come from the TimeInstant's calendar, so every offset written to
 * Health Connect follows that calendar's time zone.
 */
private fun TimeInstant.toZoneDateTime(): ZonedDateTime {
    return ZonedDateTime.ofInstant(this.asCalendar().toInstant(), this.asCalendar().timeZone.toZoneId())
}
