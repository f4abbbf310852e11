/*
 * Turns shifting events from a CruxSensor into ButtonInput data for listeners. onCruxEvent handles
 * two encodings. In the Di2 button subtypes, the subtype gives the position and a boxed Integer
 * gives the action. In ANT+ FUNCTION_SET events, a packed long is split into a button event type
 * and a function set type, which together choose the position. Each recognised press is wrapped
 * with the current time in a ButtonInputData and posted to every listener on mCallbackHandler. The
 * capability is registered when the device connects.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.ButtonInput;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.cruxjni.crux.codecs.ant.CruxCodecAntShifting;
import com.ralrevio.cruxjni.crux.codecs.ant.CruxCodecAntShiftingAntplusFunctionSetEvent;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorShiftingEvent;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxShiftingHelper extends CruxHelper implements ButtonInput {
	
	/**
	 * A copy-on-write set lets the posted runnable iterate while listeners are added or removed,
	 * and it keeps one entry per listener.
	 */
	private final CopyOnWriteArraySet<ButtonInput.Listener> mListeners = new CopyOnWriteArraySet<ButtonInput.Listener>();
	
	public CruxShiftingHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
		super(cruxSensor, observer, "CruxShiftingHelper");
	}

	@Override
	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	@Override
	public void onCruxEvent(int cruxEventType, int cruxEventSubType, Object eventObject) {
		switch (cruxEventType) {
		case CruxSensorEvent.SHIFTING:
			// A null event object is rejected here for every shifting subtype, before the Integer
			// and Long casts below.
			if (eventObject == null) {
				Log.e(TAG, "onCruxEvent no eventObject eventType=" + cruxEventType, "eventSubType=" + cruxEventSubType);
				return;
			}
			
			switch (cruxEventSubType) {
			// The DI2_BUTTON_* subtypes must carry an Integer Di2 action. Any other object type
			// makes the cast throw ClassCastException.
			case CruxSensorShiftingEvent.DI2_BUTTON_RIGHT_1:
				// Each Di2 subtype maps one-to-one to a position, so only the action needs
				// conversion.
				notifyButtonInputData(ButtonPosition.RIGHT_1, 
						              ButtonAction.fromDi2ButtonAction((Integer) eventObject));
				break;
			case CruxSensorShiftingEvent.DI2_BUTTON_LEFT_1:
				notifyButtonInputData(ButtonPosition.LEFT_1, 
						              ButtonAction.fromDi2ButtonAction((Integer) eventObject));
				break;
			case CruxSensorShiftingEvent.DI2_BUTTON_RIGHT_2:
				notifyButtonInputData(ButtonPosition.RIGHT_2, 
						              ButtonAction.fromDi2ButtonAction((Integer) eventObject));
				break;
			case CruxSensorShiftingEvent.DI2_BUTTON_LEFT_2:
				notifyButtonInputData(ButtonPosition.LEFT_2, 
						              ButtonAction.fromDi2ButtonAction((Integer) eventObject));
				break;
			case CruxSensorShiftingEvent.FUNCTION_SET:
				// instanceof also rejects a boxed Integer, so only a Long reaches the unboxing
				// below.
				if (!(eventObject instanceof Long)) {
					Log.e(TAG, "onCruxEvent FUNCTION_SET invalid eventObject", eventObject);
					return;
				}
				// The unboxed value is the packed event word that the codec accessors split into
				// the two fields.
				long dwFunctionSetEvent = (Long) eventObject;
				int buttonEventType = CruxCodecAntShiftingAntplusFunctionSetEvent.get_button_event_type(dwFunctionSetEvent);
				int functionSetEventType = CruxCodecAntShiftingAntplusFunctionSetEvent.get_function_set_event_type(dwFunctionSetEvent);
				// The button event type picks the mapping and is also the action reported. The
				// function set type picks the position. For example, button 2 with function 1
				// gives LEFT_2. DOUBLE_PRESS and SYSTEM are only logged, and any other value is
				// dropped without a log.
				switch (buttonEventType) {
				case CruxCodecAntShifting.CruxCodecAntShiftingButtonAction.SINGLE_PRESS:
					switch (functionSetEventType) {
					case CruxCodecAntShifting.CruxCodecAntShiftingFunctionSetEventType.SET_1:
						notifyButtonInputData(ButtonPosition.LEFT_1, ButtonAction.fromButtonAction(buttonEventType));
						break;
					case CruxCodecAntShifting.CruxCodecAntShiftingFunctionSetEventType.SET_2:
						notifyButtonInputData(ButtonPosition.RIGHT_1, ButtonAction.fromButtonAction(buttonEventType));
						break;
					case CruxCodecAntShifting.CruxCodecAntShiftingFunctionSetEventType.SET_3:
						// CENTER is reachable only by a single press on SET_3.
						notifyButtonInputData(ButtonPosition.CENTER, ButtonAction.fromButtonAction(buttonEventType));
						break;
					default:
						Log.d(TAG.tag, "onCruxEvent FUNCTION_SET button=" + buttonEventType, "function=" + functionSetEventType, "not handled");
						break;
					}
					break;
				case CruxCodecAntShifting.CruxCodecAntShiftingButtonAction.LONG_PRESS:
					switch (functionSetEventType) {
					case CruxCodecAntShifting.CruxCodecAntShiftingFunctionSetEventType.SET_1:
						// Long presses on SET_1 and SET_2 map to the second buttons. A long press
						// on SET_3 falls to the default and is only logged.
						notifyButtonInputData(ButtonPosition.LEFT_2, ButtonAction.fromButtonAction(buttonEventType));
						break;
					case CruxCodecAntShifting.CruxCodecAntShiftingFunctionSetEventType.SET_2:
						notifyButtonInputData(ButtonPosition.RIGHT_2, ButtonAction.fromButtonAction(buttonEventType));
						break;
					default:
						Log.d(TAG.tag, "onCruxEvent FUNCTION_SET button=" + buttonEventType, "function=" + functionSetEventType, "not handled");
						break;
					}
					break;
				case CruxCodecAntShifting.CruxCodecAntShiftingButtonAction.DOUBLE_PRESS:
				case CruxCodecAntShifting.CruxCodecAntShiftingButtonAction.SYSTEM:
					Log.d(TAG.tag, "onCruxEvent FUNCTION_SET button=" + buttonEventType, "function=" + functionSetEventType, "not handled");
					break;
				}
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
		registerCapability(Capability.CapabilityType.ButtonInput);
	}

	/////////////////////////////////////////////////////
	// Notifications
	/////////////////////////////////////////////////////

	private void notifyButtonInputData(final ButtonPosition position, final ButtonAction action) {
		Log.v(TAG, "notifyButtonInputData pos=" + position, "action=" + action);
		
		// The timestamp is the handling time from TimeInstant.nowMs. One data object is built
		// before the listener check and shared by every listener.
		final ButtonInputData data = new ButtonInputData(TimeInstant.nowMs(), position, action);
		
		// With no listeners, the event is dropped after its data object has already been built.
		if (mListeners.isEmpty()) return;

		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onButtonInputData(data);
				}
			}
		});
	}
	
	/////////////////////////////////////////////////////
	// Nested Type
	/////////////////////////////////////////////////////
	
	private static class ButtonInputData extends CapabilityData implements Data {

		/**
		 * The fields are final and set only in the constructor, so the object shared across
		 * listeners does not change.
		 */
		final ButtonPosition position;

		final ButtonAction action;

		/**
		 * The timestamp is stored by CapabilityData. Position and action are kept as given,
		 * including null.
		 */
		ButtonInputData(long timestamp, ButtonPosition position, ButtonAction action) {
			super(timestamp);
			this.position = position;
			this.action = action;
		}

		@Override
		public ButtonAction getAction() {
			return action;
		}

		@Override
		public ButtonPosition getPosition() {
			return position;
		}

		@Override
		public String toString() {
			// The timestamp is left out of the text, so two presses of the same button with the
			// same action print the same.
			return "ButtonInputData [" + position + " " + action + "]";
		}
		
	}

}
