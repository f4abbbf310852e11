/*
 * Passes a possibly null segment unchanged to the callback's onComplete, synchronously on the
 * calling thread.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudSegment

internal fun deliverSegment(callback : KEntityJavaUtils.KCloudSegmentCallback,
                            entity: KCloudSegment?) {

    callback.onComplete(entity)
}
