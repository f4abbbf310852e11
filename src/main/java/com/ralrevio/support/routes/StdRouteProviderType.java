/*
 * Describes where routes come from: each provider has a numeric code, a label used for text lookup
 * and a localized display name. fromCode and fromLabel scan the constants in declaration order and
 * return null when nothing matches. getDisplayName resolves the resource id chosen by
 * getStringResId, and isRemote separates the two local sources from the online ones.
 */
package com.ralrevio.support.routes;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.support.R;
import com.ralrevio.common.log.Logger2;

public enum StdRouteProviderType {
    
    /**
     * The codes are not consecutive (8, 11, 18, 10 and 1001 to 1004), so lookups search for them
     * rather than using them as indexes.
     */
    STRAVA(8, "STRAVA"), 
    RIDEWITHGPS(11, "RIDEWITHGPS"), 
    KOMOOT(18, "KOMOOT"),
    ASSET(1001, "ASSET"),
    EXT_FOLDER(1004, "EXT_FOLDER"),
    WAHOO(10, "WAHOO"),
    /**
     * A label can differ from its constant name: fromLabel("bbs-race") finds BBSRACE, but
     * fromLabel("BBSRACE") returns null.
     */
    BBSRACE(1002, "BBS-RACE"),
    BBSCOURSE(1003, "BBS-COURSE");
    
    public static final @NonNull StdRouteProviderType[] all = values();
    
    private final int code;
    
    private final @NonNull String label;
    
    private StdRouteProviderType(int code, @NonNull String label) {
        this.code = code;
        this.label = label;
    }
    
    public int getCode() {
        return code;
    }

    public static @Nullable StdRouteProviderType fromCode(int code) {
        for (StdRouteProviderType type : all) {
            if (code == type.code) {
                return type;
            }
        }
        return null;
    }
    
    public @NonNull String getLabel() {
        return label;
    }

    public static @Nullable StdRouteProviderType fromLabel(@NonNull String label) {
        for (StdRouteProviderType type : all) {
            // The comparison ignores case, so "strava" and "Strava" both match STRAVA.
            if (label.equalsIgnoreCase(type.getLabel())) {
                return type;
            }
        }
        return null;
    }
    
    public @NonNull String getDisplayName(@NonNull Context context) {
        return context.getString(getStringResId());
    }
    
    public int getStringResId() {
        switch (this) {
        case STRAVA:
            return R.string.route_provider_strava;
        case KOMOOT:
            return R.string.route_provider_komoot;
        case RIDEWITHGPS:
            return R.string.route_provider_ridewithgps;
        case ASSET:
            return R.string.route_provider_asset;
        case EXT_FOLDER:
            return R.string.route_provider_folder;
        case WAHOO:
            return R.string.route_provider_wahoo;
        case BBSRACE:
            return R.string.route_provider_bestbikesplit_race;
        case BBSCOURSE:
            return R.string.route_provider_bestbikesplit_course;
        }
        // Reached only if a constant lacks a case above, so every new provider needs its own
        // string resource here.
        throw new AssertionError(name());
    }
    
    public boolean isRemote() {
        // Every provider except ASSET and EXT_FOLDER is remote. An unlisted constant is reported
        // through Logger2.unexpected and treated as local.
        switch (this) {
        case KOMOOT:
        case STRAVA:
        case RIDEWITHGPS:
        case WAHOO:
        case BBSRACE:
        case BBSCOURSE:
            return true;
        case ASSET:
        case EXT_FOLDER:
            return false;
        }
        Logger2.unexpected(this);
        return false;
    }
    
    public boolean isWahoo() {
        return this == WAHOO;
    }
}
