/*
 * Converts button events from a ButtonInput capability into shift broadcasts. Its listener passes
 * each event to onButtonEvent, which chooses one of five intent actions from the button position
 * and, for the first left and right buttons, from the press type. Intents go out through the
 * context's sendBroadcast rather than a local broadcast. No workout values are sourced.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Intent;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.ButtonInput;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdworkout.StdValue;

public class StdShiftingProcessor extends StdProcessor {
	
	private final static String SHIFTER_LEFT = "com.ralrevio.StdShiftingProcessor.LEFT";
	private final static String SHIFTER_RIGHT = "com.ralrevio.StdShiftingProcessor.RIGHT";
	private final static String SHIFTER_LEFT_LONG = "com.ralrevio.StdShiftingProcessor.LEFT_LONG";
	private final static String SHIFTER_RIGHT_LONG = "com.ralrevio.StdShiftingProcessor.RIGHT_LONG";
	private final static String SHIFTER_CENTER = "com.ralrevio.StdShiftingProcessor.CENTER";

	/**
	 * Registered in the constructor and never removed by this class.
	 */
	private final ButtonInput.Listener mButtonInputListener = new ButtonInput.Listener() {
		@Override
		public void onButtonInputData(ButtonInput.Data data) {
			onButtonEvent(data);
		}
	};

    public StdShiftingProcessor(Parent parent, ButtonInput cap) {
        super(parent, "StdShiftingProcessor");
        cap.addListener(mButtonInputListener);
    }

	@Override
	public StdValue getValue(CruxDefn cruxDataType) {
		return null;
	}
	
	/**
	 * Each event sends at most one broadcast, and an unhandled position or action sends nothing.
	 */
	private void onButtonEvent(ButtonInput.Data data) {
		Log.d(TAG, "onButtonEvent", data);
		
		ButtonInput.ButtonPosition position = data.getPosition();
		ButtonInput.ButtonAction action = data.getAction();
		
		switch(position) {
		case LEFT_1:
			switch(action) {
			// Holding the first button, including repeats while it stays held, sends the long
			// action each time.
			case LONG_PRESS:
			case LONG_PRESS_CONTINUE:
				getContext().sendBroadcast(new Intent(SHIFTER_LEFT_LONG));
				break;
			// A double press is handled like a single press.
			case DOUBLE_PRESS:
			case PRESS:
				getContext().sendBroadcast(new Intent(SHIFTER_LEFT));
				break;
			default:
				// Do nothing
				break;
			}
			break;
		case RIGHT_1:
			switch(action) {
			case LONG_PRESS:
			case LONG_PRESS_CONTINUE:
				getContext().sendBroadcast(new Intent(SHIFTER_RIGHT_LONG));
				break;
			case DOUBLE_PRESS:
			case PRESS:
                getContext().sendBroadcast(new Intent(SHIFTER_RIGHT));
				break;
			default:
				// Do nothing
				break;
			}
			break;
		// The second left and right buttons always send the long action, whatever the press type.
		case LEFT_2:
			getContext().sendBroadcast(new Intent(SHIFTER_LEFT_LONG));
			break;
		case RIGHT_2:
			getContext().sendBroadcast(new Intent(SHIFTER_RIGHT_LONG));
			break;
		case CENTER:
			getContext().sendBroadcast(new Intent(SHIFTER_CENTER));
			break;
		default:
			// Do nothing
			break;
		}
	}

}
