/*
 * Decodes and encodes the page that lists which bike data items a unit cannot provide. After the
 * page number comes a 32-bit mask with one bit per BikeDataType. The constructor collects every
 * type whose bit is clear. encode builds the same byte layout from such a set, starting from all
 * bits set and clearing the listed ones.
 */
package com.ralrevio.connector.pages.shimano;

import android.support.annotation.NonNull;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;

import java.util.EnumSet;
import java.util.Set;

public class ANTDataPageShimAntSlaveStatus extends ANTDataPageShim {

	/**
	 * Each code is a single bit of the mask, not a sequential value. SWITCH_COMMAND_NUMBER is bit
	 * 16, above the low two bytes.
	 */
	public enum BikeDataType {
		BATTERY_INDICATOR(0x01),
		SYSTEM_STATUS(0x02),
		NUMBER_OF_UNITS_CONNECTED_TO_A_SWITCH(0x04),
		FRONT_SPEEDS_CURRENT(0x10),
		REAR_SPEEDS_CURRENT(0x20),
		FRONT_SPEEDS_MAX(0x40),
		REAR_SPEEDS_MAX(0x80),
		FRONT_ADJUSTMENT_CURRENT(0x100),
		REAR_ADJUSTMENT_CURRENT(0x200),
		FRONT_ADJUSTMENT_MAX(0x400),
		REAR_ADJUSTMENT_MAX(0x800),
		FRONT_ADJUSTMENT_MIN(0x1000),
		REAR_ADJUSTMENT_MIN(0x2000),
		SUSPENSION_POSITION(0x8000),
		SWITCH_COMMAND_NUMBER(0x10000);
		
        private final int code;
        private BikeDataType(int code) {
            this.code = code;
        }
        
        public int getCode() {
            return this.code;
        }
	}
	
	/**
	 * Held as an EnumSet, so toString lists the types in declaration order.
	 */
	@NonNull
	private final Set<BikeDataType> unsupportedTypes;
	
	public ANTDataPageShimAntSlaveStatus(@NonNull byte[] payload) {
		this.unsupportedTypes = EnumSet.noneOf(BikeDataType.class);
		Decoder decoder = new Decoder(payload);
		
		// Skip pageCode
		decoder.uint8();
		
		long mask = decoder.uint32();
		
		// A clear bit means unsupported: mask 0xFFFFFFFE marks only BATTERY_INDICATOR, and mask 0
		// marks every type.
		for (BikeDataType type : EnumSet.<BikeDataType>allOf(BikeDataType.class)) {
			if ((mask & type.getCode()) == 0)
				unsupportedTypes.add(type);
		}
		
		// Ignore bytes 6->8
		decoder.uint8();
		decoder.uint8();
		decoder.uint8();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (BikeDataType t : unsupportedTypes) {
			sb.append(t).append(" ");
		}
		
		return "ANTDataPageShimAntSlaveStatus [" + sb.toString() + "]";
	}

	@Override
	@NonNull
	public ANTDataPageShimType getType() {
		return ANTDataPageShimType.ANT_SLAVE_STATUS;
	}

	/**
	 * Writes the page number 0x80, then the mask, then three 0xFF filler bytes.
	 */
	public static byte[] encode(@NonNull Set<BikeDataType> unsupportedTypes) {
		Encoder encoder = new Encoder();
		
        // An empty set leaves the mask at 0xFFFFFFFF, meaning every item is supported; each listed
        // type clears its own bit.
        long mask = 0xFFFFFFFFL;
		for (BikeDataType t : unsupportedTypes) {
			mask &= ~t.getCode();
		}
		
		encoder.uint8(ANTDataPageShimType.ANT_SLAVE_STATUS.getCode());
		encoder.uint32(mask);
		// ignore bytes 6->8
		encoder.uint8(0xFF);
		encoder.uint8(0xFF);
		encoder.uint8(0xFF);
		
		return encoder.toByteArray();
	}
}
