/*
 * Abstract base and factory for the Shimano data pages. parse reads the page number from the first
 * payload byte and maps it to an ANTDataPageShimType. It then hands the whole payload to the
 * matching subclass constructor, which decodes the remaining bytes itself. Each subclass reports
 * its kind through getType. Unrecognised page numbers are logged and give null, so callers must
 * handle a null result.
 */
package com.ralrevio.connector.pages.shimano;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.pages.CharacteristicBase;

public abstract class ANTDataPageShim extends CharacteristicBase {
	@NonNull
	private static final Logger2 LOG = new Logger2("ANTDataPageShim");
	
	/**
	 * Codes are unsigned byte values. UNKNOWN uses 0xFFFF, which no unsigned byte can equal, so it
	 * never matches a real page number.
	 */
	public enum ANTDataPageShimType {
		BATTERY_LEVEL_AND_NUMBER_OF_SPEEDS(0x00),
		GEAR_SHIFTING_ADJUSTMENT(0x02),
		SUSPENSION_STATUS(0x03),
		SWITCH_STATUS(0x04),
		BIKE_STATUS(0x11),
		ANT_SLAVE_STATUS(0x80),
		UNKNOWN(0xFFFF);
		
		@NonNull
		private static final ANTDataPageShimType[] ALL_VALUES = ANTDataPageShimType.values();

        private final int code;
        private ANTDataPageShimType(int code) {
            this.code = code;
        }
        
        public int getCode() {
            return this.code;
        }
		
		private boolean matchesCode(int pageNumber) {
			return (pageNumber == this.code);
		}
		
		@NonNull 
		public static ANTDataPageShimType fromCode(int pageNumber) {
			for (ANTDataPageShimType value : ANTDataPageShimType.ALL_VALUES) {
				if (value.matchesCode(pageNumber)) {
					return value;
				}
			}
	        return UNKNOWN;
		}
	};
	
	
	protected ANTDataPageShim() {}

	@NonNull
	public abstract ANTDataPageShimType getType();
	
	/**
	 * An empty payload fails with ArrayIndexOutOfBoundsException at the first read.
	 */
	@Nullable 
	public static ANTDataPageShim parse(@NonNull byte[] payload) {
		//		    bytes position 1 : Data Page Number
		byte pageNumber = payload[0];

		// page numbers are unsigned bytes
		ANTDataPageShimType type = ANTDataPageShimType.fromCode(pageNumber & 0xFF);
		
		// The unsigned mask matters for ANT_SLAVE_STATUS: 0x80 is -128 as a Java byte and only
		// equals 128 after & 0xFF.
		switch (type) {
			case SWITCH_STATUS:
				return new ANTDataPageShimSwitchStatus(payload);
			case BIKE_STATUS:
				return new ANTDataPageShimBikeStatus(payload);
			case BATTERY_LEVEL_AND_NUMBER_OF_SPEEDS:
				return new ANTDataPageShimBattSpeeds(payload);
			case GEAR_SHIFTING_ADJUSTMENT:
				return new ANTDataPageShimGearShiftingAdjustment(payload);
			case SUSPENSION_STATUS:
				return new ANTDataPageShimSuspensionStatus(payload);
			case ANT_SLAVE_STATUS:
				return new ANTDataPageShimAntSlaveStatus(payload);
			case UNKNOWN:
				// The warning logs the signed byte, so page 0x81 appears as -127.
				LOG.warn(new Object[]{ "create unknown pageNumber", Integer.valueOf(pageNumber) });
				return null;
			// Reached only by a constant added to the enum without a case here.
			default:
				Logger2.assertFail(type);
				return null;
		}
	}
}
