/*
 * Defines the integer codes for where the front brake sits on the bike, and turns a code into a
 * readable name for logs.
 */
package com.ralrevio.crux.product_specific.kickr_bike;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Logger2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxKickrBikeBrakeLocation {

    public static final int FRONT_ON_LEFT = 0x00;
    public static final int FRONT_ON_RIGHT = 0x01;
    public static final int UNKNOWN = 0xFF;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxKickrBikeBrakeLocationEnum {}

    @NonNull
    public static String toString(final @CruxKickrBikeBrakeLocationEnum int brakeLocation) {
        switch (brakeLocation) {
            case FRONT_ON_LEFT: return "FRONT_ON_LEFT";
            case FRONT_ON_RIGHT: return "FRONT_ON_RIGHT";
            case UNKNOWN: return "UNKNOWN";
            // Values other than the three constants are reported through Logger2 and returned as
            // UNKNOWN_ plus the decimal number, so 2 gives "UNKNOWN_2".
            default:
                Logger2.logUnexpected(brakeLocation);
                return "UNKNOWN_" + brakeLocation;
        }
    }
}
