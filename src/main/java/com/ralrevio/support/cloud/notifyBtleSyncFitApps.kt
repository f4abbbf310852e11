/*
 * Hands a fitness app list directly to onComplete, so callers must be suspend functions or
 * coroutines.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudFitnessApp

internal suspend fun KEntityJavaUtils.KCloudFitAppsCallback.notifyBtleSyncFitApps(entity: List<KCloudFitnessApp>) =
        onComplete(entity)
