/*
 * Builds the activity history list that the rest of the app observes, by turning every stored
 * workout into a display record of formatted strings and zone percentages. Calling start registers
 * a listener on workout storage and runs a first refresh, and each workout change launches another
 * refresh on the shared coroutine scope. Each refresh holds a mutex, switches to the background
 * dispatcher, queries all workouts, rebuilds the whole list and publishes it sorted by workout
 * number. The unit flags and formatters are read once when the repository is built and are reused
 * by every refresh.
 */
package com.ralrevio.compose.data.repository

import android.content.Context
import com.ralrevio.common.util.LocaleUtils
import com.ralrevio.compose.data.WFRepositoryDataProvider
import com.ralrevio.crux.track.CruxAvgType
import com.ralrevio.crux.track.CruxDataType
import com.ralrevio.crux.track.CruxDefnUtils
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_
import com.ralrevio.support.database.StdCfgUser
import com.ralrevio.support.database.StdDeviceIdManager
import com.ralrevio.support.stdworkout.StdFormatter
import com.ralrevio.support.stdworkout.StdFormatterV2
import com.ralrevio.support.stdworkout.StdPeriodDao
import com.ralrevio.support.stdworkout.StdSessionManager
import com.ralrevio.support.stdworkout.StdWorkoutId
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Holds the app's current activity history */
class WFHistoryRepository(
    val coroutineScope: CoroutineScope,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) : WFRepositoryDataProvider<WFHistoryData>(
    initialData = WFHistoryData()
) {

    /**
     * Workout-change listener that must be started with a Context before it reports anything; stop
     * unregisters it.
     */
    private val mStdPeriodDaoListener = object : StdPeriodDao.Listener() {
        override fun onWorkoutChanged(wid: StdWorkoutId, tag: String?) {
            super.onWorkoutChanged(wid, tag)
            // Each change launches its own refresh, so several can be queued at once; the mutex in
            // refresh makes them run one after another.
            coroutineScope.launch { refresh() }
        }
    }

    /**
     * Session formatter used by formatValue and getNeutralWindValue to turn raw values into
     * display strings.
     */
    private val mFmt = StdFormatterV2.getSession(0)
    private val mStdFmt = StdFormatter.get()
    private val mRefreshMutex = Mutex()
    /**
     * These unit flags are read only here, at construction, so a refresh after a unit change still
     * uses the old units and labels.
     */
    private var mMetricSpdDist = StdCfgUser.isMetric_SpeedDistance()
    private var mMetricElev = StdCfgUser.isMetric_Elevation()
    private var mMetricTemp = StdCfgUser.isMetric_Temperature()


    /**
     * Starts the listener before the first refresh, so a workout change during that refresh still
     * triggers a later one.
     */
    override fun start(context: Context) {
        mStdPeriodDaoListener.start(context)                                                            // Listen for changes
        coroutineScope.launch { refresh() }
    }

    /**
     * Stops only the listener; refreshes already launched on the scope still finish and publish.
     */
    override fun stop() {
        mStdPeriodDaoListener.stop()
    }

    /**
     * Rebuilds the list from nothing on every call, so a stored workout that is deleted disappears
     * from the next published list.
     */
    private suspend fun refresh() {
        // Holding the lock across the whole rebuild keeps two refreshes from interleaving their
        // updates to mData, and withContext moves the query and formatting off the caller's
        // thread.
        mRefreshMutex.withLock { withContext(defaultDispatcher) {
            val appToken = StdDeviceIdManager.get().appToken
            val historyList = ArrayList<WFActivityHistoryData>()

            // Fetches every workout for this app token.
            val workouts = StdPeriodDao.queryWorkouts(appToken, false)

            // For an empty result this is -1, so the loop body never runs and an empty list is
            // published.
            val lastIndex = workouts.size - 1

            // With four workouts, indexes 0 to 2 are always listed, and index 3 is listed only
            // when both conditions below hold.
            for ((index, workout) in workouts.withIndex()) {
                // The last workout is only listed when no session is live and it is a bike workout
                if (index < lastIndex || index == lastIndex && ((!StdSessionManager.get().isLive &&
                            CruxWorkoutType_.is_bike(workout.cruxWorkoutType)))
                ) {
                    // Workouts with no stored name are shown with the fixed name "Ride".
                    val name = workout.name ?: "Ride"

                    // Null when the workout has no value for this definition, and the record then
                    // carries a null distance.
                    var distance = formatValue(10, workout)

                    // Shorten long distance strings by cutting off trailing characters
                    if (distance != null) {
                        // Parses the formatted text back into a number, so this step relies on the
                        // formatter returning plain digits.
                        val distanceDouble = distance.toDouble()
                        // Cuts the digits shown by magnitude: "1234.5" keeps 4 characters and
                        // becomes "1234", "123.45" keeps 5 characters and becomes "123.4", and
                        // anything below 100 is kept as it is.
                        distance = if (distanceDouble >= 1000) {
                            distance.substring(0, 4)
                        } else if (distanceDouble >= 100) {
                            distance.substring(0, 5)
                        } else {
                            distance
                        }
                    }

                    // The accumulated headwind and tailwind times, with 0.0 when they are absent,
                    // feed the percentage split below.
                    val hwTimeMs =
                        workout.getValue(CruxDataType.TIZ_HEADWIND, CruxAvgType.ACCUM, 0.0)
                    val tlTimeMs =
                        workout.getValue(CruxDataType.TIZ_TAILWIND, CruxAvgType.ACCUM, 0.0)

                    // Both percentages fall back to 0.0 when there is no active time, so the
                    // division never has a zero denominator.
                    val headWindPercent = if (workout.activeDurationMs > 0) hwTimeMs / workout.activeDurationMs * 100 else 0.0
                    val tailWindPercent = if (workout.activeDurationMs > 0) tlTimeMs / workout.activeDurationMs * 100 else 0.0

                    // Calm time is whatever share is left: with 3,600,000 ms active, 900,000 ms of
                    // headwind (25%) and 1,800,000 ms of tailwind (50%), calm is 25%.
                    var nwTimeMs = 100.0 - headWindPercent - tailWindPercent

                    // Clamps calm to 0 when headwind and tailwind already fill the active time, or
                    // when there is no active time at all.
                    if (nwTimeMs <= 0.0 || workout.activeDurationMs <= 0) {
                        nwTimeMs = 0.0
                    }

                    val wsZone0 =
                        workout.getValue(CruxDataType.TIZ_WIND_0, CruxAvgType.ACCUM, 0.0)
                    val wsZone1 =
                        workout.getValue(CruxDataType.TIZ_WIND_1, CruxAvgType.ACCUM, 0.0)
                    val wsZone2 =
                        workout.getValue(CruxDataType.TIZ_WIND_2, CruxAvgType.ACCUM, 0.0)
                    val wsZone3 =
                        workout.getValue(CruxDataType.TIZ_WIND_3, CruxAvgType.ACCUM, 0.0)
                    val wsZone4 =
                        workout.getValue(CruxDataType.TIZ_WIND_4, CruxAvgType.ACCUM, 0.0)
                    // The sum of the five wind-speed zone times is the denominator for the zone
                    // percentages further down.
                    val wsZoneTotal = wsZone0 + wsZone1 + wsZone2 + wsZone3 + wsZone4
                    // This flag is true only when some time was stored in a wind-speed zone, not
                    // in a power zone.
                    val powermeterUsed = wsZoneTotal > 0.0


                    val powerZone1Value =
                        workout.getValue(CruxDataType.TIZ_PWR1, CruxAvgType.ACCUM, 0.0)
                    val powerZone2Value =
                        workout.getValue(CruxDataType.TIZ_PWR2, CruxAvgType.ACCUM, 0.0)
                    val powerZone3Value =
                        workout.getValue(CruxDataType.TIZ_PWR3, CruxAvgType.ACCUM, 0.0)
                    val powerZone4Value =
                        workout.getValue(CruxDataType.TIZ_PWR4, CruxAvgType.ACCUM, 0.0)
                    val powerZone5Value =
                        workout.getValue(CruxDataType.TIZ_PWR5, CruxAvgType.ACCUM, 0.0)
                    val powerZone6Value =
                        workout.getValue(CruxDataType.TIZ_PWR6, CruxAvgType.ACCUM, 0.0)
                    // Zones 7 and 8 default to -1.0 instead of 0.0, so a workout missing them can
                    // be told apart from one with zero time in them.
                    val powerZone7Value =
                        workout.getValue(CruxDataType.TIZ_PWR7, CruxAvgType.ACCUM, -1.0)
                    val powerZone8Value =
                        workout.getValue(CruxDataType.TIZ_PWR8, CruxAvgType.ACCUM, -1.0)

                    // The formatValue calls below each return null when the workout lacks that
                    // value, which is why every text field of the record may be null.
                    val powerAvgValue = formatValue(71, workout)
                    val powerMaxValue = formatValue(73, workout)


                    val hrZone1Value =
                        workout.getValue(CruxDataType.TIZ_HR1, CruxAvgType.ACCUM, 0.0)
                    val hrZone2Value =
                        workout.getValue(CruxDataType.TIZ_HR2, CruxAvgType.ACCUM, 0.0)
                    val hrZone3Value =
                        workout.getValue(CruxDataType.TIZ_HR3, CruxAvgType.ACCUM, 0.0)
                    val hrZone4Value =
                        workout.getValue(CruxDataType.TIZ_HR4, CruxAvgType.ACCUM, 0.0)
                    val hrZone5Value =
                        workout.getValue(CruxDataType.TIZ_HR5, CruxAvgType.ACCUM, 0.0)

                    val hrAvgValue = formatValue(61, workout)
                    val hrMaxValue = formatValue(63, workout)

                    val altFtValue = formatValue(40, workout)
                    val altUpmValue = formatValue(41, workout)

                    val tempCValue = formatValue(46, workout)
                    val tempMaxValue = formatValue(237, workout)

                    val calsValue = formatValue(52, workout)
                    val fatCalsValue = formatValue(53, workout)
                    val carbCalsValue = formatValue(51, workout)

                    val dateSpeedAvgValue = formatValue(439, workout)
                    val dateSpeedMaxValue = formatValue(437, workout)


                    val timeSpeedAvgValue = formatValue(438, workout)

                    val timeSpeedAvgActive = formatValue(466, workout)

                    val timeSpeedMaxValue = formatValue(475, workout)

                    val windHeadValue = formatValue(462, workout)
                    // Calm wind text is computed from the head and tail values, unlike the head
                    // and tail texts beside it, which are looked up directly.
                    val windCalmValue = getNeutralWindValue(workout)
                    val windTailValue = formatValue(463, workout)

                    val windHeadDuration = formatValue(464, workout)
                    val windCalmDuration = formatValue(465, workout)
                    val windTailDuration = formatValue(470, workout)

                    val windHeadAvgPer = formatValue(471, workout)
                    val windHeadMaxPer = formatValue(472, workout)
                    val windTailAvgPer = formatValue(473, workout)
                    val windTailMaxPer = formatValue(474, workout)


                    // Each wind-speed zone becomes a share of the zone total: with zone times 2,
                    // 3, 1, 4 and 0 (total 10), the first zone is 20%.
                    val zeroWindPercent =
                        (wsZone0 / wsZoneTotal * 100).toFloat()
                    val twoMphWindPercent =
                        (wsZone1 / wsZoneTotal * 100).toFloat()
                    val ninteenMphWindPercent =
                        (wsZone2 / wsZoneTotal * 100).toFloat()
                    val twentyThreeMphWindPercent =
                        (wsZone3 / wsZoneTotal * 100).toFloat()

                    // The same lookup as altFtValue; it goes into the summary subtitle rather than
                    // into the main fields.
                    val elevationText = formatValue(40, workout)

                    val thirtyMphWindPercent =
                        (wsZone4 / wsZoneTotal * 100.00).toFloat()

                    // The active duration is the only part of the summary subtitle that does not
                    // depend on the unit flags.
                    val activeDurationText = mStdFmt.fmtDuration(workout.activeDurationMs)

                    // The unit labels follow the flags read at construction, so they match the
                    // units the formatter used at that time.
                    val distanceUnitString = if (mMetricSpdDist) {
                        "km"
                    } else {
                        "mi"
                    }

                    val elevationUnitString = if (mMetricElev) {
                        "m"
                    } else {
                        "ft"
                    }
                    val dateSubTitle = activeDurationText

                    // Groups distance, duration and elevation with their unit labels for the list
                    // row's subtitle.
                    val summarySubTitles = BA3SummarySubtitleDetails(
                        distance,
                        distanceUnitString,
                        dateSubTitle,
                        elevationText,
                        elevationUnitString
                    )

                    // Each workout becomes one record. The power and heart-rate zone lists hold
                    // raw accumulated times in zone order, and the wind fields hold both formatted
                    // texts and numeric percentages.
                    val activityHistoryData = WFActivityHistoryData(
                        workoutNum = workout.stdWorkoutId.workoutNum,
                        workoutName = name,
                        dateText = getDateString(workout),
                        timeMovingText = mStdFmt.fmtDuration(workout.activeDurationMs),
                        timePausedText = mStdFmt.fmtDuration(workout.pausedDurationMs),
                        speedUnitString = if (mMetricSpdDist) {
                            "kph"
                        } else {
                            "mph"
                        },
                        speedAvgText = formatValue(2, workout),
                        speedMaxText = formatValue(5, workout),
                        cadenceAvgText = formatValue(102, workout),
                        cadenceMaxText = formatValue(107, workout),
                        swimLaps = formatValue(104, workout),
                        swimDistance = formatValue(110, workout),
                        swimSpdAvg = formatValue(106, workout),
                        swimSpdMax = formatValue(108, workout),
                        swimTotalStroke = formatValue(90, workout),
                        swimBestAvgPace = formatValue(186, workout),
                        swimCals = formatValue(169, workout),
                        swimPowerObs = formatValue(171, workout),
                        swimPowerFtp = formatValue(172, workout),
                        swimHrObs = formatValue(173, workout),
                        swimHrFtp = formatValue(174, workout),
                        swimHrAvg = formatValue(175, workout),
                        swimHrMax = formatValue(176, workout),
                        swimPowerZonesList = mutableListOf(
                            powerZone1Value,
                            powerZone2Value,
                            powerZone3Value,
                            powerZone4Value,
                            powerZone5Value,
                            powerZone6Value,
                            powerZone7Value,
                            powerZone8Value
                        ),
                        swimHrZonesList = mutableListOf(
                            hrZone1Value,
                            hrZone2Value,
                            hrZone3Value,
                            hrZone4Value,
                            hrZone5Value
                        ),
                        powerAvgText = powerAvgValue,
                        powerMaxText = powerMaxValue,
                        hrAvgText = hrAvgValue,
                        hrMaxText = hrMaxValue,
                        altFrText = altFtValue,
                        altUpmText = altUpmValue,
                        tempMaxText = tempMaxValue,
                        tempAvgText = tempCValue,
                        calCalsText = calsValue,
                        calFatText = fatCalsValue,
                        calCarbText = carbCalsValue,
                        dateTimeSpeedAvgText = dateSpeedAvgValue,
                        dateTimeSpeedMaxText = dateSpeedMaxValue,
                        timeSpeedAvgText = timeSpeedAvgValue,
                        tempUnitString = if (mMetricTemp) {
                            "°C"
                        } else {
                            "°F"
                        },
                        rideType = workout.profileName,
                        cruxWorkoutType = workout.cruxWorkoutType,
                        timeSpeedActiveAvg = timeSpeedAvgActive,
                        timeSpeedMaxText = timeSpeedMaxValue,
                        headWindText = windHeadValue,
                        calmWindText = windCalmValue,
                        tailWindText = windTailValue,
                        headWindPer = headWindPercent.toFloat(),
                        calmWindPer = nwTimeMs.toFloat(),
                        tailWindPer = tailWindPercent.toFloat(),
                        headWindDuration = windHeadDuration,
                        calmWindDuration = windCalmDuration,
                        powermeterUsed = powermeterUsed,
                        tailWindDuration = windTailDuration,
                        headWindAvgPer = windHeadAvgPer,
                        headWindMaxPer = windHeadMaxPer,
                        tailWindAvgPer = windTailAvgPer,
                        tailWindMaxPer = windTailMaxPer,
                        zeroWindPer = zeroWindPercent,
                        twoMphWindPer = twoMphWindPercent,
                        ninetMphWindPer = ninteenMphWindPercent,
                        twentythreeMphWindPer = twentyThreeMphWindPercent,
                        thirtyMphWindPer = thirtyMphWindPercent,
                        summarySubtitleDetails = summarySubTitles
                    )

                    // Only workouts that pass the index check above reach the list.
                    historyList.add(
                        activityHistoryData
                    )
                }
            }

            // The list is sorted newest first by workout number before it is published, so numbers
            // 3, 7, 5 come out as 7, 5, 3 whatever order the query returned.
            mData.update {
                it.copy(dataList = historyList.sortedByDescending { activityItem -> activityItem.workoutNum })
            }

            // The initializing flag is cleared after the first publish only, so observers can tell
            // the first real data from the placeholder WFHistoryData.
            if (initializing.value) {
                mInitializing.value = false
            }
        } }
    }

    /**
     * Joins the start date, with the month name upper-cased in the default locale, four spaces,
     * and the start time in the user's chosen time format.
     */
    private fun getDateString(workout: StdPeriodDao): String {
        return "${workout.startTime.format("LLL dd, yyyy").uppercase(LocaleUtils.getDefault())}    ${
            workout.startTime.format(
                StdCfgUser.getTimeFormat()
            )
        }"
    }

    /**
     * Looks up the definition for the given number and uses its data type and averaging type to
     * read the workout value, then formats that value with the session formatter.
     */
    private fun formatValue(defnType: Int, workout: StdPeriodDao): String? {
        val cruxDefn = CruxDefnUtils.getCruxDefn(defnType)
        // Returns null when the workout has no value, before anything is formatted.
        val value = workout.getValue(cruxDefn.cruxDataType, cruxDefn.cruxAvgType) ?: return null
        return mFmt.getFreshValueString(cruxDefn, value)
    }

    /**
     * Derives calm-wind text from the stored headwind and tailwind values, with a missing value
     * counted as 0.0.
     */
    private fun getNeutralWindValue(workout: StdPeriodDao): String? {
        val headDefinition = CruxDefnUtils.getCruxDefn(462)
        val tailDefinition = CruxDefnUtils.getCruxDefn(463)
        val headValue =
            workout.getValue(headDefinition.cruxDataType, tailDefinition.cruxAvgType) ?: 0.0
        val tailValue =
            workout.getValue(tailDefinition.cruxDataType, tailDefinition.cruxAvgType) ?: 0.0
        // Calm is active time minus head and tail: 3,600,000 - 1,000,000 - 2,000,000 gives
        // 600,000.
        val neutralValue = workout.activeDurationMs - headValue - tailValue
        // A result of zero or less yields null rather than a zero string; a positive result is
        // formatted with the headwind definition, so it shows in the same style as the headwind
        // text.
        return if (neutralValue <= 0.0) null else mFmt.getFreshValueString(
            CruxDefnUtils.getCruxDefn(462), neutralValue
        )
    }
}
