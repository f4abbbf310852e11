/*
 * Drives a screen that joins a sensor to a Wi-Fi network through the sensor's
 * StdBoltWifiProcessor. Scan-result callbacks refresh the network map that the UI observes. After
 * a connect request is accepted, later scans and polls look up the target SSID: if it is saved the
 * screen closes, and if it reports an auth error or too many polls pass, an auth error is shown.
 * Connect responses can raise a timeout alert or an auth error directly. The sensor disconnecting
 * also closes the screen through onCloseJoin.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import com.ralrevio.common.log.Log
import com.ralrevio.compose.viewModel.WFComposeViewModel
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.connector.capabilities.bolt.BoltWifi.BWifiNetwork
import com.ralrevio.support.stdprocessors.StdBoltWifiProcessor
import com.ralrevio.support.stdsensors.StdSensor
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * When wifiId is given, it keys a network in the processor's current map that becomes the join
 * target; if it is absent, the screen closes straight away.
 */
class WFWifiJoinViewModel(
    val sensor: StdSensor,
    val wifiId: Int? = null,
    val onCloseJoin: (Boolean) -> Unit
) : WFComposeViewModel() {

    // Number of polls since the last connect request was sent
    private var pollCount: Int = 0
    /**
     * The SSID being joined, compared with raw scan SSIDs; null or blank makes
     * checkNetworksForAuthError do nothing.
     */
    private var connectingSsid: String? = null

    private val stdSensorListener = object : StdSensor.Listener() {
        override fun onConnectionStateChanged(
            sensorId: Int,
            state: HardwareConnectorEnums.SensorConnectionState
        ) {
            // Only a disconnect of this view model's own sensor closes the screen; becoming
            // connected is ignored.
            if (sensorId == sensor.sensorId && !state.isConnected) {
                onCloseJoin(true)
            }
        }
    }

    private val boltWifiProcessorListener = object : StdBoltWifiProcessor.Listener() {

        override fun onWifiScanResult(sensorId: Int) {
            if (sensor.sensorId != sensorId) {
                Log.v(TAG, "<< StdBoltWifiProcessor onWifiScanResult (not mine)")
                return
            }
            // A missing processor or network map replaces the list with an empty map.
            _wifiNetworks.value =
                sensor.getProcessor(StdBoltWifiProcessor::class.java)?.wifiNetworks ?: emptyMap()
            checkNetworksForAuthError()
        }

        override fun onConnectRsp(
            sensorId: Int,
            ssid: String,
            result: Int
        ) {
            if (sensor.sensorId != sensorId) {
                return
            }
            // Code 0 asks the processor for Wi-Fi status, 2 raises the timeout alert and 3 the
            // auth error; any other code changes nothing.
            when (result) {
                0 -> {
                    sensor.getProcessor(StdBoltWifiProcessor::class.java)?.sendGetWifiStatus()
                }
                2 -> {
                    viewModelScope.launch {
                        _showConnectionTimeoutAlert.value = true
                    }
                }
                3 -> {
                    viewModelScope.launch {
                        _showAuthError.value = true
                    }
                }
            }
        }
    }

    /**
     * Seeded from the processor's current map so known networks show before the first scan
     * callback.
     */
    private val _wifiNetworks = MutableStateFlow<Map<Int, BWifiNetwork>>(
        sensor.getProcessor(StdBoltWifiProcessor::class.java)?.wifiNetworks ?: emptyMap()
    )
    val wifiNetworks = _wifiNetworks.asStateFlow()

    private val _isConnectingToNetwork = MutableStateFlow(false)
    val isConnectingToNetwork = _isConnectingToNetwork.asStateFlow()

    private val _showAuthError = MutableStateFlow(false)
    val showAuthError = _showAuthError.asStateFlow()

    private val _showConnectionTimeoutAlert = MutableStateFlow(false)
    val showConnectionTimeoutAlert = _showConnectionTimeoutAlert.asStateFlow()

    init {
        // onCloseJoin does not end init, so the wifiId lookup below still runs.
        sensor.getProcessor(StdBoltWifiProcessor::class.java) ?: onCloseJoin(true)

        if (wifiId != null) {
            val networks =
                sensor.getProcessor(StdBoltWifiProcessor::class.java)?.wifiNetworks ?: emptyMap()
            val network = networks[wifiId]
            if (network != null) {
                connectingSsid = network.ssid
            } else {
                onCloseJoin(true)
            }
        }
    }

    companion object {
        private const val TAG = "WFWifiJoinViewModel"

        // Polls after which a pending connection is reported as failed
        private const val POLL_TIMEOUT_SEC = 45
    }

    override fun TAG() = TAG

    /**
     * pollCount rises on every poll, even when idle, but it is only read while connecting and is
     * reset by each accepted request.
     */
    override fun onPoll(pollCountSec: Long, context: Context) {
        pollCount++
        if (_isConnectingToNetwork.value) {
            checkNetworksForAuthError()
        }
    }

    /**
     * Callbacks reach this view model only between onStart and onStop.
     */
    override fun onStart(context: Context) {
        stdSensorListener.start(context)
        boltWifiProcessorListener.start(context)
    }

    override fun onStop(context: Context) {
        stdSensorListener.stop()
        boltWifiProcessorListener.stop()
    }

    /**
     * The target SSID is set even if sending fails; a failed or unsent request leaves the
     * connecting flag as it was and only clears the auth error.
     */
    fun connectToHiddenNetwork(ssid: String, password: String = "") {
        connectingSsid = ssid
        if (sensor.getProcessor(StdBoltWifiProcessor::class.java)
                ?.sendConnectHiddenWifi(ssid, password) == true
        ) {
            viewModelScope.launch {
                _isConnectingToNetwork.value = true
                _showAuthError.value = false
                pollCount = 0
            }
        } else {
            viewModelScope.launch {
                _showAuthError.value = false
            }
        }
    }

    fun connectToNetwork(network: BWifiNetwork, password: String = "") {
        // An empty SSID is tracked as the placeholder text from getSsid.
        connectingSsid = getSsid(network)

        if (sensor.getProcessor(StdBoltWifiProcessor::class.java)
                ?.sendConnectWifi(network, password) == true
        ) {
            viewModelScope.launch {
                _isConnectingToNetwork.value = true
                _showAuthError.value = false
                pollCount = 0
            }
        } else {
            viewModelScope.launch {
                _showAuthError.value = false
            }
        }
    }

    fun dismissShowConnectionTimeoutAlert() {
        viewModelScope.launch {
            _showConnectionTimeoutAlert.value = false
        }
    }

    fun getSsid(wifiNetwork: BWifiNetwork): String {
        val ssid = wifiNetwork.ssid
        // TextUtils.isEmpty treats null and "" alike.
        return if (TextUtils.isEmpty(ssid)) {
            "<Unnamed Network>"
        } else {
            ssid
        }
    }

    /**
     * Runs on each scan result and each poll, and does nothing unless a connect request was
     * accepted.
     */
    private fun checkNetworksForAuthError() {
        if (!_isConnectingToNetwork.value) {
            return
        }

        if (connectingSsid.isNullOrBlank()) {
            return
        }

        val processor = sensor.getProcessor(StdBoltWifiProcessor::class.java) ?: return

        val networks = processor.wifiNetworks ?: return

        // The first network whose raw ssid equals connectingSsid is used. No match leaves only
        // the poll timeout.
        val network = networks.values.firstOrNull { it.ssid == connectingSsid }

        // Saved is checked first, so a saved network closes the screen even once the timeout has
        // passed. Example: with POLL_TIMEOUT_SEC 45, the 46th poll after a request gives pollCount
        // 46 > 45 and ends the attempt with an auth error.
        if (network?.isSaved == true) {
            onCloseJoin(true)
        } else if (network?.hasAuthError() == true || pollCount > POLL_TIMEOUT_SEC) {
            viewModelScope.launch {
                _isConnectingToNetwork.value = false
                _showAuthError.value = true
            }
        }
    }
}
