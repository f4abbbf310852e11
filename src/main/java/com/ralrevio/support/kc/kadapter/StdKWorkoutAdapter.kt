/*
 * Answers workout questions for shared code. Workout-type properties come from native
 * CruxWorkoutType_ lookups keyed by the type's code. Live and recovery state come from
 * StdSessionManager, and alerts are toggled on the optional StdWorkoutAlerter. encodeFitDelta
 * reads a FIT file, gzips its bytes and returns them as a single-line Base64 string.
 */
package com.ralrevio.support.kc.kadapter

import android.util.Base64
import com.ralrevio.common.codecs.GZipHelper
import com.ralrevio.common.io.FileHelper
import com.ralrevio.common.log.Log
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_
import com.ralrevio.kotlin_common.adapter.KWorkoutAdapter
import com.ralrevio.kotlin_common.cloud.model.KCloudWorkoutFileUploadInfo
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutLocationType
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutType
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup
import com.ralrevio.kotlin_common.platform.file.KFile
import com.ralrevio.support.database.StdFileManager
import com.ralrevio.support.stdworkout.StdSessionManager
import com.ralrevio.support.stdworkout.StdWorkoutAlerter
import java.io.File

class StdKWorkoutAdapter : KWorkoutAdapter {

    override fun enableWorkoutAlerts(enabled: Boolean): Boolean {
        // When opt yields no alerter the result is false; true means the session setting was
        // applied.
        val alerter: StdWorkoutAlerter = StdWorkoutAlerter.opt() ?: return false
        alerter.setAlertsEnabledForSession(enabled)
        return true
    }

    override fun getWorkoutLocationType(wt: KCruxWorkoutType): KCruxWorkoutLocationType {
        val locationType = CruxWorkoutType_.get_workout_location_type(wt.code)
        // Native codes without a matching enum value map to UNKNOWN.
        return KCruxWorkoutLocationType.fromCode(locationType, KCruxWorkoutLocationType.UNKNOWN)
    }

    override fun getWorkoutTypeGroup(wt: KCruxWorkoutType): KCruxWorkoutTypeGroup {
        val group = CruxWorkoutType_.get_group_from_workout(wt.code)
        // Unmatched group codes likewise fall back to UNKNOWN.
        return KCruxWorkoutTypeGroup.fromCode(group, KCruxWorkoutTypeGroup.UNKNOWN)
    }

    override fun isOutdoor(wt: KCruxWorkoutType): Boolean {
        // Read fresh from the native lookup on each call; nothing is cached here.
        return CruxWorkoutType_.is_outdoor(wt.code)
    }

    override fun isWorkoutLive(): Boolean {
        return StdSessionManager.get().isLive
    }

    override fun isWorkoutRecoveryInProgress(): Boolean {
        return StdSessionManager.get().isRecovering
    }

    override fun processWorkoutFileUploadInfo(file: KFile): KCloudWorkoutFileUploadInfo? {
        return null
    }

    override fun encodeFitDelta(fitFile: KFile): String? {
        // A failure to resolve or to read the file returns null after logging, and the caller
        // cannot tell which step failed.
        val realFile: File? = StdFileManager.toFile(fitFile)
        if (realFile == null) {
            Log.e(TAG, "encodeFitDelta toFile FAILED", fitFile)
            return null
        }
        val bytes = FileHelper.readBytes(realFile)
        if (bytes == null) {
            Log.e(TAG, "encodeFitDelta readBytes FAILED", fitFile)
            return null
        }
        val gzipped = GZipHelper.compress(bytes)
        // Logs the byte counts before and after compression, for example 2000B to 600B.
        Log.v(TAG, "encodeFitDelta compress ${bytes.size}B to ${gzipped.size}B")
        // NO_WRAP keeps the output on one line with no newlines; for example 4 gzipped bytes
        // become 8 characters, including padding.
        return Base64.encodeToString(gzipped, Base64.NO_WRAP)
    }

    companion object {
        private const val TAG = "StdKWorkoutAdapter"
    }
}
