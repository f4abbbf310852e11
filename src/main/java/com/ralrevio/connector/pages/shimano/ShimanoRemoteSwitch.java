/*
 * Names the four remote switches and converts each to its ButtonInput position, so a switch's side
 * and index map to the same position.
 */
package com.ralrevio.connector.pages.shimano;

import android.support.annotation.NonNull;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.capabilities.ButtonInput;

public enum ShimanoRemoteSwitch {
    
	RIGHT_ONE,
	LEFT_ONE,
	RIGHT_TWO,
	LEFT_TWO;
	
	public final static ShimanoRemoteSwitch[] VALUES = ShimanoRemoteSwitch.values();	

    @NonNull
    public ButtonInput.ButtonPosition getButtonPosition() {
    	
    	switch (this) {
			case LEFT_ONE:
				return ButtonInput.ButtonPosition.LEFT_1;
			case LEFT_TWO:
				return ButtonInput.ButtonPosition.LEFT_2;
			case RIGHT_ONE:
				return ButtonInput.ButtonPosition.RIGHT_1;
			case RIGHT_TWO:
				return ButtonInput.ButtonPosition.RIGHT_2;
		}
    	
    	// Reached only if a constant has no case above; it logs an assertion failure and falls
    	// back to LEFT_1 so the result stays non-null.
    	Logger2.assertFail(name());
    	
        return ButtonInput.ButtonPosition.LEFT_1;
    }
}
