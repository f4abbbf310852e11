/*
 * Wraps a native object that holds race-run settings: pace units, metric splits, auto-lap popups
 * and a split-based pace plan for a course. The constructor creates the native object, and every
 * method then passes its handle, mCppObj, to a matching external function. decode loads the state
 * from bytes, and encode produces bytes from the current state. Only decode and encode call
 * checkLoadCrux first; the getters and setters call native code directly.
 */
package com.ralrevio.crux.codecs.bolt

import com.ralrevio.common.log.Log
import com.ralrevio.crux.CruxObject

class CruxBoltRaceRunCfg(paceUnitsMetric: Boolean) : CruxObject() {
    companion object {
        private const val TAG = "CruxBoltRaceRunCfg"
    }

    /**
     * Supplies this class's constant log tag through the CruxObject override.
     */
    override fun TAG() = TAG

    /**
     * Creates the native object with the initial pace-unit flag and registers its handle through
     * initCppObj. Every other method depends on that handle, so this must run first.
     */
    init {
        initCppObj(create_cpp_obj(paceUnitsMetric))
    }

    fun clearCourse() {
        clear_course(mCppObj)
    }

    /**
     * Sends the whole array with its size as the length. Returns false without a native call when
     * checkLoadCrux fails; otherwise returns the native decode result.
     */
    fun decode(data: ByteArray): Boolean {
        if (!checkLoadCrux()) return false
        return decode(mCppObj, data, data.size)
    }

    /**
     * Encoding takes two steps. The native encode call produces no return value, and its output is
     * read back as response 0. A missing response or array is logged and yields null, as does a
     * failed checkLoadCrux.
     */
    fun encode(): ByteArray? {
        if (!checkLoadCrux()) return null
        encode(mCppObj)
        val cruxResponse = getCruxResponse(0)
        if (cruxResponse == null) {
            Log.e(TAG, "encode no CruxResponse")
            return null
        }
        val cruxResponseArray = cruxResponse.getArray("")
        if (cruxResponseArray == null) {
            Log.e(TAG, "encode no CruxResponseArray")
            return null
        }
        return cruxResponseArray.asByteArray()
    }

    /**
     * The argument order is duration then distance, the reverse of the method below; each one
     * passes its arguments to native code in that same order.
     */
    fun getPacePlanAheadBehindDistanceAtDuration(durationSec: Float, distanceM: Float): Float {
        return get_pace_plan_ahead_behind_distance_at_duration(mCppObj, durationSec, distanceM)
    }

    fun getPacePlanAheadBehindDurationAtDistance(distanceM: Float, durationSec: Float): Float {
        return get_pace_plan_ahead_behind_duration_at_distance(mCppObj, distanceM, durationSec)
    }

    fun getPacePlanDistanceAtDuration(durationSec: Float): Float {
        return get_pace_plan_distance_at_duration(mCppObj, durationSec)
    }

    fun getPacePlanDurationAtDistance(distanceM: Float): Float {
        return get_pace_plan_duration_at_distance(mCppObj, distanceM)
    }

    /**
     * Split indexes passed to the per-split getters and setters below are handed to native code
     * unchecked, so callers should keep them within this count.
     */
    fun getPacePlanSplitCount(): Int {
        return get_pace_plan_split_count(mCppObj)
    }

    fun getPacePlanSplitDurationSec(splitIndex: Int): Float {
        return get_pace_plan_split_duration_sec(mCppObj, splitIndex)
    }

    fun getPacePlanSplitSpeedMps(splitIndex: Int): Float {
        return get_pace_plan_split_speed_mps(mCppObj, splitIndex)
    }

    fun isAutoLapPopupsEnabled(): Boolean {
        return is_auto_lap_popups_enabled(mCppObj)
    }

    fun isMetricSplits(): Boolean {
        return is_metric_splits(mCppObj)
    }

    fun isPacePlanEnabled(): Boolean {
        return is_pace_plan_enabled(mCppObj)
    }

    fun isPaceUnitsMetric(): Boolean {
        return is_pace_units_metric(mCppObj)
    }

    fun isSlowFirstSplit(): Boolean {
        return is_slow_first_split(mCppObj)
    }

    /**
     * The name describes the effect; the recalculation itself happens in native code.
     */
    fun resetPacePlanToEvenSplits() {
        reset_pace_plan_to_even_splits(mCppObj)
    }

    fun setAutoLapPopupsEnabled(isAutoLapPopupsEnabled: Boolean) {
        set_auto_lap_popups_enabled(mCppObj, isAutoLapPopupsEnabled)
    }

    /**
     * All five course values go to native code in one call; clearCourse is the matching call that
     * removes them.
     */
    fun setCourse(
        courseToken: String,
        courseName: String,
        metricSplits: Boolean,
        splitCount: Int,
        splitSpeedsMps: Float,
    ) {
        set_course(mCppObj, courseToken, courseName, metricSplits, splitCount, splitSpeedsMps)
    }

