package com.ralrevio.connector.conn.stacks.btle;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A value type as found in a BTLE ADV packet.
 */
public class BTLEAdvDataValue {

	/**
	 * A enum of BTLE ADV data value types we might encounter.
	 */
	public enum Type {
		FITNESS_EQUIP_TYPE,
		FITNESS_EQUIP_QR_CODE_COMPATIBLE,
		FITNESS_EQUIP_SOLICITED_ADVERTISE,
	}
	
    @NonNull
	private final Type type;
	
	@Nullable
	private final Object value;
	
	public BTLEAdvDataValue(@NonNull Type type, @Nullable Object value) {
		this.type = type;
		this.value = value;
	}
	
	@NonNull
	public Type getType() {
		return type;
	}

	@Nullable
	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "BTLEAdvDataValue [" + type + " " + value + "]";
	}
}
