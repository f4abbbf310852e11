/*
 * Abstract base for shifting data pages that fixes each page's kind at construction and exposes it
 * through getPageType. Each subclass constructor passes its own constant up to this class. The
 * nested enum maps page numbers to kinds; 0x01 is the only one recognised, and every other number
 * becomes UNKNOWN.
 */
package com.ralrevio.connector.pages.antplus.shifting;

import android.support.annotation.NonNull;

import com.ralrevio.connector.pages.CharacteristicBase;

public abstract class ANTDataPageShifting extends CharacteristicBase {
    
    public enum ANTDataPageShiftingType {
        
        SHIFT_SYSTEM_STATUS(0x01), 
        
        UNKNOWN(0xFF);
        
        @NonNull
        private static final ANTDataPageShiftingType[] ALL_VALUES = ANTDataPageShiftingType.values();
        
        private final int code;
        
        private ANTDataPageShiftingType(int code) {
            this.code = code;
        }
        
        private boolean matchesCode(int code) {
            return (code == this.code);
        }
        
        /**
         * Returns the first constant whose code equals the argument, so both 0xFF and any unlisted
         * number give UNKNOWN.
         */
        @NonNull
        public static ANTDataPageShiftingType fromCode(int code) {
            for (ANTDataPageShiftingType value : ALL_VALUES) {
                if (value.matchesCode(code)) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }
    
    @NonNull
    protected final ANTDataPageShiftingType pageType;
    
    protected ANTDataPageShifting(@NonNull ANTDataPageShiftingType pageType) {
        this.pageType = pageType;
    }
    
    @NonNull
    public ANTDataPageShiftingType getPageType() {
        return pageType;
    }
    
}
