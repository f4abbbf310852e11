/*
 * Fallback that ignores the plan, so no conversion happens without a registered host adapter.
 */
package com.ralrevio.kotlin_common.adapter

import com.ralrevio.kotlin_common.database.entity.KCloudPlan

internal object KPlanAdapterStub : KPlanAdapter{
    override fun convertCloudJsonToElemntPlan(plan: KCloudPlan) {
    }
}
