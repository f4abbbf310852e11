/*
 * Entry point for sensor operations: listing sensors and elemnts, pairing, unpairing, renaming,
 * and selecting routes and plans. Callers obtain it through get(), which asks KApp for the
 * registered adapter and falls back to KSensorAdapterStub, so it never returns null.
 */
package com.ralrevio.kotlin_common.adapter.sensor

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.adapter.KAdapter
import com.ralrevio.kotlin_common.database.entity.KCloudPlan
import com.ralrevio.kotlin_common.database.entity.KCloudRoute
import com.ralrevio.kotlin_common.utils.KLog

interface KSensorAdapter : KAdapter {

    fun getElemnts(onlyConnected: Boolean) : List<KSensorElemnt>

    fun getDiscoveredSensors() : List<KSensor>

    fun getSensors(onlyPaired: Boolean) : List<KSensor>

    fun pairSensor(sensorId: Int) : KSensor?

    fun unpairSensor(sensorId: Int) : Boolean

    fun setSensorDisplayName(sensorId: Int, name: String) : Boolean

    fun sendOrPendSelectRoute(kRouteId: KCloudRoute.KRouteId, reverse: Boolean) : Boolean

    fun sendOrPendSelectPlan(kPlanId: KCloudPlan.KPlanId) : Boolean

    companion object {

        private const val TAG = "KSensorAdapter"

        /**
         * The fallback is not cached, so every call that finds no adapter logs the warning again.
         */
        fun get() : KSensorAdapter {
            return KApp.get().getAdapter(KSensorAdapter::class) ?: run {
                KLog.w(TAG, "no KSensorAdapter, using stub")
                KSensorAdapterStub
            }
        }

    }
}
