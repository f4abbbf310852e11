/*
 * Gives each cloud route provider a fixed integer code, so a provider can be stored as a number
 * and read back. fromValue scans ALL_TYPES and returns null for a code that no constant has.
 * fromValueOrDefault turns that null into the caller's fallback, so a code of 9 yields the given
 * default.
 */
package com.ralrevio.support.cloud;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public enum CloudRouteProviderType {

    WAHOO(0),
    WAHOO_TMP(1),
    RIDE_WITH_GPS(2),
    KOMOOT(3),
    STRAVA(4),
    BEST_BIKE_SPLIT_RACE(5),
    BEST_BIKE_SPLIT_COURSE(6),
    ;

    @NonNull
    public static final CloudRouteProviderType[] ALL_TYPES = CloudRouteProviderType.values();

    private final int value;

    CloudRouteProviderType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @NonNull
    public static CloudRouteProviderType fromValueOrDefault(int value, @NonNull CloudRouteProviderType defaultType) {
        final CloudRouteProviderType type = fromValue(value);
        return type != null ? type : defaultType;
    }

    @Nullable
    public static CloudRouteProviderType fromValue(int value) {
        for (CloudRouteProviderType type : ALL_TYPES) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

}
