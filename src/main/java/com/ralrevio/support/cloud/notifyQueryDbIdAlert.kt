/*
 * Passes a possibly null alert to onComplete, so a null alert reaches the callback unchanged.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutAlert

internal suspend fun KEntityJavaUtils.KCloudAlertCallback.notifyQueryDbIdAlert(entity: KCloudWorkoutAlert?) =
        onComplete(entity)
