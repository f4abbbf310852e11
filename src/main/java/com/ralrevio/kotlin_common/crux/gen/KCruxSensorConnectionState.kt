/*
 * Turns sensor connection state codes into constants through a map filled once from values().
 */
package com.ralrevio.kotlin_common.crux.gen

import java.util.HashMap

@Suppress("unused")
enum class KCruxSensorConnectionState(val code: Int) {
	DISCONNECTED(0),
	CONNECTING(1),
	CONNECTED(2),
	DISCONNECTING(3),
	/**
	 * No fallback constant exists, so fromCode(4) returns null, and callers of the two-argument
	 * fromCode must choose their own default.
	 */
	;

	companion object {
		val VALUES = HashMap<Int, KCruxSensorConnectionState>()

		init {
			for (value in values()) {
				VALUES[value.code] = value
			}
		}

		@JvmStatic
		fun fromCode(code: Int?): KCruxSensorConnectionState? {
			if (code == null) return null
			return VALUES[code]
		}

		@JvmStatic
		fun fromCode(code: Int?, def: KCruxSensorConnectionState): KCruxSensorConnectionState {
			if (code == null) return def
			return VALUES[code] ?: def
		}
	}
}
