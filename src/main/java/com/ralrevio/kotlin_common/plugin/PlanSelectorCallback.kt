/*
 * Acts as the completion handler for a plan selector: it logs whether a plan came back for the
 * given plan id and completes the plugin call with that outcome.
 */
package com.ralrevio.kotlin_common.plugin

import com.ralrevio.kotlin_common.database.entity.KCloudPlan
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KStringify

internal class PlanSelectorCallback(
    private val planId: KCloudPlan.KPlanId,
    private val call: KPluginCall
) : (KCloudPlan?) -> Unit {
    override fun invoke(plan: KCloudPlan?) {
        KLog.ve("KPluginManager", plan != null, "<< KPlanSelector complete in selectPlan", planId, KStringify.ok(plan != null))
        call.resolveCompleted(plan != null)
    }
}
