/*
 * Pairs a workout file's processing status with a workout summary id, which may be null.
 */
package com.ralrevio.kotlin_common.cloud.model

import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubCloudStatus

data class KCloudWorkoutFileProcessedStatus(
    val status: KPubSubCloudStatus,
    val workoutSummaryId: Long?
)
