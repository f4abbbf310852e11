/*
 * Maps alignment settings between a numeric code, a text label and an enum constant, and
 * classifies each constant as centered, right-aligned or vertical. Both lookup tables are filled
 * once from values() when the enum loads. Lookups that miss return INVALID rather than null.
 */
package com.ralrevio.common.display;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum DisplayAlignment {
	
	LEFT		(0x00, "left"),
	CENTER		(0x01, "center"),
	RIGHT		(0x02, "right"),
	VLEFT		(0x03, "vleft"),
	VCENTER		(0x04, "vcenter"),
	VRIGHT		(0x05, "vright"),
	INVALID		(0xFF, ""),
	;
	
	private final int code;
	private final String label;
	
	//
	
	private static final SparseArray<DisplayAlignment> codeMap = new SparseArray<DisplayAlignment>();
	/**
	 * Keys are upper-cased labels, so name lookup ignores case.
	 */
	private static final Map<String, DisplayAlignment> nameMap = new HashMap<String, DisplayAlignment>();
	
	static {
		for (DisplayAlignment displayAlignment : DisplayAlignment.values()) {
			codeMap.put(displayAlignment.getCode(), displayAlignment);
			nameMap.put(displayAlignment.getLabel().toUpperCase(Locale.US), displayAlignment);
		}
	}
	
	//
	
	private DisplayAlignment(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	//
	
	public int getCode() {
		return code;
	}
	
	public String getLabel() {
		return label;
	}
	
	//
	
	public static DisplayAlignment fromCode(int code) {
		DisplayAlignment result = codeMap.get(code);
		return result != null ? result : INVALID;
	}

	public static DisplayAlignment fromString(String label) {
		// Upper-casing with Locale.US matches how the keys were stored, so "Center" and "CENTER"
		// both give CENTER.
		DisplayAlignment result = nameMap.get(label.toUpperCase(Locale.US));
		return result != null ? result : INVALID;
	}
	
	public boolean isCentered() {
		return this == CENTER || this == VCENTER;
	}
	
	public boolean isRightAligned() {
		return this == RIGHT || this == VRIGHT;
	}

	public boolean isVertical() {
		return this == VRIGHT || this == VCENTER || this == VLEFT;
	}

}
