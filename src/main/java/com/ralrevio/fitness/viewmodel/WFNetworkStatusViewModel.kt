/*
 * Keeps a sensor's info and wftnp data holders refreshed, and keeps device discovery running while
 * the screen is started. Construction refreshes both on the main dispatcher and, if the sensor has
 * a StdBoltWifiProcessor, requests its Wi-Fi status. onResume repeats the main-dispatcher refresh,
 * while periodic polls refresh on IO. Discovery is started and stopped with the same wake lock
 * object, so the two calls pair up.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context

import androidx.lifecycle.viewModelScope

import com.ralrevio.compose.viewModel.WFComposeViewModel
import com.ralrevio.fitness.viewmodel.data.sensor.WFSensorViewModelDataInfo
import com.ralrevio.fitness.viewmodel.data.sensor.WFSensorViewModelDataWftnp
import com.ralrevio.support.stdprocessors.StdBoltWifiProcessor
import com.ralrevio.support.stdsensors.StdDiscoveryManager
import com.ralrevio.support.stdsensors.StdDiscoveryWakeLock
import com.ralrevio.support.stdsensors.StdSensor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WFNetworkStatusViewModel(sensor: StdSensor) : WFComposeViewModel() {

    companion object {
        private const val TAG = "WFNetworkStatusViewModel"
    }

    /**
     * Reassigning this does not rebuild info or wftnp, which keep the sensor passed to the
     * constructor.
     */
    var sensor: StdSensor = sensor

    val info: WFSensorViewModelDataInfo = WFSensorViewModelDataInfo(sensor)
    val wftnp: WFSensorViewModelDataWftnp = WFSensorViewModelDataWftnp(sensor)

    init {
        refresh(Dispatchers.Main)
        val processor = sensor.getProcessor(StdBoltWifiProcessor::class.java)
        processor?.sendGetWifiStatus()
    }

    override fun TAG(): String = TAG

    override fun onPoll(pollCountSec: Long, context: Context) {
        refresh()
    }

    override fun onResume(context: Context) {
        refresh(Dispatchers.Main)
    }

    override fun onStart(context: Context) {
        StdDiscoveryManager.get().startDiscovery(WAKE_LOCK)
    }

    override fun onStop(context: Context) {
        StdDiscoveryManager.get().stopDiscovery(WAKE_LOCK)
    }

    private val WAKE_LOCK = object : StdDiscoveryWakeLock {
        override fun getMaxAgeMs(): Long? = null
        override fun toString(): String = TAG
    }

    /**
     * Both refreshes run in one coroutine, so wftnp refreshes only after info.refresh returns.
     */
    private fun refresh(dispatcher: CoroutineDispatcher = Dispatchers.IO) {
        viewModelScope.launch {
            info.refresh(dispatcher)
            wftnp.refresh(dispatcher)
        }
    }
}
