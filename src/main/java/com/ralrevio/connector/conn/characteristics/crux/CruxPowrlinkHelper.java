/*
 * Adapts a CruxSensor's power-pedal events and values to the Powrlink capability. onCruxEvent
 * turns POWER_PEDALS value-changed and calibration-status events into listener callbacks, which
 * are posted to mCallbackHandler so listeners run there and not on the thread that delivered the
 * event. The feature methods read and write sensor values directly: value 0 reports support, and
 * value 1 holds an inverted enabled flag. The capability is registered only once onDeviceConnected
 * runs.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Powrlink;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.crux.product_specific.powrlink.CruxPowerPedalsCalibrationStatus;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.crux.sensor.CruxSensorPowerPedalsEventType;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxPowrlinkHelper extends CruxHelper implements Powrlink {

	/**
	 * A copy-on-write set lets the posted runnables iterate while listeners are added or removed
	 * from other threads. Adding the same listener twice keeps one entry.
	 */
	private final CopyOnWriteArraySet<Powrlink.Listener> mListeners = new CopyOnWriteArraySet<Powrlink.Listener>();
	
	public CruxPowrlinkHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
		super(cruxSensor, observer, "CruxPowrlinkHelper");
	}

	@Override
	protected void onDeviceConnected() {
		super.onDeviceConnected();
		// Registration follows the base class's own connect handling.
		registerCapability(Capability.CapabilityType.Powrlink);
	}

	@Override
	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	@Override
	public void onCruxEvent(int cruxEventType, int cruxEventSubType, Object eventObject) {
		switch (cruxEventType) {
		case CruxSensorEvent.POWER_PEDALS:
			switch (cruxEventSubType) {
			case CruxSensorPowerPedalsEventType.VALUE_CHANGED:
				notifyValueChanged();
				break;
			case CruxSensorPowerPedalsEventType.CALIBRATION_STATUS:
				// The calibration status arrives boxed. A null is logged and dropped so that
				// unboxing at the notify call cannot throw, and any non-Integer object makes this
				// cast throw ClassCastException.
				Integer calibrationStatus = (Integer) eventObject;
				if (calibrationStatus == null) {
					Log.e(TAG, "onCruxEvent CALIBRATION STATUS no data");
					return;
				}
				notifyPedalOffsetCalibrationStatus(calibrationStatus);
				break;
			}
			break;
		}
	}
	
	@Override
	protected void clearListeners() {
		mListeners.clear();
	}

	@Override
	public void removeListener(Listener listener) {
		mListeners.remove(listener);
	}

	/////////////////////////////////////////////////////
	// Native Interface
	/////////////////////////////////////////////////////
	
	@Override
	public boolean setFeatureEnabled(int featureId, boolean enabled) {
		switch (featureId) {
		case 0:
			// The sensor value disables the feature, so it is the inverse of enabled
			float disable = enabled ? 0f : +1f;
			// Enabled writes 0f to value 1 and disabled writes 1f, which isFeatureEnabled reads
			// back as true and false.
			return getCruxSensor().powerPedals_setValue(1, disable);
		}
		
		// Any featureId other than 0 is not handled and reports false.
		return false;
	}

	@Override
	public Boolean isFeatureSupported(int featureId) {
		// The float is truncated to int, so 0.7 becomes 0 and gives true. Any result other than 0
		// or 1 returns null, meaning unknown.
		int cruxRetVal = (int) getCruxSensor().powerPedals_getValue(0);
		switch (cruxRetVal) {
		case 0:
			return true;
		case 1:
			return false;
		}
		return null;
	}

	@Override
	public Boolean isFeatureEnabled(int featureId) {
		// Reads the same value 1 that setFeatureEnabled writes, where 0 means enabled.
		int cruxRetVal = (int) getCruxSensor().powerPedals_getValue(1);
		switch (cruxRetVal) {
		case 0:
			return true;
		case 1:
			return false;
		}
		return null;
	}
	
	/////////////////////////////////////////////////////
	// Notifications
	/////////////////////////////////////////////////////
	
	private void notifyPedalOffsetCalibrationStatus(final int pedalCalibrationStatus) {
		Log.v(TAG, "notifyPedalOffsetCalibrationStatus", CruxPowerPedalsCalibrationStatus.toString(pedalCalibrationStatus));

		// The post is skipped when there are no listeners, so a listener added after this check
		// misses this event.
		if (mListeners.isEmpty()) return;
		
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onPedalOffsetCalibrationStatus(pedalCalibrationStatus);
				}
			}
		});
	}
	
	private void notifyValueChanged() {
		Log.v(TAG, "notifyValueChanged");
		
		if (mListeners.isEmpty()) return;

		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onValueChanged();
				}
			}
		});
	}
}
