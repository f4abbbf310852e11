/*
 * No-op KSensorAdapter used when none is registered: every list is empty, pairing yields null, and
 * each Boolean operation reports false.
 */
package com.ralrevio.kotlin_common.adapter.sensor

import com.ralrevio.kotlin_common.database.entity.KCloudPlan
import com.ralrevio.kotlin_common.database.entity.KCloudRoute

/**
 * A stateless singleton, so every fallback lookup shares this one instance.
 */
internal object KSensorAdapterStub : KSensorAdapter  {

    override fun getElemnts(onlyConnected: Boolean) = emptyList<KSensorElemnt>()

    override fun getDiscoveredSensors() = emptyList<KSensor>()
    override fun getSensors(onlyPaired: Boolean) = emptyList<KSensor>()
    override fun pairSensor(sensorId: Int) : KSensor? = null
    override fun unpairSensor(sensorId: Int) = false
    override fun setSensorDisplayName(sensorId: Int, name: String) = false
    override fun sendOrPendSelectRoute(kRouteId: KCloudRoute.KRouteId, reverse: Boolean) = false
    override fun sendOrPendSelectPlan(kPlanId: KCloudPlan.KPlanId) = false
}
