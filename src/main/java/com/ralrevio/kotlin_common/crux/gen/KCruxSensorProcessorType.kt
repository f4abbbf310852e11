/*
 * Maps sensor processor type codes to constants through VALUES, which is filled once from values()
 * in the companion. fromCode returns null, or the caller's default, when nothing matches.
 */
package com.ralrevio.kotlin_common.crux.gen

import java.util.HashMap

@Suppress("unused")
enum class KCruxSensorProcessorType(val code: Int) {
	TRAINER(0),
	SPINDOWN(1),
	MANUAL_ZERO(2),
	DEVICE_INFO(3),
	BATTERY(4),
	CRANK_LENGTH(5),
	RADAR(6),
	LEV(7),
	MOXY(8),
	SHIFTING_DI2(9),
	TICKRX(10),
	HEADWIND(11),
	TREADMILL(12),
	KICKR_BIKE(13),
	POWER_PEDALS(14),
	ADVANCED_TRAINER(15),
	KICKR_CONFIG(16),
	FWU(17),
	BOLT_SENSOR(18),
	BOLT_NOTIF(19),
	BOLT_WIFI(20),
	/**
	 * BOLT_CFG is declared out of code order, so its ordinal differs from its code; lookups go by
	 * code, so fromCode(27) still returns it.
	 */
	BOLT_CFG(27),
	LIGHT(21),
	BOLT_FILE(22),
	TICKRX_ACTIVITIES(23),
	FACTORY_SPINDOWN(24),
	GOPRO(25),
	HID(26),
	ANTPLUS_SHIFTING(28),
	SENSOR_MANAGED_FWU(29),
	BOLT_SYNC(30),
	BOLT_WORKOUT(31),
	MAGENE_RADAR(32),
	;

	companion object {
		val VALUES = HashMap<Int, KCruxSensorProcessorType>()

		init {
			for (value in values()) {
				VALUES[value.code] = value
			}
		}

		@JvmStatic
		fun fromCode(code: Int?): KCruxSensorProcessorType? {
			if (code == null) return null
			return VALUES[code]
		}

		@JvmStatic
		fun fromCode(code: Int?, def: KCruxSensorProcessorType): KCruxSensorProcessorType {
			if (code == null) return def
			return VALUES[code] ?: def
		}
	}
}
