/*
 * Converts a cloud plan's downloaded JSON file into the device plan file through the native
 * converter wrapper. Both file paths are checked first and the wrapper is created only after that.
 * The description is set, the conversion runs, and the outcome is logged with the elapsed uptime.
 * Failures are only logged; nothing is returned or thrown to the caller.
 */
package com.ralrevio.support.kc.kadapter

import com.ralrevio.common.datatypes.TimePeriod
import com.ralrevio.common.log.Log
import com.ralrevio.common.log.ToString
import com.ralrevio.cruxjni.crux.plan.CruxPlanConverterWahoo
import com.ralrevio.kotlin_common.adapter.KPlanAdapter
import com.ralrevio.kotlin_common.database.entity.KCloudPlan
import com.ralrevio.kotlin_common.platform.file.KFile
import com.ralrevio.kotlin_common.utils.KStringify

class StdKPlanAdapter : KPlanAdapter {
    private val TAG = "StdKPlanAdapter"

    override fun convertCloudJsonToElemntPlan(plan: KCloudPlan) {
        // Uptime start, used to report how long the conversion took in the final log.
        val startTimeMs = TimePeriod.upTimeMs()
        Log.v(TAG, "convertCloudJsonToElemntPlan", plan)
        val jsonFile: KFile? = plan.localFileJson
        if (jsonFile == null) {
            Log.e(TAG, "convertCloudJsonToElemntPlan no jsonFile", plan)
            return
        }
        val localPlanFile: KFile? = plan.localFilePlan
        if (localPlanFile == null) {
            Log.e(TAG, "convertCloudJsonToElemntPlan no planFile", plan)
            return
        }
        // The converter is created only once both file paths are known, so no early return
        // leaves one behind.
        val cruxPlanConverterWrapper = CruxPlanConverterWahoo.createWrapper()
        cruxPlanConverterWrapper.setDescription(plan.description)
        Log.v(
            TAG,
            "convertCloudJsonToElemntPlan convert",
            ToString.path(jsonFile.absolutePath),
            ToString.path(localPlanFile.absolutePath)
        )
        val errorCode: Int =
            cruxPlanConverterWrapper.convert(jsonFile.absolutePath, localPlanFile.absolutePath)
        // Zero counts as success; any other code is a failure that is logged with its value but
        // not passed on.
        val success = errorCode == 0
        Log.ve(
            TAG,
            success,
            "convertCloudJsonToElemntPlan convert ${KStringify.ok(success)} $errorCode took ${
                TimePeriod.upTimeElapsedMs(startTimeMs)
            }ms"
        )
        // Reached on both success and failure, since errorCode does not change the flow, so the
        // wrapper is released either way.
        cruxPlanConverterWrapper.destroy()
    }
}
