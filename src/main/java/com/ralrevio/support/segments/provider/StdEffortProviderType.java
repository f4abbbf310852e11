/*
 * Holds int constants for effort provider kinds, converts them to and from string keys and
 * ShareSiteType, and groups them with predicates into segment and climb kinds. The annotation has
 * SOURCE retention, so it only marks ints meant to be these constants and is not checked at
 * runtime.
 */
package com.ralrevio.support.segments.provider;

import com.ralrevio.support.share.ShareSiteType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StdEffortProviderType {

    public static final int STRAVA = 0;
    public static final int ON_ROUTE_CLIMB = 1;
    public static final int OFF_ROUTE_CLIMB = 2;
    public static final int UNKNOWN = 255;

    @Retention(RetentionPolicy.SOURCE)
    public @interface StdEffortProviderTypeEnum {
    }
    
    /**
     * @return UNKNOWN if the key is not recognised.
     */
    @StdEffortProviderTypeEnum
    public static int fromKey(String key) {
        // Matching is case-sensitive apart from the two Strava spellings, e.g. "strava" gives
        // UNKNOWN, and a null key also gives UNKNOWN.
        if (key == null) return UNKNOWN;
        switch (key) {
            case "Strava":
            case "STRAVA": 
                return STRAVA;
            
            case "WAHOO_ON_ROUTE_CLIMB": 
                return ON_ROUTE_CLIMB;
            
            case "WAHOO_OFF_ROUTE_CLIMB": 
                return OFF_ROUTE_CLIMB;
            
            default:
                return UNKNOWN;
        }
    }
    
    @StdEffortProviderTypeEnum
    public static int fromShareSiteType(ShareSiteType shareSiteType) {
        // A null argument throws NullPointerException from the enum switch; only STRAVA maps to a
        // known type.
        switch (shareSiteType) {
            case STRAVA:
                return STRAVA;
            default:
                return UNKNOWN;
        }
    }
    
    public static String toString(@StdEffortProviderTypeEnum int type) {
        return getKey(type);
    }
    
    /**
     * Keys round-trip through fromKey for the three known types; any other int gives "UNKNOWN",
     * which fromKey maps back to UNKNOWN.
     */
    public static String getKey(@StdEffortProviderTypeEnum int type) {
        switch (type) {
            case STRAVA: 
                return "STRAVA";
            case ON_ROUTE_CLIMB: 
                return "WAHOO_ON_ROUTE_CLIMB";
            case OFF_ROUTE_CLIMB: 
                return "WAHOO_OFF_ROUTE_CLIMB";
            case UNKNOWN:
            default:
                return "UNKNOWN";
        }
    }
    
    /**
     * Only STRAVA counts as a segment; the climb types and UNKNOWN do not.
     */
    public static boolean isSegment(@StdEffortProviderTypeEnum int type) {
        switch (type) {
            case STRAVA: 
                return true;
            default:
                return false;
        }
    }
    
    public static boolean isClimb(@StdEffortProviderTypeEnum int type) {
        switch (type) {
            case ON_ROUTE_CLIMB: 
            case OFF_ROUTE_CLIMB: 
                return true;
            default:
                return false;
        }
    }

    public static boolean isOffRouteClimb(@StdEffortProviderTypeEnum int type) {
        switch (type) {
            case OFF_ROUTE_CLIMB:
                return true;
            default:
                return false;
        }
    }

    /**
     * False only for the two climb types; STRAVA, UNKNOWN and any unlisted int give true.
     */
    public static boolean isDeregisterWhenFar(@StdEffortProviderTypeEnum int type) {
        switch (type) {
            case ON_ROUTE_CLIMB:
            case OFF_ROUTE_CLIMB:
                return false;
            default:
                return true;
        }
    }
}
