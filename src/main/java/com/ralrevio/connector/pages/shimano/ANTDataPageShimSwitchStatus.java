/*
 * Decodes the Shimano switch-status page into one SwitchEntry per remote switch, each built from
 * its own payload value. An entry splits its value into a sequence number in the low nibble and a
 * command in the high nibble. SwitchCommand can map that command to a ButtonInput action.
 * getSwitch returns the entry for a given ShimanoRemoteSwitch.
 */
package com.ralrevio.connector.pages.shimano;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dsi.ant.message.f;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.capabilities.ButtonInput;

// Data Page 04 (0x04) - Switch Status

public class ANTDataPageShimSwitchStatus extends ANTDataPageShim {


	/**
	 * Codes are already in the high nibble, so they are compared with the value masked by
	 * CMD_MASK, not with a shifted-down nibble.
	 */
	public enum SwitchCommand {
		RELEASE(0x000),
		SINGLE_CLICK(0x010),
		LONG_PRESS(0x020),
		LONG_PRESS_CONTINUE(0x030),
		DOUBLE_CLICK(0x040),
		NO_SWITCH(0x0F0);
		
		@NonNull
		private static final SwitchCommand[] ALL_VALUES = SwitchCommand.values();

        private final int code;
        private SwitchCommand(int code) {
            this.code = code;
        }

        private boolean matchesCode(int command) {
            return (command == this.code);
        }
        
        /**
         * Any unlisted high nibble (0x50 to 0xE0) falls back to NO_SWITCH, the same result as
         * 0xF0.
         */
        @NonNull
		public static SwitchCommand fromCode(int cmd) {
			for (SwitchCommand trainCmd : SwitchCommand.ALL_VALUES) {
				if (trainCmd.matchesCode(cmd)) {
					return trainCmd;
				}
			}
	        return NO_SWITCH;
		}
        
        /**
         * Maps this switch command to a button action.
         * @return corresponding ButtonAction, or null for NO_SWITCH
         */
        @Nullable 
        public ButtonInput.ButtonAction toButtonAction()  {
        	switch(this) {
                case DOUBLE_CLICK:
                    return ButtonInput.ButtonAction.DOUBLE_PRESS;
                case LONG_PRESS:
                    return ButtonInput.ButtonAction.LONG_PRESS;
                case LONG_PRESS_CONTINUE:
                    return ButtonInput.ButtonAction.LONG_PRESS_CONTINUE;
                case RELEASE:
                    return ButtonInput.ButtonAction.UP;
                case SINGLE_CLICK:
                    return ButtonInput.ButtonAction.PRESS;
                case NO_SWITCH:
                    return null;
            }
        	// Reached only if a constant is added without a case above. Logger2.assertFail reports
        	// it, and null is returned if that call returns.
        	Logger2.assertFail(this.name());
        	return null;
        }
	}
	
	
	/**
	 * A non-static inner class, so each entry keeps a reference to its page and can only be
	 * created through a page instance. The masks keep only the low eight bits, so a sign-extended
	 * byte decodes the same. Example: 0x23 gives sequence 3 and LONG_PRESS, while 0x53 gives
	 * sequence 3 and NO_SWITCH.
	 */
	public class SwitchEntry {
		protected static final int SEQ_MASK = 0x0F;		// byte bit mask for extracting the sequence number
		protected static final int CMD_MASK = 0xF0;		// byte bit mask for extracting the switch command
		
		private final int sequence;
		@NonNull
		private final SwitchCommand command;
		
		public SwitchEntry(int payloadByte) {
			this.sequence = (payloadByte & SEQ_MASK);
			this.command = SwitchCommand.fromCode((payloadByte & CMD_MASK));
		}

		public int getSequence() {
			return sequence;
		}

		@NonNull
		public SwitchCommand getCommand() {
			return command;
		}
		
		/**
		 * Equality and hashCode both use only sequence and command, so they stay consistent; the
		 * enclosing page is not compared.
		 */
		@Override
		public final boolean equals(Object object) {
			if (object != null && object instanceof SwitchEntry) {
				SwitchEntry that = (SwitchEntry)object;
				return (this.sequence == that.sequence) && (this.command.equals(that.command));
			}
			
			return false;
		}

		@Override
		public final int hashCode() {
			int hash = 7;
			hash = 31 * hash + sequence;
			hash = 31 * hash + command.hashCode();
			return hash;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("SwitchStatus [");
			sb.append("seq=").append(sequence).append(" ");
			sb.append("cmd=").append(command);
			sb.append("]");
			return sb.toString();
		}
	}

	protected static final int RIGHT_ONE_SIZE = 1;
	protected static final int LEFT_ONE_SIZE = 1;
	protected static final int RIGHT_TWO_SIZE = 1;
	protected static final int LEFT_TWO_SIZE = 2;
	
	protected static final int SEQ_SIZE = 1;
	protected static final int CMD_SIZE = 3;
	
	protected static final int CMD_OFFSET = 1;
	protected static final int SEQ_OFFSET = 4;
	
	
	@NonNull
	private final SwitchEntry rightOne;
	@NonNull
	private final SwitchEntry leftOne;
	@NonNull
	private final SwitchEntry rightTwo;
	@NonNull
	private final SwitchEntry leftTwo;
	
	/**
	 * The entries come from f.a with arguments 1 to 4, in the order right one, left one, right
	 * two, left two. toString prints them in a different order: L1, R1, L2, R2.
	 */
	public ANTDataPageShimSwitchStatus(@NonNull byte[] payload) {
		rightOne = new SwitchEntry((int) f.a(payload, 1, 1));
		leftOne = new SwitchEntry((int) f.a(payload, 2, 1));
		rightTwo = new SwitchEntry((int) f.a(payload, 3, 1));
		leftTwo = new SwitchEntry((int) f.a(payload, 4, 1));
	}
	
	@NonNull
	public SwitchEntry getSwitch(@NonNull ShimanoRemoteSwitch remoteSwitch) {
		switch (remoteSwitch) {
		case LEFT_ONE:
			return leftOne;
		case LEFT_TWO:
			return leftTwo;
		case RIGHT_ONE:
			return rightOne;
		case RIGHT_TWO:
			return rightTwo;
		// Reached only for a ShimanoRemoteSwitch constant with no case here; it throws rather than
		// return no entry.
		default:
			throw new AssertionError(remoteSwitch.name());
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ANTDataPageShimSwitchStatus [");
		sb.append("L1=").append(leftOne).append(" ");
		sb.append("R1=").append(rightOne).append(" ");
		sb.append("L2=").append(leftTwo).append(" ");
		sb.append("R2=").append(rightTwo).append("]");
		return sb.toString();
	}

	@Override
	@NonNull
	public ANTDataPageShimType getType() {
		return ANTDataPageShimType.SWITCH_STATUS;
	}
}
