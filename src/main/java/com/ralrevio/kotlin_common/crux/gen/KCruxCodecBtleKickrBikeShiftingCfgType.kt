/*
 * Converts integer shifting configuration codes to constants through a map that the companion
 * builds once from every constant. Both fromCode overloads then resolve a code with a single hash
 * lookup rather than scanning the constants.
 */
package com.ralrevio.kotlin_common.crux.gen

enum class KCruxCodecBtleKickrBikeShiftingCfgType(val code: Int) {
    SHIMANO(0),
    SHIMANO_DI2_SYNCHRO(1),
    SRAM_ETAP(2),
    SRAM_MECHANICAL(3),
    CAMPAGNOLO(4),
    UNKNOWN(255),
    ;

    companion object {
        val VALUES = HashMap<Int, KCruxCodecBtleKickrBikeShiftingCfgType>()

        init {
            for (type in KCruxCodecBtleKickrBikeShiftingCfgType.values()) {
                VALUES[type.code] = type
            }
        }

        @JvmStatic
        fun fromCode(code: Int?): KCruxCodecBtleKickrBikeShiftingCfgType? {
            if (code == null) return null
            // Codes 5 to 254 match no constant and return null here, while 255 returns UNKNOWN.
            return KCruxCodecBtleKickrBikeShiftingCfgType.VALUES[code]
        }

        @JvmStatic
        fun fromCode(code: Int?, def: KCruxCodecBtleKickrBikeShiftingCfgType): KCruxCodecBtleKickrBikeShiftingCfgType {
            if (code == null) return def
            return KCruxCodecBtleKickrBikeShiftingCfgType.VALUES[code] ?: def
        }
    }
}
