/*
 * Converts app type codes into constants through a code-keyed map built once from values().
 */
package com.ralrevio.kotlin_common.crux.gen

import java.util.HashMap

@Suppress("unused")
enum class KCruxWahooAppType(val code: Int) {
	ELEMNT(0),
	ELEMNT_BOLT(1),
	ELEMNT_MINI(2),
	ELEMNT_RIVAL(3),
	ELEMNT_ROAM(4),
	BACA(5),
	BICA(6),
	UBERDROID(7),
	UBER(8),
	RUNFITDROID(9),
	RUNFIT(10),
	/**
	 * The underscore is needed because a Kotlin identifier cannot begin with a digit.
	 */
	_7MWDROID(11),
	_7MW(12),
	UTILDROID(13),
	/**
	 * UNKNOWN is code 14 and no constant uses 15, so fromCode(15) returns null rather than
	 * UNKNOWN; pass UNKNOWN as the default to get it.
	 */
	UNKNOWN(14),
	TICKR(16),
	SYSTM_IOS(17),
	SYSTM_ANDROID(18),
	SYSTM_WEB(19),
	SYSTM_MACOS(20),
	SYSTM_WINDOWS(21),
	RGT_IOS(22),
	RGT_ANDROID(23),
	RGT_WINDOWS(24),
	RGT_MACOS(25),
	RGT_TVOS(26),
	RGT_CONTROLLER_IOS(27),
	RGT_CONTROLLER_ANDROID(28),
	RGT_WEB(29),
	WAHOO_APP_IOS(30),
	WAHOO_APP_ANDROID(31),
	WAHOO_APP_MACOS(32),
	PLAYRDEMO_IOS(33),
	PLAYRDEMO_ANDROID(34),
	ELEMNT_ACE(35),
	APPLE_WATCH(36),
	APPLE_TV(37),
	WORKOUT_BUILDER(38),
	PLAYRDEMO_WEB(39),
	;

	companion object {
		val VALUES = HashMap<Int, KCruxWahooAppType>()

		init {
			for (value in values()) {
				VALUES[value.code] = value
			}
		}

		@JvmStatic
		fun fromCode(code: Int?): KCruxWahooAppType? {
			if (code == null) return null
			return VALUES[code]
		}

		@JvmStatic
		fun fromCode(code: Int?, def: KCruxWahooAppType): KCruxWahooAppType {
			if (code == null) return def
			return VALUES[code] ?: def
		}
	}
}
