/*
 * Encodes which route to follow as a one-byte code: no route, a route by id, or the last workout's
 * route, each of the last two optionally reversed. A static block indexes the codes in a
 * SparseArray and fails class initialization on a duplicate. fromCode reads that index and returns
 * null for any code outside 0 to 4.
 */
package com.ralrevio.support.routes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

public enum StdRouteType {
    
    NO_ROUTE((byte) 0x00), 
    ROUTE_ID((byte) 0x01), 
    ROUTE_ID_REVERSED((byte) 0x02), 
    LAST_WORKOUT((byte) 0x03), 
    LAST_WORKOUT_REVERSED((byte) 0x04);
    
    public static final @NonNull StdRouteType[] all = values();
    private static @NonNull SparseArray<StdRouteType> byCode = new SparseArray<StdRouteType>();
    
    private final byte code;
    
    static {
        for (StdRouteType type : all) {
            if (byCode.indexOfKey(type.code) >= 0)
                throw new AssertionError("Non unique code");
            
            byCode.put(type.code, type);
        }
    }
    
    private StdRouteType(int code) {
        // The int argument is narrowed to a byte; the constants use 0 to 4, which fit unchanged.
        this.code = (byte) code;
    }
    
    public byte getCode() {
        return code;
    }
    
    public boolean isReversed() {
        return (this == ROUTE_ID_REVERSED) || (this == LAST_WORKOUT_REVERSED);
    }
    
    public @NonNull StdRouteType reversed() {
        // Swaps each route with its reversed partner, so calling it twice gives back the original;
        // NO_ROUTE has no direction and maps to itself.
        switch (this) {
        case ROUTE_ID:
            return ROUTE_ID_REVERSED;
        case ROUTE_ID_REVERSED:
            return ROUTE_ID;
        case LAST_WORKOUT:
            return LAST_WORKOUT_REVERSED;
        case LAST_WORKOUT_REVERSED:
            return LAST_WORKOUT;
        case NO_ROUTE:
            return NO_ROUTE;
        default:
            return this;
        }
    }
    
    public static @Nullable StdRouteType fromCode(int code) {
        return byCode.get(code);
    }
}
