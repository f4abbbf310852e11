/*
 * Runs a Wi-Fi network picker for one sensor. It asks the sensor's StdBoltWifiProcessor to scan,
 * listens for that sensor's scan, status and response events, and publishes the saved network, the
 * available networks and a busy-overlay flag as StateFlows. onStart registers both listeners,
 * starts a scan and starts a poller that repeats the scan request; onStop undoes all three. Scan
 * results only set a flag that the onPoll override consumes, while status events rebuild the lists
 * at once. The overlay shows when a scan starts and hides when networks appear, when a connect or
 * forget response arrives, or when pollCount exceeds loadingTimeoutS.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import com.ralrevio.common.log.Log
import com.ralrevio.common.log.ToString
import com.ralrevio.common.threading.Poller
import com.ralrevio.compose.viewModel.WFComposeViewModel
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState
import com.ralrevio.connector.capabilities.Capability.CapabilityType
import com.ralrevio.connector.capabilities.bolt.BoltWifi.BWifiNetwork
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWifi.CruxCodecBtleBoltWifiConnectionState
import com.ralrevio.fitness.R
import com.ralrevio.support.stdprocessors.StdBoltWifiProcessor
import com.ralrevio.support.stdsensors.StdSensor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * loadingTimeoutS is compared against pollCount, the number of onPoll calls since the last reset.
 * onSensorConnectionLost is a var, so the owner can swap the callback after construction.
 */
