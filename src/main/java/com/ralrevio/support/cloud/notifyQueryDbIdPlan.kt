/*
 * Sends a nullable plan to onComplete, and null is forwarded rather than filtered out.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudPlan

internal suspend fun KEntityJavaUtils.KCloudPlanCallback.notifyQueryDbIdPlan(entity: KCloudPlan?) =
        onComplete(entity)
