/*
 * Passes the alert list unchanged to the callback's onComplete and returns whatever onComplete
 * returns.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutAlert

internal suspend fun KEntityJavaUtils.KCloudAlertsCallback.notifyBtleSyncAlerts(entity: List<KCloudWorkoutAlert>) =
        onComplete(entity)
