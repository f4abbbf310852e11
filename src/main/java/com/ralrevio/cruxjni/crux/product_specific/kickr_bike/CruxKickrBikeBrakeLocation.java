/*
 * Integer codes for the side on which the front brake is mounted, with 255 for an unknown
 * location; the source-retained annotation only tags int values that take these codes.
 */
package com.ralrevio.cruxjni.crux.product_specific.kickr_bike;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Brake Location
 */
@SuppressWarnings("unused")
public class CruxKickrBikeBrakeLocation {

    /**
     * Front Left
     */
    public final static int FRONT_ON_LEFT = 0;

    /**
     * Front Right
     */
    public final static int FRONT_ON_RIGHT = 1;

    /**
     * Unknown
     */
    public final static int UNKNOWN = 255;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxKickrBikeBrakeLocationEnum {
    }
}
