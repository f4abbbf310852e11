/*
 * Drives a firmware update screen for one sensor, which is updated either directly or through
 * remote sensors behind it acting as a proxy. Callbacks from the shared StdFwuManager and from the
 * sensor's listener are turned into StateFlows that the UI collects: status, progress, recommended
 * version, comments and product type. Both listeners are attached in onStart and detached in
 * onStop, so callbacks are handled only between those calls. startFwu and cancelFwu forward to the
 * manager singleton. Most flow writes are launched in viewModelScope, so they land after the
 * callback that caused them returns.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.ralrevio.common.log.Log
import com.ralrevio.compose.viewModel.WFComposeViewModel
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.R
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.managers.StdFwuManager
import com.ralrevio.support.managers.StdFwuManager.StdFwuManagerState
import com.ralrevio.support.stdprocessors.StdFirmwareUpgradeProcessor
import com.ralrevio.support.stdprocessors.StdFirmwareVersionProcessor
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdprocessors.StdRemoteSensorProcessor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * With remoteSensors empty the update targets sensor alone; otherwise updateProxy picks whether
 * the proxy itself or the first remote sensor supplies the product type and recommended version.
 * autoStartOnLaunch starts the update from init.
 */
class WFFwuViewModel constructor(
    val sensor: StdSensor,
    val remoteSensors: List<StdRemoteSensor> = listOf(),
    val updateProxy: Boolean = false,
    val firmwareVersion: String? = null,
    private val autoStartOnLaunch: Boolean = false,
    private val onAnnounceAccessibility: (String) -> Unit
) : WFComposeViewModel() {
    companion object {
        private const val TAG = "WFFwuViewModel"
    }

    /**
     * The id and product type come from the manager's callback, so during a remote update they can
     * belong to a remote device rather than to sensor.
     */
    sealed class Status(val sensorId: Int, val productType: ProductType) {

        class PairingToSensor(sensorId: Int, productType: ProductType) : Status(sensorId, productType)

        class SearchingForSensors(sensorId: Int, productType: ProductType) : Status(sensorId, productType)

        class PreparingToUpdate(sensorId: Int, productType: ProductType) : Status(sensorId, productType)

        class Ready(sensorId: Int, productType: ProductType) : Status(sensorId, productType)

        class Downloading(sensorId: Int, productType: ProductType) : Status(sensorId, productType)

        class Installing(sensorId: Int, productType: ProductType) : Status(sensorId, productType)

        class Verifying(sensorId: Int, productType: ProductType) : Status(sensorId, productType)

        class Success(sensorId: Int, productType: ProductType, val firmwareVersion: String?) : Status(sensorId, productType)

        class Failed(sensorId: Int, productType: ProductType, val result: Int, val numberUpdates: Int) : Status(sensorId, productType)

        /**
         * Only idle or finished states report true; cancelFwu does not consult this and asks the
         * manager instead.
         */
        fun canCancel(): Boolean {
            return this is Ready || this is Success || this is Failed
        }

        companion object {
            // Maps the StdFwuManager state codes to a status
            internal fun fromStdFwuManagerState(
                state: Int,
                sensorId: Int, productType: ProductType,
                autoStartOnLaunch: Boolean
            ): Status {
                return when (state) {
                    // READY, the unnamed code 3 and any code not listed here fall through to the else branch,
                    // so they become PreparingToUpdate when auto-starting and Ready otherwise.
                    StdFwuManagerState.SEARCHING_FOR_SENSORS -> Status.SearchingForSensors(sensorId, productType)
                    StdFwuManagerState.PAIRING_TO_SENSOR -> Status.PairingToSensor(sensorId, productType)
                    StdFwuManagerState.DOWNLOADING -> Status.Downloading(sensorId, productType)
                    StdFwuManagerState.PREPARING_TO_UPDATE -> Status.PreparingToUpdate(sensorId, productType)
                    StdFwuManagerState.INSTALLING -> Status.Installing(sensorId, productType)
                    StdFwuManagerState.VERIFYING -> Verifying(sensorId, productType)
                    else -> if (autoStartOnLaunch) Status.PreparingToUpdate(sensorId, productType) else Status.Ready(sensorId, productType)
                }
            }

        }
    }

    /**
     * The starting value matches the mapping's fallback branch, so the screen shows
     * PreparingToUpdate or Ready before any manager callback arrives.
     */
    private val _status = MutableStateFlow<Status>(
        if (autoStartOnLaunch) Status.PreparingToUpdate(sensor.sensorId, sensor.productType) else Status.Ready(
            sensor.sensorId, sensor.productType
        )
    )
    val status: StateFlow<Status> = _status.asStateFlow()

    /**
     * Stays null until refreshRecommendedFirmwareVersion finds a version, and once non-empty it is
     * never replaced.
     */
    private val _recommendedFirmwareVersion = MutableStateFlow<String?>(null)
    val recommendedFirmwareVersion: StateFlow<String?> = _recommendedFirmwareVersion.asStateFlow()

    private val _comments = MutableStateFlow("")
    val comments: StateFlow<String> = _comments.asStateFlow()

    private val _fwuProductType = MutableStateFlow(sensor.productType)
    val fwuProductType: StateFlow<ProductType> = _fwuProductType.asStateFlow()

    private val _isMultiSensor = MutableStateFlow(false)
    val isMultiSensor: StateFlow<Boolean> = _isMultiSensor.asStateFlow()

    /**
     * Refreshed only from onPoll, so it lags the manager by up to one poll.
     */
    private val _numberOfActiveUpdates = MutableStateFlow(0)
    val numberOfActiveUpdates: StateFlow<Int> = _numberOfActiveUpdates.asStateFlow()

    /**
     * Set true by a proxy turn-off request and cleared at the start of each startFwu.
     */
    private val _notifyProxyTurnOff = MutableStateFlow(false)
    val notifyProxyTurnOff: StateFlow<Boolean> = _notifyProxyTurnOff.asStateFlow()

    /**
     * Reset to 0 on every manager state change and then fed by install progress callbacks.
     */
    private val _progress = MutableStateFlow(0)
    val progress: StateFlow<Int> = _progress.asStateFlow()

    /**
     * Latches true the first time a Verifying status is applied; nothing in this class sets it
     * back to false.
     */
    private val _seenFwuVerify = MutableStateFlow(false)
    val seenFwuVerify: StateFlow<Boolean> = _seenFwuVerify.asStateFlow()

    /**
     * Both refreshes are launched before startFwu, and startFwu launches another product type
     * refresh. The listeners are not attached yet, because that happens only in onStart.
     */
    init {
        refreshRecommendedFirmwareVersion()
        refreshProductType()

        if (autoStartOnLaunch) startFwu()
    }

    override fun TAG(): String {
        return TAG
    }

    /**
     * Both parameters are ignored; each poll only copies the manager's active update count.
     */
    override fun onPoll(pollCountSec: Long, context: Context) {
        viewModelScope.launch {
            _numberOfActiveUpdates.value = StdFwuManager.get().numberActiveUpdates
        }
    }

    override fun onStart(context: Context) {
        mStdSensorListener.start(context)
        mFwuManagerListener.start(context)
    }

    override fun onStop(context: Context) {
        mStdSensorListener.stop()
        mFwuManagerListener.stop()
    }

    /**
     * If the manager refuses, the call only logs, and the status flow is left unchanged.
     */
    fun cancelFwu() {
        val canCancelFwu = StdFwuManager.get().canCancelFwu()
        Log.v(TAG, "cancelFwu canCancelFwu=$canCancelFwu")
        if (canCancelFwu) StdFwuManager.get().cancelFwu()
    }

    /**
     * A single sensor is started by id alone; a proxy setup passes the proxy object, the remote
     * list and updateProxy. firmwareVersion is forwarded as given, including null.
     */
    fun startFwu() {
        viewModelScope.launch {
            _notifyProxyTurnOff.value = false
        }
        refreshProductType()
        if (remoteSensors.isEmpty()) {
            StdFwuManager.get().startFwu(sensor.sensorId, firmwareVersion)
        } else {
            StdFwuManager.get().startFwu(sensor, remoteSensors, updateProxy, firmwareVersion)
        }
    }

    private fun refreshRecommendedFirmwareVersion() {
        viewModelScope.launch {
            val proxySensor = sensor
            val processor =
                proxySensor.getProcessor(StdFirmwareVersionProcessor::class.java)

            // With no remote sensors, a pinned firmwareVersion is used only if it matches an
            // available version's name, so a pinned "x" that is not listed falls back to the
            // recommended version. With remote sensors, the first remote's recommendation is used
            // unless the proxy itself is being updated. A missing processor yields null.
            val info = if (remoteSensors.isEmpty()) {
                firmwareVersion?.let { processor?.availableVersions?.firstOrNull { it.versionName == firmwareVersion } }
                    ?: processor?.recommendedVersion
            } else if (!updateProxy) {
                remoteSensors.get(0).recommendedVersion
            } else {
                processor?.recommendedVersion
            }

            // Empty counts as unset, so only the first non-empty result sticks and later refreshes
            // from the sensor listener do not overwrite it.
            if (_recommendedFirmwareVersion.value.isNullOrEmpty())
                _recommendedFirmwareVersion.value = info?.versionName

            if (_comments.value.isEmpty())
                _comments.value = info?.comment ?: ""

        }
    }

    private fun refreshProductType() {
        viewModelScope.launch {
            var localProductType: ProductType = sensor.productType
            // The product type is the proxy's unless remote sensors exist and updateProxy is
            // false; in that case it is the first remote sensor's type.
            withContext(Dispatchers.IO) {
                if (remoteSensors.isNotEmpty()) {
                    localProductType = if (updateProxy) {
                        sensor.productType
                    } else {
                        remoteSensors.get(0).productType
                    }
                }
            }
            _fwuProductType.value = localProductType
            // Computed from the proxy's remote-only sensors, so it can be true even when
            // remoteSensors was passed empty.
            _isMultiSensor.value = sensor.getRemoteOnlySensors(true).isNotEmpty()
        }
    }

    /**
     * The Verifying check runs in the same launch as the status write, so the latch and the status
     * change together.
     */
    private fun updateStatus(newStatus: Status) {
        viewModelScope.launch {
            _status.value = newStatus
            if (newStatus is Status.Verifying) _seenFwuVerify.value = true
        }
    }

    /**
     * Callbacks for other sensors are ignored. Refreshes triggered here can only fill values that
     * are still empty.
     */
    private val mStdSensorListener = object : StdSensor.Listener() {
        override fun onConnectionStateChanged(sensorId: Int, state: HardwareConnectorEnums.SensorConnectionState) {
            if (sensor.sensorId == sensorId) {
                refreshRecommendedFirmwareVersion()
            }
        }

        override fun onFwuStatusChanged(sensorId: Int) {
            if (sensor.sensorId == sensorId) {
                refreshRecommendedFirmwareVersion()
            }
        }
    }

    private val mFwuManagerListener = object : StdFwuManager.Listener() {

        // Progress is zeroed on every transition. autoStartOnLaunch is passed through, so in
        // auto-start mode an unlisted state such as READY still shows PreparingToUpdate.
        override fun onFwuStateChange(sensorId: Int, productType: ProductType, state: Int) {
            viewModelScope.launch {
                _progress.value = 0
            }
            updateStatus(
                Status.fromStdFwuManagerState(
                    state,
                    sensorId,
                    productType,
                    autoStartOnLaunch
                )
            )
        }

        override fun onFwuSuccess(
            sensorId: Int, productType: ProductType, firmwareVersion: String?,
            numberUpdates: Int, originalId: Any?, originalAppToken: String?
        ) {
            updateStatus(Status.Success(sensorId, productType, firmwareVersion))
            onAnnounceAccessibility(StdApp.getContext().getString(R.string.Update_completed))
            // With remote sensors, the proxy is asked to resend every sensor's status. This is
            // skipped without notice if the proxy has no remote sensor processor.
            if (remoteSensors.isNotEmpty()) {
                // Request the status of all sensors again
                val proxySensor = sensor
                proxySensor.getProcessor(StdRemoteSensorProcessor::class.java)?.sendGetAllSensorStatus()
            }
        }

        override fun onFwuFailed(
            sensorId: Int, productType: ProductType, result: Int,
            numberUpdates: Int, originalId: Any?, originalAppToken: String?
        ) {
            updateStatus(
                Status.Failed(
                    sensorId,
                    productType,
                    result,
                    numberUpdates
                )
            )
            // The announced text is the manager's result code converted by
            // StdFirmwareUpgradeProcessor, read with the app context's resources.
            onAnnounceAccessibility(
                StdFirmwareUpgradeProcessor.getResultString(
                    result, StdApp.getContext().resources
                )
            )
        }

        override fun onFwuInstallProgress(
            sensorId: Int,
            productType: ProductType,
            progress: Int
        ) {
            viewModelScope.launch {
                _progress.value = progress
            }
            // Only updates status at the start of progress
            if (_status.value !is Status.Installing) {
                updateStatus(Status.Installing(sensorId, productType))
            }
        }

        override fun onFwuRequestProxyTurnoff(proxySensorId: Int) {
            viewModelScope.launch {
                // Turn-off requests are acted on only in SEARCHING_FOR_SENSORS, and only when the
                // proxy is an ELEMNT computer.
                if (StdFwuManager.get().fwuManagerState == StdFwuManagerState.SEARCHING_FOR_SENSORS) {
                    // The proxy is looked up by the id from the callback, not taken from the class
                    // property, which the lambda's sensor parameter shadows here. If the id is
                    // unknown, only an error is logged and the flag is left unchanged.
                    StdSensorManager.get().getSensor(proxySensorId)?.let { sensor ->
                        if (sensor.productType.isElemnt) {
                            // only enable this for elemnt computer
                            _notifyProxyTurnOff.value = true
                        }
                    } ?: Log.e(
                        TAG,
                        "<< onFwuRequestProxyTurnoff proxy sensor is null for id: $proxySensorId"
                    )
                }
            }
        }
    }
}
