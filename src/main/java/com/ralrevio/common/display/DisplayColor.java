/*
 * Links each display color to a numeric code, a label and an ARGB value. Tables built at load time
 * allow lookup by code or by case-insensitive label.
 */
package com.ralrevio.common.display;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum DisplayColor {
	
	BLACK		(0x00, "Black",			0xFF000000),		
	DARK_GREY	(0x01, "DarkGray",		0xFF444444),
	LIGHT_GREY	(0x02, "LightGray",		0xFFCCCCCC),
	WHITE		(0x03, "White",			0xFFFFFFFF),
	NONE		(0x04, "None",			0x00000000),
	INVALID		(0xFF, "Invalid",		0x00000000),		
	;
	
	private final int code;
	/**
	 * Packed as 0xAARRGGBB: the four grays are opaque, while NONE and INVALID are fully
	 * transparent.
	 */
	private final int argb;
	private final String label;
	
	//
	
	private static final SparseArray<DisplayColor> codeMap = new SparseArray<DisplayColor>();
	private static final Map<String, DisplayColor> nameMap = new HashMap<String, DisplayColor>();
	
	static {
		for (DisplayColor displayColor : DisplayColor.values()) {
			codeMap.put(displayColor.getCode(), displayColor);
			nameMap.put(displayColor.getLabel().toUpperCase(Locale.US), displayColor);
		}
	}

	//
	
	private DisplayColor(int code, String label, int argb) {
		this.code = code;
		this.label = label;
		this.argb = argb;
	}
	
	//
	
	public int getCode() {
		return code;
	}

	public int getArgb() {
		return argb;
	}

	//
	
	public static DisplayColor fromCode(int code) {
		// An unknown code returns null, not INVALID.
		return codeMap.get(code);
	}
	
	/**
	 * A null or unrecognised string returns defaultColor. "darkgray" matches DARK_GREY because
	 * both sides are upper-cased.
	 */
	public static DisplayColor fromString(String s, DisplayColor defaultColor) {
		DisplayColor color = null;
		if (s != null)
			color = nameMap.get(s.toUpperCase(Locale.US));
		return (color != null) ? color : defaultColor;
	}
	
	public String getLabel() {
		return label;
	}
}
