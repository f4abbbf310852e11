/*
 * Decodes the Shimano page that carries remote switch states, front and rear speed counts, battery
 * level and system status. The constructor fills every field from the payload with f.a calls,
 * derives a shifting status for each speed count, and clamps the battery value. getGearIndex turns
 * a speed count into a zero-based gear index only when its status is VALID.
 */
package com.ralrevio.connector.pages.shimano;

import android.support.annotation.NonNull;

import com.dsi.ant.message.f;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.capabilities.GearSelection;

public class ANTDataPageShimBattSpeeds extends ANTDataPageShim {

	public enum SystemStatus {
		NORMAL(0x00),
		ADJUSTING(0x01),
		RESETTING(0x02),
		INVALID(0xFF);
		
		@NonNull
		private static final SystemStatus[] ALL_VALUES = SystemStatus.values();
		
        private final int code;
		
        private SystemStatus(int code) {
            this.code = code;
        }
        
		private boolean matchesCode(int code) {
			return (code == this.code);
		}
        
        /**
         * Any code other than 0x00 to 0x02 gives INVALID, so an unlisted status looks the same as
         * 0xFF.
         */
        public static SystemStatus fromCode(int code) {
			for (SystemStatus p : SystemStatus.ALL_VALUES) {
				if (p.matchesCode(code)) {
					return p;
				}
			}
	        return INVALID;
        }
        
        public int getCode() {
        	return this.code;
        }
	}
	
	private final SystemStatus systemStatus;
	private final ShiftingFeatureStatus rearShifting;
	private final ShiftingFeatureStatus frontShifting;
	private final int frontSpeeds;
	private final int rearSpeeds;
	private final int battery;
	private final RemoteSwitchInput switchInput;

	public ANTDataPageShimBattSpeeds(@NonNull byte[] payload) {
		// RemoteSwitchInput decodes this switch byte into four two-bit states.
		switchInput = new RemoteSwitchInput((int) f.a(payload, 1, 1));
		frontSpeeds = (int) f.a(payload, 2, 1);
		frontShifting = ShiftingFeatureStatus.fromCode(frontSpeeds);
		rearSpeeds = (int) f.a(payload, 3, 1);
		rearShifting = ShiftingFeatureStatus.fromCode(rearSpeeds);
		battery = parseBattery(payload);
		systemStatus = SystemStatus.fromCode((int) f.a(payload, 5, 1));
	}

	/**
	 * Speed counts start at 1, so a count of 3 gives index 2. The result is -1 when the status is
	 * not VALID or the gear type has no case.
	 */
	public int getGearIndex(@NonNull GearSelection.GearType type) {
		switch (type) {
			case FRONT:
				if (frontShifting == ShiftingFeatureStatus.VALID) {
					return frontSpeeds - 1;
				}
				return -1;
			case REAR:
				if (rearShifting == ShiftingFeatureStatus.VALID) {
					return rearSpeeds - 1;
				}
				return -1;
			default:
				Logger2.assertFail(type);
				return -1;
		}
	}
	
	/**
	 * Any value below 0 or above 100 is stored as 0; for example, 255 becomes 0. A stored 0 can
	 * therefore mean an empty battery or no valid reading.
	 */
	private static int parseBattery(@NonNull byte[] payload) {
		int battery = (int) f.a(payload, 4, 1);
		if (battery < 0 || battery > 100) {
			battery = 0;
		}
		return battery;
	}
	
	public int getBattery() {
		return battery;
	}

	@Override
	public String toString() {
		return "ANTDataPageShimBattSpeeds [sys=" + systemStatus + " frontShift=" + frontShifting + " rearShift=" + rearShifting 
				+ " frontSpd=" + frontSpeeds + " rearSpd=" + rearSpeeds 
				+ " switchIn=" + switchInput + " batt=" + battery + "]";
	}

	@Override
	@NonNull
	public ANTDataPageShimType getType() {
		return ANTDataPageShimType.BATTERY_LEVEL_AND_NUMBER_OF_SPEEDS;
	}

}
