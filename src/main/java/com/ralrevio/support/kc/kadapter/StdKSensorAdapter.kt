/*
 * Exposes StdSensorManager's sensors and sensor elements to shared code as lists of the shared
 * types. Queries are built with StdSensorQuery. Pairing and unpairing look a sensor up by id and
 * hand it to StdSensorProfileManager, returning null or false when the id is unknown. Plan and
 * route selection go straight to StdSensorManager, and display names are written to StdCfgSensor.
 */
package com.ralrevio.support.kc.kadapter

import com.ralrevio.common.log.Log
import com.ralrevio.common.util.Array
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.kotlin_common.adapter.sensor.KSensor
import com.ralrevio.kotlin_common.adapter.sensor.KSensorAdapter
import com.ralrevio.kotlin_common.adapter.sensor.KSensorElemnt
import com.ralrevio.kotlin_common.database.entity.KCloudPlan
import com.ralrevio.kotlin_common.database.entity.KCloudRoute
import com.ralrevio.support.database.StdCfgSensor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorElemnt
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import com.ralrevio.support.stdsensors.StdSensorQuery

class StdKSensorAdapter : KSensorAdapter {

    override fun getElemnts(onlyConnected: Boolean): List<KSensorElemnt> {
        val sensorElemntList: Collection<StdSensorElemnt> =
            StdSensorManager.get().getElemnts(onlyConnected)
        // Copying into a List works without per-item conversion because each StdSensorElemnt is
        // used as a KSensorElemnt.
        return sensorElemntList.toList()
    }


    override fun getSensors(onlyPaired: Boolean): List<KSensor> {
        // The query starts without the paired restriction, which is added only when onlyPaired is
        // true.
        var filter: StdSensorQuery = StdSensorQuery()
        if (onlyPaired) {
            // The result is assigned back, so the paired restriction is carried by the query
            // passed to getSensors.
            filter = filter.isPairedToAny()
        }
        // Array here is the imported com.ralrevio.common.util.Array, not Kotlin's built-in array.
        val stdSensors: Array<StdSensor> = StdSensorManager.get().getSensors(filter)
        return stdSensors.toList()
    }

    override fun getDiscoveredSensors(): List<KSensor> {
        val query: StdSensorQuery = StdSensorQuery()
        // Limited to newly discovered sensors, with the right power pedal and KICKR CLIMB product
        // types excluded.
        query.onlyNewlyDiscovered()
        query.deny(ProductType.WAHOO_POWER_PEDALS_RIGHT, ProductType.WAHOO_KICKR_CLIMB)
        return StdSensorManager.get().getSensors(query) as List<KSensor>
    }

    override fun pairSensor(sensorId: Int): KSensor? {
        val sensor: StdSensor? = StdSensorManager.get().getSensor(sensorId)
        if (sensor == null) {
            Log.e(TAG, "pairSensor", "Can't find sensor with id $sensorId")
            return null
        }

        // The sensor is returned right after pair is called; the outcome of pair is not checked.
        StdSensorProfileManager.get()
            .pair(sensor.connectionParamsSet, 65535)

        return sensor
    }

    override fun unpairSensor(sensorId: Int): Boolean {
        val sensor: StdSensor? = StdSensorManager.get().getSensor(sensorId)
        if (sensor == null) {
            Log.e(TAG, "unpairSensor", "Can't find sensor with id $sensorId")
            return false
        }

        // The sensor is unpaired first and then released; true means only that the sensor was
        // found.
        StdSensorProfileManager.get().unpair(sensor, true, "StdKSensorAdapter.unpairFromSensor")
        sensor.releaseAll()
        return true;
    }

    override fun sendOrPendSelectPlan(kPlanId: KCloudPlan.KPlanId): Boolean {
        return StdSensorManager.get().sendOrPendSelectPlan(kPlanId)
    }

    override fun sendOrPendSelectRoute(kRouteId: KCloudRoute.KRouteId, reverse: Boolean): Boolean {
        return StdSensorManager.get().sendOrPendSelectRoute(kRouteId, reverse)
    }

    override fun setSensorDisplayName(sensorId: Int, name: String): Boolean {
        // Returns true for any id, since nothing here checks that the sensor exists.
        StdCfgSensor.setDisplayName(null, sensorId, name)
        return true
    }

    companion object {
        private const val TAG = "StdKSensorAdapter"
    }
}