class WFWifiSelectViewModel(
    val sensor: StdSensor,
    private val loadingTimeoutS: Int = 10,
    var onSensorConnectionLost: () -> Unit,
) : WFComposeViewModel() {

    /**
     * Ignores events for other sensor ids. A disconnect of this sensor calls
     * onSensorConnectionLost. A newly detected BoltWifi capability starts a fresh scan, which
     * reshows the overlay and resets pollCount.
     */
    private val stdSensorListener: StdSensor.Listener = object : StdSensor.Listener() {
        override fun onConnectionStateChanged(
            sensorId: Int,
            sensorConnectionState: SensorConnectionState,
        ) {
            if ((sensorId == this@WFWifiSelectViewModel.sensor.getSensorId()) && ! sensorConnectionState.isConnected) {
                onSensorConnectionLost.invoke()
            }
        }

        override fun onCapabilityDetected(
            sensorId: Int,
            capabilityType: CapabilityType,
        ) {
            if ((sensorId == this@WFWifiSelectViewModel.sensor.getSensorId()) && (capabilityType == CapabilityType.BoltWifi)) {
                this@WFWifiSelectViewModel.startScan()
            }
        }
    }

    /**
     * Re-sends the start-scan command every 10000 ms while running. If the send fails, the next
     * try comes after 1000 ms. For example, a failure followed by a success gives intervals of
     * 1000 and then 10000 ms. With no processor, the interval is left as it was.
     */
    private val slowPoller: Poller = object : Poller(10000, TAG()) {
        override fun onPoll() {
            val stdBoltWifiProcessor = sensor.getProcessor(StdBoltWifiProcessor::class.java)
            if (stdBoltWifiProcessor != null) {
                val sendStartWifiScan = stdBoltWifiProcessor.sendStartWifiScan()
                Log.de(
                    TAG(),
                    sendStartWifiScan,
                    "onPoll sendStartWifiScan",
                    ToString.ok(sendStartWifiScan)
                )
                setPollTimeMs(
                    if (sendStartWifiScan) {
                        10000
                    } else {
                        1000
                    }
                )
            }
        }
    }

    /**
     * Every callback logs, but only events carrying this sensor's id change state. onAllowRsp only
     * logs.
     */
    private val boltWifiProcessorListener: StdBoltWifiProcessor.Listener =
        object : StdBoltWifiProcessor.Listener() {
            override fun onAllowRsp(sensorId: Int, allowed: Boolean) {
                if (this@WFWifiSelectViewModel.sensor.getSensorId() != sensorId) {
                    Log.v(
                        TAG(),
                        "<< StdBoltWifiProcessor onAllowRsp (not mine)",
                        this@WFWifiSelectViewModel.sensor.getSensorId(),
                        allowed
                    )
                } else {
                    Log.v(
                        TAG(),
                        "<< StdBoltWifiProcessor onAllowRsp",
                        this@WFWifiSelectViewModel.sensor.getSensorId(),
                        allowed
                    )
                }
            }

            override fun onConnectRsp(sensorId: Int, ssid: String, result: Int) {
                if (this@WFWifiSelectViewModel.sensor.getSensorId() != sensorId) {
                    Log.v(
                        TAG(),
                        "<< StdBoltWifiProcessor onConnectRsp (not mine)",
                        this@WFWifiSelectViewModel.sensor.getSensorId(),
                        ssid,
                        Integer.valueOf(result)
                    )
                } else {
                    Log.v(
                        TAG(), "<< StdBoltWifiProcessor onConnectRsp",
                        this@WFWifiSelectViewModel.sensor.getSensorId(),
                        ssid, result
                    )
                    // A connect response, whatever its result code, ends the busy state.
                    this@WFWifiSelectViewModel.hideBusyOverlay()
                }
            }

            override fun onForgetRsp(sensorId: Int, ssid: String, result: Int) {
                if (this@WFWifiSelectViewModel.sensor.getSensorId() != sensorId) {
                    Log.v(
                        TAG(),
                        "<< StdBoltWifiProcessor onForgetRsp (not mine)",
                        this@WFWifiSelectViewModel.sensor.getSensorId(),
                        ssid,
                        Integer.valueOf(result)
                    )
                } else {
                    Log.v(
                        TAG(),
                        "<< StdBoltWifiProcessor onForgetRsp",
                        this@WFWifiSelectViewModel.sensor.getSensorId(),
                        ssid,
                        result
                    )
                    this@WFWifiSelectViewModel.hideBusyOverlay()
                }
            }

            override fun onWifiScanResult(sensorId: Int) {
                if (this@WFWifiSelectViewModel.sensor.getSensorId() != sensorId) {
                    Log.v(
                        TAG(),
                        "<< StdBoltWifiProcessor onWifiScanResult (not mine)",
                        this@WFWifiSelectViewModel.sensor.getSensorId()
                    )
                } else {
                    Log.v(
                        TAG(),
                        "<< StdBoltWifiProcessor onWifiScanResult",
                        this@WFWifiSelectViewModel.sensor.getSensorId()
                    )
                    // Sets a flag instead of refreshing, so several scan results arriving between
                    // polls cost one refresh in onPoll.
                    this@WFWifiSelectViewModel.didWifiNetworksChange = true
                }
            }

            override fun onWifiStatus(sensorId: Int) {
                if (this@WFWifiSelectViewModel.sensor.getSensorId() != sensorId) {
                    Log.v(
                        TAG(),
                        "<< StdBoltWifiProcessor onWifiStatus (not mine)",
                        this@WFWifiSelectViewModel.sensor.getSensorId()
                    )
                } else {
                    Log.v(
                        TAG(),
                        "<< StdBoltWifiProcessor onWifiStatus",
                        this@WFWifiSelectViewModel.sensor.getSensorId()
                    )
                    this@WFWifiSelectViewModel.refreshNetworks()
                }
            }
        }

    companion object {
        private const val TAG = "WFWifiSelectViewModel"
    }

    /**
     * Starts true, so the screen shows busy until networks arrive or the timeout passes.
     */
    private val _showBusyOverlay = MutableStateFlow(true)
    val showBusyOverlay = _showBusyOverlay.asStateFlow()

    private val _savedNetwork = MutableStateFlow<BWifiNetwork?>(null)
    val savedNetwork = _savedNetwork.asStateFlow()

    private val _availableNetworks = MutableStateFlow<List<BWifiNetwork>>(emptyList())

    val availableNetworks = _availableNetworks.asStateFlow()

    /**
     * Set by the scan-result callback and cleared by onPoll before it refreshes.
     */
    private var didWifiNetworksChange = false

    /**
     * Reset to 0 by showBusyOverlay(true) and by any refreshNetworks pass that builds the
     * available list.
     */
    internal var pollCount = 0

    init {
        // This first load reads the processor on the main dispatcher rather than the IO default.
        refreshNetworks(Dispatchers.Main)
    }

    override fun TAG(): String {
        return TAG
    }

    override fun onPoll(
        pollCountSec: Long,
        context: Context,
    ) {
        if (didWifiNetworksChange) {
            didWifiNetworksChange = false
            refreshNetworks()
        }

        // With loadingTimeoutS = 10 and no resets, the checks see 0, 1, … 11, so the overlay hides
        // on the 12th call. The check runs before the increment.
        if (pollCount > loadingTimeoutS) {
            hideBusyOverlay()
        }

        pollCount++
    }

    override fun onResume(context: Context) {
        refreshNetworks()
    }

    override fun onStart(context: Context) {
        // Listeners are registered before the scan is sent, so responses to it reach the
        // callbacks.
        stdSensorListener.start(context)
        boltWifiProcessorListener.start(context)

        startScan()

        slowPoller.start(true)
    }

    override fun onStop(context: Context) {
        // Mirrors onStart so no listener, scan or poller outlives the visible screen.
        stdSensorListener.stop()
        boltWifiProcessorListener.stop()

        stopScan()

        slowPoller.stop()
    }

    fun getSignalStrengthIconId(wifiNetwork: BWifiNetwork): Int {
        // Thresholds are checked top-down, so shared edges go to the higher icon. 175 gives
        // ic_wifi_3, 100 gives ic_wifi_2 and 50 gives ic_wifi_1. A level of 120 maps to ic_wifi_2,
        // and anything below 50, negatives included, maps to ic_wifi_0.
        val signalPercent: Int = wifiNetwork.getSignalLevel()
        val id: Int
        id = if ((175..Int.MAX_VALUE).contains(signalPercent)) {
            R.drawable.ic_wifi_3
        } else if ((100..175).contains(signalPercent)) {
            R.drawable.ic_wifi_2
        } else if ((50..100).contains(signalPercent)) {
            R.drawable.ic_wifi_1
        } else {
            R.drawable.ic_wifi_0
        }
        return id
    }

    fun connectToNetwork(
        network: BWifiNetwork,
        password: String = "",
    ) {
        // Without a processor nothing is sent. A failed send is only logged, and the overlay state
        // is not touched here; onConnectRsp hides it later.
        sensor.getProcessor(StdBoltWifiProcessor::class.java)?.let { boltWifiProcessor ->
            if (!boltWifiProcessor.sendConnectWifi(network, password)) {
                Log.e(TAG, "connectToNetwork: Failed to send connect wifi command")
            }
        }
    }

    fun forgetNetwork(network: BWifiNetwork) {
        // The status request that follows the forget produces an onWifiStatus event, which
        // refreshes the lists. Each line looks up the processor again.
        sensor.getProcessor(StdBoltWifiProcessor::class.java)?.sendForgetWifi(network)
        sensor.getProcessor(StdBoltWifiProcessor::class.java)?.sendGetWifiStatus()
    }

    /**
     * TextUtils.isEmpty is true for null and "", so both show the placeholder label.
     */
    fun getSsid(wifiNetwork: BWifiNetwork): String =
        if (TextUtils.isEmpty(wifiNetwork.getSsid())) {
            "<Unnamed Network>"
        } else {
            wifiNetwork.getSsid()
        }

    internal fun hideBusyOverlay() {
        // viewModelScope runs on the main dispatcher, so the flow is written from the main thread.
        viewModelScope.launch {
            _showBusyOverlay.value = false
        }
    }

    private fun refreshNetworks(dispatcher: CoroutineDispatcher = Dispatchers.IO) {
        // Results are gathered into locals on the given dispatcher, then published together after
        // withContext returns on the scope's main dispatcher.
        viewModelScope.launch {
            var localSavedNetwork: BWifiNetwork? = null
            val localAvailableNetworks = mutableListOf<BWifiNetwork>()

            withContext(dispatcher) {
                sensor.getProcessor(StdBoltWifiProcessor::class.java)
                    ?.let { stdBoltWifiProcessor ->

                        // Saved Network
                        if (stdBoltWifiProcessor.wifiStatus?.connectionState == CruxCodecBtleBoltWifiConnectionState.CONNECTED) {
                            // The saved network is the first scanned network whose SSID equals the
                            // status SSID. If none matches, or connectionState is not CONNECTED,
                            // savedNetwork becomes null.
                            for (network in stdBoltWifiProcessor.wifiNetworks.values) {
                                if (network.getSsid() == stdBoltWifiProcessor.wifiStatus?.ssid) {
                                    localSavedNetwork = network
                                    break
                                }
                            }
                        }

                        // Available Networks
                        if (stdBoltWifiProcessor.wifiNetworks.isNotEmpty() || pollCount < 60) {
                            // Every pass through this branch restarts the loading timeout counted
                            // in onPoll.
                            pollCount = 0
                            stdBoltWifiProcessor.wifiNetworks.values.forEach { network ->

                                if (network.isAvailable && !network.isSaved) {
                                    localAvailableNetworks += network
                                }
                            }
                        }

                    }
            }

            _savedNetwork.value = localSavedNetwork

            // Publishes a copy, so later changes to the local builder cannot reach collectors.
            _availableNetworks.value = localAvailableNetworks.toMutableList()

            // An empty result leaves the overlay up until a timeout or a connect or forget
            // response.
            if (localAvailableNetworks.isNotEmpty()) {
                hideBusyOverlay()
            }
        }
    }

    /**
     * Passing true also restarts the loading timeout that onPoll measures against loadingTimeoutS.
     */
    private fun showBusyOverlay(resetPollCount: Boolean) {
        viewModelScope.launch {
            if (resetPollCount) {
                pollCount = 0
            }

            _showBusyOverlay.value = true
        }
    }

    private fun startScan() {
        // The overlay is raised before the lookup, so with no processor it stays up until onPoll's
        // timeout.
        showBusyOverlay(true)

        sensor.getProcessor(StdBoltWifiProcessor::class.java)?.let { boltWifiProcessor ->
            boltWifiProcessor.sendStartWifiScan()
        } ?: Log.e(TAG, "startScan: No BoltWifiProcessor found")
    }

    private fun stopScan() {
        // Failure to find the processor is only logged; the caller's shutdown steps still run.
        sensor.getProcessor(StdBoltWifiProcessor::class.java)?.let { boltWifiProcessor ->
            boltWifiProcessor.sendStopWifiScan()
        } ?: Log.e(TAG, "stopScan: No BoltWifiProcessor found")
    }


}
