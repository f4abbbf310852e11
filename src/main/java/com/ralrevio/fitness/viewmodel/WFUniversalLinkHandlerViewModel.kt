/*
 * Handles one incoming universal link at a time. Import paths start at once through checkProcess,
 * while the other paths advance step by step from onPoll. Progress is published through showModal
 * and status, and on* callbacks are exposed for handing off to other screens. The firmware update
 * and quick start paths start sensor discovery and search for a matching sensor. They keep that
 * sensor in selectedSensorForFwu, then pair, connect and inspect it on later polls.
 * internalPollCountSec is the shared clock for these steps: it drives every timeout and the
 * waitCallback delay, and cleanupViewModel, retry and selectSensorFromInput reset it.
 */
package com.ralrevio.fitness.viewmodel

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.viewModelScope
import com.ralrevio.common.android.AppEnv
import com.ralrevio.common.datatypes.GeoLocation
import com.ralrevio.common.log.Log
import com.ralrevio.compose.util.WFProductTypeResources
import com.ralrevio.connector.capabilities.DeviceInfo
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.R
import com.ralrevio.fitness.analytics.StdAnalyticsEvent_UniversalLink
import com.ralrevio.fitness.application.WFApplication
import com.ralrevio.fitness.utils.isGen3BikeComputerFirstRunComplete
import com.ralrevio.fitness.utils.universal_link.WFUniversalLink
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkDataQuickStart
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkPath
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkProcessState
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkProcessStatus
import com.ralrevio.kotlin_common.crux.gen.KFitFile
import com.ralrevio.kotlin_common.utils.KStringify
import com.ralrevio.support.analytics.StdAnalyticsManager
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.database.StdFileManager
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdprocessors.StdFirmwareVersionProcessor
import com.ralrevio.support.stdsensors.StdDiscoveryManager
import com.ralrevio.support.stdsensors.StdDiscoveryWakeLock
import com.ralrevio.support.stdsensors.StdHardwareRevisionHelper
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorFinderQuery
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import com.ralrevio.support.stdsensors.StdSensorQuery
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Takes the link to handle, if any, and timeoutSec, the number of dispatched polls a search or a
 * per-sensor step may use before it is reported as failed; with the default 60, the 61st
 * dispatched poll fails it. The on* callbacks default to no-ops and each takes a
 * WFUniversalLinkHandlerViewModel as its first argument; onPoll passes this instance to
 * onOpenSettings.
 */
