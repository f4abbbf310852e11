/*
 * Carries the metadata for a workout file upload: app type, optional name and notes, connected app
 * ids and an auto-sharing flag.
 */
package com.ralrevio.kotlin_common.cloud.model

import com.ralrevio.kotlin_common.crux.gen.KCruxWahooAppType

data class KCloudWorkoutFileUploadInfo(
    val fitnessAppId: KCruxWahooAppType,
    val workoutName: String?,
    val workoutNotes: String?,
    val connectedAppIds: List<Int>,
    val preventAutoSharing: Boolean
)
