/*
 * Fetches a secret as raw bytes from native code for a given secret type id and key, then decodes
 * those bytes into a Java string. clone_str calls the native clone_str_as_bytes and turns a null
 * result or any caught exception into an empty string, so callers never receive null. The nested
 * type holds the int ids accepted as secret_type, and its marker annotation tags int parameters
 * that take those ids.
 */
package com.ralrevio.cruxjni.crux.utility.crypto;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxCryptoSecret {

    /**
     * An empty result can mean either that native code returned null or that decoding failed, and
     * the caller cannot tell these apart.
     */
    public static String clone_str(@CruxCryptoSecretType.CruxCryptoSecretTypeEnum int secret_type, byte[] key) {
        try {
            byte[] b = clone_str_as_bytes(secret_type,key);

            // Only a null array maps to ""; an empty array also decodes to "", through the other
            // branch.
            if(b == null){
                return "";
            }else {
                // The charset is given by name, so this constructor declares
                // UnsupportedEncodingException, which is why the try block is needed.
                return new String(b, "UTF-8");
            }
        } catch (Exception e) {
            // Only Exception subclasses are caught here; an Error such as UnsatisfiedLinkError
            // from the native call passes through to the caller.
            e.printStackTrace();
            return "";
        }
    }

    // Native lookup of the secret bytes for the given secret type
    public static native byte[] clone_str_as_bytes(@CruxCryptoSecretType.CruxCryptoSecretTypeEnum int secret_type,byte[] key);

    // Secret type identifiers
    public static class CruxCryptoSecretType {

        /**
         * With SOURCE retention the annotation is dropped from the class file, so only
         * source-level tools see it and nothing checks it at runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCryptoSecretTypeEnum {}
        
        /**
         * These ints are what clone_str passes through unchanged as secret_type; the values run
         * from 0 to 35 but do not follow declaration order.
         */
        public static final int BEST_BIKE_SPLIT_CLIENT_SECRET       = 0;
        
        public static final int CYCLING_ANALYTICS_CLIENT_SECRET     = 1;
        
        public static final int DROPBOX_CLIENT_SECRET_ANDROID       = 2;
        
        public static final int DROPBOX_CLIENT_SECRET_APPLE         = 3;
        
        public static final int FINAL_SURGE_CLIENT_SECRET           = 4;
        
        public static final int HEALTH_GRAPH_CLIENT_SECRET          = 5;
        
        public static final int KOMOOT_CLIENT_SECRET                = 6;
        
        public static final int MAP_MY_FITNESS_CLIENT_SECRET        = 7;
        
        public static final int MAP_MY_TRACKS_CLIENT_SECRET         = 8;
        
        public static final int MTB_PROJECT_CLIENT_SECRET           = 9;
        
        public static final int MY_FITNESS_PAL_CLIENT_SECRET        = 10;

        public static final int NIKE_FUEL_CLIENT_SECRET             = 11;

        public static final int PIONEER_CYCLO_SPHERE_CLIENT_SECRET  = 12;

        public static final int POWER_TRAXX_CLIENT_SECRET           = 13;

        public static final int RELIVE_CLIENT_SECRET_BXCA           = 14;

        public static final int RELIVE_CLIENT_SECRET_UBER           = 15;

        public static final int RUN_KEEPER_CLIENT_SECRET            = 16;

        public static final int SPORT_TRACKS_CLIENT_SECRET          = 17;

        public static final int STRAVA_CLIENT_SECRET                = 18;
        
        public static final int TODAYS_PLAN_CLIENT_SECRET_ANDROID   = 19;

        public static final int TODAYS_PLAN_CLIENT_SECRET_APPLE     = 20;
        
        public static final int TODAYS_PLAN_WORLD_TOUR_CLIENT_SECRET= 21;

        public static final int TRAINER_ROAD_CLIENT_SECRET          = 22;

        public static final int TRAINING_PEAKS_CLIENT_SECRET        = 23;
        
        public static final int TWO_PEAK_CLIENT_SECRET              = 24;
        
        public static final int UNDER_ARMOUR_CLIENT_SECRET          = 25;

        public static final int WEB_4_TRAINER_CLIENT_SECRET         = 26;

        public static final int XERT_CLIENT_SECRET                  = 27;

        public static final int MAGELLAN_ACTIVE_API_KEY             = 28;

        public static final int RIDE_WITH_GPS_API_KEY               = 31;

        public static final int SINGLE_TRACKS_API_KEY               = 30;

        public static final int SEGMENT_CLIENT_SECRET_APPLE_STAGING = 32;

        public static final int SEGMENT_CLIENT_SECRET_APPLE_PROD    = 33;

        public static final int SEGMENT_CLIENT_SECRET_ANDROID_STAGING = 34;

        public static final int SEGMENT_CLIENT_SECRET_ANDROID_PROD = 35;

        /**
         * TEST_SECRET sits far outside the 0 to 35 range used by the other ids.
         */
        public static final int TEST_SECRET                         = 255;

    }
}
