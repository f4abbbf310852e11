/*
 * Maps each system font to a numeric code and a label whose digits give its size. Fonts can be
 * looked up by code, by case-insensitive label, or by a decimal code given as text. Both tables
 * are filled from values() at class load. Unrecognised input is logged and returned as INVALID
 * rather than null.
 */
package com.ralrevio.common.display;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.ralrevio.common.log.TaggedLogger;

public enum DisplayFont {
	
	SYSTEM10   (0x00, "System10"),
	SYSTEM19   (0x01, "System19"),
	SYSTEM26   (0x02, "System26"),
	SYSTEM33   (0x03, "System33"),
	SYSTEM48   (0x04, "System48"),
	SYSTEM12   (0x05, "System12"),
	SYSTEM14   (0x06, "System14"),
	SYSTEM16   (0x07, "System16"),
	/**
	 * Codes jump from 0x07 to 0x13, and code order does not follow size order.
	 */
	SYSTEM18   (0x13, "System18"),
	SYSTEM24   (0x14, "System24"),
	SYSTEM30   (0x15, "System30"),
	SYSTEM36   (0x16, "System36"), 
	SYSTEM42   (0x17, "System42"), 
	SYSTEM52   (0x18, "System52"), 
	SYSTEM62   (0x19, "System62"), 
	SYSTEM76   (0x1A, "System76"), 
	SYSTEM94   (0x1B, "System94"),
	SYSTEM39   (0x1C, "System39"), 
	INVALID    (0xFF, ""),
	;

	private static final TaggedLogger LOG = new TaggedLogger("DisplayFont");

	private final int code;
	private final String label;
	
	//
	
	private static final SparseArray<DisplayFont> codeMap = new SparseArray<DisplayFont>();
	private static final Map<String, DisplayFont> nameMap = new HashMap<String, DisplayFont>();
	
	static {
		for (DisplayFont displayFont : DisplayFont.values()) {
			codeMap.put(displayFont.getCode(), displayFont);
			nameMap.put(displayFont.getLabel().toUpperCase(Locale.US), displayFont);
		}
	}

	//
	
	private DisplayFont(int code, String label) {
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
	
	public static DisplayFont fromCode(int code) {
		DisplayFont result = codeMap.get(code);
		if (result == null) {
			LOG.error("fromCode unrecognized font code", code);
			result = INVALID;
		}
		return result;
	}
	
	public static DisplayFont fromString(String s) {
		DisplayFont result = nameMap.get(s.toUpperCase(Locale.US));
		if (result == null) {
			try {
				// Text that is not a label is tried as a decimal code. "19" parses to 0x13 and so
				// gives SYSTEM18, not SYSTEM19. Unparsable text throws and ends as INVALID.
				result = fromCode(Integer.parseInt(s));
			} catch (Exception e) {
				LOG.error("fromString unrecognized font string", s);
				result = INVALID;
			}
		}
		return result;
	}
	
	public int getSize() {
		// Strips the SYSTEM prefix and parses the rest, so SYSTEM26 gives 26.
		String intPart = label.toUpperCase(Locale.US).replace("SYSTEM", "");
		return Integer.parseInt(intPart);
	}
}
