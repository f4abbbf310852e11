/*
 * Exposes a TICKRX_ACTIVITIES sensor processor as the TickrxActivities capability. Every query and
 * command looks up the processor handle from the CruxSensor on each call and passes it to static
 * native functions, returning their results with only small mappings. Events arrive through
 * onCruxEvent: responses to the erase, summary and stop commands and the activity start and end
 * events are only logged, while transfer events are forwarded to listeners through Runnables
 * posted to mCallbackHandler. On connection the device clock is set to the current time, and the
 * capability is registered only when feature 2 is enabled. Summaries are wrappers around native
 * pointers that read each field when asked.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.capabilities.ActivityType;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.tickrx.TickrxActivities;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.util.Features;
import com.ralrevio.crux.CruxToString;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxPacketBtleTickrxActivitySummary;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxPacketBtleTickrxEventActivityEnded;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorProcessorTickrxActivities;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorProcessorType;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorTickrxActivitiesEvent;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorTickrxEventTransferStateChanged;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorTickrxEvent_;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class CruxTickrxActivitiesHelper extends CruxHelper implements TickrxActivities {

	/**
	 * A copy-on-write set lets the posted notification loops iterate a snapshot, so listeners may
	 * unregister while being called.
	 */
	private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<Listener>();

	
	public CruxTickrxActivitiesHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
		super(cruxSensor, observer, "CruxTickrxActivitiesHelper");
	}

	@Override
	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	@Override
	public boolean isTransferAllowed(ActivitySummary summary, boolean next) {
		// The summary's native pointer is handed back to the processor along with the next flag,
		// and the answer comes wholly from native code.
		long summaryPtr = summary.getCPtr();
		return CruxSensorProcessorTickrxActivities.is_transfer_allowed(getProcessor(), summaryPtr, next);
	}

	
	@Override
	public int getTransferAllProgress() {
		int transferAllProgress = CruxSensorProcessorTickrxActivities.get_transfer_all_progress(getProcessor());
		// The raw value 0xFF is reported as -1; every other value passes through unchanged, so 40
		// stays 40.
		return transferAllProgress == 0xFF ? -1 : transferAllProgress;
	}

	@Override
	public List<ActivitySummary> getSummaries() {
		final long processor = getProcessor();
		List<ActivitySummary> summaries = new ArrayList<TickrxActivities.ActivitySummary>();
		// The count is re-read from native code on every pass, and each index i yields a fresh
		// wrapper around the pointer from get_summary. A count of 0 returns an empty list.
		for (int i = 0; i < CruxSensorProcessorTickrxActivities.get_summary_count(processor); i++) {
			long summaryPtr = CruxSensorProcessorTickrxActivities.get_summary(processor, i);
			summaries.add(convertToSummary(summaryPtr));
		}
		return summaries;
	}

	@Override
	public boolean isTransferInProgress() {
		return CruxSensorProcessorTickrxActivities.is_transfer_in_progress(getProcessor());
	}

	@Override
	public void onCruxEvent(int group, int eventId, Object eventData) {
		// The superclass sees every event first; only the TICKRX group is examined afterwards.
		super.onCruxEvent(group, eventId, eventData);

		switch (group) {
		case CruxSensorEvent.TICKRX:
			switch (eventId) {
			case CruxSensorTickrxEvent_.CruxSensorTickrxEvent.ERASE_ALL_ACTIVITIES_RSP:
				// Each response payload is a pointer boxed as Long; a payload of any other type is
				// skipped without logging.
				if (eventData instanceof Long) {
					final long successPtr = (Long) eventData;
					final boolean success = CruxSensorTickrxActivitiesEvent.get_success(successPtr);
					Log.v(TAG, "<< onCruxEvent ERASE_ALL_ACTIVITIES_RSP", ToString.ok(success));
				}
				break;
			case CruxSensorTickrxEvent_.CruxSensorTickrxEvent.GET_CURRENT_SUMMARY_RSP:
				if (eventData instanceof Long) {
					final long resultPtr = (Long) eventData;
					final boolean success = CruxSensorTickrxActivitiesEvent.get_success(resultPtr);
					final long summaryPtr = CruxSensorTickrxActivitiesEvent.get_summary(resultPtr);
					final String summaryStr = CruxToString.cruxPacketBtleTickrxActivitySummary(summaryPtr);
					Log.v(TAG, "<< onCruxEvent GET_CURRENT_SUMMARY_RSP", ToString.ok(success), summaryStr);
				}
				break;

			case CruxSensorTickrxEvent_.CruxSensorTickrxEvent.STOP_CURRENT_ACTIVITY_RSP:
				if (eventData instanceof Long) {
					final long resultPtr = (Long) eventData;
					final boolean success = CruxSensorTickrxActivitiesEvent.get_success(resultPtr);
					Log.v(TAG, "<< onCruxEvent STOP_CURRENT_ACTIVITY_RSP", ToString.ok(success));
				}
				break;

			case CruxSensorTickrxEvent_.CruxSensorTickrxEvent.TRANSFER_STARTED:
				Log.v(TAG, "<< onCruxEvent TRANSFER_STARTED");
				notifyTransferStarted();
				break;
			// The state is read from the event pointer here, before posting, so the queued
			// callback carries a plain int rather than the pointer.
			case CruxSensorTickrxEvent_.CruxSensorTickrxEvent.TRANSFER_STATE_CHANGED:
				if (eventData instanceof Long) {
					Log.v(TAG, "<< onCruxEvent TRANSFER_STATE_CHANGED");
					final long transferStateChangedPtr = (Long) eventData;
					final int state = CruxSensorTickrxEventTransferStateChanged.get_state(transferStateChangedPtr);
					notifyTransferAllStateChange(state);
				}
				break;
			case CruxSensorTickrxEvent_.CruxSensorTickrxEvent.ACTIVITY_STARTED_EVENT:
				if (eventData instanceof Long) {
					final long summaryPtr = (Long) eventData;
					final String summaryStr = CruxToString.cruxPacketBtleTickrxActivitySummary(summaryPtr);
					Log.v(TAG, "<< onCruxEvent ACTIVITY_STARTED_EVENT", summaryStr);
				}
				break;
			case CruxSensorTickrxEvent_.CruxSensorTickrxEvent.ACTIVITY_ENDED_EVENT:
				if (eventData instanceof Long) {
					final long activityEndedPtr = (Long) eventData;
					final long startAbsTimeSec = CruxPacketBtleTickrxEventActivityEnded.get_start_abs_time_sec(activityEndedPtr);
					Log.v(TAG, "<< onCruxEvent ACTIVITY_ENDED_EVENT startAbsTime=" + TimeInstant.fromSec(startAbsTimeSec));
				}
				break;
			// The listener receives the raw summary pointer, not an ActivitySummary wrapper.
			case CruxSensorTickrxEvent_.CruxSensorTickrxEvent.ACTIVITY_TRANSFER_SUCCESS:
				if (eventData instanceof Long) {
					Log.v(TAG, "<< onCruxEvent ACTIVITY_TRANSFER_SUCCESS");
					final long summaryPtr = (Long) eventData;
					notifyActivityTransferSuccess(summaryPtr);
				}
				break;
			case CruxSensorTickrxEvent_.CruxSensorTickrxEvent.TRANSFER_FAILED:
				// A failure is reported only when the payload is a Long, though the pointer itself
				// is never read. TRANSFER_STARTED and TRANSFER_SUCCESS notify whatever the payload
				// is.
				if (eventData instanceof Long) {
					Log.v(TAG, "<< onCruxEvent TRANSFER_FAILED");
					notifyTransferFailed();
				}
				break;
			case CruxSensorTickrxEvent_.CruxSensorTickrxEvent.TRANSFER_SUCCESS:
				Log.v(TAG, "<< onCruxEvent TRANSFER_SUCCESS");
				notifyTransferSuccess();
				break;
			}
			break;
		}
	}

	@Override
	public void removeListener(Listener listener) {
		mListeners.remove(listener);
	}

	@Override
	public boolean sendEraseAllActivities() {
		Log.v(TAG, "sendEraseAllActivities");
		// The boolean from native code is logged and returned as-is; false comes straight from
		// send_erase_all_activities.
		boolean sent = CruxSensorProcessorTickrxActivities.send_erase_all_activities(getProcessor());
		Log.ve(TAG, sent, "sendEraseAllActivities", ToString.ok(sent));
		return sent;
	}

	@Override
	public boolean sendGetCurrentSummary() {
		Log.v(TAG, "sendGetCurrentSummary");
		boolean sent = CruxSensorProcessorTickrxActivities.send_get_current_summary(getProcessor());
		Log.ve(TAG, sent, "sendGetCurrentSummary", ToString.ok(sent));
		return sent;
	}

	@Override
	public boolean sendStopCurrentActivity() {
		Log.v(TAG, "sendStopCurrentActivity");
		boolean sent = CruxSensorProcessorTickrxActivities.send_stop_current_activity(getProcessor());
		Log.ve(TAG, sent, "sendStopCurrentActivity", ToString.ok(sent));
		return sent;
	}

	@Override
	public int startTransferAll() {
		Log.v(TAG, "startTransferAll");
		// The transfer is started with the current time in seconds, and the int status from native
		// code is returned unchanged.
		long now = TimeInstant.nowSec();
		return CruxSensorProcessorTickrxActivities.start_transfer_all(getProcessor(), now);
	}

	@Override
	public int startTransferSpecific(ActivitySummary summary) {
		Log.v(TAG, "startTransferSpecific", summary);
		long summaryPtr = summary.getCPtr();
		return CruxSensorProcessorTickrxActivities.start_transfer_specific(getProcessor(), summaryPtr);
	}

	@Override
	protected void clearListeners() {
		mListeners.clear();
	}

	@Override
	protected void onDeviceConnected() {
		Log.v(TAG, "onDeviceConnected");

		super.onDeviceConnected();
		// Registration depends on feature 2, but the device time is sent on every connection
		// regardless of the flag.
		if (Features.isEnabled(2)) {
			registerCapability(Capability.CapabilityType.TickrxActivities);
		}
		sendSetDeviceTime();
	}

	@Override
	protected void onDeviceNotConnected() {
		Log.v(TAG, "onDeviceNotConnected");

		super.onDeviceNotConnected();
	}

	/**
	 * Looked up on every call rather than cached, so each operation uses whatever handle the
	 * sensor holds at that moment.
	 */
	private long getProcessor() {
		return getCruxSensor().getProcessor(CruxSensorProcessorType.TICKRX_ACTIVITIES);
	}

	private void notifyActivityTransferSuccess(final long summaryPtr) {
		// Posting is skipped when nobody listens. Otherwise the loop runs later inside the
		// Runnable and reaches the listeners present at that time.
		if (mListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			public void run() {
				for (Listener listener : mListeners)
					listener.onActivityTransferSuccess(summaryPtr);
			}
		});
	}

	private void notifyTransferAllStateChange(final int state) {
		if (mListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			public void run() {
				for (Listener listener : mListeners)
					listener.onTransferStateChange(state);
			}
		});
	}

	private void notifyTransferFailed() {
		if (mListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			public void run() {
				for (Listener listener : mListeners)
					listener.onTransferFailed();
			}
		});
	}

	private void notifyTransferStarted() {
		if (mListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			public void run() {
				for (Listener listener : mListeners)
					listener.onTransferStarted();
			}
		});
	}

	private void notifyTransferSuccess() {
		if (mListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			public void run() {
				for (Listener listener : mListeners)
					listener.onTransferSuccess();
			}
		});
	}

	/**
	 * Sends the current time to the device.
	 */
	private void sendSetDeviceTime() {
		Log.v(TAG, "sendSetDeviceTime");
		long nowSec = TimeInstant.nowSec();
		// The outcome is only logged; a failed send is neither retried nor reported to any caller.
		boolean success = CruxSensorProcessorTickrxActivities.send_set_device_time(getProcessor(), nowSec);
		Log.ve(TAG, success, "sendSetDeviceTime", ToString.ok(success));
	}

	/**
	 * Builds a live view, not a copy: each getter reads its field through summaryPtr when called.
	 * getCPtr returns that pointer for reuse in isTransferAllowed and startTransferSpecific.
	 */
	private static ActivitySummary convertToSummary(final long summaryPtr) {
		return new ActivitySummary() {
			@Override
			public ActivityType getActivityType() {
				// A code that ActivityType.fromCode does not recognise yields null, which is
				// reported as ActivityType.NONE.
				ActivityType activityType = ActivityType.fromCode(CruxPacketBtleTickrxActivitySummary.get_activity_type(summaryPtr));
				if (activityType == null) {
					return ActivityType.NONE;
				}
				return activityType;
			}

			@Override
			public Rate getAvgHeartrate() {
				return Rate.fromEventsPerMinute(CruxPacketBtleTickrxActivitySummary.get_avg_bpm(summaryPtr));
			}

			@Override
			public long getCPtr() {
				return summaryPtr;
			}

			@Override
			public TimePeriod getDuration() {
				return TimePeriod.fromSeconds(CruxPacketBtleTickrxActivitySummary.get_duration_sec(summaryPtr));
			}

			@Override
			public int getMotionCount() {
				// The native motion count is narrowed to int by the cast.
				return (int) CruxPacketBtleTickrxActivitySummary.get_motion_count(summaryPtr);
			}

			@Override
			public TimeInstant getStartTime() {
				return TimeInstant.fromSecondsSinceRef(CruxPacketBtleTickrxActivitySummary.get_start_abs_time_sec(summaryPtr));
			}

			@Override
			public String toString() {
				// Prints only the start time in seconds, so two summaries with the same start look
				// alike in logs.
				return "" + getStartTime().asSec();
			};
		};
	}

}
