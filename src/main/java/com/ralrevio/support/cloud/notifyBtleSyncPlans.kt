/*
 * Forwards the plan list to onComplete and adds no filtering or sorting of its own.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudPlan

internal suspend fun KEntityJavaUtils.KCloudPlansCallback.notifyBtleSyncPlans(entity: List<KCloudPlan>) =
        onComplete(entity)
