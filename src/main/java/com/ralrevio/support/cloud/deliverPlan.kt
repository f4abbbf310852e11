/*
 * Forwards a possibly null plan as it is to the callback's onComplete, synchronously.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudPlan

internal fun deliverPlan(callback : KEntityJavaUtils.KCloudPlanCallback,
                         kPlan: KCloudPlan?) {

    callback.onComplete(kPlan)
}
