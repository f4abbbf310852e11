/*
 * Resolves climb detector sensitivity codes to constants using VALUES, a code-keyed map filled
 * once from values().
 */
package com.ralrevio.kotlin_common.crux.gen

import java.util.HashMap

@Suppress("unused")
enum class KCruxRouteClimbDetectorSensitivity(val code: Int) {
	ALL_CLIMBS(0),
	MEDIUM_LARGE_CLIMBS(1),
	LARGE_CLIMBS(2),
	/**
	 * Only 0, 1, 2 and 255 map to constants; any other code gives null, or the default when one is
	 * passed.
	 */
	UNKNOWN(255),
	;

	companion object {
		val VALUES = HashMap<Int, KCruxRouteClimbDetectorSensitivity>()

		init {
			for (value in values()) {
				VALUES[value.code] = value
			}
		}

		@JvmStatic
		fun fromCode(code: Int?): KCruxRouteClimbDetectorSensitivity? {
			if (code == null) return null
			return VALUES[code]
		}

		@JvmStatic
		fun fromCode(code: Int?, def: KCruxRouteClimbDetectorSensitivity): KCruxRouteClimbDetectorSensitivity {
			if (code == null) return def
			return VALUES[code] ?: def
		}
	}
}
