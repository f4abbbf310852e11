/* Replacement for the Parse SDK (com.parse), whose server is not to be had: only what the code calls. */
package com.parse.twitter;

import android.content.Context;

/**
 * The Twitter credentials of the app and of its user. Signing in with Twitter is a sign-in
 * service that is not to be had here: authorize reports a failure and leaves the user unset.
 */
public class Twitter {

    private String consumerKey;
    private String consumerSecret;
    private String authToken;
    private String authTokenSecret;
    private String userId;
    private String screenName;

    public Twitter(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public void authorize(Context context, AsyncCallback callback) {
        callback.onFailure(new IllegalStateException("Twitter sign-in is not available"));
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public Twitter setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
        return this;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public Twitter setConsumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
        return this;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthTokenSecret() {
        return authTokenSecret;
    }

    public void setAuthTokenSecret(String authTokenSecret) {
        this.authTokenSecret = authTokenSecret;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }
}
