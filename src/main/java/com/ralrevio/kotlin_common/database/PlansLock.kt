/*
 * Subclasses KMustLock and holds a KDatabaseCache.Maps of KCloudPlan entries created for
 * KEntityType.PLAN.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudPlan
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.platform.KMustLock

internal class PlansLock : KMustLock() {

    val maps = KDatabaseCache.Maps<KCloudPlan>(KEntityType.PLAN)
}
