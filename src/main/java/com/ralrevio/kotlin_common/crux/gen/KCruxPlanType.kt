/*
 * Looks up plan types by Int code through VALUES, which is filled from values() when the companion
 * initializes.
 */
package com.ralrevio.kotlin_common.crux.gen

import java.util.HashMap

@Suppress("unused")
enum class KCruxPlanType(val code: Int) {
	STRUCTURED_WORKOUT(0),
	STRUCTURED_WORKOUT_FTP_TEST(1),
	CUSTOM_ALERT_LIST(2),
	UNKNOWN(255),
	;

	companion object {
		val VALUES = HashMap<Int, KCruxPlanType>()

		init {
			for (value in values()) {
				VALUES[value.code] = value
			}
		}

		@JvmStatic
		fun fromCode(code: Int?): KCruxPlanType? {
			if (code == null) return null
			return VALUES[code]
		}

		@JvmStatic
		fun fromCode(code: Int?, def: KCruxPlanType): KCruxPlanType {
			if (code == null) return def
			return VALUES[code] ?: def
		}
	}
}
