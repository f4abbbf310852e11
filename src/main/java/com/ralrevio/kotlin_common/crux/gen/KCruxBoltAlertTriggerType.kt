/*
 * Defines alert trigger types with integer codes and maps codes back to types through a
 * companion-level HashMap.
 */
package com.ralrevio.kotlin_common.crux.gen

import kotlin.jvm.JvmStatic

enum class KCruxBoltAlertTriggerType(val code: Int) {
    DURATION(0),
    DISTANCE(1),
    STARTED(2),
    LAP(3),
    PAUSED(4),
    RESUMED(5),
    CALORIES_BURNED(6),
    /**
     * UNKNOWN is reached only through the code 0xFF. Codes 7 to 254 are unmapped and give null or
     * def.
     */
    UNKNOWN(0xFF);
    
    companion object {
    
        val VALUES = HashMap<Int, KCruxBoltAlertTriggerType>()
        
        init {
            for (type in KCruxBoltAlertTriggerType.values()) {
                VALUES[type.code] = type
            }
        }
    
        @JvmStatic
        fun fromCode(code: Int?) : KCruxBoltAlertTriggerType? {
            if (code == null) {
                return null
            }
            return KCruxBoltAlertTriggerType.VALUES[code]
        }
        
        /**
         * Returns a non-null type: null input and unmapped codes both yield def.
         */
        @JvmStatic
        fun fromCode(code: Int?, def: KCruxBoltAlertTriggerType) : KCruxBoltAlertTriggerType {
            if (code == null) {
                return def
            }
            return KCruxBoltAlertTriggerType.VALUES[code] ?: def
        }
    
    }
    
}
