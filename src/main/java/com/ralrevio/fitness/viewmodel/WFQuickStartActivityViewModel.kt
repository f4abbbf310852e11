/*
 * Backs the quick start screen for one sensor: it refreshes the info and Kickr Run data holders
 * and tracks whether a BLE firmware update is available. Both refreshes run once at construction
 * on Dispatchers.Main and then from onPoll, where the data is refreshed every cfg.pollHz polls and
 * the firmware check runs on every poll. The firmware state stays CHECKING while the processor
 * gives no answer, and it becomes UP_TO_DATE once more than 90 polls pass without one. Once
 * AVAILABLE is seen, the state stays AVAILABLE.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.ralrevio.compose.viewModel.WFComposeViewModel
import com.ralrevio.fitness.utils.isFwuWifiOnly
import com.ralrevio.fitness.viewmodel.data.sensor.WFSensorViewModelDataInfo
import com.ralrevio.fitness.viewmodel.data.sensor.WFSensorViewModelDataKickrRun
import com.ralrevio.support.stdprocessors.StdFirmwareVersionProcessor
import com.ralrevio.support.stdsensors.StdSensor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class WFQuickStartActivityViewModel(
    val sensor: StdSensor,
    private val cfg: WFSensorViewModelCfg = WFSensorViewModelCfg(),
) : WFComposeViewModel() {

    companion object {
        @Suppress("PrivatePropertyName")
        private const val TAG = "WFQuickStartActivityViewModel"
    }

    override fun TAG() = TAG

    val info = WFSensorViewModelDataInfo(sensor)

    val kickrRun = WFSensorViewModelDataKickrRun(sensor)

    private val _bleFwuCheckState = MutableStateFlow(WFQuickStartBleFwuCheckState.CHECKING)
    val bleFwuCheckState = _bleFwuCheckState.asStateFlow()

    // Number of polls seen, used to give up waiting for the firmware check
    private val _firmwareCheckCounter = MutableStateFlow(0)

    init {
        refresh(Dispatchers.Main)
        refreshBleFirmwareUpdateStatus(Dispatchers.Main)
    }

    override fun onPoll(pollCountSec: Long, context: Context) {
        super.onPoll(pollCountSec, context)

        viewModelScope.launch {
            _firmwareCheckCounter.value++
        }

        // With pollHz 5, the data refreshes when the poll count is 0, 5, 10 and so on; other polls
        // only run the firmware check.
        if (pollCountSec.toInt() % cfg.pollHz == 0) {
            refresh()
        }

        refreshBleFirmwareUpdateStatus()
    }

    private fun refresh(dispatcher: CoroutineDispatcher = Dispatchers.IO) {
        viewModelScope.launch {
            info.refresh(dispatcher)
            kickrRun.refresh(dispatcher)
        }
    }

    private fun refreshBleFirmwareUpdateStatus(dispatcher: CoroutineDispatcher = Dispatchers.IO) {
        // For sensors that update only over WiFi, no coroutine is launched, so bleFwuCheckState
        // keeps its initial CHECKING value.
        if (sensor.isFwuWifiOnly()) {
            // don't check BLE FWU if WiFi is only update
            return
        }

        viewModelScope.launch {

            if (_bleFwuCheckState.value == WFQuickStartBleFwuCheckState.AVAILABLE) {
                return@launch // don't change once we see it
            }

            var isFirmwareUpgradeRequired =
                sensor.getProcessor(StdFirmwareVersionProcessor::class.java)
                    ?.isFirmwareUpgradeRequired()

            // A null result means there is no firmware processor or it has no answer yet; after
            // the counter passes 90, that is reported as up to date instead of checking forever.
            if (isFirmwareUpgradeRequired == null &&
                _firmwareCheckCounter.value > 90
            ) {
                isFirmwareUpgradeRequired = false
            }

            val newState = when (isFirmwareUpgradeRequired) {
                null -> WFQuickStartBleFwuCheckState.CHECKING
                true -> WFQuickStartBleFwuCheckState.AVAILABLE
                else -> WFQuickStartBleFwuCheckState.UP_TO_DATE
            }

            _bleFwuCheckState.value = newState
        }

    }
}
