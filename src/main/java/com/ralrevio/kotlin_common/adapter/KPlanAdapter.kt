/*
 * Hands a KCloudPlan to the host app for conversion; the method returns nothing, so any result
 * stays on the host side. When no implementation is registered, get() logs at error level rather
 * than warning before returning KPlanAdapterStub.
 */
package com.ralrevio.kotlin_common.adapter

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.database.entity.KCloudPlan
import com.ralrevio.kotlin_common.utils.KLog

/**
 * KPlanAdapter provides Plan support.
 */
interface KPlanAdapter : KAdapter {

    fun convertCloudJsonToElemntPlan(plan: KCloudPlan)

    companion object {
        private const val TAG = "KPlanAdapter"
        fun get(): KPlanAdapter = KApp.get().getAdapter(KPlanAdapter::class) ?: run {
            KLog.e(TAG, "no KPlanAdapter, using stub")
            KPlanAdapterStub
        }
    }
}
