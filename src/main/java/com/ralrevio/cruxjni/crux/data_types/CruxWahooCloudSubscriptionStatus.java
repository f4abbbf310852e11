/*
 * Defines the subscription-status codes and converts them to and from JSON text through native
 * calls. The bytes returned are decoded as UTF-8, and any failure maps to an empty string.
 * toString builds the identifier text in Java.
 */
package com.ralrevio.cruxjni.crux.data_types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("unused")
public class CruxWahooCloudSubscriptionStatus {

    /**
     * Validity is decided in native code; the Java side does not compare the value against the
     * constants below.
     */
    public static native boolean is_valid(int i);

    public static native int from_json_string(String s);

    public static native byte[] to_json_string_as_bytes(int i);

    public static String to_json_string(int i) {
        try {
            byte[] b = to_json_string_as_bytes(i);
            return b == null ? "" : new String(b, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static final int TRIALING = 0;
    public static final int ACTIVE = 1;
    public static final int EXPIRED = 2;
    public static final int CANCELLED = 3;
    public static final int FAILED_PAYMENT = 4;
    /**
     * The last two codes, 254 and 255, sit far from 0 to 4, so the set of codes is not contiguous.
     */
    public static final int NOT_SUBSCRIBED = 254;
    public static final int UNKNOWN = 255;

    @IntDef({TRIALING, ACTIVE, EXPIRED, CANCELLED, FAILED_PAYMENT, NOT_SUBSCRIBED, UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxWahooCloudSubscriptionStatusEnum {
    }

    public static String toString(@CruxWahooCloudSubscriptionStatusEnum int status) {
        switch (status) {
            case TRIALING:
                return "TRIALING";
            case ACTIVE:
                return "ACTIVE";
            case EXPIRED:
                return "EXPIRED";
            case CANCELLED:
                return "CANCELLED";
            case FAILED_PAYMENT:
                return "FAILED_PAYMENT";
            case NOT_SUBSCRIBED:
                return "NOT_SUBSCRIBED";
            case UNKNOWN:
                return "UNKNOWN";
        }
        // Reached for any int without a case. For example, 5 gives "UNKNOWN_5", while 255 matches
        // UNKNOWN above and gives plain "UNKNOWN".
        return "UNKNOWN_" + status;
    }
}
