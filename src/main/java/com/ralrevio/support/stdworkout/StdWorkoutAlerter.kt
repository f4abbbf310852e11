/*
 * Turns workout progress and session events into spoken alerts for the selected profile's saved
 * workout alerts. Session events reach onSessionEvent through a session listener. START reloads
 * the alerts into the locked MustLock state and then speaks, while STOP clears that state. Each
 * background poll runs checkAllAlerts, which compares live duration, distance or calories against
 * each alert's interval. Both paths end in trigger, announceMetric and announce, which apply the
 * session-level and general-announcement switches before handing text to the text-to-speech
 * manager.
 */
package com.ralrevio.support.stdworkout

import android.content.Context

import com.ralrevio.common.datatypes.Distance
import com.ralrevio.common.log.Log
import com.ralrevio.crux.track.CruxDefnUtils
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltAlertIntervalUnit
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltAlertIntervalUnitType
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltAlertTriggerType
import com.ralrevio.kotlin_common.crux.gen.KCruxDefnType
import com.ralrevio.kotlin_common.database.KDatabaseCache
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutAlert
import com.ralrevio.support.R
import com.ralrevio.support.audio.StdTextToSpeechManager
import com.ralrevio.support.database.StdCfgProfile
import com.ralrevio.support.database.StdCfgUser
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.managers.StdManager

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Tracks user workout alerts and speaks them using text to speech.
 */
open class StdWorkoutAlerter(context: Context) : StdManager(context) {

    /**
     * TAG names this class in log output, and the companion gives callers access to the manager
     * instance plus a lookup of phrase templates.
     */
    companion object {
        private const val TAG = "StdWorkoutAlerter"

        //**********************************************************************
        // Static Methods
        //**********************************************************************

        @Synchronized
        fun opt(): StdWorkoutAlerter? {
            // Returns whatever instance StdApp has registered for this class, or null when none is
            // registered.
            return StdApp.optManager(StdWorkoutAlerter::class.java)
        }

        /**
         * Maps a metric type to the resource id of its phrase template, with 0 for any type not
         * listed. For cadence and speed, run or walk workout types get the stride-rate and pace
         * wording instead of cadence and speed. The types announceMetric handles are the same ones
         * listed here, so every phrase it builds has a non-zero id.
         */
        fun getStringId(defnType: KCruxDefnType?, wt: Int): Int {
            val isRunOrWalk = CruxWorkoutType_.is_run_or_walk(wt)
            return when (defnType) {
                KCruxDefnType.CALORIES_WORKOUT -> R.string.workout_alert_phrase_workout_calories_android
                KCruxDefnType.CADENCE -> if (isRunOrWalk) R.string.workout_alert_phrase_current_stride_rate_android else R.string.workout_alert_phrase_current_cadence_android
                KCruxDefnType.CADENCE_AVG -> if (isRunOrWalk) R.string.workout_alert_phrase_workout_average_stride_rate_android else R.string.workout_alert_phrase_workout_average_cadence_android
                KCruxDefnType.CADENCE_LAST_LAP_AVG -> if (isRunOrWalk) R.string.workout_alert_phrase_last_lap_average_stride_rate_android else R.string.workout_alert_phrase_last_lap_average_cadence_android
                KCruxDefnType.CADENCE_LAP_AVG -> if (isRunOrWalk) R.string.workout_alert_phrase_lap_average_stride_rate_android else R.string.workout_alert_phrase_lap_average_cadence_android
                KCruxDefnType.DISTANCE -> R.string.workout_alert_phrase_workout_distance_android
                KCruxDefnType.DISTANCE_LAP -> R.string.workout_alert_phrase_lap_distance_android
                KCruxDefnType.DISTANCE_LAST_LAP -> R.string.workout_alert_phrase_last_lap_distance_android
                KCruxDefnType.DURATION_ACTIVE -> R.string.workout_alert_phrase_workout_active_time_android
                KCruxDefnType.DURATION_ACTIVE_LAP -> R.string.workout_alert_phrase_lap_active_time_android
                KCruxDefnType.DURATION_ACTIVE_LAST -> R.string.workout_alert_phrase_last_lap_active_time_android
                KCruxDefnType.DURATION_TOTAL -> R.string.workout_alert_phrase_workout_total_time_android
                KCruxDefnType.HEARTRATE -> R.string.workout_alert_phrase_current_heart_rate_android
                KCruxDefnType.HEARTRATE_AVG -> R.string.workout_alert_phrase_workout_average_heart_rate_android
                KCruxDefnType.HEARTRATE_LAP_AVG -> R.string.workout_alert_phrase_lap_average_heart_rate_android
                KCruxDefnType.HEARTRATE_LAST_LAP_AVG -> R.string.workout_alert_phrase_last_lap_average_heart_rate_android
                KCruxDefnType.HEARTRATE_ZONE -> R.string.workout_alert_phrase_lap_current_zone_android
                KCruxDefnType.POWER_AVG -> R.string.workout_alert_phrase_workout_average_power_android
                KCruxDefnType.POWER_LAP_AVG -> R.string.workout_alert_phrase_lap_average_power_android
                KCruxDefnType.POWER_LAST_LAP_AVG -> R.string.workout_alert_phrase_last_lap_average_power_android
                KCruxDefnType.POWER_BIKE -> R.string.workout_alert_phrase_current_power_android
                KCruxDefnType.POWER_BIKE_NP -> R.string.workout_alert_phrase_workout_normalized_power_android
                KCruxDefnType.POWER_BIKE_NP_LAP -> R.string.workout_alert_phrase_lap_normalized_power_android
                KCruxDefnType.POWER_BIKE_NP_LAST_LAP -> R.string.workout_alert_phrase_last_lap_normalized_power_android
                KCruxDefnType.POWER_RUN -> R.string.workout_alert_phrase_current_power_android
                KCruxDefnType.SPEED -> if (isRunOrWalk) R.string.workout_alert_phrase_current_pace_android else R.string.workout_alert_phrase_current_speed_android
                KCruxDefnType.SPEED_AVG -> if (isRunOrWalk) R.string.workout_alert_phrase_workout_average_pace_android else R.string.workout_alert_phrase_workout_average_speed_android
                KCruxDefnType.SPEED_LAST_LAP_AVG -> if (isRunOrWalk) R.string.workout_alert_phrase_last_lap_average_pace_android else R.string.workout_alert_phrase_last_lap_average_speed_android
                KCruxDefnType.SPEED_LAP_AVG -> if (isRunOrWalk) R.string.workout_alert_phrase_lap_average_pace_android else R.string.workout_alert_phrase_lap_average_speed_android
                else -> 0
            }
        }
    }

