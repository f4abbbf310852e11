/*
 * Passes a possibly null workout alert unchanged to the callback's onComplete, synchronously on
 * the calling thread.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutAlert

internal fun deliverAlert(callback : KEntityJavaUtils.KCloudAlertCallback,
                        entity: KCloudWorkoutAlert?) {

    callback.onComplete(entity)
}
