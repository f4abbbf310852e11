/*
 * Exposes a TICKRX sensor processor as the Tickrx capability. sendSetActivityType forwards to
 * native code using the processor handle looked up from the CruxSensor. An ACTIVITY_TYPE_CHANGED
 * event is relayed to listeners through a Runnable posted to mCallbackHandler, and the capability
 * is registered once the device connects.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.tickrx.Tickrx;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorTickrxEvent_;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorProcessorTickrx;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorProcessorType;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxTickrxHelper extends CruxHelper implements Tickrx {

	/**
	 * Copy-on-write, so the posted loop iterates a snapshot and a listener added twice is stored
	 * once.
	 */
	private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<Listener>();

	public CruxTickrxHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
		super(cruxSensor, observer, "CruxTickrxHelper");
	}

	@Override
	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	@Override
	public void onCruxEvent(int group, int eventId, Object eventData) {
		// Only ACTIVITY_TYPE_CHANGED of TICKRX is handled, and all other events are ignored.
		switch (group) {
		case CruxSensorEvent.TICKRX:
			switch (eventId) {
			case CruxSensorTickrxEvent_.CruxSensorTickrxEvent.ACTIVITY_TYPE_CHANGED:
				notifyActivityTypeChanged();
				break;
			}
			break;
		}
	}

	@Override
	protected void onDeviceConnected() {
		super.onDeviceConnected();

		registerCapability(Capability.CapabilityType.Tickrx);
	}

	@Override
	protected void clearListeners() {
		mListeners.clear();
	}

	@Override
	public void removeListener(Listener listener) {
		mListeners.remove(listener);
	}

	@Override
	public boolean sendSetActivityType(int activityType) {
		// The activity type int goes to native code without checks, and the boolean result is
		// returned as-is.
		return CruxSensorProcessorTickrx.send_set_activity_type(getProcessor(), activityType);
	}

	private long getProcessor() {
		return getCruxSensor().getProcessor(CruxSensorProcessorType.TICKRX);
	}

	private void notifyActivityTypeChanged() {
		// No Runnable is posted when there are no listeners, and the callback forwards no event
		// data.
		if (mListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			public void run() {
				for (Listener listener : mListeners)
					listener.onActivityTypeChanged();
			}
		});
	}

}
