/*
 * Defines LED display modes with integer codes and resolves codes through a map built in the
 * companion init.
 */
package com.ralrevio.kotlin_common.crux.gen

import kotlin.jvm.JvmStatic

enum class KCruxBoltLedMode(val code: Int) {
    OFF(0),
    /**
     * Declaration order differs from code order: HR_COMPARE has ordinal 1 but code 3. It is the
     * map lookup, not the ordinal, that links a code to its mode.
     */
    HR_COMPARE(3),
    HR_ZONE(6),
    PWR_COMPARE(2),
    PWR_ZONE(5),
    SPD_COMPARE(1),
    SPD_ZONE(4);
    
    companion object {
    
        val VALUES = HashMap<Int, KCruxBoltLedMode>()
        
        init {
            for (mode in KCruxBoltLedMode.values()) {
                VALUES[mode.code] = mode
            }
        }
    
        @JvmStatic
        fun fromCode(code: Int?) : KCruxBoltLedMode? {
            if (code == null) {
                return null
            }
            return KCruxBoltLedMode.VALUES[code]
        }
        
        @JvmStatic
        fun fromCode(code: Int?, def: KCruxBoltLedMode) : KCruxBoltLedMode {
            if (code == null) {
                return def
            }
            return KCruxBoltLedMode.VALUES[code] ?: def
        }
    
    }
    
}
