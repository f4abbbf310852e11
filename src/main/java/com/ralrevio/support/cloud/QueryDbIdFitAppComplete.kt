/*
 * Passes the fitness app result, null included, straight to the callback's onComplete.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudFitnessApp

internal suspend fun QueryDbIdFitAppComplete(callback: KEntityJavaUtils.KCloudFitAppCallback, result: KCloudFitnessApp?) {
    callback.onComplete(result)
}
