/*
 * Records the outcome of one upload to one share site, stamped with the moment the result object
 * was created. A null error means the upload succeeded.
 */
package com.ralrevio.support.share;

import com.ralrevio.common.datatypes.TimeInstant;

public class ShareSiteUploadResult {

    /**
     * Captured when the object is constructed, so it is the time the result was built, not when
     * the upload started.
     */
    private final TimeInstant time = TimeInstant.now();

    private final ShareSiteType shareSiteType;

    private final ShareSiteUploadError uploadError;

    /**
     * Package-private, so results can only be created from within this package.
     */
    ShareSiteUploadResult(ShareSiteType shareSiteType, ShareSiteUploadError uploadError) {
        this.shareSiteType = shareSiteType;
        this.uploadError = uploadError;
    }

    public ShareSiteType getShareSiteType() {
        return shareSiteType;
    }

    public TimeInstant getTime() {
        return time;
    }

    /**
     * @return null if upload success
     */
    public ShareSiteUploadError getUploadError() {
        return uploadError;
    }

    /**
     * @return true == upload success
     */
    public boolean success() {
        return uploadError == null;
    }

    @Override
    public String toString() {
        return "ShareSiteUploadResult [" + time + " " + shareSiteType + " err=" + uploadError + "]";
    }
}
