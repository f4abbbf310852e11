package com.ralrevio.connector.pages.antplus;

/**
 * Represents the Common Page ID's
 */
public enum ANTPlusCommonPageType {

	/* Page ID within ANTFS_CLIENT_BEACON */
	ANTFS_CLIENT_BEACON(0x43),
	
	/* Command status Page ID */
	COMMAND_STATUS(0x47),
	
	/* Page ID within ANTFS_HOST_COMMAND_RESPONSE */
	ANTFS_HOST_COMMAND_RESPONSE(0x44),
	
	/* 1st Page ID mapping within Command Burst */
	COMMAND_BURST(0x48),
	
	/* Request data Page ID */ 
	REQUEST_DATA(0x46),
	
	/* Multi-component system manufacturer's information */
	MULTI_COMPONENT_SYSTEM_MANUFACTURERS_INFORMATION(0x4e),
	
	/* Multi-component System Product Information */ 
	MULTI_COMPONENT_SYSTEM_PRODUCT_INFORMATION(0x4f),
	
	/* Manufacturer Information */
	MANUFACTURERS_INFORMATION(0x50),
	
	/* Product Information */
	PRODUCT_INFORMATION(0x51),
	
	/*Battery Status */
	BATTERY_STATUS(0x52),
	
	/* Time and Date */
	TIME_AND_DATE(0x53),
	
	/* Sub-field Data Page ID */
	SUBFIELD_DATA(0x54),
	
	/* Memory Level */
	MEMORY_LEVEL(0x55),
	
	/* Paired Devices */
	PAIRED_DEVICES(0x56),
	
	/**
	 * Returned by fromCode when no code matches.
	 */
	UNKNOWN(0xffff);
	
	/**
	 * Cached so fromCode does not allocate a new array on every lookup.
	 */
	private static final ANTPlusCommonPageType[] VALUES = values();

	private final int code;
	
	private ANTPlusCommonPageType(int code) {
		this.code = code;
	}
	
	private boolean matchesCode(int d) {
		return d == this.code;
	}
	
	public static final ANTPlusCommonPageType fromCode(int code) {
		final ANTPlusCommonPageType notFound = UNKNOWN;
		
		// A linear scan that does not depend on declaration order; the codes are distinct, so at
		// most one constant matches.
		for (ANTPlusCommonPageType state : VALUES) {
			if (state.matchesCode(code)) {
				return state;
			}
		}
		
		return notFound;
	}

	public int getCode() {
		return this.code;
	}
}
