/*
 * Passes the given plan list, unchanged, straight to the plans callback's onComplete.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudPlan

internal suspend fun QueryCustomAlertsComplete(callback: KEntityJavaUtils.KCloudPlansCallback, kPlans: List<KCloudPlan>) {
    callback.onComplete(kPlans)
}
