/*
 * Names route provider codes as int constants, restricts annotated ints to them through an Android
 * lint annotation, lists them in an array for iteration and maps them to names for logging. A
 * native function derives a local fitness app ID from a provider type and a cloud user ID.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltRouteProviderType {

    public static final int FITNESS_APP_ID          = 0;

    public static final int STRAVA                  = 8;
    public static final int RIDE_WITH_GPS           = 11;
    public static final int WAHOO                   = 12;
    public static final int WAHOO_TMP               = 13;
    public static final int WAHOO_IMPORTED          = 14;
    public static final int WAHOO_CURATED           = 15;
    public static final int KOMOOT                  = 18;
    public static final int SINGLE_TRACKS           = 32;
    public static final int MTB_PROJECT             = 33;
    public static final int BBS_RACE                = 1002;
    public static final int BBS_COURSE              = 1003;
    public static final int UNKNOWN                 = 65535;

    public static final int[] VALUES = new int[] { FITNESS_APP_ID, STRAVA, RIDE_WITH_GPS, WAHOO, WAHOO_TMP, WAHOO_IMPORTED, WAHOO_CURATED, KOMOOT, SINGLE_TRACKS, MTB_PROJECT, BBS_RACE, BBS_COURSE, UNKNOWN };

    /**
     * SOURCE retention makes this a lint-time check only, as on CruxBoltRoute.getProviderType; at
     * runtime any int can still be passed or returned.
     */
    @IntDef({FITNESS_APP_ID, STRAVA, RIDE_WITH_GPS, WAHOO, WAHOO_TMP, WAHOO_IMPORTED, WAHOO_CURATED, KOMOOT, SINGLE_TRACKS, MTB_PROJECT, BBS_RACE, BBS_COURSE, UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltRouteProviderTypeEnum {}

    /**
     * Returns the constant's name, so 12 gives "WAHOO". Note 65535 maps to "UNKNOWN", while an
     * unlisted code such as 5 falls to the default and gives "UNKNOWN_5".
     */
    @NonNull
    public static String toString(int route_provider_type) {
        switch (route_provider_type) {
            case FITNESS_APP_ID:                return "FITNESS_APP_ID";
            case STRAVA:                        return "STRAVA";
            case RIDE_WITH_GPS:                 return "RIDE_WITH_GPS";
            case WAHOO:                         return "WAHOO";
            case WAHOO_TMP:                     return "WAHOO_TMP";
            case WAHOO_IMPORTED:                return "WAHOO_IMPORTED";
            case WAHOO_CURATED:                 return "WAHOO_CURATED";
            case KOMOOT:                        return "KOMOOT";
            case SINGLE_TRACKS:                 return "SINGLE_TRACKS";
            case MTB_PROJECT:                   return "MTB_PROJECT";
            case BBS_RACE:                      return "BBS_RACE";
            case BBS_COURSE:                    return "BBS_COURSE";
            case UNKNOWN:                       return "UNKNOWN";
            default:                            return "UNKNOWN_" + route_provider_type;
        }
    }

    /**
     * Calculate a local route fitnessAppId.
     *
     * @param provider_type The provider type.
     * @param cloud_user_id The cloud user ID.
     * @return The new fitness app ID.
     */
    public static native int get_fitness_app_id(int provider_type, int cloud_user_id);

}
