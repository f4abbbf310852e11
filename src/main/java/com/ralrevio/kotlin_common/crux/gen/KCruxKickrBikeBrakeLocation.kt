/*
 * Converts brake location codes to enum constants through a map built once from values(). The
 * first fromCode returns null for null or unmatched codes, and the second returns the supplied
 * default.
 */
package com.ralrevio.kotlin_common.crux.gen

import java.util.HashMap

@Suppress("unused")
enum class KCruxKickrBikeBrakeLocation(val code: Int) {
	FRONT_ON_LEFT(0),
	FRONT_ON_RIGHT(1),
	UNKNOWN(255),
	;

	companion object {
		val VALUES = HashMap<Int, KCruxKickrBikeBrakeLocation>()

		init {
			for (value in values()) {
				VALUES[value.code] = value
			}
		}

		@JvmStatic
		fun fromCode(code: Int?): KCruxKickrBikeBrakeLocation? {
			if (code == null) return null
			return VALUES[code]
		}

		@JvmStatic
		fun fromCode(code: Int?, def: KCruxKickrBikeBrakeLocation): KCruxKickrBikeBrakeLocation {
			if (code == null) return def
			return VALUES[code] ?: def
		}
	}
}
