/*
 * Integer codes for a shifter's side or connection state, with a toString that names them for
 * logs; 1 gives RIGHT and 254 gives UNKNOWN.
 */
package com.ralrevio.crux.product_specific.kickr_bike;

import androidx.annotation.IntDef;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxKickrBikeShifterVariant {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public static final int UNKNOWN = 254;
    public static final int DISCONNECTED = 255;

    @IntDef({
            LEFT,
            RIGHT,
            UNKNOWN,
            DISCONNECTED
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxKickrBikeShifterVariantEnum {}

    public static String toString(int id) {
        switch (id) {
            case LEFT:
                return "LEFT";
            case RIGHT:
                return "RIGHT";
            case UNKNOWN:
                return "UNKNOWN";
            case DISCONNECTED:
                return "DISCONNECTED";
        }
        // A code outside the four known values trips the assertion hook and still gets a label, so
        // 7 becomes UNKNOWN_7, unlike the known UNKNOWN code 254.
        Log.assert_(id);
        return "UNKNOWN_" + id;
    }
}
