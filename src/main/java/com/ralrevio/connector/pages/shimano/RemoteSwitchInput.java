/*
 * Unpacks one byte into the states of four remote switches, two bits per switch. The constructor
 * calls decodeState once per switch, which picks that switch's mask and shift and maps the two-bit
 * code to a SwitchState. getState returns the stored state, and equals, hashCode and toString
 * cover all four. ANTDataPageShimBattSpeeds builds one from its switch byte.
 */
package com.ralrevio.connector.pages.shimano;

import com.dsi.ant.message.f;

public class RemoteSwitchInput {
	
	/**
	 * Every two-bit value 0 to 3 has a constant, so fromCode falls back to NO_SWITCH only for a
	 * value outside that range.
	 */
	public enum SwitchState {
		PRESS(0x00), 		// Shows individual switch "press"
		RELEASE(0x01), 		// Shows individual switch (previous state) "release"
		CONTINUE(0x02), 	// Shows an individual switch is long press
		NO_SWITCH(0x03);	// Shows no switching is operated
		
        private final int code;
        
        private static final SwitchState[] ALL_VALUES = SwitchState.values();

        private SwitchState(int code) {
            this.code = code;
        }
        
		private boolean matchesCode(int code) {
			return code == this.code;
		}
        
        public static SwitchState fromCode(int code) {
        	for (SwitchState state : ALL_VALUES) {
        		if (state.matchesCode(code)) {
        			return state;
        		}
        	}
        	return NO_SWITCH;
        }
        
        public int getCode() {
        	return this.code;
        }
	}
	
	/**
	 * Bit pairs run from least significant up: right one, left one, right two, left two. Under
	 * these masks, byte 0xE4 (11 10 01 00) holds 00 for right one (PRESS), 01 for left one
	 * (RELEASE), 10 for right two (CONTINUE) and 11 for left two (NO_SWITCH).
	 */
	private static final int RIGHT_ONE_MASK = 0b00000011;
	private static final int RIGHT_ONE_SHIFT = 0;
	private static final int LEFT_ONE_MASK = 0b00001100;
	private static final int LEFT_ONE_SHIFT = 2;
	private static final int RIGHT_TWO_MASK = 0b00110000;
	private static final int RIGHT_TWO_SHIFT = 4;
	private static final int LEFT_TWO_MASK = 0b11000000;
	private static final int LEFT_TWO_SHIFT = 6;
	
	/**
	 * Written only by the constructor, so an instance never changes after creation.
	 */
	private SwitchState rightOne;
	private SwitchState leftOne;
	private SwitchState rightTwo;
	private SwitchState leftTwo;
	
	public RemoteSwitchInput(int payloadByte) {
		this.rightOne = decodeState(ShimanoRemoteSwitch.RIGHT_ONE, payloadByte);
		this.leftOne = decodeState(ShimanoRemoteSwitch.LEFT_ONE, payloadByte);
		this.rightTwo = decodeState(ShimanoRemoteSwitch.RIGHT_TWO, payloadByte);
		this.leftTwo = decodeState(ShimanoRemoteSwitch.LEFT_TWO, payloadByte);
	}
	
	/**
	 * Each case sets the mask and shift for one switch; a constant without a case leaves both at
	 * 0.
	 */
	private static SwitchState decodeState(ShimanoRemoteSwitch remote, int payloadByte) {
		int mask = 0;
		int offset = 0;
		
		switch (remote) {
		case LEFT_ONE:
			mask = LEFT_ONE_MASK;
			offset = LEFT_ONE_SHIFT;
			break;
		case LEFT_TWO:
			mask = LEFT_TWO_MASK;
			offset = LEFT_TWO_SHIFT;
			break;
		case RIGHT_ONE:
			mask = RIGHT_ONE_MASK;
			offset = RIGHT_ONE_SHIFT;
			break;
		case RIGHT_TWO:
			mask = RIGHT_TWO_MASK;
			offset = RIGHT_TWO_SHIFT;
			break;
		}
		
		return SwitchState.fromCode(f.a(payloadByte, mask, offset));
	}
	
	/**
	 * Throws AssertionError for a constant not handled in the switch instead of returning null.
	 */
	public SwitchState getState(ShimanoRemoteSwitch remote) {
		switch (remote) {
		case LEFT_ONE:
			return this.leftOne;
		case LEFT_TWO:
			return this.leftTwo;
		case RIGHT_ONE:
			return this.rightOne;
		case RIGHT_TWO:
			return this.rightTwo;
		}
		
		throw new AssertionError(remote.name());
	}

	/**
	 * Compares the four states by identity, which is enough for enum constants. hashCode combines
	 * the same four fields, so the two methods agree.
	 */
	@Override
	public final boolean equals(Object object) {
		if (object != null && object instanceof RemoteSwitchInput) {
			RemoteSwitchInput that = (RemoteSwitchInput)object;
			return (this.rightOne == that.rightOne)
					&& (this.leftOne == that.leftOne)
					&& (this.rightTwo == that.rightTwo)
					&& (this.leftTwo == that.leftTwo);
		}
		
		return false;
	}

	@Override
	public final int hashCode() {
		int hash = 7;
		hash = 31 * hash + rightOne.hashCode();
		hash = 31 * hash + leftOne.hashCode();
		hash = 31 * hash + rightTwo.hashCode();
		hash = 31 * hash + leftTwo.hashCode();
		return hash;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("RemoteSwitchInput [");
		sb.append("L1=").append(leftOne).append(" ");
		sb.append("R1=").append(rightOne).append(" ");
		sb.append("L2=").append(leftTwo).append(" ");
		sb.append("R2=").append(rightTwo).append("]");
		return sb.toString();
	}
}
