/*
 * Defines cloud server types with integer codes, resolved through a map filled once in the
 * companion init.
 */
package com.ralrevio.kotlin_common.crux.gen

import kotlin.jvm.JvmStatic

enum class KCruxBoltCloudServerType(val code: Int) {
    PRODUCTION(0),
    STAGING(1),
    /**
     * Codes 0 and 1 map to servers and 0xFF maps to UNKNOWN. fromCode(2) finds nothing and gives
     * null or the supplied default.
     */
    UNKNOWN(0xFF);
    
    companion object {
    
        val VALUES = HashMap<Int, KCruxBoltCloudServerType>()
        
        init {
            for (type in KCruxBoltCloudServerType.values()) {
                VALUES[type.code] = type
            }
        }
    
        @JvmStatic
        fun fromCode(code: Int?) : KCruxBoltCloudServerType? {
            if (code == null) {
                return null
            }
            return KCruxBoltCloudServerType.VALUES[code]
        }
        
        @JvmStatic
        fun fromCode(code: Int?, def: KCruxBoltCloudServerType) : KCruxBoltCloudServerType {
            if (code == null) {
                return def
            }
            return KCruxBoltCloudServerType.VALUES[code] ?: def
        }
    
    }
    
}
