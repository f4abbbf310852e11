package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudPlan

// Orders plans by update time, newest first
internal class KEntityJavaUtilsQueryPlanTokenSuspendedComparator : Comparator<KCloudPlan> {
    /**
     * Arguments are swapped on purpose: a plan at 200 against one at 100 yields negative, so 200
     * sorts first.
     */
    override fun compare(plan: KCloudPlan, other: KCloudPlan): Int = compareValues(other.updateTimeMs, plan.updateTimeMs)
}
