/*
 * Immutable pairing of a URL string with an integer endpoint type, both fixed at construction.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;

/**
 * A cloud URL together with its endpoint type.
 */
public class CloudUrl {

    private final int mCloudEndpointType;

    private final String mUrl;

    public CloudUrl(int cloudEndpointType, @NonNull String url) {
        mCloudEndpointType = cloudEndpointType;
        mUrl = url;
    }

    public int getCloudEndpointType() {
        return mCloudEndpointType;
    }

    public String getUrlStr() {
        return mUrl;
    }

    @Override
    @NonNull
    public String toString() {
        // Shows only the URL, not the endpoint type.
        return "CloudUrl [" + mUrl + "]";
    }
}
