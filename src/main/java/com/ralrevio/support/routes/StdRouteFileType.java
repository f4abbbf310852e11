/*
 * Maps route file types to the file-name suffix that identifies each one. A static block builds an
 * exact-match lookup from suffix to type and fails class initialization with AssertionError if two
 * types share a suffix. fromFileName instead scans the types by lower-cased suffix, and
 * fromProvider picks the type that a route provider delivers.
 */
package com.ralrevio.support.routes;

import android.support.annotation.NonNull;

import com.ralrevio.common.log.Logger2;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum StdRouteFileType {
    
    UNKNOWN(""),
    GPX("gpx"),
    TCX("tcx"),
    FIT("fit"),
    STRAVA_JSON("strava.v3.json"),
    RWGPS_JSON("rwgps.v3.json"),
    BBS_RACE_JSON("bbs.race.v1.json"),
    KAMOOT_JSON("komoot.v7.json"),
    NO_FILE("nofile");
    
    public static final @NonNull StdRouteFileType[] all = values();

    /**
     * Must stay declared above the static block, since static initializers run in text order and
     * the block fills this map.
     */
    private static @NonNull Map<String, StdRouteFileType> byExtension = new HashMap<String, StdRouteFileType>();
    
    private final @NonNull String extension;
    
    static {
        for (StdRouteFileType type : all) {
            if (byExtension.put(type.extension, type) != null) {
                throw new AssertionError("Non unique key");
            }
        }
    }
    
    private StdRouteFileType(@NonNull String extension) {
        this.extension = extension;
    }
    
    public @NonNull String getExtension() {
        return extension;
    }
    
    public static @NonNull StdRouteFileType fromFileName(@NonNull String filename) {
        // Lower-casing makes the match case-insensitive, so "Ride.GPX" is found as GPX;
        // fromExtension does no such folding.
        filename = filename.toLowerCase(Locale.US);
        for (StdRouteFileType type : all) {
            // UNKNOWN and NO_FILE are never matched by suffix, so UNKNOWN comes only from the
            // fallback below and NO_FILE never comes from this method.
            if ((type != UNKNOWN) && (type != NO_FILE) && filename.endsWith(type.extension)) {
                return type;
            }
        }
        return UNKNOWN;
    }
    
    public static @NonNull StdRouteFileType fromExtension(@NonNull String extension) {
        final StdRouteFileType stdRouteFileType = byExtension.get(extension);
        // The key lookup is exact and case-sensitive, so "GPX" gives UNKNOWN while "gpx" gives
        // GPX.
        return stdRouteFileType == null ? UNKNOWN : stdRouteFileType;
    }
    
    public static @NonNull StdRouteFileType fromProvider(@NonNull StdRouteProviderType providerType) {
        switch (providerType) {
        case BBSRACE:
        case BBSCOURSE:
            return BBS_RACE_JSON;
        case KOMOOT:
            return KAMOOT_JSON;
        case RIDEWITHGPS:
            return RWGPS_JSON;
        case STRAVA:
            return STRAVA_JSON;
        case ASSET:
        case EXT_FOLDER:
        case WAHOO:
            return UNKNOWN;
        }
        Logger2.unexpected(providerType);
        return UNKNOWN;
    }
}
