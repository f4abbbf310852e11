package com.ralrevio.fitness.viewmodel

import android.content.Context

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.toMutableStateList
import androidx.lifecycle.viewModelScope

import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.compose.viewModel.WFComposeViewModel
import com.ralrevio.connector.capabilities.tickrx.TickrxActivities.ActivitySummary
import com.ralrevio.fitness.R
import com.ralrevio.support.stdprocessors.StdTickrxActivitiesProcessor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdworkout.StdPeriodDao
import com.ralrevio.support.stdworkout.StdWorkoutId
import com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Lists the activity summaries held by this sensor's activities processor and downloads requested
 * ones one at a time through summaryQueue.
 */
class WFTickrxActivitiesViewModel(
    val sensor: StdSensor,
    var onShowSnackBar: (WFSnackBarType, Int) -> Unit,
) : WFComposeViewModel() {

    companion object {
        private const val TAG = "WFTickrxActivitiesViewModel"
    }

    // State management
    private val _isConnected = MutableStateFlow(sensor.isConnected())
    val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()

    // v ACTIVITY LIST ---------------------
    private var activitiesList = mutableStateListOf<WFTickrxActivity>()
    /**
     * The flow starts out holding the same state list. Edits through activitiesList[index] change
     * that list in place, so they reach observers through snapshot state, not as a new flow value.
     */
    private val _activitiesListFlow = MutableStateFlow(activitiesList)
    val activitiesListFlow: StateFlow<List<WFTickrxActivity>> get() = _activitiesListFlow
    // ^ ACTIVITY LIST ---------------------

    private val _isTransferInProgress = MutableStateFlow(false)
    val isTransferInProgress: StateFlow<Boolean> = _isTransferInProgress.asStateFlow()

    /**
     * -1 means no sync time is known. refresh() also falls back to -1 when the sensor has no
     * activities processor.
     */
    private val _lastSyncTimeMs = MutableStateFlow(-1L)
    val lastSyncTimeMs: StateFlow<Long> = _lastSyncTimeMs.asStateFlow()

    // v REGISTERED LISTENERS
    // Listener for activity DB updates.
    private val mStdPeriodDaoListener: StdPeriodDao.Listener = object : StdPeriodDao.Listener() {
        override fun onWorkoutChanged(workoutId: StdWorkoutId, intentTag: String?) {
            refreshActivities()
        }
    }

    // Listener for active provider changes.
    private val mStdWorkoutTransferStateManagerListener: StdWorkoutTransferStateManager.Listener =
        object : StdWorkoutTransferStateManager.Listener() {
            override fun onActiveProviderRegistered() {
                refreshActivities()
            }

            override fun onActiveProviderDeregistered() {
                refreshActivities()
            }
        }

    // Listen to transfer events of this sensor and update the queued activities.
    private val mTickrxActivitiesListener: StdTickrxActivitiesProcessor.Listener =
        object : StdTickrxActivitiesProcessor.Listener() {
            override fun onTransferFailed(sensorId: Int) {
                if (sensorId == sensor.sensorId) {
                    onShowSnackBar(
                        WFSnackBarType.ERROR,
                        R.string.activity_download_syncing_failed
                    )
                    // A failure still pops the queue head. Without this, the failed summary would
                    // stay at the head and later requests would never start.
                    onTransferComplete()   // Check the queue even if failed
                }
            }

            override fun onTransferStarted(sensorId: Int) {
                if (sensorId == sensor.sensorId) {
                    refreshActivities()
                }
            }

            override fun onTransferSuccess(sensorId: Int) {
                if (sensorId == sensor.sensorId) {
                    refreshActivities()
                }
            }

            override fun onActivityImported(sensorId: Int) {
                if (sensorId == sensor.sensorId) {
                    // Only an import advances the queue. Transfer success just refreshes the list.
                    onTransferComplete()
                }
            }
        }
    // ^ REGISTERED LISTENERS

    // Queue of activities for processor to write to DB.
    val summaryQueue = mutableListOf<ActivitySummary>()

    /**
     * workout is null when no overlapping workout exists. isDownloaded is true only when the
     * overlap exists and is not deleted. canManuallyDownload is false when the activity is queued,
     * already downloaded, or not transferable.
     */
    data class WFTickrxActivity(
        val summary: ActivitySummary,
        val workout: StdPeriodDao?,
        val canManuallyDownload: Boolean,
        val isRequested: Boolean,
        val isDownloaded: Boolean
    )

    init {
        refreshActivities()
    }

    override fun TAG(): String = TAG
    /**
     * Polling updates the connection, transfer flag and sync time only. The activity list is
     * rebuilt by the listeners.
     */
    override fun onPoll(pollCountSec: Long, context: Context) = refresh()
    override fun onStart(context: Context) {
        // Register all listeners.
        mStdPeriodDaoListener.start(context)
        mStdWorkoutTransferStateManagerListener.start(context)
        mTickrxActivitiesListener.start(context)

        // Kick off the activity synchronization.
        activitiesProcessor()?.startTransfer()
    }

    override fun onStop(context: Context) {
        // Deregister all listeners.
        mStdPeriodDaoListener.stop()
        mStdWorkoutTransferStateManagerListener.stop()
        mTickrxActivitiesListener.stop()
    }

    fun requestManualDownload(activity: WFTickrxActivity) {
        // Activity's summary is used not the whole activity.
        viewModelScope.launch {
            var canDownload = false
            withContext(Dispatchers.IO) {
                canDownload = canTransferSummary(activity.summary)
            }
            // The summary is appended to the tail. processNextSummary always starts whatever is at
            // the head.
            if (canDownload) {
                summaryQueue.add(activity.summary)
                processNextSummary()
            }
        }

    }


    // Transfers are assumed to complete in the order they were queued,
    // so only one is requested at a time.
    private fun onTransferComplete() {
        viewModelScope.launch {
            // Find which request has come back.
            if (summaryQueue.isNotEmpty()) {
                // There has been a transfer complete.
                val queuedActivitySummary: ActivitySummary = summaryQueue.removeFirst()

                // Locate the index of this summary in our list so we can update it if displayed.
                var indexOf = activitiesList.indexOfFirst {
                    // Summaries are matched on cPtr. If the list was rebuilt without this summary,
                    // indexOf is -1 and only the queue advances.
                    it.summary.cPtr == queuedActivitySummary.cPtr
                }
                if (indexOf != -1) {
                    val activity = activitiesList[indexOf]
                    val activityOverlap = StdTickrxActivitiesProcessor.getOverlappingWorkout(activity.summary)
                    // A deleted overlapping workout counts as not downloaded, so the activity can
                    // be requested again.
                    val isDownloaded =
                        activityOverlap != null && !activityOverlap.isDeleted
                    val isRequestValid = !isDownloaded && canTransferSummary(activity.summary)
                    activitiesList[indexOf] = activity.copy(
                        canManuallyDownload = isRequestValid,
                        isRequested = false,
                        isDownloaded = isDownloaded
                    )
                }
            }

            // Queue the next summary for processing if anything is in the queue.
            processNextSummary()
        }
    }

    // Check if the summary queue has any more entries, if it does queue it up
    // to be transferred.
    private fun processNextSummary() {
        viewModelScope.launch {
            // Stop if we have no summaries enqueued.
            if (summaryQueue.isEmpty()) {
                return@launch
            }

            // Processor to queue the transfer on.
            val tickrxActivitiesProcessor = activitiesProcessor()

            // Grab the next activity to download
            val queuedActivitySummary: ActivitySummary = summaryQueue[0]

            var transferStarted = false
            withContext(Dispatchers.IO) {
                // Tell the processor to queue up that summary for transfer.
                transferStarted =
                    tickrxActivitiesProcessor?.startTransferSpecific(queuedActivitySummary) == true
            }
            // Locate the index of this summary in our list so we can update it if displayed.
            if (transferStarted) {
                val indexOf = activitiesList.indexOfFirst {
                    it.summary.cPtr == queuedActivitySummary.cPtr
                }

                if (indexOf != -1) {
                    val activity = activitiesList[indexOf]
                    activitiesList[indexOf] = activity.copy(
                        isRequested = true
                    )
                }

                _isTransferInProgress.value =
                    tickrxActivitiesProcessor?.isTransferInProgress ?: false
            }
        }
    }

    private fun refresh() {
        viewModelScope.launch {
            _isConnected.value = sensor.isConnected()
            _isTransferInProgress.value =
                activitiesProcessor()?.isTransferInProgress ?: false
            _lastSyncTimeMs.value =
                activitiesProcessor()?.lastSyncTime ?: -1L
        }
    }

    /**
     * Builds a new list of activities wrapping each ActivitySummary on the IO dispatcher,
     * then assigns it to the state list in one go.
     */
    private fun refreshActivities() {
        viewModelScope.launch {
            val newList = mutableListOf<WFTickrxActivity>()
            val queuedSummaries = summaryQueue.toList()
            withContext(Dispatchers.IO) {
                val activitiesProcessor = activitiesProcessor()
                if (activitiesProcessor != null) {
                    val summaries = activitiesProcessor.summaries
                    // Walks the summaries from last to first, so the displayed order is the
                    // reverse of the processor's order.
                    var i = summaries.size - 1
                    while (i >= 0) {
                        val summary = summaries[i]

                        val activityOverlap = StdTickrxActivitiesProcessor.getOverlappingWorkout(summary)

                        // A summary still in summaryQueue is shown as requested and cannot be
                        // requested again.
                        val isQueued = queuedSummaries.any { it.cPtr == summary.cPtr }
                        val isActivityPreviouslyDownloaded = activityOverlap != null && !activityOverlap.isDeleted
                        val isActivityDownloadEnabled = !isQueued && !isActivityPreviouslyDownloaded && canTransferSummary(summary)

                        newList.add(
                            WFTickrxActivity(
                                summary,
                                activityOverlap,
                                isActivityDownloadEnabled,
                                isQueued,
                                isActivityPreviouslyDownloaded
                            )
                        )
                        i--
                    }
                }
            }
            // The state list and the flow are replaced together after the IO work, so observers
            // never see a partly built list.
            activitiesList = newList.toMutableStateList()
            _activitiesListFlow.value = activitiesList
        }
    }

    fun activitiesProcessor(): StdTickrxActivitiesProcessor? {
        // Returns null when the sensor has no such processor. Every caller then treats transfer as
        // unavailable.
        return sensor.getProcessor(StdTickrxActivitiesProcessor::class.java)
    }


    // Checks whether the given summary can be transferred.
    fun canTransferSummary(summary: ActivitySummary): Boolean {
        // Only allowed when no active provider, or provider type 1, is registered.
        val transferStateManager = StdWorkoutTransferStateManager.get()
        val activeProviderType = transferStateManager.registeredActiveProviderType

        if (activeProviderType == null || activeProviderType == StdWorkoutTransferStateManager.StdWorkoutTransferProviderType.TICKRX) {
            // Check if we can download the activity from the processor
            val activitiesProcessor = activitiesProcessor()

            if (activitiesProcessor != null) {
                if (activitiesProcessor.isTransferred(summary))
                    return true
            }
        }
        return false
    }
}
