/*
 * Lists segment providers, each with an int code and a text label; STRAVA is the only constant. A
 * static block indexes every constant by label in a HashMap and by code in a SparseArray, and
 * fails class initialization if either repeats. fromCode and fromLabel read those indexes and
 * return null on a miss, while fromShareSiteType maps a share site to its segment provider.
 */
package com.ralrevio.support.segments;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.ralrevio.support.share.ShareSiteType;

import java.util.HashMap;
import java.util.Map;

public enum StdSegmentProviderType {
    
    STRAVA(0, "STRAVA");

    public static final @NonNull StdSegmentProviderType[] all = values();

    /**
     * Both maps must be declared above the static block, because static initializers run in text
     * order.
     */
    private static @NonNull SparseArray<StdSegmentProviderType> byCode = new SparseArray<StdSegmentProviderType>();
    private static @NonNull Map<String, StdSegmentProviderType> byName = new HashMap<String, StdSegmentProviderType>();
    
    private final int code;
    private final @NonNull String label;
    
    static {
        for (StdSegmentProviderType ssp : all) {
            if (byName.put(ssp.label, ssp) != null) {
                throw new AssertionError("Non unique key");
            }
            if (byCode.indexOfKey(ssp.code) >= 0) {
                throw new AssertionError("Non unique code " + ssp.code);
            }
            byCode.put(ssp.code, ssp);
        }
    }
    
    private StdSegmentProviderType(int code, @NonNull String label) {
        this.code = code;
        this.label = label;
    }
    
    public static @Nullable StdSegmentProviderType fromShareSiteType(@NonNull ShareSiteType shareSiteType) {
        switch (shareSiteType) {
        case STRAVA:
            return StdSegmentProviderType.STRAVA;
        // Share sites other than STRAVA have no segment provider and give null.
        default:
            return null;
        }
    }
    
    public int getCode() {
        return code;
    }
    
    public @NonNull String getLabel() {
        return label;
    }
    
    public static @Nullable StdSegmentProviderType fromCode(int code) {
        return byCode.get(code);
    }
    
    public static @Nullable StdSegmentProviderType fromLabel(@NonNull String name) {
        // The mixed-case "Strava" is accepted alongside the stored label "STRAVA"; any other
        // spelling, such as "strava", goes through the exact lookup and gives null.
        if (name.equals("Strava")) {
            return StdSegmentProviderType.STRAVA;
        }
        return byName.get(name);
    }
    
}
