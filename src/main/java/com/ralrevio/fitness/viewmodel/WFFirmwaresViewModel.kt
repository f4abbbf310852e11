/*
 * Loads the firmware versions available for a sensor once, when the view model is built, and sorts
 * them into three observable lists for the UI. refreshFirmwares reads the versions on the IO
 * dispatcher. It takes them from remoteSensor when one is given; otherwise it uses the sensor's
 * StdFirmwareVersionProcessor. Each version goes into latest, beta or old. All three flows are
 * published together after the background work returns. Only then does isLoadingInitial drop to
 * false.
 */
package com.ralrevio.fitness.viewmodel

import androidx.lifecycle.viewModelScope
import com.ralrevio.common.log.Log
import com.ralrevio.compose.viewModel.WFComposeViewModel
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFirmwareVersion
import com.ralrevio.support.stdprocessors.StdFirmwareVersionProcessor
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdsensors.StdSensor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class WFFirmwaresViewModel(
    val sensor: StdSensor,
    val remoteSensor: StdRemoteSensor?,
    val updateProxy: Boolean
) : WFComposeViewModel() {

    companion object {
        private const val TAG = "WFFirmwaresViewModel"
    }

    override fun TAG(): String =
        TAG

    /**
     * Starts true and is set false only once, after the three lists are published, so the UI can
     * show loading until the first result. Nothing sets it back to true.
     */
    private val _isLoadingInitial = MutableStateFlow(true)
    val isLoadingInitial = _isLoadingInitial.asStateFlow()

    private val _latestFirmwareVersions = MutableStateFlow<List<CruxSensorFirmwareVersion>>(listOf())
    val latestFirmwareVersions = _latestFirmwareVersions.asStateFlow()

    private val _betaFirmwareVersions = MutableStateFlow<List<CruxSensorFirmwareVersion>>(listOf())
    val betaFirmwareVersions = _betaFirmwareVersions.asStateFlow()

    private val _oldFirmwareVersions = MutableStateFlow<List<CruxSensorFirmwareVersion>>(listOf())
    val oldFirmwareVersions = _oldFirmwareVersions.asStateFlow()

    init {
        refreshFirmwares()
    }

    private fun refreshFirmwares() {
        viewModelScope.launch {
            val latestFirmwareVersions = mutableListOf<CruxSensorFirmwareVersion>()
            val betaFirmwareVersions = mutableListOf<CruxSensorFirmwareVersion>()
            val oldFirmwareVersions = mutableListOf<CruxSensorFirmwareVersion>()

            withContext(Dispatchers.IO) {
                val availableVersions: MutableList<CruxSensorFirmwareVersion> = mutableListOf()

                // A non-null remoteSensor wins outright, and the sensor's processor is not
                // consulted at all in that case.
                if (remoteSensor != null) {
                    availableVersions.addAll(remoteSensor.availableVersions)
                } else {
                    // If the processor or its list is missing, an error is logged and
                    // availableVersions stays empty. All three lists are then published empty, and
                    // loading still ends.
                    val processor = sensor.getProcessor(StdFirmwareVersionProcessor::class.java)
                    if (processor != null) {
                        val processorAvailableVersions = processor.availableVersions
                        if (processorAvailableVersions != null) {
                            availableVersions.addAll(processorAvailableVersions)
                        } else {
                            Log.e(TAG, "refreshFirmwares no availableVersions")
                        }
                    } else {
                        Log.e(TAG, "refreshFirmwares no processor")
                    }
                }

                for (availableVersion in availableVersions) {
                    // A version with both flags lands in latest and beta at once. Only versions
                    // with neither flag go to old. For example, current and not beta goes to
                    // latest only, beta and current goes to latest and beta, and neither goes to
                    // old.
                    if (availableVersion.isBetaVersion || availableVersion.isCurrentVersion) {
                        if (availableVersion.isCurrentVersion) {
                            latestFirmwareVersions += availableVersion
                        }
                        if (availableVersion.isBetaVersion) {
                            betaFirmwareVersions += availableVersion
                        }
                    } else {
                        oldFirmwareVersions += availableVersion
                    }
                }
            }

            // These writes run after withContext returns, back on the launching dispatcher. Each
            // flow receives a new list built by toMutableList rather than the builder list itself.
            _latestFirmwareVersions.value = latestFirmwareVersions.toMutableList()
            _betaFirmwareVersions.value = betaFirmwareVersions.toMutableList()
            _oldFirmwareVersions.value = oldFirmwareVersions.toMutableList()
            _isLoadingInitial.value = false
        }
    }

}
