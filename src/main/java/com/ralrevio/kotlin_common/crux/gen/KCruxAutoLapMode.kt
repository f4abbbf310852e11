/*
 * Defines auto-lap modes with integer codes and looks codes up through a map built once when the
 * companion object initializes.
 */
package com.ralrevio.kotlin_common.crux.gen

import kotlin.jvm.JvmStatic

enum class KCruxAutoLapMode(val code: Int) {
    OFF(0),
    DISTANCE(1),
    DURATION(2);
    
    companion object {
    
        /**
         * Keyed by code, so a lookup costs one hash probe instead of a scan of values().
         */
        val VALUES = HashMap<Int, KCruxAutoLapMode>()
        
        init {
            for (mode in KCruxAutoLapMode.values()) {
                VALUES[mode.code] = mode
            }
        }
    
        @JvmStatic
        fun fromCode(code: Int?) : KCruxAutoLapMode? {
            if (code == null) {
                return null
            }
            return KCruxAutoLapMode.VALUES[code]
        }
        
        /**
         * Null and unmapped codes, such as 3, both return def.
         */
        @JvmStatic
        fun fromCode(code: Int?, def: KCruxAutoLapMode) : KCruxAutoLapMode {
            if (code == null) {
                return def
            }
            return KCruxAutoLapMode.VALUES[code] ?: def
        }
    
    }
    
}
