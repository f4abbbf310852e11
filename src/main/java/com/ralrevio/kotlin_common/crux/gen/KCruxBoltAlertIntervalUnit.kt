/*
 * Defines alert interval units with integer codes, resolved through a code-keyed map filled in the
 * companion init.
 */
package com.ralrevio.kotlin_common.crux.gen

import kotlin.jvm.JvmStatic

enum class KCruxBoltAlertIntervalUnit(val code: Int) {
    DYNAMIC(0),
    METRIC(1),
    IMPERIAL(2),
    /**
     * UNKNOWN is an ordinary entry with code 0xFF, so fromCode(0xFF) returns it rather than null.
     * Codes 3 to 254 still return null or def.
     */
    UNKNOWN(0xFF);
    
    companion object {
    
        val VALUES = HashMap<Int, KCruxBoltAlertIntervalUnit>()
        
        init {
            for (unit in KCruxBoltAlertIntervalUnit.values()) {
                VALUES[unit.code] = unit
            }
        }
    
        @JvmStatic
        fun fromCode(code: Int?) : KCruxBoltAlertIntervalUnit? {
            if (code == null) {
                return null
            }
            return KCruxBoltAlertIntervalUnit.VALUES[code]
        }
        
        @JvmStatic
        fun fromCode(code: Int?, def: KCruxBoltAlertIntervalUnit) : KCruxBoltAlertIntervalUnit {
            if (code == null) {
                return def
            }
            return KCruxBoltAlertIntervalUnit.VALUES[code] ?: def
        }
    
    }
    
}