    /**
     * Caches three session totals for one pass of checkAllAlerts, which creates a new instance on
     * every poll. Zero also marks a total as not yet read, so a total that is unknown or still
     * zero is looked up again on each call within the same pass.
     */
    private class CachedValues(val isMetric: Boolean) {
        private var _activeDurationMs = 0.0
        private var _calories = 0.0
        private var _distanceM = 0.0

        /**
         * The stored value is in milliseconds, and getXNow divides it down to the alert's interval
         * unit.
         */
        fun getActiveDurationMs(): Double {
            if (_activeDurationMs == 0.0) {
                val value = StdApp.getValue(CruxDefnUtils.getCruxDefn(32))
                if (value.isKnown()) {
                    _activeDurationMs = value.getValue()?.toDouble() ?: 0.0
                }
            }
            return _activeDurationMs
        }

        /**
         * The stored value is in metres, and getXNow converts it to kilometres, miles or yards
         * depending on the alert.
         */
        fun getDistanceM(): Double {
            if (_distanceM == 0.0) {
                val value = StdApp.getValue(CruxDefnUtils.getCruxDefn(10))
                if (value.isKnown()) {
                    _distanceM = value.getValue()?.toDouble() ?: 0.0
                }
            }
            return _distanceM
        }

        /**
         * This total is used unchanged as the progress measure for calorie alerts.
         */
        fun getCalories(): Double {
            if (_calories == 0.0) {
                val value = StdApp.getValue(CruxDefnUtils.getCruxDefn(90))
                if (value.isKnown()) {
                    _calories = value.getValue()?.toDouble() ?: 0.0
                }
            }
            return _calories
        }
    }

    /**
     * Pairs a stored alert with its polling progress. xOfLastTrigger is the last interval boundary
     * reached, in the same unit getXNow returns. triggerCount stops non-repeating alerts after
     * their first firing. Both fields start at zero whenever refreshAlerts rebuilds the list.
     */
    internal class MyAlert(val alert: KCloudWorkoutAlert, var xOfLastTrigger: Double = 0.0,
                           var triggerCount: Int = 0)

