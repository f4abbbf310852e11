/*
 * Passes a nullable plan to the same onComplete that notifyQueryDbIdPlan calls, so the two behave
 * identically.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudPlan

internal suspend fun KEntityJavaUtils.KCloudPlanCallback.notifyQueryPlanId(entity: KCloudPlan?) =
        onComplete(entity)
