/*
 * Builds, and optionally sends at once, a workout upload whose JSON body carries the whole FIT
 * file as a base64 data URI, along with the file name, app id, time zone, workout name, notes and
 * connected app ids. send takes the file from the StdFitFile and blocks on executeSync, while
 * getNetRequest alone returns an unsent CloudRequest.
 */
package com.ralrevio.support.cloud

import android.util.Base64
import com.ralrevio.common.net.NetResult
import com.ralrevio.support.database.StdDeviceIdManager
import com.ralrevio.support.stdworkout.StdFitFile
import com.ralrevio.support.stdworkout.StdPeriodDao
import java.io.File
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

/**
 * Uploads a workout FIT file as a base64 string inside a JSON body instead of a multipart post.
 */
@Deprecated("Remove when CLOUD fixes multipart support")
class CloudWorkoutFileUploadNoMulti {
    companion object {
        private const val TAG = "CloudWorkoutFileUploadNoMulti"
        fun send(
            cloudId: CloudId,
            activity: StdPeriodDao,
            stdFitFile: StdFitFile,
            workoutNotes: String?,
            connectedAppIds: MutableList<Int>
        ): NetResult {
            val fitFile = stdFitFile.file
            val netRequest = getNetRequest(cloudId, activity, fitFile, workoutNotes, connectedAppIds)
            return netRequest.executeSync()
        }

        fun getNetRequest(
            cloudId: CloudId,
            activity: StdPeriodDao,
            fitFile: File,
            workoutNotes: String?,
            connectedAppIds: MutableList<Int>
        ): CloudRequest {
            val url = CloudServerType.getWorkoutFileUploadUrl(cloudId.cloudServerType, null)
            val workoutFileBase64 =
                Base64.encodeToString(fitFile.readBytes(), Base64.NO_WRAP)
            val fileName = fitFile.name
            val fitnessAppId = StdDeviceIdManager.get().cruxWahooProductTypeApp
            var timeZone = TimeZone.getDefault()
            val timeZoneId = timeZone?.id
            val activityName = activity.name
            val json = JSONObject()
            json.put("file",
                if (workoutFileBase64.startsWith(BASE_64_PREFIX)) workoutFileBase64 else BASE_64_PREFIX + workoutFileBase64)
            json.put("filename", fileName)
            json.put("fitness_app_id", fitnessAppId)
            json.put("time_zone", timeZoneId)
            json.put("workout_name", activityName)
            // With org.json, putting a null value removes the key, so null notes or a null time
            // zone id leave that field out of the body.
            json.put("workout_notes", workoutNotes)
            val array = JSONArray()
            for (dataCollectorId in connectedAppIds) {
                // Every connected id except 9999 is sent, in list order.
                if (dataCollectorId != 9999) array.put(dataCollectorId)
            }
            json.put("connected_app_ids", array)
            json.put("prevent_auto_sharing", false)
            val netObj = CloudRequest(url, 1, cloudId.accessToken, TAG)
            netObj.set(json)
            return netObj
        }

        private const val BASE_64_PREFIX = "data:application/vnd.fit;base64,"
    }
}
