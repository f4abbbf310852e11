/*
 * Enumerates the upload states of a workout on a share site, each with a numeric code and a
 * lowercase key for storage, plus a display string resource. Two static lookup tables are filled
 * once during class initialization and turn a code or key back into its constant. A duplicate code
 * or key fails that initialization.
 */
package com.ralrevio.support.share;

import android.util.SparseArray;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;

import java.util.HashMap;
import java.util.Map;

public enum ShareSiteUploadState {
    NOT_UPLOADED(0, "not_uploaded"),
    QUEUED(1, "queued"),
    UPLOADING(2, "uploading"),
    UPLOADED(3, "uploaded"),
    UNKNOWN(4, "unknown"),
    ;

    /**
     * Cached copy of values(), so repeated loops avoid a new array each time. It must stay
     * declared above the static block, which reads it.
     */
    public static final ShareSiteUploadState[] VALUES = values();

    /**
     * NOT_UPLOADED has no label and returns 0 instead of a resource id, so callers must treat 0 as
     * no text.
     */
    public int getNameId() {
        switch (this) {
            case NOT_UPLOADED:
                return 0;
            case QUEUED:
                return R.string.QUEUED;
            case UPLOADING:
                return R.string.UPLOADING;
            case UPLOADED:
                return R.string.UPLOADED;
            case UNKNOWN:
                return R.string.UNKNOWN;
        }

        Log.assert_(this);
        return 0;
    }

    public int getCode() {
        return code;
    }

    public String getKey() {
        return key;
    }

    private ShareSiteUploadState(int code, String key) {
        this.code = code;
        this.key = key;
    }

    /**
     * Returns null for any code outside 0 to 4.
     */
    public static ShareSiteUploadState fromCode(int code) {
        return CODE_LOOKUP.get(code);
    }

    /**
     * Lower-cases the key first, so "QUEUED" and "queued" both give QUEUED. An unknown key gives
     * null, and so does a null key, since no null key is ever stored.
     */
    public static ShareSiteUploadState fromKey(String key) {
        if (key != null) {
            return COL_LOOKUP.get(key.toLowerCase());
        }

        return COL_LOOKUP.get(key);
    }

    private final String key;

    private final int code;

    private static SparseArray<ShareSiteUploadState> CODE_LOOKUP = new SparseArray<ShareSiteUploadState>();

    private static Map<String, ShareSiteUploadState> COL_LOOKUP = new HashMap<String, ShareSiteUploadState>();

    static {
        // A repeated code or key throws AssertionError, which aborts initialization of the whole
        // enum.
        for (ShareSiteUploadState siteUploadState : VALUES) {
            if (CODE_LOOKUP.indexOfKey(siteUploadState.code) >= 0) {
                throw new AssertionError("Non unique code " + siteUploadState.code);
            } else {
                CODE_LOOKUP.put(siteUploadState.code, siteUploadState);
            }

            if (COL_LOOKUP.put(siteUploadState.key, siteUploadState) != null) {
                throw new AssertionError("Non unique key " + siteUploadState.key);
            }
        }
    }
}
