/*
 * Drives a device search screen by starting sensor discovery when started and stopping it when
 * stopped. Each poll advances an internal counter and refreshes the saved and unsaved sensor
 * lists, every third poll instead if a slow-refresh config file exists. Once the counter passes
 * the configured durations, it raises flags to show results and, if the lists are still empty, a
 * timeout. restartSearch clears these flags and has the next poll zero the counter. refresh does
 * its list work on the IO dispatcher and publishes the results through StateFlows.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.ralrevio.fitness.application.WFApplication
import com.ralrevio.fitness.utils.WFSensorQueryUtils
import com.ralrevio.fitness.utils.toSensorViewModelGroup
import com.ralrevio.support.database.StdFileManager
import com.ralrevio.support.stdsensors.StdDiscoveryManager
import com.ralrevio.support.stdsensors.StdDiscoveryWakeLock
import com.ralrevio.support.stdsensors.StdSensorQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class WFDeviceSearchViewModel(
    context: Context,
    private val query: StdSensorQuery = StdSensorQuery(),
    val cfg: WFDeviceSearchCfg
) : WFPermissionsViewModel(context) {
    companion object {
        private const val TAG = "WFDeviceSearchViewModel"

        /**
         * The same object is passed to both startDiscovery and stopDiscovery, so the start and
         * stop calls name one lock.
         */
        private val WAKE_LOCK = object : StdDiscoveryWakeLock {
            override fun getMaxAgeMs(): Long? = null
            override fun toString(): String = TAG
        }
    }

    /**
     * Counts polls since the last reset, apart from the pollCountSec passed in; the durations in
     * cfg are compared against this value.
     */
    private var internalPollCountSec: Long = 0
    private var resetPollerOnNextPoll = false

    private val _savedDevices = MutableStateFlow(emptyList<WFSensorViewModel>())
    val savedDevices: StateFlow<List<WFSensorViewModel>> = _savedDevices.asStateFlow()
    private val _unsavedDevices = MutableStateFlow(emptyList<WFSensorViewModel>())
    val unsavedDevices: StateFlow<List<WFSensorViewModel>> = _unsavedDevices.asStateFlow()
    private var _showResults = MutableStateFlow(false)
    val showResults: StateFlow<Boolean> = _showResults.asStateFlow()
    private var _showBottomSearchingText = MutableStateFlow(true)
    val showBottomSearchingText: StateFlow<Boolean> = _showBottomSearchingText.asStateFlow()
    private var _showTimeout = MutableStateFlow(false)
    val showTimeout: StateFlow<Boolean> = _showTimeout.asStateFlow()

    /**
     * Checked once, when the view model is built, so creating or removing the file later has no
     * effect on this instance.
     */
    private val slowRefreshDevices: Boolean =
        StdFileManager.isSdCfgFileExists("cfg_SlowRefreshDeviceSearch")

    override fun onPoll(pollCountSec: Long, context: Context) {
        super.onPoll(pollCountSec, context)

        internalPollCountSec++

        // With slow refresh configured, only refresh on every third poll
        if (slowRefreshDevices) {
            // With slow refresh, counts 3, 6 and 9 refresh while 1, 2, 4 and 5 skip; a reset to 0
            // restarts this cycle.
            if (internalPollCountSec % 3 == 0L) {
                refresh()
            }
        } else {
            refresh()
        }


        // Refresh has already run for this poll. While permissions are missing, the counter goes 0
        // to 1 and back to 0 on every poll, so neither threshold below is reached until they are
        // granted.
        if (resetPollerOnNextPoll || !hasAllRequiredPermissions()) {
            resetPollerOnNextPoll = false
            internalPollCountSec = 0

            return
        }

        // With searchingDurationSec of 5, results first show on the sixth poll after a reset, when
        // the counter is 6.
        if (internalPollCountSec > cfg.searchingDurationSec) {
            viewModelScope.launch {
                _showResults.value = true
            }
        }

        if (internalPollCountSec > cfg.timeoutDurationSec) {
            viewModelScope.launch {
                // Recomputed on every poll past the timeout, so the timeout clears again once a
                // device shows up in the lists that count.
                _showTimeout.value = if (cfg.showSavedSensors) {
                    _savedDevices.value.isEmpty() && _unsavedDevices.value.isEmpty()
                } else {
                    _unsavedDevices.value.isEmpty()
                }
            }
        }
    }

    override fun onStart(context: Context) {
        StdDiscoveryManager.get().startDiscovery(WAKE_LOCK)
    }

    override fun onPause(context: Context) {
    }

    override fun onStop(context: Context) {
        StdDiscoveryManager.get().stopDiscovery(WAKE_LOCK)
    }

    override fun onDestroy(context: Context) {
    }

    /**
     * The flags reset right away, but the counter resets only at the next onPoll, which then skips
     * the threshold checks once.
     */
    fun restartSearch() {
        resetPollerOnNextPoll = true
        viewModelScope.launch {
            _showBottomSearchingText.value = true
            _showResults.value = false
            _showTimeout.value = false
        }
    }

    /**
     * Builds groups from the current lists, refreshes them against the queries, and then writes
     * them back as the new lists.
     */
    fun refresh() {
        viewModelScope.launch {
            val pairedSensorVMs = _savedDevices.value.toSensorViewModelGroup()
            val unpairedSensorVMs = _unsavedDevices.value.toSensorViewModelGroup()

            withContext(Dispatchers.IO) {
                val pairedSensorQuery = WFApplication.defaultPairedSensorQuery(true)

                // DEVICE keeps only entries that isDevice accepts, and SENSOR keeps only the rest.
                // Any other filter type refreshes both groups unfiltered. Unsaved sensors use the
                // query given to the constructor.
                when (cfg.filterType) {
                    WFDeviceSearchFilterType.DEVICE,
                    WFDeviceSearchFilterType.SENSOR -> {
                        pairedSensorVMs.refresh(pairedSensorQuery) {
                            if (cfg.filterType == WFDeviceSearchFilterType.DEVICE) {
                                WFSensorQueryUtils.isDevice(it)
                            } else {
                                !WFSensorQueryUtils.isDevice(it)
                            }
                        }
                        unpairedSensorVMs.refresh(query) {
                            if (cfg.filterType == WFDeviceSearchFilterType.DEVICE) {
                                WFSensorQueryUtils.isDevice(it)
                            } else {
                                !WFSensorQueryUtils.isDevice(it)
                            }
                        }
                    }
                    else -> {
                        pairedSensorVMs.refresh(pairedSensorQuery)
                        unpairedSensorVMs.refresh(query)
                    }
                }
            }

            // The searching text hides only when results are shown and both groups are non-empty;
            // an empty saved group keeps it visible.
            _showBottomSearchingText.value =
                !(_showResults.value && !pairedSensorVMs.isEmpty() && !unpairedSensorVMs.isEmpty())

            _savedDevices.value = pairedSensorVMs.toMutableList()
            _unsavedDevices.value = unpairedSensorVMs.toMutableList()
        }
    }
}
