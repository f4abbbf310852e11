/*
 * Describes why an upload to a share site failed: a bare error type, a type with a message, or an
 * HTTP status with a message. In the HTTP case the stored type is HTTP_ERROR, and getType may
 * report it as an auth error depending on the status.
 */
package com.ralrevio.support.share;

import java.net.HttpURLConnection;

public class ShareSiteUploadError {

    /**
     * Shared instance for sites that refuse uploads outright; it carries no message and no status.
     */
    public final static ShareSiteUploadError SITE_NOT_SUPPORT_UPLOADS = new
            ShareSiteUploadError(ShareSite.UploadErrorType.SITE_NOT_SUPPORT_UPLOADS);

    private final ShareSite.UploadErrorType type;

    /**
     * Null unless the object was built from an HTTP status.
     */
    private final Integer httpStatus;

    private final String msg;

    public ShareSiteUploadError(int httpStatus, String msg) {
        this.type = ShareSite.UploadErrorType.HTTP_ERROR;
        this.httpStatus = httpStatus;
        this.msg = msg;
    }

    public ShareSiteUploadError(ShareSite.UploadErrorType type) {
        this.type = type;
        this.msg = null;
        this.httpStatus = null;
    }

    public ShareSiteUploadError(ShareSite.UploadErrorType type, String msg) {
        this.type = type;
        this.msg = msg;
        this.httpStatus = null;
    }

    public Integer getHttpStatus() {
        return httpStatus;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Reports an HTTP error with status 401, 403 or 407 as AUTH_ERROR and returns the stored type
     * otherwise. For example, status 403 yields AUTH_ERROR while status 500 stays HTTP_ERROR.
     */
    public ShareSite.UploadErrorType getType() {
        if (type == ShareSite.UploadErrorType.HTTP_ERROR && httpStatus != null) {
            switch (httpStatus) {
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                case HttpURLConnection.HTTP_FORBIDDEN:
                case HttpURLConnection.HTTP_PROXY_AUTH:
                    return ShareSite.UploadErrorType.AUTH_ERROR;
            }
        }

        return type;
    }

    @Override
    public String toString() {
        // Prints the stored type, not getType(), so a 401 shows here as HTTP_ERROR.
        return "ShareSiteUploadError [" + type + " " + msg + "]";
    }

}