    /**
     * Holds all state shared between the session listener, the poll thread and coroutines. Every
     * read or write synchronizes on the single instance ML.
     */
    internal class MustLock {
        val myAlerts = mutableListOf<MyAlert>() // All enabled alerts for a users current selected profile.
        var isGeneralEnabled = false // General audio announcements enabled.
        var isEnabledForSession = true // The current session has not disabled audio alerts (but may later re-enable).
    }

    /**
     * Readers copy what they need while holding this lock and then speak after releasing it, so
     * text-to-speech and value lookups run outside the lock.
     */
    private val ML = MustLock()

    /**
     * Receives session events while the manager is started, from onStart until onStop.
     */
    private val mStdSessionManagerListener = object : StdSessionManager.Listener() {

        override fun onSessionEvent(stdWorkoutId: StdWorkoutId,
                                    event: StdSessionManager.Event, intentTag: String?) {
            Log.v(TAG, "<< StdSessionManager onSessionEvent", stdWorkoutId, event, intentTag)
            this@StdWorkoutAlerter.onSessionEvent(event)
        }

        override fun onRecoveryStarted() {
            Log.v(TAG, "<< StdSessionManager onRecoveryStarted")
            // Recovery reloads the alerts on a background coroutine and does not wait for it.
            // Because the progress counters reset, an alert already past several thresholds fires
            // once on the next poll.
            CoroutineScope(Dispatchers.Default).launch {
                refreshAlerts("onRecoveryStarted")
            }
        }

    }

    /**
     * Supplies the log tag to the StdManager base class.
     */
    override fun TAG() = TAG

    /**
     * Registers the session listener with the manager's context, so events flow only between
     * onStart and onStop.
     */
    override fun onStart() {
        mStdSessionManagerListener.start(context)
    }

    /**
     * Unregisters the listener, after which session events no longer reach onSessionEvent.
     */
    override fun onStop() {
        mStdSessionManagerListener.stop()
    }

    //**********************************************************************
    // Public API
    //**********************************************************************

    override fun onPollBg(pollCountSec: Long) {
        // The poll count is ignored, so the alerts are checked on every background poll.
        checkAllAlerts()
    }

    /**
     * Does nothing unless a live session is active. The list copy shares its MyAlert objects with
     * ML.myAlerts, so the progress updated here persists until refreshAlerts replaces those
     * objects.
     */
    private fun checkAllAlerts() {
        if (!StdSessionManager.get().isLiveActive) {
            return
        }

        val myAlerts = synchronized(ML) {
            ML.myAlerts.toList()
        }
        if (myAlerts.isEmpty()) {
            return
        }

        val values = CachedValues(StdCfgUser.isMetric_SpeedDistance())

        myAlerts.forEach {
            val kAlert = it.alert

            // A non-repeating alert is skipped once it has fired.
            if (!kAlert.isRepeat && (it.triggerCount > 0)) {
                return@forEach
            }

            val interval = kAlert.interval
            if (interval != null) {
                // Example: interval 5, last boundary 0, and xNow 12.3 gives triggerAt 5. The alert
                // fires once, the remainder is 2.3, and the boundary becomes 10, so the next
                // firing waits for 15. Thresholds that were skipped between polls produce a single
                // announcement.
                val triggerAt = it.xOfLastTrigger + interval

                val xNow = getXNow(kAlert, values)

                if (xNow >= triggerAt) {
                    trigger(it.alert)

                    val rounds = xNow % interval
                    it.xOfLastTrigger = xNow - rounds
                    ++it.triggerCount
                }
            }
        }
    }

