/*
 * Tracks one sensor's self-managed firmware update and exposes its progress as a Status state flow
 * for the UI. While started, a sensor listener starts a repeating status query when this sensor
 * connects, and a processor listener passes this sensor's update events to processEvent.
 * processEvent maps each event through Status.fromEvent, using the shared _didDoFwu flag to decide
 * whether the update finished or nothing was needed. startFwuCheck begins a check and resets that
 * flag. In mock mode, the poll tick moves status through a fixed cycle instead.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context

import androidx.lifecycle.viewModelScope

import com.ralrevio.common.log.Log
import com.ralrevio.compose.viewModel.WFComposeViewModel
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.fitness.R
import com.ralrevio.fitness.utils.withContextAsync
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.stdprocessors.StdFirmwareUpgradeProcessor
import com.ralrevio.support.stdprocessors.StdSensorManagedFwuProcessor
import com.ralrevio.support.stdsensors.StdSensor

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class WFFwuWifiViewModel(
	val sensor: StdSensor,
	private val isMock: Boolean = false,
	private val onAnnounceAccessibility: (String) -> Unit,
) : WFComposeViewModel() {

	companion object {
		private const val TAG = "WFFwuWifiViewModel"

		/**
		 * Carries the raw result code and the version strings from one update event.
		 */
		data class EventData(
			val result: Int,
			val currentVersion: String? = null,
			val targetVersion: String? = null,
		)
	}

	sealed class Status(
		val eventData: EventData,
	) {

		companion object {
			/**
			 * A result other than 0 or 255 gives Failed whatever the event, so event 3 with result
			 * 0x25 is Failed. Event 6 with result 0 is Success only if didDoFwu is set, otherwise
			 * UpToDate. Events not listed give Checking.
			 */
			internal fun fromEvent(
				event: Int,
				result: Int,
				currentVersion: String?,
				targetVersion: String?,
				didDoFwu: Boolean,
			): Status {
				if (result != 0 && result != 255) {
					return Failed(EventData(result, currentVersion, targetVersion))
				}

				return when (event) {
					2 -> UpdateAvailable(EventData(result, currentVersion, targetVersion))
					3 -> Downloading(EventData(result, currentVersion, targetVersion))
					4, 5 -> Installing(EventData(result, currentVersion, targetVersion))
					6 -> if (didDoFwu) {
						Success(EventData(result, currentVersion, targetVersion))
					} else {
						UpToDate(EventData(result, currentVersion, targetVersion))
					}

					7 -> UpToDate(EventData(result, currentVersion, targetVersion))
					else -> Checking
				}
			}
		}

		/**
		 * True for the same four end states that stop the status queries.
		 */
		fun canCancel(): Boolean = when (this) {
			is UpToDate,
			is Success,
			is Failed,
			is FailedToCheck,
			-> true

			else -> false
		}

		/**
		 * Both objects use a fixed EventData with result 0xFF and no versions.
		 */
		data object Checking : Status(EventData(0xFF))
		data object FailedToCheck : Status(EventData(0xFF))
		class UpdateAvailable(eventData: EventData) : Status(eventData)
		class Downloading(eventData: EventData) : Status(eventData)
		class Installing(eventData: EventData) : Status(eventData)
		class Success(eventData: EventData) : Status(eventData)
		class Failed(eventData: EventData) : Status(eventData)
		class UpToDate(eventData: EventData) : Status(eventData)
	}

	// region Params and Data

	private val _status = MutableStateFlow<Status>(Status.Checking)
	val status: StateFlow<Status> = _status.asStateFlow()

	/**
	 * Set when event 0x05 arrives or the mock install completes, and cleared by startFwuCheck. It
	 * decides how event 6 is reported.
	 */
	private val _didDoFwu = MutableStateFlow(false)

	override fun TAG() = TAG

	// endregion

	// region Listeners

	private val mStdSensorListener = object : StdSensor.Listener() {
		override fun onConnectionStateChanged(
			sensorId: Int,
			state: HardwareConnectorEnums.SensorConnectionState,
		) {
			// Only a change to CONNECTED for this sensor starts a query chain, and each reconnect
			// starts a new one.
			if (sensor.sensorId == sensorId && state == HardwareConnectorEnums.SensorConnectionState.CONNECTED) {
				querySensorManagedFwuStatus()
			}
		}
	}

	private val mStdSensorManagedFwuProcessorListener =
		object : StdSensorManagedFwuProcessor.Listener() {
			override fun onSensorManagedFwuEvent(
				sensorId: Int,
				fwuEventType: Int,
				result: Int,
				currentVersion: String?,
				targetVersion: String?,
			) {
				// The listener gets events for every sensor, so events for other sensors are
				// dropped here.
				if (sensorId != sensor.sensorId) {
					// Not from this sensor
					return
				}

				processEvent(fwuEventType, result, currentVersion, targetVersion)
			}
		}

	// endregion

	// region Lifecycle

	override fun onStart(context: Context) {
		super.onStart(context)

		// Events arrive only between onStart and onStop. Events sent outside that window are
		// missed.
		mStdSensorListener.start(context)
		mStdSensorManagedFwuProcessorListener.start(context)
	}

	override fun onStop(context: Context) {
		super.onStop(context)

		mStdSensorListener.stop()
		mStdSensorManagedFwuProcessorListener.stop()
	}

	override fun onPoll(
		pollCountSec: Long,
		context: Context,
	) {
		super.onPoll(pollCountSec, context)
		// In mock mode the poll tick stands in for device events.
		if (isMock) {
			mockWifiFwu(pollCountSec)
		}
	}
	// endregion

	// region User Actions

	fun startFwuCheck() {
		if (isMock) {
			return
		}
		// The processor lookup and startUpgrade(true) run at once. The status change is posted in
		// viewModelScope afterwards.
		var didStart = false
		val mgr = sensor.getProcessor(StdSensorManagedFwuProcessor::class.java)
		if (mgr != null) {
			if (mgr.startUpgrade(true)) {
				didStart = true
			} else {
				Log.e(TAG, "startFwuCheck: Failed to start check")
			}
		} else {
			Log.e(TAG, "startFwuCheck: No StdSensorManagedFwuProcessor found")
		}
		viewModelScope.launch {
			// Cleared so that a new check reports event 6 as UpToDate unless event 5 is seen
			// first.
			_didDoFwu.value = false
			if (didStart) {
				_status.value = Status.Checking
			} else {
				_status.value = Status.FailedToCheck
				val msg = StdApp.getContext().getString(R.string.Failed_to_check_for_update)
				onAnnounceAccessibility(msg)
			}
		}
	}

	// endregion

	private fun processEvent(
		fwuEventType: Int,
		result: Int,
		currentVersion: String?,
		targetVersion: String?,
	) {
		viewModelScope.launch {
			// The flag is set before fromEvent reads it, so an event 0x05 counts toward the event
			// 6 that follows.
			if (fwuEventType == 0x05) {
				_didDoFwu.value = true
			}
			_status.value = Status.fromEvent(
				fwuEventType, result, currentVersion, targetVersion, _didDoFwu.value
			)

			// Only Success and Failed are announced. The Failed text is built from the raw result
			// code.
			when (_status.value) {
				is Status.Success -> {
					val msg = StdApp.getContext().getString(R.string.Update_completed)
					onAnnounceAccessibility(msg)
				}

				is Status.Failed -> {
					val msg =
						StdFirmwareUpgradeProcessor.getResultString(result, StdApp.getContext().resources)
					onAnnounceAccessibility(msg)
				}

				else -> {
					/* Do nothing */
				}
			}
		}
	}

	// MARK: SensorManaged Fwu

	/**
	 * Query the sensors status request
	 *
	 * @param delayMs - the time between the last response and the next request
	 * @param maxNumOfRequests - the max requests to send before giving-up
	 * @param requestNum - the number of request that has been send so far
	 */
	private fun querySensorManagedFwuStatus(
		delayMs: Long = 5000,
		maxNumOfRequests: Int = 18,
		requestNum: Int = 1,
	) {
		// A disconnect ends the chain. The next CONNECTED event starts a new one.
		if (!sensor.isConnected()) {
			return
		}
		// End states stop further queries. Any other state, Checking included, keeps querying.
		when (_status.value) {
			is Status.UpToDate,
			is Status.Success,
			is Status.Failed,
			is Status.FailedToCheck,
			-> {
				return
			}

			else -> {
				viewModelScope.launch {
					// Each request waits delayMs before it is sent, so with the defaults the
					// queries run about 5 seconds apart.
					withContextAsync(delayMs = delayMs) {
						var sent = false
						val mgr = sensor.getProcessor(StdSensorManagedFwuProcessor::class.java)
						if (mgr != null) {
							mgr.queryStatus()
							sent = true
						}
						Log.ve(
							TAG, sent, "${sensor.name} >> querySensorManagedFwuStatus",
							"queryStatus request $requestNum of $maxNumOfRequests"
						)
						// requestNum starts at 1, so with the defaults request 18 is the last one.
						// Each recursive call checks the connection and status again before it
						// schedules the next request.
						if (requestNum < maxNumOfRequests) {
							querySensorManagedFwuStatus(delayMs, maxNumOfRequests, requestNum + 1)
						}
					}
				}
			}
		}
	}

	/**
	 * Moves through all eight states in a fixed loop, changing only on ticks divisible by 3, 10 or
	 * 5. For example, Checking seen at tick 7 becomes UpdateAvailable at tick 9.
	 */
	private fun mockWifiFwu(pollCountSec: Long) {
		viewModelScope.launch {
			when (val status = _status.value) {
				is Status.Checking -> {
					if (pollCountSec % 3 == 0L) {
						_status.value = Status.UpdateAvailable(
							EventData(0xFF, null, "3.2.1")
						)
					}
				}

				is Status.UpdateAvailable -> {
					if (pollCountSec % 10 == 0L) {
						_status.value = Status.Downloading(
							EventData(0xFF, null, "3.2.1")
						)
					}
				}

				is Status.Downloading -> {
					if (pollCountSec % 10 == 0L) {
						_status.value = Status.Installing(
							EventData(0xFF, null, "3.2.1")
						)
					}
				}

				is Status.Installing -> {
					if (pollCountSec % 10 == 0L) {
						// Sets the flag the way a real event 0x05 would, so mock success matches
						// the real Success path.
						_didDoFwu.value = true
						_status.value = Status.Success(
							EventData(0xFF, "3.2.1", null)
						)
					}
				}

				is Status.Success -> {
					if (pollCountSec % 5 == 0L) {
						_status.value =
							Status.Failed(EventData(0x25, null, "3.2.1"))
					}
				}

				is Status.Failed -> {
					if (pollCountSec % 5 == 0L) {
						_status.value =
							Status.UpToDate(EventData(0x25, null, "3.2.1"))
					}
				}

				is Status.UpToDate -> {
					if (pollCountSec % 5 == 0L) {
						_status.value = Status.FailedToCheck
					}
				}

				is Status.FailedToCheck -> {
					if (pollCountSec % 5 == 0L) {
						_status.value = Status.Checking
					}
				}
			}
		}
	}
}
