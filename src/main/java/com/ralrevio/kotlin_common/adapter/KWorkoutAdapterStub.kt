/*
 * Fallback used when no workout adapter is registered. Classification answers UNKNOWN or false, no
 * workout is reported live or recovering, alert toggling reports false, and both file methods
 * return null.
 */
package com.ralrevio.kotlin_common.adapter

import com.ralrevio.kotlin_common.cloud.model.KCloudWorkoutFileUploadInfo
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutLocationType
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutType
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup
import com.ralrevio.kotlin_common.platform.file.KFile

internal object KWorkoutAdapterStub : KWorkoutAdapter {

    override fun getWorkoutTypeGroup(wt: KCruxWorkoutType): KCruxWorkoutTypeGroup = KCruxWorkoutTypeGroup.UNKNOWN

    override fun getWorkoutLocationType(wt: KCruxWorkoutType): KCruxWorkoutLocationType = KCruxWorkoutLocationType.UNKNOWN

    /**
     * Returns false whatever value enabled has, and changes no state.
     */
    override fun enableWorkoutAlerts(enabled: Boolean): Boolean = false

    override fun encodeFitDelta(fitFile: KFile): String? = null

    /**
     * Returns false for every workout type, since the stub has no way to classify one.
     */
    override fun isOutdoor(wt: KCruxWorkoutType): Boolean = false

    override fun isWorkoutLive(): Boolean = false

    override fun isWorkoutRecoveryInProgress(): Boolean = false

    override fun processWorkoutFileUploadInfo(file: KFile): KCloudWorkoutFileUploadInfo? = null
}
