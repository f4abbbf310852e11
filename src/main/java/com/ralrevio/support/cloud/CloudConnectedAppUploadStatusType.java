/*
 * Maps the cloud's upload status strings to the int constants checked by the @IntDef annotation.
 * Matching ignores case and surrounding whitespace, several spellings share one constant, and
 * anything else is logged and becomes UNKNOWN.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class CloudConnectedAppUploadStatusType {

    private static final String TAG = "CloudConnectedAppUploadStatusType";

    /**
     * Kept apart from the 0–3 range used by the recognized statuses.
     */
    public static final int UNKNOWN                     = 255;

    public static final int PENDING                     = 0;
    public static final int RETRYING                    = 1;
    public static final int FAILED                      = 2;
    public static final int UPLOADED                    = 3;

    @IntDef({PENDING,
            RETRYING,
            FAILED,
            UPLOADED,
            UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CloudConnectedAppUploadStatusTypeEnum {}

    @CloudConnectedAppUploadStatusTypeEnum
    public static int fromStatus(@NonNull String status) {

        // Trimming and Locale.ROOT lowercasing make " Pending " match "pending" whatever the
        // device locale.
        switch (status.trim().toLowerCase(Locale.ROOT)) {
            case "success":
            case "uploaded":
                return UPLOADED;

            case "pending_confirmation":
            case "pending":
                return PENDING;

            case "retrying":
                return RETRYING;

            case "failed":
                return FAILED;

            // Any string not listed above, in any case, is logged and returns UNKNOWN rather than
            // throwing.
            default:
                Log.e(TAG, "fromStatus unrecognized status=" + status);
                return UNKNOWN;
        }

    }
}
