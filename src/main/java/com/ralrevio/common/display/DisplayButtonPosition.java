/*
 * Assigns each button position a numeric code; every code other than FRONT's 0x00 is a distinct
 * single bit.
 */
package com.ralrevio.common.display;

public enum DisplayButtonPosition {
	NORTH_WEST    (0x02),
	NORTH_EAST    (0x01),
	SOUTH_WEST    (0x08),
	SOUTH_EAST    (0x04),
	SCREEN        (0x10),
	FRONT         (0x00),
    ;
	
	/**
	 * Cached once because values() builds a new array on each call.
	 */
	public static final DisplayButtonPosition[] all = DisplayButtonPosition.values();
	
	//
	
	private final int code;
	
	private DisplayButtonPosition(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
}
