/*
 * Carries a user's training settings for a workout session and writes them into the shared
 * configuration store. applyToCfg writes the heart-rate and power zone ceilings through the
 * configuration manager, then body metrics and thresholds through the user helper, and finally
 * overwrites a process-wide auto-pause default. The values take effect only when applyToCfg is
 * called.
 */
package com.ralrevio.wsm.api.model

import com.ralrevio.common.datatypes.Distance
import com.ralrevio.common.datatypes.TimeInstant
import com.ralrevio.common.datatypes.Weight
import com.ralrevio.support.database.StdCfgDefaults
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.database.StdCfgType
import com.ralrevio.support.database.StdCfgUser
import java.util.Calendar

class WFWorkoutSessionConfigurationData (
        var hrZoneCfg: Array<Float>,
        var pwrZoneCfg: Array<Float>,
        var wheelCirumference: Float,
        var timezone: String,
        var ftp: Int,
        var gender: Int,
        var heartrateMax: Int,
        var heightCm: Double,
        var weightKg: Double,
        var age: Int,
        var autoPauseEnabled: Boolean,
        var workoutType: Int?

) {
    companion object {
        private const val TAG = "WFWorkoutSessionConfigurationData"
    }

    /**
     * Needs at least four hrZoneCfg entries and seven pwrZoneCfg entries; shorter arrays throw
     * ArrayIndexOutOfBoundsException after the earlier values are already written.
     */
    fun applyToCfg(){
        //First the user
        val manager = StdCfgManager.get()
        // One timestamp is shared by every zone write, so they all record the same change time.
        val nowMs = TimeInstant.nowMs()

        // toInt truncates zone ceilings toward zero, so 142.9 is stored as 142.
        manager.setUserValue(StdCfgType.HR_ZONE_1_CEIL, hrZoneCfg[0].toInt(),
                nowMs, "WFWorkoutSessionConfigurationData-applyToCfg")
        manager.setUserValue(StdCfgType.HR_ZONE_2_CEIL, hrZoneCfg[1].toInt(),
                nowMs, "WFWorkoutSessionConfigurationData-applyToCfg")
        manager.setUserValue(StdCfgType.HR_ZONE_3_CEIL, hrZoneCfg[2].toInt(),
                nowMs, "WFWorkoutSessionConfigurationData-applyToCfg")
        manager.setUserValue(StdCfgType.HR_ZONE_4_CEIL, hrZoneCfg[3].toInt(),
                nowMs, "WFWorkoutSessionConfigurationData-applyToCfg")

        // The power zone count is fixed at seven, matching the seven ceilings written below; any
        // extra pwrZoneCfg entries are ignored.
        manager.setUserValue(StdCfgType.PWR_ZONE_COUNT, 7 .toInt(),
                nowMs, "WFWorkoutSessionConfigurationData-applyToCfg")

        manager.setUserValue(StdCfgType.PWR_ZONE_1_CEIL, pwrZoneCfg[0].toInt(),
                nowMs, "WFWorkoutSessionConfigurationData-applyToCfg")
        manager.setUserValue(StdCfgType.PWR_ZONE_2_CEIL, pwrZoneCfg[1].toInt(),
                nowMs, "WFWorkoutSessionConfigurationData-applyToCfg")
        manager.setUserValue(StdCfgType.PWR_ZONE_3_CEIL, pwrZoneCfg[2].toInt(),
                nowMs, "WFWorkoutSessionConfigurationData-applyToCfg")
        manager.setUserValue(StdCfgType.PWR_ZONE_4_CEIL, pwrZoneCfg[3].toInt(),
                nowMs, "WFWorkoutSessionConfigurationData-applyToCfg")
        manager.setUserValue(StdCfgType.PWR_ZONE_5_CEIL, pwrZoneCfg[4].toInt(),
                nowMs, "WFWorkoutSessionConfigurationData-applyToCfg")
        manager.setUserValue(StdCfgType.PWR_ZONE_6_CEIL, pwrZoneCfg[5].toInt(),
                nowMs, "WFWorkoutSessionConfigurationData-applyToCfg")
        manager.setUserValue(StdCfgType.PWR_ZONE_7_CEIL, pwrZoneCfg[6].toInt(),
                nowMs, "WFWorkoutSessionConfigurationData-applyToCfg")


        // Height and weight are wrapped in unit types, from centimeters and kilograms, before they
        // are stored.
        StdCfgUser.setFtp(ftp, "WFWorkoutSessionConfigurationData-applyToCfg")
        StdCfgUser.setGenderType(gender, "WFWorkoutSessionConfigurationData-applyToCfg")
        StdCfgUser.setHrMax(heartrateMax, "WFWorkoutSessionConfigurationData-applyToCfg")
        StdCfgUser.setHeight(Distance.fromCentimeters(heightCm), "WFWorkoutSessionConfigurationData-applyToCfg")
        StdCfgUser.setWeight(Weight.fromKg(weightKg), "WFWorkoutSessionConfigurationData-applyToCfg")
        // The birth date is age years before today, so the stored age reads back as given.
        StdCfgUser.setDob(TimeInstant.fromCalendar(Calendar.getInstance().apply { add(Calendar.YEAR, -age) }), "WFWorkoutSessionConfigurationData-applyToCfg")


        // This sets a shared default rather than a per-user value, so it affects every later
        // reader of that default in the process.
        StdCfgDefaults.DEFAULT_AUTO_PAUSE_ENABLED = autoPauseEnabled
    }
}
