/*
 * Gathers the workout queries and actions that the host app answers. These cover classifying a
 * KCruxWorkoutType by group, location and outdoor status, reporting live and recovery state,
 * toggling alerts, and turning a file into an encoded delta or upload info. get() resolves the
 * KApp-registered implementation, or logs a warning and returns KWorkoutAdapterStub.
 */
package com.ralrevio.kotlin_common.adapter

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.cloud.model.KCloudWorkoutFileUploadInfo
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutLocationType
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutType
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup
import com.ralrevio.kotlin_common.platform.file.KFile
import com.ralrevio.kotlin_common.utils.KLog

interface KWorkoutAdapter : KAdapter {

    fun getWorkoutTypeGroup(wt: KCruxWorkoutType): KCruxWorkoutTypeGroup

    fun getWorkoutLocationType(wt: KCruxWorkoutType): KCruxWorkoutLocationType

    fun enableWorkoutAlerts(enabled: Boolean): Boolean

    /**
     * The result is nullable, and the stub always returns null.
     */
    fun encodeFitDelta(fitFile: KFile): String?

    fun isOutdoor(wt: KCruxWorkoutType): Boolean

    fun isWorkoutLive(): Boolean

    fun isWorkoutRecoveryInProgress(): Boolean

    fun processWorkoutFileUploadInfo(file: KFile): KCloudWorkoutFileUploadInfo?

    companion object {
        private const val TAG = "KWorkoutAdapter"

        fun get(): KWorkoutAdapter = KApp.get().getAdapter(KWorkoutAdapter::class) ?: run {
            KLog.w(TAG, "no KWorkoutAdapter, using stub")
            KWorkoutAdapterStub
        }
    }
}
