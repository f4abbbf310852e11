/*
 * Looks up a stored secret string in native code by an integer type id. The nested class holds the
 * id constants together with a source-only annotation that limits which ints callers may pass.
 * getSecret ensures the native library is loaded, asks for the secret by id, and maps every
 * failure to an empty string. It never returns null.
 */
package com.ralrevio.crux.utility.crypto;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ralrevio.crux.CruxObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxCryptoSecret {

    /**
     * Holds only the id constants and their annotation; it has no instances or behaviour.
     */
    public static class CruxCryptoSecretType {

        /**
         * With source retention the allowed-values check is done by lint at build time; nothing
         * stops another int from reaching getSecret at runtime.
         */
        @IntDef({SINGLE_TRACKS_API_KEY, TODAYS_PLAN_WORLD_TOUR_CLIENT_SECRET,
                TODAYS_PLAN_CLIENT_SECRET_APPLE, TODAYS_PLAN_SKY_CLIENT_SECRET,
                TODAYS_PLAN_CLIENT_SECRET_ANDROID, STRAVA_CLIENT_SECRET, SPORT_TRACKS_CLIENT_SECRET,
                RUN_KEEPER_CLIENT_SECRET, RELIVE_CLIENT_SECRET_UBER, RELIVE_CLIENT_SECRET_BXCA,
                POWER_TRAXX_CLIENT_SECRET, PIONEER_CYCLO_SPHERE_CLIENT_SECRET,
                NIKE_FUEL_CLIENT_SECRET, MY_FITNESS_PAL_CLIENT_SECRET, MTB_PROJECT_CLIENT_SECRET,
                MAP_MY_TRACKS_CLIENT_SECRET, MAP_MY_FITNESS_CLIENT_SECRET, KOMOOT_CLIENT_SECRET,
                FINAL_SURGE_CLIENT_SECRET, DROPBOX_CLIENT_SECRET_APPLE,
                DROPBOX_CLIENT_SECRET_ANDROID, CYCLING_ANALYTICS_CLIENT_SECRET,
                BEST_BIKE_SPLIT_CLIENT_SECRET, TRAINER_ROAD_CLIENT_SECRET,
                TRAINING_PEAKS_CLIENT_SECRET, TWO_PEAK_CLIENT_SECRET, UNDER_ARMOUR_CLIENT_SECRET,
                WEB_4_TRAINER_CLIENT_SECRET, XERT_CLIENT_SECRET, HEALTH_GRAPH_CLIENT_SECRET,
                MAGELLAN_ACTIVE_API_KEY, RIDE_WITH_GPS_API_KEY, TEST_SECRET,
                UBER_SEGMENT_DEV_API_KEY, UBER_SEGMENT_PROD_API_KEY})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCryptoSecretTypeEnum {

        }

        /**
         * Each value is passed unchanged to the native lookup, so renumbering a constant changes
         * which secret is returned for it.
         */
        public static final int BEST_BIKE_SPLIT_CLIENT_SECRET = 0;

        public static final int CYCLING_ANALYTICS_CLIENT_SECRET = 1;

        public static final int DROPBOX_CLIENT_SECRET_ANDROID = 2;

        public static final int DROPBOX_CLIENT_SECRET_APPLE = 3;

        public static final int FINAL_SURGE_CLIENT_SECRET = 4;

        public static final int HEALTH_GRAPH_CLIENT_SECRET = 5;

        public static final int KOMOOT_CLIENT_SECRET = 6;

        public static final int MAP_MY_FITNESS_CLIENT_SECRET = 7;

        public static final int MAP_MY_TRACKS_CLIENT_SECRET = 8;

        public static final int MTB_PROJECT_CLIENT_SECRET = 9;

        public static final int MY_FITNESS_PAL_CLIENT_SECRET = 10;

        public static final int NIKE_FUEL_CLIENT_SECRET = 11;

        public static final int PIONEER_CYCLO_SPHERE_CLIENT_SECRET = 12;

        public static final int POWER_TRAXX_CLIENT_SECRET = 13;

        public static final int RELIVE_CLIENT_SECRET_BXCA = 14;

        public static final int RELIVE_CLIENT_SECRET_UBER = 15;

        public static final int RUN_KEEPER_CLIENT_SECRET = 16;

        public static final int SPORT_TRACKS_CLIENT_SECRET = 17;

        public static final int STRAVA_CLIENT_SECRET = 18;

        public static final int TODAYS_PLAN_CLIENT_SECRET_ANDROID = 19;

        public static final int TODAYS_PLAN_CLIENT_SECRET_APPLE = 20;

        public static final int TODAYS_PLAN_WORLD_TOUR_CLIENT_SECRET = 21;

        public static final int TRAINER_ROAD_CLIENT_SECRET = 22;

        public static final int TRAINING_PEAKS_CLIENT_SECRET = 23;

        public static final int TWO_PEAK_CLIENT_SECRET = 24;

        public static final int UNDER_ARMOUR_CLIENT_SECRET = 25;

        public static final int WEB_4_TRAINER_CLIENT_SECRET = 26;

        public static final int XERT_CLIENT_SECRET = 27;

        public static final int MAGELLAN_ACTIVE_API_KEY = 28;

        public static final int TODAYS_PLAN_SKY_CLIENT_SECRET = 29;

        public static final int SINGLE_TRACKS_API_KEY = 30;

        public static final int RIDE_WITH_GPS_API_KEY = 31;

        /**
         * Values jump from 31 to 34 here; no constant in this class takes 32 or 33.
         */
        public static final int UBER_SEGMENT_DEV_API_KEY = 34;

        public static final int UBER_SEGMENT_PROD_API_KEY = 35;

        /**
         * Equal to 255, set well apart from the other ids.
         */
        public static final int TEST_SECRET = 0xFF;
    }

    @NonNull
    public static String getSecret(@CruxCryptoSecretType.CruxCryptoSecretTypeEnum int secretType) {
        if (!CruxObject.checkLoadCrux()) {
            // An unloaded library yields an empty string rather than null.
            return "";
        }

        final String s = get_secret(secretType);
        // A null native result is also turned into an empty string, so callers test for emptiness
        // to learn that no secret was found.
        if (s != null) {
            return s;
        }
        return "";
    }

    /**
     * The id is passed straight through without any range check on the Java side.
     */
    private static native String get_secret(@CruxCryptoSecretType.CruxCryptoSecretTypeEnum int secret_type);

}
