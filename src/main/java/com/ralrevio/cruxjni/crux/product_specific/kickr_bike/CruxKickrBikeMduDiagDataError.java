/*
 * Holds the int error codes that getMduError returns in both MDU diagnostic wrappers, and turns a
 * code into its name for logs.
 */
package com.ralrevio.cruxjni.crux.product_specific.kickr_bike;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxKickrBikeMduDiagDataError {
    /**
     * NONE
     */
    public static final int NONE                  = 0x00;

    /**
     * UNRESPONSIVE
     */
    public static final int UNRESPONSIVE          = 0x01;

    /**
     * REJECTED_CMD
     */
    public static final int REJECTED_CMD          = 0x02;

    /**
     * REQUEST_MALFORMED
     */
    public static final int REQUEST_MALFORMED      = 0x03;

    /**
     * UNEXPECTED_STATE
     */
    public static final int UNEXPECTED_STATE       = 0x04;

    /**
     * RESPONSE_MALFORMED
     */
    public static final int RESPONSE_MALFORMED     = 0x05;

    /**
     * INVALID MGR STATE
     */
    public static final int INVALID_MGR_STATE      = 0x06;

    /**
     * UNKNOWN
     */
    public static final int UNKNOWN               = 0xFF;

    /**
     * Maps each known code to its constant name. UNKNOWN (0xFF) prints as "UNKNOWN", and any
     * undefined code falls to the default, so 7 gives "UNKNOWN_7" while 255 never reaches that
     * branch.
     */
    public static String toString(@CruxKickrBikeMduDiagDataErrorEnum int val) {
        switch (val) {
            case UNKNOWN:  return "UNKNOWN";
            case NONE:  return "NONE";
            case UNRESPONSIVE:  return "UNRESPONSIVE";
            case REJECTED_CMD:  return "REJECTED_CMD";
            case REQUEST_MALFORMED: return "REQUEST_MALFORMED";
            case UNEXPECTED_STATE:  return "UNEXPECTED_STATE";
            case RESPONSE_MALFORMED:  return "RESPONSE_MALFORMED";
            case INVALID_MGR_STATE:  return "INVALID_MGR_STATE";
            default:  return "UNKNOWN_" + val;
        }
    }

    /**
     * Lint checks arguments against this set, but toString still receives any int at runtime,
     * which is why it needs the default case.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NONE, UNRESPONSIVE, REJECTED_CMD, REQUEST_MALFORMED, UNEXPECTED_STATE, RESPONSE_MALFORMED, INVALID_MGR_STATE, UNKNOWN})
    public @interface CruxKickrBikeMduDiagDataErrorEnum {}
}
