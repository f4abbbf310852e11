/*
 * Exposes the sensor element list through a manager registered with KApp by delegating to
 * KSensorAdapter, while its start and stop hooks do nothing.
 */
package com.ralrevio.kotlin_common.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.adapter.sensor.KSensorAdapter
import com.ralrevio.kotlin_common.adapter.sensor.KSensorElemnt

class KSensorManager: KManager() {

    companion object {
        const val TAG = "KSensorManager"
        /**
         * Throws instead of returning null, so call it only after the manager has been registered
         * with KApp.
         */
        fun get(): KSensorManager = opt() ?: throw IllegalStateException("KSensorManager not registered")
        fun opt(): KSensorManager? = KApp.get().getManager(KSensorManager::class) as KSensorManager?
    }

    override fun TAG() = KSensorManager.TAG

    override fun onStart() {

    }

    override fun onStop() {

    }

    fun getElemnts(onlyIfConnected: Boolean): List<KSensorElemnt> {
        return KSensorAdapter.get().getElemnts(onlyIfConnected)
    }


}