    /**
     * Returns the session's progress in the unit the alert's interval uses. Alert types other than
     * duration, distance and calories, and unknown or zero totals, give 0, which stays below any
     * positive threshold. Example: 150000 ms of active time with a MIN interval unit gives 2.5.
     * Any other unit type counts seconds, giving 150.
     */
    private fun getXNow(alert: KCloudWorkoutAlert, cachedValues: CachedValues): Double {

        return when (alert.triggerType) {
            KCruxBoltAlertTriggerType.DURATION -> {
                val activeDurationMs = cachedValues.getActiveDurationMs()
                if (activeDurationMs > 0) {
                    val intervalUnitType = alert.intervalUnitType
                    val msPerUnit: Double = when (intervalUnitType) {
                        KCruxBoltAlertIntervalUnitType.MIN -> 60000.0

                        else -> 1000.0
                    }
                    activeDurationMs / msPerUnit
                } else 0.0
            }
            KCruxBoltAlertTriggerType.DISTANCE -> {
                val distanceM = cachedValues.getDistanceM()
                if (distanceM > 0) {
                    val intervalUnit = alert.intervalUnit
                    // DYNAMIC follows the user's metric setting. Any unit value other than METRIC,
                    // IMPERIAL or DYNAMIC gives 0, and so does any unit type other than KM_MI and
                    // M_YD.
                    when (alert.intervalUnitType) {

                        KCruxBoltAlertIntervalUnitType.KM_MI -> {
                            if (intervalUnit == KCruxBoltAlertIntervalUnit.METRIC || (intervalUnit == KCruxBoltAlertIntervalUnit.DYNAMIC
                                            && cachedValues.isMetric)) {
                                Distance.m_to_km(distanceM)
                            } else if (intervalUnit == KCruxBoltAlertIntervalUnit.IMPERIAL || intervalUnit == KCruxBoltAlertIntervalUnit.DYNAMIC) {
                                Distance.m_to_mi(distanceM)
                            } else 0.0
                        }

                        KCruxBoltAlertIntervalUnitType.M_YD -> {
                            if (intervalUnit == KCruxBoltAlertIntervalUnit.METRIC || (intervalUnit == KCruxBoltAlertIntervalUnit.DYNAMIC
                                            && cachedValues.isMetric)) {
                                distanceM
                            } else if (intervalUnit == KCruxBoltAlertIntervalUnit.IMPERIAL || intervalUnit == KCruxBoltAlertIntervalUnit.DYNAMIC) {
                                Distance.m_to_yds(distanceM)
                            } else 0.0
                        }

                        else -> 0.0
                    }
                } else 0.0
            }
            KCruxBoltAlertTriggerType.CALORIES_BURNED -> {
                val calories = cachedValues.getCalories()
                if (calories > 0.0) {
                    calories
                } else 0.0
            }
            else -> 0.0
        }

    }

    /**
     * Drops the message when the current session has turned alerts off. Messages with isGeneral
     * true also need the profile's general announcements switch, while alert output passes false
     * and is gated only by the session flag.
     */
    open fun announce(message: String, isUrgent: Boolean = true, isGeneral: Boolean = true) {
        val isEnabledForSession = synchronized(ML) { ML.isEnabledForSession }

        if (!isEnabledForSession) {
            Log.d(TAG, "announce \"$message\" disabled for this user session")
            return
        }

        if (!passesGeneralCfgFilter(isGeneral)) {
            Log.d(TAG, "announce \"$message\" isUrgent=$isUrgent skipped (general disabled)")
            return
        }

        Log.d(TAG, "announce \"$message\" isUrgent=$isUrgent ")
        StdTextToSpeechManager.get().speak(message, isUrgent)
    }

    /**
     * Speaks a fixed phrase as an urgent general announcement, so it is skipped when general
     * announcements are off.
     */
    fun announceWorkoutDiscarded() {
        announce(getString(R.string.workout_alert_phrase_workout_discarded))
    }

    fun announceWorkoutSaving() {
        announce(getString(R.string.workout_alert_phrase_workout_saving))
    }

