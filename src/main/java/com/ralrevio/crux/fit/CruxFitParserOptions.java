/*
 * FIT parser options, each carrying an int code, with lookups that scan the constants in order for
 * a matching code.
 */
package com.ralrevio.crux.fit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Options for a FIT file parser.
 */
public enum CruxFitParserOptions {
	DEFAULT(0x0000),
	
	SKIP_HEADER(0x0002);
	
	@NonNull
	public static final CruxFitParserOptions[] VALUES = values();

	private final int code;

	private CruxFitParserOptions(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Falls back to the given default when no constant has the code, so 0x0001, for example,
	 * yields defaultOptions instead of null.
	 */
	@NonNull
	public static CruxFitParserOptions fromCode(int code, @NonNull CruxFitParserOptions defaultOptions) {
		CruxFitParserOptions found = fromCode(code);
		return found == null ? defaultOptions : found;
	}
	
	@Nullable
	public static CruxFitParserOptions fromCode(int code) {
		for (CruxFitParserOptions t : VALUES)
			if (t.code == code)
				return t;

		return null;
	}
}
