/*
 * Relays sensor-managed firmware update progress from a CruxSensor to SensorManagedFwu listeners.
 * onCruxEvent passes every event to the base class first. For SENSOR_MANAGED_FWU subtypes it then
 * reads the result and the current and target versions through the native event-data handle and
 * posts one callback per listener to mCallbackHandler. The processor given to the constructor is
 * only stored and returned by getCruxProcessor. The capability is registered when the device
 * connects.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.SensorManagedFwu;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorManagedFwuEventData;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorProcessorSensorManagedFwu;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxSensorManagedFwuHelper extends CruxHelper implements SensorManagedFwu {

	/**
	 * A copy-on-write set lets the posted runnable iterate safely while listeners change, and it
	 * ignores duplicate adds.
	 */
	private final CopyOnWriteArraySet<SensorManagedFwu.Listener> mListeners = new CopyOnWriteArraySet<SensorManagedFwu.Listener>();

	/**
	 * Set once in the constructor and exposed through getCruxProcessor.
	 */
	private final CruxSensorProcessorSensorManagedFwu mProcessor;
	
	public CruxSensorManagedFwuHelper(CruxSensor cruxSensor, CruxSensorProcessorSensorManagedFwu processor, CharacteristicHelper.Observer observer) {
		super(cruxSensor, observer, "CruxSensorManagedFwuHelper");
		mProcessor = processor;
	}

	@Override
	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	@Override
	public CruxSensorProcessorSensorManagedFwu getCruxProcessor() {
		return mProcessor;
	}

	@Override
	public void onCruxEvent(int cruxEventType, int cruxEventSubType, Object eventObject) {
		// The base class sees every event first. This class only adds handling for
		// SENSOR_MANAGED_FWU.
		super.onCruxEvent(cruxEventType, cruxEventSubType, eventObject);
		switch (cruxEventType) {
		case CruxSensorEvent.SENSOR_MANAGED_FWU:
			switch (cruxEventSubType) {
			// All eight update states share one decoding path. Subtypes outside this list fall
			// through without a notification.
			case CruxSensorProcessorSensorManagedFwu.CruxSensorManagedFwuEventType.UPDATE_NONE:
			case CruxSensorProcessorSensorManagedFwu.CruxSensorManagedFwuEventType.UPDATE_CHECKING:
			case CruxSensorProcessorSensorManagedFwu.CruxSensorManagedFwuEventType.UPDATE_AVAILABLE:
			case CruxSensorProcessorSensorManagedFwu.CruxSensorManagedFwuEventType.UPDATE_DOWNLOADING:
			case CruxSensorProcessorSensorManagedFwu.CruxSensorManagedFwuEventType.UPDATE_READY_TO_INSTALL:
			case CruxSensorProcessorSensorManagedFwu.CruxSensorManagedFwuEventType.UPDATE_INSTALLING:
			case CruxSensorProcessorSensorManagedFwu.CruxSensorManagedFwuEventType.UPDATE_UP_TO_DATE:
			case CruxSensorProcessorSensorManagedFwu.CruxSensorManagedFwuEventType.UPDATE_ALREADY_UP_TO_DATE:
				// A zero handle means no event data, so the event is logged and dropped before any
				// field is read through it.
				long fwuEventData = Convert.objectToLongPtr(eventObject);
				if (fwuEventData == 0L) {
					Log.e(TAG, "onCruxEvent SENSOR_MANAGED_FWU no eventObject fwuEventType=" + cruxEventSubType);
					return;
				}
				
				// The result code is passed to listeners unchanged.
				int result = CruxSensorManagedFwuEventData.get_result(fwuEventData);
				
				// A version string is built only when its valid flag is set, and otherwise
				// listeners get null. For example, major 2, minor 4 and build 17 become "2.4.17".
				boolean currentVersionValid = CruxSensorManagedFwuEventData.get_current_version_valid(fwuEventData);
				String currentVersion = null;
				if (currentVersionValid) {
					int major = CruxSensorManagedFwuEventData.get_current_version_major(fwuEventData);
					int minor = CruxSensorManagedFwuEventData.get_current_version_minor(fwuEventData);
					int build = CruxSensorManagedFwuEventData.get_current_version_build(fwuEventData);
					currentVersion = major + "." + minor + "." + build;
				}
				
				// The target version follows the same rule, so either string can be null
				// independently of the other.
				boolean targetVersionValid = CruxSensorManagedFwuEventData.get_target_version_valid(fwuEventData);
				String targetVersion = null;
				if (targetVersionValid) {
					int major = CruxSensorManagedFwuEventData.get_target_version_major(fwuEventData);
					int minor = CruxSensorManagedFwuEventData.get_target_version_minor(fwuEventData);
					int build = CruxSensorManagedFwuEventData.get_target_version_build(fwuEventData);
					targetVersion = major + "." + minor + "." + build;
				}

				// Listeners receive the raw subtype as fwuEventType, so they compare it against
				// the CruxSensorManagedFwuEventType constants.
				notifyFwuEvent(cruxEventSubType, result, currentVersion, targetVersion);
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
	protected void clearListeners() {
		mListeners.clear();
	}
	
	@Override
	protected void onDeviceConnected() {
		super.onDeviceConnected();
		// Registration follows the base class's connect handling.
		registerCapability(Capability.CapabilityType.SensorManagedFwu);
	}
	
	/////////////////////////////////////////////////////
	// Notifications
	/////////////////////////////////////////////////////
	
	private void notifyFwuEvent(final int fwuEventType, final int result, final String currentVersion, final String targetVersion) {
		Log.v(TAG, "notifyFwuEvent fwuEventType=" + fwuEventType + " result=" + result
				   + " currentVersion=" + currentVersion + " targetVersion=" + targetVersion);
		
		// With no listeners, nothing is posted and the event is lost.
		if (mListeners.isEmpty()) return;
		
		// The parameters are final so the runnable can capture them. The set is iterated when the
		// runnable runs, so a listener removed before then is not called.
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onSensorManagedFwuEvent(fwuEventType, result, currentVersion, targetVersion);
				}
			}
		});
	}
}
