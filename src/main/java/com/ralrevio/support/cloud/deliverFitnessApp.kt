/*
 * Passes a possibly null fitness app entity unchanged to the callback's onComplete, on the calling
 * thread.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudFitnessApp

internal fun deliverFitnessApp(callback : KEntityJavaUtils.KCloudFitAppCallback,
                       entity: KCloudFitnessApp?) {

    callback.onComplete(entity)
}