    /**
     * The return inside the inline forEach leaves the function directly, and the lock is released
     * as the synchronized block exits.
     */
    fun hasLapAlert(): Boolean {
        synchronized(ML) {
            ML.myAlerts.forEach {
                if (it.alert.triggerType == KCruxBoltAlertTriggerType.LAP) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * STOP sets this back to true, so a change lasts only until the current session ends.
     */
    fun setAlertsEnabledForSession(enabled: Boolean) {
        synchronized(ML) {
            ML.isEnabledForSession = enabled
        }
    }

    //**********************************************************************
    // Private Methods
    //**********************************************************************

    private fun triggerAll(triggerType: KCruxBoltAlertTriggerType) {
        // Fires every loaded alert of one event type. These firings never touch triggerCount or
        // xOfLastTrigger, so the alert fires on each matching event whatever its repeat setting.
        val alerts = synchronized(ML) {
            ML.myAlerts.filter { it.alert.triggerType == triggerType }
        }

        Log.v(TAG, "triggerAll triggering all " + alerts.size + " " + triggerType + " alerts")

        alerts.forEach {
            trigger(it.alert)
        }
    }

    /**
     * Trigger the specified alert with text to speech audio.
     */
    protected open fun trigger(kAlert: KCloudWorkoutAlert) {
        // Custom text is spoken first, then each listed metric in order. Metrics whose current
        // value is unknown are left out silently.
        Log.v(TAG, "trigger $kAlert")

        if (kAlert.isAudio) {
            val text = kAlert.customText
            if (text.isNotEmpty()) {
                announce(text, false, false)
            }

            kAlert.defnTypes.forEach {
                val cruxDefn = CruxDefnUtils.getCruxDefn(it.code)
                val value = StdApp.getValue(cruxDefn)
                if (value.isKnown()) {
                    announceMetric(it, value)
                }
            }
        }
    }

    /**
     * Builds a phrase for one metric by filling the type's template with the value formatted for
     * the profile's workout type, then speaks it as non-urgent and non-general. Types with no
     * branch here are only logged.
     */
    private fun announceMetric(defnType: KCruxDefnType?, value: StdValue) {
        Log.v(TAG, "announceMetric", defnType, value)

        val wt = StdCfgProfile.getWorkoutType(null, null)

        var formattedTime: String?

        when (defnType) {

            KCruxDefnType.CALORIES_WORKOUT -> {
                val s = getString(getStringId(defnType, wt), value.fmtValue(fmtSession(wt)))
                announce(s, false, false)
            }

            KCruxDefnType.CADENCE, KCruxDefnType.CADENCE_AVG, KCruxDefnType.CADENCE_LAP_AVG, KCruxDefnType.CADENCE_LAST_LAP_AVG -> {
                val s = getString(getStringId(defnType, wt), value.fmtValue(fmtSession(wt)))
                announce(s, false, false)
            }

            KCruxDefnType.DISTANCE, KCruxDefnType.DISTANCE_LAST_LAP, KCruxDefnType.DISTANCE_LAP -> {
                val cruxDefnUnits = getCruxDefnUnits(value, wt)
                // Four unit codes get a spoken unit word from resources. Any other code falls back
                // to the formatter's unit string.
                val cruxDefnUnitString = when (cruxDefnUnits) {

                    11 -> getString(R.string.Kilometers)

                    12 -> getString(R.string.Miles)

                    20 -> getString(R.string.Meters)

                    46 -> getString(R.string.Yards)

                    else -> getCruxDefnUnitString(value, wt)
                }

                val s = getString(getStringId(defnType, wt),
                        value.fmtValue(fmtSession(wt)) + " " + cruxDefnUnitString)

                announce(s, false, false)
            }

            KCruxDefnType.DURATION_ACTIVE, KCruxDefnType.DURATION_ACTIVE_LAST, KCruxDefnType.DURATION_ACTIVE_LAP, KCruxDefnType.DURATION_TOTAL -> {
                // The value is divided by 1000 and rounded to whole seconds. Example: 3725400
                // gives 3725, spoken as "1 hour, 2 minutes, 5 seconds ".
                val convertedSeconds = ((value.getValue() ?: 0.0) / 1000).roundToInt()
                val s = getString(getStringId(defnType, wt), formatTime(convertedSeconds, true))

                announce(s, false, false)
            }

            KCruxDefnType.HEARTRATE, KCruxDefnType.HEARTRATE_AVG, KCruxDefnType.HEARTRATE_LAP_AVG, KCruxDefnType.HEARTRATE_LAST_LAP_AVG, KCruxDefnType.HEARTRATE_ZONE -> {
                val s = getString(getStringId(defnType, wt), value.fmtValue(fmtSession(wt)))
                announce(s, false, false)
            }

            KCruxDefnType.POWER_AVG, KCruxDefnType.POWER_LAP_AVG, KCruxDefnType.POWER_LAST_LAP_AVG, KCruxDefnType.POWER_BIKE, KCruxDefnType.POWER_BIKE_NP, KCruxDefnType.POWER_BIKE_NP_LAST_LAP, KCruxDefnType.POWER_BIKE_NP_LAP, KCruxDefnType.POWER_RUN -> {
                val s = getString(getStringId(defnType, wt), value.fmtValue(fmtSession(wt)))
                announce(s, false, false)
            }

            KCruxDefnType.SPEED, KCruxDefnType.SPEED_AVG, KCruxDefnType.SPEED_LAP_AVG, KCruxDefnType.SPEED_LAST_LAP_AVG -> {
                val cruxDefnUnits = getCruxDefnUnits(value, wt)

                val cruxDefnUnitString: String

                // Both pace codes turn the value into seconds and refuse hours. A pace of an hour
                // or more, or a zero or missing speed (which gives 0 seconds and an empty result),
                // makes formatTime return null, so nothing is spoken. Codes 13 and 14 announce the
                // formatted value with no unit text.
                when (cruxDefnUnits) {
                    // Pace per mile
                    32 -> {
                        val speed = value.getValue()
                        // Example: a value of 2.68224 gives 26.8224 / 2.68224 * 60 = 600 seconds,
                        // spoken as "10 minutes, ".
                        val convertedSeconds = if (speed != null && speed > 0.0) 26.8224 / speed * 60 else 0.0
                        formattedTime = formatTime(convertedSeconds.roundToInt(), false)

                        if (formattedTime == null) {
                            Log.e(TAG, "announceMetric no formattedTime convertedSeconds=$convertedSeconds")
                            return
                        }

                        cruxDefnUnitString = getString(R.string.workout_alert_unit_per_mile)
                    }

                    // Pace per kilometer
                    31 -> {
                        val speed = value.getValue()
                        // Example: a value of 3.3333333334 gives about 300 seconds, spoken as "5
                        // minutes, ".
                        val convertedSeconds = if (speed != null && speed > 0.0) 16.666666667 / speed * 60 else 0.0
                        formattedTime = formatTime(convertedSeconds.roundToInt(), false)

                        if (formattedTime == null) {
                            Log.e(TAG, "announceMetric no formattedTime convertedSeconds=$convertedSeconds")
                            return
                        }

                        cruxDefnUnitString = getString(R.string.workout_alert_unit_per_kilometer)
                    }

                    13, 14 -> {
                        formattedTime = value.fmtValue(fmtSession(wt))
                        cruxDefnUnitString = ""
                    }

                    else -> {
                        formattedTime = value.fmtValue(fmtSession(wt))
                        cruxDefnUnitString = getCruxDefnUnitString(value, wt)
                    }
                }

                val s = getString(getStringId(defnType, wt), formattedTime + " " + cruxDefnUnitString)
                announce(s, false, false)
            }

            else -> Log.v(TAG, "announceMetric unexpected defnType=$defnType")
        }
    }

    /**
     * Reload the audio alerts of the selected profile.
     */
    internal suspend fun refreshAlerts(reason: String): Unit = coroutineScope {
        // Replaces the alert list with the selected profile's alerts that pass isAllowed, all with
        // fresh progress counters. With no selected profile the list is emptied and general
        // announcements are turned off. The database query runs before the lock is taken, and the
        // swap and flag update happen together under it.
        Log.v(TAG, "refreshAlerts [$reason]")

        val kProfile = StdCfgProfile.getSelectedProfile()
        Log.v(TAG, "refreshAlerts kProfile=$kProfile")

        // TODO - Would be more optimal to query specifically for selected profile
        val allAlerts = KDatabaseCache.get().queryAlerts(null, true, false)

        val alerts = if (kProfile != null) {
            allAlerts.filter {
                it.workoutProfileToken == kProfile.token2 && isAllowed(it)
            }
        } else {
            listOf()
        }

        Log.v(TAG, "refreshAlerts alerts=" + alerts.size)

        synchronized(ML) {
            ML.myAlerts.clear()
            alerts.forEach {
                Log.v(TAG, "refreshAlerts $it")
                ML.myAlerts.add(MyAlert(it))
            }

            ML.isGeneralEnabled = kProfile?.generalAudioAnnouncements ?: false
            Log.v(TAG, "refreshAlerts isGeneralEnabled=" + ML.isGeneralEnabled)
        }
    }

    /**
     * Open so that subclasses can narrow which alerts get loaded. Here, only alerts with audio
     * turned on pass.
     */
    protected open fun isAllowed(kAlert: KCloudWorkoutAlert): Boolean {
        if (!kAlert.isAudio) {
            Log.v(TAG, "isAllowed skip alert (disabled) $kAlert")
            return false
        }
        return true
    }

    /**
     * Fetches the formatter session for a workout type, which fmtValue uses to render values.
     */
    private fun fmtSession(wt: Int): StdFormatter.StdFormatterSession = StdFormatter.get(wt)

    /**
     * Spells out a whole number of seconds with singular or plural unit words. Hour and minute
     * parts end in ", " and seconds end in a space. Zero parts are left out. Returns null for a
     * total of zero or less, or when hours are present but not allowed. Example: 61 gives "1
     * minute, 1 second ".
     */
    private fun formatTime(inputTotalSeconds: Int, allowsHours: Boolean): String? {
        val hours = inputTotalSeconds / 3600
        val minutes = inputTotalSeconds % 3600 / 60
        val seconds = inputTotalSeconds % 60

        if (!allowsHours && hours > 0) {
            return null
        }

        val sb = StringBuilder()

        if (hours > 0) {
            if (hours > 1) {
                sb.append(hours.toString()).append(" ").append(getString(R
                        .string.rf_workout_audio_hours)).append(", ")
            } else {
                sb.append(hours.toString()).append(" ").append(getString(R
                        .string.rf_workout_audio_hour)).append(", ")
            }
        }

        if (minutes > 0) {
            if (minutes > 1) {
                sb.append(minutes.toString()).append(" ").append(getString(R
                        .string.rf_workout_audio_minutes)).append(", ")
            } else {
                sb.append(minutes.toString()).append(" ").append(getString(R
                        .string.rf_workout_audio_minute)).append(", ")
            }
        }


        if (seconds > 0) {
            if (seconds > 1) {
                sb.append(seconds.toString()).append(" ").append(getString(R
                        .string.rf_workout_audio_seconds)).append(" ")
            } else {
                sb.append(seconds.toString()).append(" ").append(getString(R
                        .string.rf_workout_audio_second)).append(" ")
            }
        }

        if (sb.length == 0) {
            return null
        }

        return sb.toString()
    }

    /**
     * The returned unit code picks the distance unit word and the pace branch in announceMetric.
     */
    private fun getCruxDefnUnits(value: StdValue, wt: Int) =
            StdFormatter.get(wt).getUnits(value.getCruxDefn(), wt)

    /**
     * Provides the formatter's own unit text, used when a unit code has no dedicated spoken word.
     */
    private fun getCruxDefnUnitString(value: StdValue, wt: Int): String =
            StdFormatter.get(wt).getUnitsStr(value.getCruxDefn(), null)

    //**********************************************************************
    // Listeners
    //**********************************************************************

    private fun onSessionEvent(event: StdSessionManager.Event) {
        // START reloads the alerts before announcing and firing STARTED alerts, so those alerts
        // come from the new profile state. That work runs on a background coroutine. Pause, resume
        // and lap are handled on the calling thread. STOP clears the alerts and re-enables speech
        // for the next session. Other events are ignored.
        Log.v(TAG, "onSessionEvent", event)

        when (event) {
            StdSessionManager.Event.STOP -> {
                synchronized(ML) {
                    ML.myAlerts.clear()
                    ML.isEnabledForSession = true
                }
            }

            StdSessionManager.Event.START -> {
                CoroutineScope(Dispatchers.Default).launch {
                    refreshAlerts("onSessionEvent-START")
                    announce(getString(R.string.workout_alert_phrase_workout_started))
                    triggerAll(KCruxBoltAlertTriggerType.STARTED)
                }
            }

            StdSessionManager.Event.PAUSE_USER, StdSessionManager.Event.PAUSE_AUTO -> {
                announce(getString(R.string.workout_alert_phrase_workout_paused))
                triggerAll(KCruxBoltAlertTriggerType.PAUSED)
            }

            StdSessionManager.Event.RESUME_USER, StdSessionManager.Event.RESUME_AUTO -> {
                announce(getString(R.string.workout_alert_phrase_workout_resumed))
                triggerAll(KCruxBoltAlertTriggerType.RESUMED)
            }

            StdSessionManager.Event.LAP -> triggerAll(KCruxBoltAlertTriggerType.LAP)

            else -> {
            }
        }
    }

    /**
     * Only general messages depend on the profile switch, and all others pass.
     */
    private fun passesGeneralCfgFilter(isGeneral: Boolean): Boolean {
        return if (isGeneral) {
            synchronized(ML) { ML.isGeneralEnabled }
        } else {
            true
        }
    }

}
