/*
 * Maps a raw integer code to a status: 0 gives UNAVAILABLE, 255 gives NO_FEATURE, and every other
 * value gives VALID.
 */
package com.ralrevio.connector.pages.shimano;

public enum ShiftingFeatureStatus {
    UNAVAILABLE,
    VALID,
    NO_FEATURE;
    
    private static final int UNAVAILABLE_CODE = 0;
    private static final int NO_FEATURE_CODE = 255;
    
    public static ShiftingFeatureStatus fromCode(int code) {
        return UNAVAILABLE_CODE == code ? UNAVAILABLE : NO_FEATURE_CODE == code ? NO_FEATURE : VALID;
    }
}