class WFUniversalLinkHandlerViewModel(context: Context, link: WFUniversalLink?, private val timeoutSec: Int = 60,
                                      val onOpenFwu: (WFUniversalLinkHandlerViewModel, StdSensor) -> Unit = { _, _ -> },
                                      val onOpenWorkoutSummary: (WFUniversalLinkHandlerViewModel, Int) -> Unit = { _, _ -> },
                                      val onOpenOutOfBox: (WFUniversalLinkHandlerViewModel, Int, Int?, Boolean) -> Unit = { _, _, _, _ -> },
                                      val onOpenSettings: (WFUniversalLinkHandlerViewModel, WFUniversalLink) -> Unit = { _, _ -> },
                                      val onOpenPlayr: (WFUniversalLinkHandlerViewModel, Int, Int?) -> Unit = { _, _, _ -> },
                                      val onOpenQrPairing: (WFUniversalLinkHandlerViewModel) -> Unit = { _ -> },
) : WFPermissionsViewModel(context) {
    companion object {
        private const val TAG = "WFUniversalLinkHandlerViewModel"
        /**
         * A getter rather than a stored array, so each read builds a fresh array and a caller that
         * changes its copy leaves later reads unchanged.
         */
        val sSupportedFileTypes
            get() = arrayOf(
                "application/*",
                "application/vnd.ant.fit",
                "application/gpx",
                "application/gpx+xml",
                "application/tcx",
                "application/tcx+xml",
                "text/xml",
                "textdomain/xml",
                "application/octet-stream"
            )
        /**
         * Fallback title and description for failures that have no more specific wording, used by
         * importFile, onPoll, the out-of-box, quick start and plans paths and checkInitialStatus.
         */
        internal fun defaultFailedStatusTitle(context: Context) = context.getString(R.string.Oops_exclamation)
        internal fun defaultFailedStatusDesc(context: Context) = context.getString(R.string.Looks_like_something_went_wrong_Please_try_again)
    }

    override fun TAG() = Companion.TAG

    // Starts false; the first dispatched poll and each import start set it true, and only
    // cleanupViewModel, directly or through dismissModal, sets it back to false.
    private val _showModal = MutableStateFlow(false)
    val showModal = _showModal.asStateFlow()
    // Evaluated before universalLink is assigned below
    internal val _status = MutableStateFlow(checkInitialStatus(context))
    val status = _status.asStateFlow()

    // The link being handled, replaced by the listener when a new link arrives and set to null by
    // cleanupViewModel when clearUniversalLink is true. While it is null, onPoll does nothing and
    // checkInitialStatus falls to its generic processing status.
    var universalLink: WFUniversalLink? = link
        private set

    // Counts polls that passed all onPoll guards since the last reset. Every timeout check and
    // waitCallback compares against it, so resetting it restarts those clocks.
    internal var internalPollCountSec = 0L
    // Sensor chosen either by a search pass or by the user. Once set, both the firmware update and
    // the quick start paths skip searching and work on this sensor instead.
    internal var selectedSensorForFwu: StdSensor? = null

    // Active only between onStart and onStop. On a new link it swaps universalLink first, so
    // checkProcess and later polls see the new link, then records an analytics event and launches
    // the status reset.
    private val mUniversalLinkListener = object : WFUniversalLink.Listener() {
        override fun onNewUniversalLinkDetected(link: WFUniversalLink) {
            universalLink = link
            StdAnalyticsManager.trackEvent(StdAnalyticsEvent_UniversalLink(link))
            viewModelScope.launch {
                resetInitialStatus(this@WFUniversalLinkHandlerViewModel, context)
            }
            // Import paths start here right away; every other path waits for the next onPoll.
            checkProcess(link)
        }
    }

    // The same object is passed to startDiscovery and stopDiscovery, so onPause stops the request
    // made with it; toString returns the class tag.
    private val wakeLock = object : StdDiscoveryWakeLock {
        override fun toString() = TAG()
        override fun getMaxAgeMs(): Long? = null
    }

    // Runs only when a link was passed in. _status was built while universalLink was still null,
    // so the import helpers reached through checkProcess recompute the initial status themselves
    // before raising the modal.
    init {
        universalLink?.let { u ->
            Log.d(TAG, "init", "Processing universal link", u)
            StdAnalyticsManager.trackEvent(StdAnalyticsEvent_UniversalLink(u))
            checkProcess(u)
        }
    }

    override fun onStart(context: Context) {
        super.onStart(context)
        // New links are detected only from here until onStop.
        mUniversalLinkListener.start(context)
    }

    override fun onStop(context: Context) {
        super.onStop(context)
        mUniversalLinkListener.stop()
    }

    // Each call that passes the guards raises the modal, bumps internalPollCountSec and advances
    // the path-specific step once. The per-path methods are therefore re-entered on every poll and
    // must work out their progress from status and selectedSensorForFwu.
    override fun onPoll(pollCountSec: Long, context: Context) {
        super.onPoll(pollCountSec, context)
        val u = universalLink ?: return
        // Settings links are handed off on every poll, before the permission and failure checks
        // and without counting the poll.
        if (u.path == WFUniversalLinkPath.SETTINGS) {
            onOpenSettings(this@WFUniversalLinkHandlerViewModel, u)
            return
        }
        // Nothing is counted or shown while the path cannot poll, permissions are missing or the
        // status is failed, so a failure freezes the counter until retry or cleanupViewModel
        // replaces the status.
        if (!u.path.canPoll() || !hasAllRequiredPermissions() || status.value.state.isFailed) {
            return
        }
        viewModelScope.launch {
            if (!showModal.value) {
                _showModal.value = true
            }
        }
        // Counted before dispatch, so the first dispatched poll already sees 1; with
        // waitCallback's default of 2, a hand-off runs on the third dispatched poll.
        internalPollCountSec++

        when (u.path) {
            WFUniversalLinkPath.FIRMWARE_UPDATES -> processFirmwareUpdate(context, u)
            WFUniversalLinkPath.OUT_OF_BOX -> processOutOfBox(context, u)
            WFUniversalLinkPath.QUICK_START -> processQuickStart(context, u)
            WFUniversalLinkPath.WORKOUT_SUMMARIES -> processWorkoutSummary(context, u)
            WFUniversalLinkPath.PLANS -> processPlans(context, u)
            else -> setFailedStatus(defaultFailedStatusTitle(context), defaultFailedStatusDesc(context))
        }
    }

    override fun onPause(context: Context) {
        super.onPause(context)
        // Discovery stops while paused; the firmware update and quick start paths start it again
        // on their next poll when isDiscovering is false.
        StdDiscoveryManager.get().stopDiscovery(wakeLock)
    }

    // --- Public methods ---

    fun cleanupViewModel(clearUniversalLink: Boolean = true) {
        // The link and counter are cleared at once, while the modal, status and selected sensor
        // are reset in a launched coroutine. The status goes back to IN_PROGRESS with empty texts.
        if (clearUniversalLink) {
            universalLink = null
        }
        internalPollCountSec = 0
        viewModelScope.launch {
            _showModal.value = false
            _status.value = WFUniversalLinkProcessStatus(WFUniversalLinkProcessState.IN_PROGRESS, "", "")
            selectedSensorForFwu = null
        }
    }

    // Shows the creating-route status and calls sendOrPendSelectRouteToLocation with the latitude
    // and longitude in degrees. It then runs createRouteDelay on Dispatchers.IO and, only after
    // that returns, createRouteReady on Dispatchers.Main; the withContext calls keep the three
    // steps in sequence inside one coroutine.
    fun createRoute(context: Context, geoLocation: GeoLocation) {
        viewModelScope.launch {
            _status.value = WFUniversalLinkProcessStatus(
                WFUniversalLinkProcessState.IN_PROGRESS,
                context.getString(R.string.route_creating_route),
                context.getString(R.string.Workout_recovery_recovering_description)
            )
            StdSensorManager.get()
                .sendOrPendSelectRouteToLocation(geoLocation.latDeg, geoLocation.lonDeg)
            withContext(Dispatchers.IO) {
                createRouteDelay(this)
            }
            withContext(Dispatchers.Main) {
                createRouteReady(this@WFUniversalLinkHandlerViewModel, context)
            }
        }
    }

    // Same as cleanupViewModel; by default the link is dropped too, so polls do nothing until a
    // new link arrives.
    fun dismissModal(clearUniversalLink: Boolean = true) {
        cleanupViewModel(clearUniversalLink)
    }

    // Fails with the generic texts when there is no current CloudId, and with the import texts
    // when the file is missing or has length 0. Otherwise it shows the processing status and hands
    // the file to importFileAndReport on Dispatchers.IO.
    fun importFile(context: Context, file: File) {
        viewModelScope.launch {
            val cloudId = CloudId.getCurrent()
            if (cloudId == null) {
                Log.e(TAG, "importFile no CloudId")
                setFailedStatus(defaultFailedStatusTitle(context), defaultFailedStatusDesc(context))
                return@launch
            }
            if (!file.exists() || file.length() <= 0) {
                setFailedStatus(
                    context.getString(R.string.Failed_to_import),
                    context.getString(R.string.Unable_to_parse_file)
                )
                return@launch
            }
            _status.value = WFUniversalLinkProcessStatus(
                WFUniversalLinkProcessState.IN_PROGRESS,
                context.getString(R.string.share_Processing),
                context.getString(R.string.Workout_recovery_recovering_description)
            )
            withContext(Dispatchers.IO) {
                importFileAndReport(file, this@WFUniversalLinkHandlerViewModel, context)
            }
        }
    }

    // Resets the counter and selected sensor and recomputes the starting status from the current
    // link, which replaces whatever end state was blocking the firmware update and quick start
    // paths. The result is IN_PROGRESS, except FAILED for a quick start link without a last path
    // segment, so the next poll starts the search over.
    fun retry(context: Context) {
        viewModelScope.launch {
            internalPollCountSec = 0
            selectedSensorForFwu = null
            _status.value = checkInitialStatus(context)
        }
    }

    // Stores the sensor and restarts the poll counter, which gives the per-sensor steps a full
    // timeoutSec of polls. With isUserInteraction true, a firmware update or quick start link is
    // advanced right away; search passes use false and let the next poll pick the sensor up.
    fun selectSensorFromInput(context: Context, sensor: StdSensor, isUserInteraction: Boolean) {
        viewModelScope.launch {
            internalPollCountSec = 0
            selectedSensorForFwu = sensor
            if (isUserInteraction) {
                val u = universalLink ?: return@launch
                when (u.path) {
                    WFUniversalLinkPath.FIRMWARE_UPDATES -> processFirmwareUpdate(context, u)
                    WFUniversalLinkPath.QUICK_START -> processQuickStart(context, u)
                    else -> {}
                }
            }
        }
    }

    // --- Private Main methods ---

    private fun processImportFile(context: Context, uri: Uri, expectedFileType: KFitFile?) {
        // Resets the status from the link and raises the modal. It then hands the URI and the
        // expected FIT type to the processImportFile overload that takes the URI first, on
        // Dispatchers.IO.
        viewModelScope.launch {
            _status.value = checkInitialStatus(context)
            _showModal.value = true
            withContext(Dispatchers.IO) {
                this@WFUniversalLinkHandlerViewModel.processImportFile(uri, context, expectedFileType)
            }
        }
    }

    // Same pattern as the file import: reset the status, raise the modal, then run the
    // activity-to-route work on Dispatchers.IO.
    private fun processImportRouteFromActivity(context: Context, universalLink: WFUniversalLink) {
        viewModelScope.launch {
            _status.value = checkInitialStatus(context)
            _showModal.value = true
            withContext(Dispatchers.IO) {
                this@WFUniversalLinkHandlerViewModel.processImportRouteFromActivity(universalLink, context)
            }
        }
    }

    // Runs these steps in order inside one coroutine: an IO delay, a check that getPairedElemnts
    // is not empty, then the location lookup and the delayed status step, both on Dispatchers.IO.
    private fun processImportRouteFromMap(context: Context, universalLink: WFUniversalLink) {
        viewModelScope.launch {
            _status.value = checkInitialStatus(context)
            _showModal.value = true
            withContext(Dispatchers.IO) {
                ImportRouteFromMapDelay()()
            }
            val elemnts = StdSensorManager.get().getPairedElemnts()
            // In debug builds the flow continues even with no paired device.
            if (elemnts.isEmpty() && !AppEnv.isDebug(context)) {
                setFailedStatus(
                    context.getString(R.string.Unable_to_complete_request),
                    context.getString(R.string.No_ELEMNT_paired)
                )
                return@launch
            }
            // A missing subPath becomes an empty string, which is passed to the lookup as is.
            val subPath = universalLink.subPath?.toString() ?: ""
            // Filled by ImportRouteLocationLookup and read by ImportRouteStatusDelayed, so the two
            // IO steps must stay in this order.
            val finalLocation = Ref.ObjectRef<GeoLocation?>()
            withContext(Dispatchers.IO) {
                ImportRouteLocationLookup(subPath, this@WFUniversalLinkHandlerViewModel, finalLocation, context)()
            }
            withContext(Dispatchers.IO) {
                ImportRouteStatusDelayed(finalLocation, this@WFUniversalLinkHandlerViewModel, context)()
            }
        }
    }

    // Runs once per poll. After starting discovery if needed, it returns early once the status
    // shows a firmware update, an up-to-date result or one of the two failure states, so a shown
    // result is not overwritten by later polls. Otherwise it works on the selected sensor, fails
    // the search after timeoutSec polls, or runs one search pass and reacts to what it found.
    private fun processFirmwareUpdate(context: Context, universalLink: WFUniversalLink) {
        val discoveryManager = StdDiscoveryManager.get()
        if (!discoveryManager.isDiscovering) {
            discoveryManager.startDiscovery(wakeLock)
        }
        if (status.value.state.performFwu ||
            status.value.state.fwUpToDate ||
            status.value.state.isFailedToFindSensor ||
            status.value.state.isFailedToFetchFw
        ) {
            return
        }
        viewModelScope.launch {
            // Check if a sensor was already selected
            val selectedSensorForFwu = selectedSensorForFwu
            if (selectedSensorForFwu != null) {
                processFirmwareUpdateForSensor(context, selectedSensorForFwu)
                return@launch
            }
            // Check for failure state
            if (status.value.state.inProgress && internalPollCountSec > timeoutSec) {
                _status.value = WFUniversalLinkProcessStatus(
                    WFUniversalLinkProcessState.FAILED_TO_FIND_SENSOR,
                    context.getString(R.string.Dont_see_your_sensors),
                    context.getString(R.string.Make_sure_your_sensors_are_turned_on_and_within_close_range)
                )
                return@launch
            }
            // Attempt to find sensors
            val serialNumber = universalLink.queryParams.serialNumber
            val productTypeId = universalLink.queryParams.productTypeId
            val bleAdvName = universalLink.queryParams.bleAdvName
            // The default discovery filter with two product types excluded from this search.
            val query = WFApplication.defaultSensorDiscoveryFilter(true).deny(ProductType.WAHOO_POWER_PEDALS_RIGHT, ProductType.WAHOO_KICKR_CLIMB)
            val allSensorsFoundSoFar = Ref.ObjectRef<List<StdSensor>>()
            allSensorsFoundSoFar.element = listOf()
            val bestSensorFound = Ref.ObjectRef<StdSensor?>()
            // processFirmwareUpdateSensorSearch fills both refs. A best match goes to selectSensorFromInput,
            // which resets internalPollCountSec and stores the sensor. The next poll then goes to
            // processFirmwareUpdateForSensor with a fresh timeout.
            withContext(Dispatchers.IO) {
                processFirmwareUpdateSensorSearch(query, serialNumber, allSensorsFoundSoFar, bestSensorFound, productTypeId, bleAdvName)
            }
            // Check last search results
            bestSensorFound.element?.let { ss ->
                selectSensorFromInput(context, ss, false)
            } ?: run {
                // If nothing is found, the status stays at the initial searching text. If there
                // are several candidates but no best match, the user is asked only after some
                // polls: from the 10th dispatched poll with a product type ID, or the 15th without
                // one. A single unmatched sensor never triggers the choice, and at most six
                // sensors are listed.
                if (allSensorsFoundSoFar.element.isEmpty()) {
                    _status.value = checkInitialStatus(context)
                } else {
                    // Shorter wait when a product type ID is given
                    val timeoutPollSec = if (productTypeId != null) 10 else 15
                    if (internalPollCountSec >= timeoutPollSec && allSensorsFoundSoFar.element.size > 1) {
                        _status.value = WFUniversalLinkProcessStatus(
                            WFUniversalLinkProcessState.SELECT_SENSOR,
                            context.getString(R.string.Multiple_devices_detected),
                            context.getString(R.string.Please_choose_one_to_continue),
                            allSensorsFoundSoFar.element.take(6)
                        )
                    }
                }
            }
        }
    }

    // Builds one status for the chosen sensor and writes it once at the end, behind the same
    // end-state guard as processFirmwareUpdate. The timeout counts from the selection, because
    // selectSensorFromInput reset the counter.
    private fun processFirmwareUpdateForSensor(context: Context, sensor: StdSensor) {
        if (status.value.state.performFwu ||
            status.value.state.fwUpToDate ||
            status.value.state.isFailedToFindSensor ||
            status.value.state.isFailedToFetchFw
        ) {
            return
        }
        // Check for failure state
        if (internalPollCountSec > timeoutSec) {
            _status.value = WFUniversalLinkProcessStatus(
                WFUniversalLinkProcessState.FAILED_TO_FETCH_FW,
                context.getString(R.string.Oops_exclamation),
                context.getString(R.string.Looks_like_something_went_wrong_while_checking_for_updates)
            )
            return
        }
        // Default for an unpaired sensor: the pairing text stays while pair is requested below,
        // and later polls move on once isPairedToAny is true.
        var statusData: WFUniversalLinkProcessStatus =
            WFUniversalLinkProcessStatus(
                WFUniversalLinkProcessState.IN_PROGRESS,
                context.getString(
                    R.string.Pairing_product_type_android,
                    WFProductTypeResources.getProductName(context, sensor.productType)
                ),
                context.getString(R.string.Workout_recovery_recovering_description)
            )

        if (StdSensorProfileManager.get().isPairedToAny(sensor)) {
            if (sensor.isConnected) {
                statusData =
                    WFUniversalLinkProcessStatus(
                        WFUniversalLinkProcessState.IN_PROGRESS,
                        context.getString(R.string.Checking_for_firmware_updates_ellipsis),
                        context.getString(R.string.Workout_recovery_recovering_description)
                    )

                // Only a processor with a non-empty availableVersions list decides the outcome;
                // otherwise the checking text stays and the next poll looks again. A recommended
                // version named 2.1 gives the description v2.1, and a missing one gives just v.
                sensor.getProcessor(StdFirmwareVersionProcessor::class.java)?.let { processor ->
                    processor.availableVersions?.let {
                        if (it.isNotEmpty()) {
                            statusData = if (processor.isFirmwareUpgradeRequired) {
                                WFUniversalLinkProcessStatus(
                                    WFUniversalLinkProcessState.PERFORM_FWU,
                                    context.getString(R.string.Update_available),
                                    "v${processor.recommendedVersion?.versionName ?: ""}",
                                    sensor
                                )
                            } else {
                                WFUniversalLinkProcessStatus(
                                    WFUniversalLinkProcessState.FW_UP_TO_DATE,
                                    context.getString(R.string.settings_up_to_date),
                                    processor.currentVersionName?.let { "v$it" } ?: "",
                                    sensor
                                )
                            }
                        }
                    }
                }
            } else {
                statusData = WFUniversalLinkProcessStatus(
                    WFUniversalLinkProcessState.IN_PROGRESS,
                    context.getString(
                        R.string.Connecting_to_sensor_android,
                        WFProductTypeResources.getProductName(context, sensor.productType)
                    ),
                    context.getString(R.string.Workout_recovery_recovering_description)
                )
            }
        } else {
            // Attempt to pair to sensor
            StdSensorProfileManager.get().pair(sensor, StdSensorProfileManager.DEFAULT_PROFILE, TAG)
        }

        _status.value = statusData
    }

    // Needs a productTypeId query parameter. With one, the out-of-box hand-off goes through
    // waitCallback, so it runs only from the third dispatched poll on; without one, the link fails
    // with the generic texts.
    private fun processOutOfBox(context: Context, universalLink: WFUniversalLink) {
        universalLink.queryParams.productTypeId?.let { productTypeId ->
            viewModelScope.launch {
                waitCallback {
                    OpenOutOfBoxAction(this@WFUniversalLinkHandlerViewModel, productTypeId, universalLink)()
                }
            }
            return
        }
        viewModelScope.launch {
            setFailedStatus(
                defaultFailedStatusTitle(context),
                defaultFailedStatusDesc(context)
            )
        }
    }

    // The last path segment picks the route. A numeric segment is a product type ID: ID 1 from a
    // source whose isLocalOutOfBoxExp is false, or IDs 57, 64 or 63 from a box source, hand off
    // through waitCallback. Any other ID is searched for with its product type and the bleAdvName
    // query parameter. A non-numeric segment is used as the advertised name with no product type,
    // and a missing segment fails the link.
    private fun processQuickStart(context: Context, universalLink: WFUniversalLink) {
        universalLink.queryParams.lastPathSegment?.let { lastPathSegment ->
            lastPathSegment.toIntOrNull()?.let { productTypeId ->
                if (productTypeId == 1 && !universalLink.source.isLocalOutOfBoxExp) {
                    viewModelScope.launch { waitCallback { WFUniversalLinkHandlerOutOfBoxAction(this@WFUniversalLinkHandlerViewModel, productTypeId, universalLink)() } }
                } else if ((productTypeId == 57 || productTypeId == 64 || productTypeId == 63) && universalLink.source.isBox) {
                    viewModelScope.launch { waitCallback { WFUniversalLinkHandlerQrPairingAction(this@WFUniversalLinkHandlerViewModel)() } }
                } else {
                    processQuickStartWithInfo(context, universalLink, ProductType.fromCruxWahooProductTypeDevice(productTypeId), universalLink.queryParams.bleAdvName)
                }
            } ?: run {
                processQuickStartWithInfo(context, universalLink, null, lastPathSegment)
            }
        } ?: run {
            viewModelScope.launch {
                setFailedStatus(
                    defaultFailedStatusTitle(context),
                    defaultFailedStatusDesc(context)
                )
            }
        }
    }

    // Same poll-driven shape as processFirmwareUpdate, but its end states are quick start, success
    // or a failed search, and it searches through findQuickStartSensors. Once a best match is
    // stored, later polls go to processQuickStartWithSensor.
    private fun processQuickStartWithInfo(context: Context, universalLink: WFUniversalLink, productType: ProductType?, bleAdvName: String?) {
        val discoveryManager = StdDiscoveryManager.get()
        if (!discoveryManager.isDiscovering) {
            discoveryManager.startDiscovery(wakeLock)
        }
        if (status.value.state.isQuickStart ||
            status.value.state.isSuccess ||
            status.value.state.isFailedToFindSensor
        ) {
            return
        }
        viewModelScope.launch {
            // Check if we already found a sensor
            val selectedSensorForFwu = selectedSensorForFwu
            if (selectedSensorForFwu != null) {
                processQuickStartWithSensor(context, universalLink, selectedSensorForFwu)
                return@launch
            }
            // Check for failure state
            if (status.value.state.inProgress && internalPollCountSec > timeoutSec) {
                _status.value = WFUniversalLinkProcessStatus(
                    WFUniversalLinkProcessState.FAILED_TO_FIND_SENSOR,
                    context.getString(R.string.Dont_see_your_sensors),
                    context.getString(R.string.Make_sure_your_sensors_are_turned_on_and_within_close_range)
                )
                return@launch
            }
            // Attempt to find sensors
            val allSensorsFoundSoFar = Ref.ObjectRef<List<StdSensor>>()
            allSensorsFoundSoFar.element = listOf()
            val bestSensorFound = Ref.ObjectRef<StdSensor?>()
            withContext(Dispatchers.IO) {
                findQuickStartSensors(bleAdvName, productType, bestSensorFound, allSensorsFoundSoFar)
            }
            // Check last search results
            bestSensorFound.element?.let { ss ->
                selectSensorFromInput(context, ss, false)
            } ?: run {
                if (allSensorsFoundSoFar.element.isEmpty()) {
                    _status.value = checkInitialStatus(context)
                } else {
                    // Fixed wait: from the 10th dispatched poll, two or more candidates without a
                    // best match produce the SELECT_SENSOR list of at most six.
                    val timeoutPollSec = 10
                    if (internalPollCountSec >= timeoutPollSec && allSensorsFoundSoFar.element.size > 1) {
                        _status.value = WFUniversalLinkProcessStatus(
                            WFUniversalLinkProcessState.SELECT_SENSOR,
                            context.getString(R.string.Multiple_devices_detected),
                            context.getString(R.string.Please_choose_one_to_continue),
                            allSensorsFoundSoFar.element.take(6)
                        )
                    }
                }
            }
        }
    }

    // Decides whether the chosen sensor can go straight to quick start. The treadmill type and
    // isElemnt types can. The one other type compared here waits, with readyForQs false, until its
    // hardware revision is known, and goes ahead only if StdHardwareRevisionHelper's check passes.
    // Every other type, and that type when the check fails, goes to processFirmwareUpdateForSensor
    // instead.
    private fun processQuickStartWithSensor(context: Context, universalLink: WFUniversalLink, sensor: StdSensor) {
        val name = sensor.name

        val readyForQs = if (sensor.productType == ProductType.WAHOO_TREADMILL ||
            sensor.productType.isElemnt) {
            true
        } else if (sensor.productType != ProductType.WAHOO_KICKR) {
            processFirmwareUpdateForSensor(context, sensor)
            return
        } else {
            if (sensor.getDeviceInfo(DeviceInfo.Type.HARDWARE_REVISION) == null) {
                Log.d(TAG, "processQuickStartWithSensor", name, "Waiting for hardware version")
                false
            } else if (StdHardwareRevisionHelper.isKickr24(sensor)) {
                true
            } else {
                processFirmwareUpdateForSensor(context, sensor)
                return
            }
        }
        // Check for failure state
        if (internalPollCountSec > timeoutSec) {
            _status.value = WFUniversalLinkProcessStatus(
                WFUniversalLinkProcessState.FAILED_TO_FETCH_FW,
                context.getString(R.string.Oops_exclamation),
                context.getString(R.string.Looks_like_something_went_wrong_while_checking_for_updates)
            )
            return
        }
        var statusData: WFUniversalLinkProcessStatus =
            WFUniversalLinkProcessStatus(
                WFUniversalLinkProcessState.IN_PROGRESS,
                context.getString(
                    R.string.Pairing_product_type_android,
                    WFProductTypeResources.getProductName(context, sensor.productType)
                ),
                context.getString(R.string.Workout_recovery_recovering_description)
            )

        // While readyForQs is false, a paired sensor keeps the connecting text even when
        // connected, so polling continues until the hardware revision arrives.
        if (StdSensorProfileManager.get().isPairedToAny(sensor)) {
            if (sensor.isConnected && readyForQs) {
                if (sensor.productType.isElemnt) {
                    // An isElemnt sensor that finished first run gets only a ready message with a
                    // Close button and false flags; one that has not gets the setup title and a
                    // Begin setup button with true flags.
                    if (sensor.isGen3BikeComputerFirstRunComplete()) {
                        statusData = WFUniversalLinkProcessStatus(
                            WFUniversalLinkProcessState.QUICK_START,
                            context.getString(
                                R.string.Your_x_is_ready,
                                WFProductTypeResources.getProductName(context, sensor.productType)
                            ),
                            data = WFUniversalLinkDataQuickStart(sensor, context.getString(R.string.Close), false, false)
                        )
                    } else {
                        statusData = WFUniversalLinkProcessStatus(
                            WFUniversalLinkProcessState.QUICK_START,
                            context.getString(
                                R.string.Quick_start_title_android,
                                WFProductTypeResources.getProductName(context, sensor.productType)
                            ),
                            when (sensor.productType) {
                                ProductType.WAHOO_TREADMILL -> context.getString(R.string.Quick_start_description_kickr_run)
                                else -> context.getString(
                                    R.string.Quick_start_description_generic_android,
                                    ProductTypeResources.getName(context, sensor.productType)
                                )
                            },
                    WFUniversalLinkDataQuickStart(sensor, context.getString(R.string.Begin_setup), true, true)
                        )
                    }
                } else {
                    // Other types get the setup title, with the treadmill description for the
                    // treadmill type and the generic description with the product name otherwise.
                    statusData = WFUniversalLinkProcessStatus(
                        WFUniversalLinkProcessState.QUICK_START,
                        context.getString(
                            R.string.Quick_start_title_android,
                            WFProductTypeResources.getProductName(context, sensor.productType)
                        ),
                        if (sensor.productType == ProductType.WAHOO_TREADMILL) context.getString(
                            R.string.Quick_start_description_kickr_run
                        ) else context.getString(
                            R.string.Quick_start_description_generic_android,
                            ProductTypeResources.getName(context, sensor.productType)
                        ),
                        WFUniversalLinkDataQuickStart(sensor, context.getString(R.string.Begin_setup), true, true)
                    )
                }
            } else {
                statusData = WFUniversalLinkProcessStatus(
                    WFUniversalLinkProcessState.IN_PROGRESS,
                    context.getString(
                        R.string.Connecting_to_sensor_android,
                        WFProductTypeResources.getProductName(context, sensor.productType)
                    ),
                    context.getString(R.string.Workout_recovery_recovering_description)
                )
            }
        } else {
            // Unpaired isElemnt sensors are paired through a finder query that matches only newly
            // discovered sensors with the same name, not the sensor object itself. The result is
            // only logged, and the pairing text stays until a later poll sees the pair.
            if (sensor.productType.isElemnt) {
                // Pair ELEMNT through a name-based finder query
                val sensorQuery = StdSensorQuery().nameEquals(name)
                                .onlyNewlyDiscovered()
                val finderQuery = StdSensorFinderQuery(name, sensorQuery)
                val pairResult = StdSensorProfileManager.get()
                                .pair(finderQuery, StdSensorProfileManager.DEFAULT_PROFILE)
                Log.ve(TAG, pairResult, "processQuickStartWithSensor",
                                ">> ELEMNT pair attempt", name)
            } else {
                // Attempt to pair to sensor
                StdSensorProfileManager.get().pair(sensor, StdSensorProfileManager.DEFAULT_PROFILE, TAG)
            }
        }

        _status.value = statusData
    }

    // planId is required and workoutId is optional. With a plan, OpenPlayrAction runs through
    // waitCallback from the third dispatched poll; without one, the link fails.
    private fun processPlans(context: Context, universalLink: WFUniversalLink) {
        val planId = universalLink.queryParams.planId
        val workoutId = universalLink.queryParams.workoutId
        if (planId != null) {
            viewModelScope.launch {
                waitCallback { OpenPlayrAction(this@WFUniversalLinkHandlerViewModel, planId, workoutId)() }
            }
        } else {
            viewModelScope.launch {
                setFailedStatus(
                    defaultFailedStatusTitle(context),
                    defaultFailedStatusDesc(context)
                )
            }
        }
    }

    // Maps the current link to its first status without side effects. It seeds _status and resets
    // it on retry, before imports and after an empty search pass.
    internal fun checkInitialStatus(context: Context): WFUniversalLinkProcessStatus {
        val source = universalLink?.source
        return when (universalLink?.path) {
            WFUniversalLinkPath.IMPORT_ROUTE_FROM_ACTIVITY -> WFUniversalLinkProcessStatus(WFUniversalLinkProcessState.IN_PROGRESS, context.getString(R.string.route_creating_route), context.getString(R.string.Workout_recovery_recovering_description))
            WFUniversalLinkPath.FIRMWARE_UPDATES -> {
                // The product type comes from productTypeId, or, when that is absent or has no
                // matching ProductType, from the first two characters of serialNumber parsed as an
                // ID; for example, serial 12345 gives ID 12. With neither, the generic sensor
                // search text is used.
                val productType = universalLink?.queryParams?.productTypeId?.let { ProductType.fromCruxWahooProductTypeDevice(it) } ?: universalLink?.queryParams?.serialNumber?.let { ProductType.fromCruxWahooProductTypeDevice(it.substring(0, 2).toInt()) ?: ProductType.UNKNOWN } ?: ProductType.UNKNOWN
                val str = if (productType != ProductType.UNKNOWN) context.getString(R.string.Searching_for_product_type_android, WFProductTypeResources.getProductName(context, productType)) else context.getString(R.string.Remote_FWU_Searching_for_sensor)
                WFUniversalLinkProcessStatus(WFUniversalLinkProcessState.IN_PROGRESS, str, context.getString(R.string.Workout_recovery_recovering_description))
            }
            // Follows the branches of processQuickStart: the two hand-off cases show the
            // processing text, other numeric IDs show a search for their product type (UNKNOWN
            // when unmatched), and a non-numeric segment is looked up by name or else shown as
            // typed. Unlike processQuickStart, a null source here falls through to the search
            // text.
            WFUniversalLinkPath.QUICK_START -> universalLink?.queryParams?.lastPathSegment?.let { lastPathSegment ->
                lastPathSegment.toIntOrNull()?.let { productTypeId ->
                    if (productTypeId == 1 && source != null && !source.isLocalOutOfBoxExp) {
                        WFUniversalLinkProcessStatus(WFUniversalLinkProcessState.IN_PROGRESS, context.getString(R.string.share_Processing), context.getString(R.string.Workout_recovery_recovering_description))
                    } else if (((productTypeId == 57 || productTypeId == 64 || productTypeId == 63) && source != null && source.isBox)) {
                        WFUniversalLinkProcessStatus(WFUniversalLinkProcessState.IN_PROGRESS, context.getString(R.string.share_Processing), context.getString(R.string.Workout_recovery_recovering_description))
                    } else {
                        val productType = ProductType.fromCruxWahooProductTypeDevice(productTypeId) ?: ProductType.UNKNOWN
                        WFUniversalLinkProcessStatus(WFUniversalLinkProcessState.IN_PROGRESS, context.getString(R.string.Searching_for_product_type_android, WFProductTypeResources.getProductName(context, productType)), context.getString(R.string.Workout_recovery_recovering_description))
                    }
                } ?: run {
                    val productType = ProductType.fromName(lastPathSegment)
                    val productName = productType?.let { WFProductTypeResources.getProductName(context, it) } ?: lastPathSegment
                    WFUniversalLinkProcessStatus(WFUniversalLinkProcessState.IN_PROGRESS, context.getString(R.string.Searching_for_product_type_android, productName), context.getString(R.string.Workout_recovery_recovering_description))
                }
            } ?: WFUniversalLinkProcessStatus(WFUniversalLinkProcessState.FAILED, defaultFailedStatusTitle(context), defaultFailedStatusDesc(context))
            else -> WFUniversalLinkProcessStatus(WFUniversalLinkProcessState.IN_PROGRESS, context.getString(R.string.share_Processing), context.getString(R.string.Workout_recovery_recovering_description))
        }
    }

    // Starts only the import paths. IMPORT_FILE passes no expected type, while IMPORT_ACTIVITY and
    // IMPORT_ROUTE pass the activity and course FIT types. Every other path is left to onPoll, and
    // the application context is used throughout.
    private fun checkProcess(universalLink: WFUniversalLink) {
        when (universalLink.path) {
            WFUniversalLinkPath.IMPORT_ROUTE_FROM_ACTIVITY -> processImportRouteFromActivity(StdApp.getContext(), universalLink)
            WFUniversalLinkPath.IMPORT_FILE -> processImportFile(StdApp.getContext(), universalLink.uri, null)
            WFUniversalLinkPath.IMPORT_ACTIVITY -> processImportFile(StdApp.getContext(), universalLink.uri, KFitFile.ACTIVITY)
            WFUniversalLinkPath.IMPORT_ROUTE -> processImportFile(StdApp.getContext(), universalLink.uri, KFitFile.COURSE)
            WFUniversalLinkPath.IMPORT_ROUTE_FROM_MAP -> processImportRouteFromMap(StdApp.getContext(), universalLink)
            else -> {}
        }
    }

    // Copies the content behind uri into a temp file named after its display name and returns that
    // file. It returns null when there is no resolver or temp file, no input stream, or the copy
    // throws. An activity import without the .fit ending gets it added, so ride becomes ride.fit;
    // with no usable display name, import is used and getTmpFile is told so through its third
    // argument.
    internal fun copyFileToTmpFolder(uri: Uri, expectedFileType: KFitFile?): File? {
        val resolver = StdApp.getContext().contentResolver
        if (resolver == null) {
            Log.e(TAG, "copyFileToTmpFolder no contentResolver")
            return null
        }
        var fileName = getContentName(resolver, uri) ?: "import"
        if (expectedFileType == KFitFile.ACTIVITY && !fileName.endsWith(".fit")) {
            fileName += ".fit"
        }
        val outputFile = StdFileManager.get().getTmpFile(TAG, fileName, fileName == "import")
        if (outputFile == null) {
            Log.e(TAG, "copyFileToTmpFolder FS error")
            return null
        }
        // A leftover file with the same name is deleted before copying, and the outcome is only
        // logged.
        if (outputFile.exists()) {
            val deleteRtn = outputFile.delete()
            Log.ve(TAG, deleteRtn, "copyFileToTmpFolder deleting existing tmp file", KStringify.ok(deleteRtn), outputFile)
        }
        Log.d(TAG, "copyFileToTmpFolder tmpFile=$outputFile", fileName)
        try {
            val input = resolver.openInputStream(uri)
            if (input == null) {
                Log.e(TAG, "copyFileToTmpFolder no input")
                return null
            }
            val output: OutputStream = FileOutputStream(outputFile)
            val buf = ByteArray(1024)
            var len: Int
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((input.read(buf).also { len = it }) > 0) {
                output.write(buf, 0, len)
            }
            output.close()
            input.close()
        } catch (e: java.lang.Exception) {
            Log.e(TAG, "copyFileToTmpFolder Exception", e)
            e.printStackTrace()
            return null
        }
        return outputFile
    }

    // Reads the display name from the first row of the query and keeps only its last path element,
    // so a/b/ride.fit becomes ride.fit; empty, . and .. give null. Null also results when there is
    // no row, no name column or a SecurityException.
    private fun getContentName(resolver: ContentResolver, uri: Uri): String? {
        try {
            resolver.query(uri, null, null, null, null)?.let { cursor ->
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (index >= 0) {
                        val filename = cursor.getString(index)
                        cursor.close()
                        return filename?.let { File(it).name }?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
                    }
                }
                cursor.close()
            }
        } catch (e: SecurityException) {
            return null
        }
        return null
    }

    // Sends a GET with 5 second connect and read timeouts and returns the whole body as text only
    // for HTTP 200; any other code or any exception is logged and gives null.
    internal fun fetchHtml(urlString: String): String? {
        var result: String? = null
        try {
            val url = URL(urlString)
            val httpURLConnection = url.openConnection() as HttpURLConnection
            httpURLConnection.requestMethod = "GET"
            httpURLConnection.setRequestProperty("Accept", "*/*")
            httpURLConnection.setRequestProperty("Connection", "keep-live")
            httpURLConnection.setRequestProperty("User-Agent", "WahooApp")
            httpURLConnection.connectTimeout = 5000
            httpURLConnection.readTimeout = 5000
            if (httpURLConnection.responseCode == HttpURLConnection.HTTP_OK) {
                val bufferedReader = BufferedReader(
                    InputStreamReader(httpURLConnection.inputStream)
                )
                result = bufferedReader.readText()
                bufferedReader.close()
            } else {
                Log.e(TAG, "fetchHtml failed", httpURLConnection.responseCode)
            }
            httpURLConnection.disconnect()
        } catch (e: Exception) {
            Log.e(TAG, e, "fetchHtml failed")
            e.printStackTrace()
        }
        return result
    }

    // A new coroutine running processWorkoutSummaryLink is started on every dispatched poll of a
    // workout summary link.
    private fun processWorkoutSummary(context: Context, universalLink: WFUniversalLink) {
        viewModelScope.launch {
            processWorkoutSummaryLink(universalLink, context)
        }
    }

    // The write happens in a launched coroutine, so the status may change after the caller
    // returns.
    internal fun setFailedStatus(title: String, description: String) {
        viewModelScope.launch {
            _status.value = WFUniversalLinkProcessStatus(WFUniversalLinkProcessState.FAILED, title, description)
        }
    }

    // Runs the callback only when more than minPollCountSec dispatched polls have been counted:
    // with the default 2, it first runs on the third. Since the calling paths are re-entered on
    // every poll, later polls call it again.
    internal fun waitCallback(minPollCountSec: Int = 2, callback: () -> Unit) {
        if (internalPollCountSec > minPollCountSec) callback.invoke()
    }
}
