/*
 * Defines alert interval unit types with integer codes and resolves codes through a map built in
 * the companion init.
 */
package com.ralrevio.kotlin_common.crux.gen

import kotlin.jvm.JvmStatic

enum class KCruxBoltAlertIntervalUnitType(val code: Int) {
    KM_MI(0),
    M_YD(1),
    SEC(2),
    MIN(3),
    /**
     * fromCode(4) finds no entry, so one overload returns null and the other returns def.
     */
    UNKNOWN(0xFF);
    
    companion object {
    
        /**
         * Each code here is unique, so no entry overwrites another while the map is filled.
         */
        val VALUES = HashMap<Int, KCruxBoltAlertIntervalUnitType>()
        
        init {
            for (type in KCruxBoltAlertIntervalUnitType.values()) {
                VALUES[type.code] = type
            }
        }
    
        @JvmStatic
        fun fromCode(code: Int?) : KCruxBoltAlertIntervalUnitType? {
            if (code == null) {
                return null
            }
            return KCruxBoltAlertIntervalUnitType.VALUES[code]
        }
        
        @JvmStatic
        fun fromCode(code: Int?, def: KCruxBoltAlertIntervalUnitType) : KCruxBoltAlertIntervalUnitType {
            if (code == null) {
                return def
            }
            return KCruxBoltAlertIntervalUnitType.VALUES[code] ?: def
        }
    
    }
    
}