    fun setMetricSplits(metricSplits: Boolean) {
        set_metric_splits(mCppObj, metricSplits)
    }

    fun setPacePlanEnabled(pacePlanEnabled: Boolean) {
        set_pace_plan_enabled(mCppObj, pacePlanEnabled)
    }

    fun setPacePlanSlowFirstSplit(slowFirstSplit: Boolean) {
        set_pace_plan_slow_first_split(mCppObj, slowFirstSplit)
    }

    /**
     * Sets the split count and resets the splits to even in one native call; the native function
     * name includes pace_plan, unlike this method's name.
     */
    fun setPaceSplitCountAndResetToEvenSplits(splitCount: Int) {
        set_pace_plan_split_count_and_reset_to_even_splits(mCppObj, splitCount)
    }

    fun setPacePlanSplitSpeedMps(splitIndex: Int, speedMps: Float) {
        set_pace_plan_split_speed_mps(mCppObj, splitIndex, speedMps)
    }

    /**
     * Changes the total duration and resets the splits to even, so any per-split speeds set before
     * this call are replaced.
     */
    fun setPacePlanTotalDurationAndResetToEvenSplits(totalDurationSec: Float) {
        set_pace_plan_total_duration_and_reset_to_even_splits(mCppObj, totalDurationSec)
    }

    fun setPaceUnitsMetric(paceUnitsMetric: Boolean) {
        set_pace_units_metric(mCppObj, paceUnitsMetric)
    }

    //
    // CruxObject (NATIVE API)
    //
    private external fun create_cpp_obj(pace_units_metric: Boolean): Long
    /**
     * Routes CruxObject's destroy hook to the native destructor for the handle it is given.
     */
    override fun onDestroyCppObj(cppObjToDestroy: Long) = destroy_cpp_obj(cppObjToDestroy)
    private external fun destroy_cpp_obj(cppObj: Long)

    /**
     * Each external function below takes the handle from create_cpp_obj as cppObj and needs its
     * native implementation loaded before it is called.
     */
    private external fun decode(
        cppObj: Long,
        data: ByteArray,
        length: Int,
    ): Boolean

    private external fun encode(cppObj: Long)

    private external fun clear_course(cppObj: Long)
    private external fun get_pace_plan_ahead_behind_distance_at_duration(
        cppObj: Long,
        duration_sec: Float,
        distance_m: Float,
    ): Float

    private external fun get_pace_plan_ahead_behind_duration_at_distance(
        cppObj: Long,
        distance_m: Float,
        duration_sec: Float,
    ): Float

    private external fun get_pace_plan_distance_at_duration(
        cppObj: Long,
        duration_sec: Float,
    ): Float

    private external fun get_pace_plan_duration_at_distance(
        cppObj: Long,
        distance_m: Float,
    ): Float

    private external fun get_pace_plan_split_count(cppObj: Long): Int

    private external fun get_pace_plan_split_duration_sec(
        cppObj: Long,
        split_index: Int,
    ): Float

    private external fun get_pace_plan_split_speed_mps(
        cppObj: Long,
        split_index: Int,
    ): Float

    private external fun is_auto_lap_popups_enabled(cppObj: Long): Boolean
    private external fun is_metric_splits(cppObj: Long): Boolean
    private external fun is_pace_plan_enabled(cppObj: Long): Boolean
    private external fun is_pace_units_metric(cppObj: Long): Boolean
    private external fun is_slow_first_split(cppObj: Long): Boolean
    private external fun reset_pace_plan_to_even_splits(cppObj: Long)
    private external fun set_auto_lap_popups_enabled(
        cppObj: Long,
        auto_lap_popups_enabled: Boolean,
    )

    private external fun set_course(
        cppObj: Long,
        course_token: String,
        course_name: String,
        metric_splits: Boolean,
        split_count: Int,
        split_speeds_mps: Float,
    )

    private external fun set_metric_splits(
        cppObj: Long,
        metric_splits: Boolean,
    )

    private external fun set_pace_plan_enabled(
        cppObj: Long,
        pace_plan_enabled: Boolean,
    )

    private external fun set_pace_plan_slow_first_split(
        cppObj: Long,
        slow_first_split: Boolean,
    )

    private external fun set_pace_plan_split_count_and_reset_to_even_splits(
        cppObj: Long,
        split_count: Int,
    )

    private external fun set_pace_plan_split_speed_mps(
        cppObj: Long,
        split_index: Int,
        speed_mps: Float,
    )

    private external fun set_pace_plan_total_duration_and_reset_to_even_splits(
        cppObj: Long,
        total_duration_sec: Float,
    )

    private external fun set_pace_units_metric(
        cppObj: Long,
        pace_units_metric: Boolean,
    )
}
