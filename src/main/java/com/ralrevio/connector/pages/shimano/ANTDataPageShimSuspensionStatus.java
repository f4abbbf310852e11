/*
 * Decodes the Shimano suspension page into a single position value, taken from the payload with
 * f.a at POSITION_OFFSET and POSITION_LENGTH. Codes 0 to 2 map to DESCEND, TRAIL and CLIMB. Every
 * other code, including 0xFF, becomes NO_SUSPENSION, so an unknown position cannot be told apart
 * from a bike without suspension.
 */
package com.ralrevio.connector.pages.shimano;

import android.support.annotation.NonNull;

import com.dsi.ant.message.f;

public class ANTDataPageShimSuspensionStatus extends ANTDataPageShim {

	public enum SuspensionPosition {
		DESCEND(0x00),
		TRAIL(0x01),
		CLIMB(0x02),
		NO_SUSPENSION(0xFF);
		
		@NonNull
		private static final SuspensionPosition[] ALL_VALUES = SuspensionPosition.values();
		
        private final int code;
		
        private SuspensionPosition(int code) {
            this.code = code;
        }
        
		private boolean matchesCode(int code) {
			return (code == this.code);
		}
        
        public static SuspensionPosition fromCode(int code) {
			for (SuspensionPosition p : SuspensionPosition.ALL_VALUES) {
				if (p.matchesCode(code)) {
					return p;
				}
			}
	        return NO_SUSPENSION;
        }
	}
	
	protected static final int POSITION_OFFSET = 1;
	protected static final int POSITION_LENGTH = 1;
	
	@NonNull
	private final SuspensionPosition position;

	public ANTDataPageShimSuspensionStatus(@NonNull byte[] payload) {
		 position = SuspensionPosition.fromCode((int) f.a(payload, POSITION_OFFSET, POSITION_LENGTH));
	}

	
	@Override
	@NonNull
	public ANTDataPageShimType getType() {
		return ANTDataPageShimType.SUSPENSION_STATUS;
	}

	
	@NonNull
	public SuspensionPosition getPosition() {
		return position;
	}

	@Override
	public String toString() {
		return "ANTDataPageShimSuspensionStatus [pos=" + position + "]";
	}

}
