/*
 * Runs an asynchronous Twitter authorization and turns its outcome into a map of credential
 * strings, and loads such a map back into the wrapped Twitter client. authenticateAsync stores its
 * completion source in currentTcs, and a newer call cancels an older pending one. Each callback
 * completes its own source only while that source is still current, then clears the field.
 * getAuthData and setAuthData use the same key constants, but setAuthData restores only the four
 * user-specific values.
 */
package com.parse;

import android.content.Context;

import bolts.Task;

import com.parse.twitter.AsyncCallback;
import com.parse.twitter.Twitter;

import java.util.HashMap;
import java.util.Map;

class TwitterController {
    private static final String AUTH_TOKEN_KEY = "auth_token";
    private static final String AUTH_TOKEN_SECRET_KEY = "auth_token_secret";
    private static final String CONSUMER_KEY_KEY = "consumer_key";
    private static final String CONSUMER_SECRET_KEY = "consumer_secret";
    private static final String ID_KEY = "id";
    private static final String SCREEN_NAME_KEY = "screen_name";
    /**
     * Completion source of the one pending authorization, or null when none is outstanding;
     * callbacks compare against it to ignore outcomes of superseded requests.
     */
    private Task<Map<String, String>>.TaskCompletionSource currentTcs;
    private final Twitter twitter;

    public TwitterController() {
        // Starts with empty consumer credentials, which initialize can replace later.
        this(new Twitter("", ""));
    }

    public TwitterController(Twitter twitter) {
        this.twitter = twitter;
    }

    public void initialize(String consumerKey, String consumerSecret) {
        this.twitter.setConsumerKey(consumerKey).setConsumerSecret(consumerSecret);
    }

    public Twitter getTwitter() {
        return this.twitter;
    }

    public Task<Map<String, String>> authenticateAsync(Context context) {
        final Task.TaskCompletionSource tcs = Task.create();
        // Only one authorization is tracked at a time, so a still-pending earlier request is
        // completed as cancelled before it is replaced.
        if (this.currentTcs != null) {
            handleCancel(this.currentTcs);
        }
        this.currentTcs = tcs;
        if (context == null) {
            throw new IllegalStateException("Context must be non-null for Twitter authentication to proceed.");
        }
        this.twitter.authorize(context, new AsyncCallback() {
            @Override
            public void onSuccess(Object value) {
                // The identity check drops a result whose request was superseded or cancelled, and
                // finally clears currentTcs even if building the map or setResult throws.
                if (TwitterController.this.currentTcs == tcs) {
                    try {
                        tcs.setResult(TwitterController.this.getAuthData(TwitterController.this.twitter.getUserId(), TwitterController.this.twitter.getScreenName(), TwitterController.this.twitter.getAuthToken(), TwitterController.this.twitter.getAuthTokenSecret()));
                    } finally {
                        TwitterController.this.currentTcs = null;
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (TwitterController.this.currentTcs == tcs) {
                    try {
                        // Throwables that are not Exceptions, such as Errors, are wrapped in a
                        // ParseException because setError takes an Exception.
                        if (throwable instanceof Exception) {
                            tcs.setError((Exception) throwable);
                        } else {
                            tcs.setError(new ParseException(throwable));
                        }
                    } finally {
                        TwitterController.this.currentTcs = null;
                    }
                }
            }

            @Override
            public void onCancel() {
                TwitterController.this.handleCancel(tcs);
            }
        });
        // The cast through raw Task gives the untyped completion source's task the declared
        // generic type.
        return (Task<Map<String, String>>) (Task) tcs.getTask();
    }

    private void handleCancel(Task<Map<String, String>>.TaskCompletionSource tcs) {
        // Completes only the currently tracked source, so a late cancel from an older request has
        // no effect, and a null source is ignored.
        if (this.currentTcs == tcs && tcs != null) {
            try {
                tcs.setCancelled();
            } finally {
                this.currentTcs = null;
            }
        }
    }

    /**
     * Builds a new map that takes the consumer key and secret from the client and stores the given
     * user values as they are, including nulls.
     */
    public Map<String, String> getAuthData(String userId, String screenName, String authToken, String authTokenSecret) {
        Map<String, String> authData = new HashMap<>();
        authData.put(CONSUMER_KEY_KEY, this.twitter.getConsumerKey());
        authData.put(CONSUMER_SECRET_KEY, this.twitter.getConsumerSecret());
        authData.put(ID_KEY, userId);
        authData.put(SCREEN_NAME_KEY, screenName);
        authData.put(AUTH_TOKEN_KEY, authToken);
        authData.put(AUTH_TOKEN_SECRET_KEY, authTokenSecret);
        return authData;
    }

    /**
     * Null clears the four user fields on the client; otherwise any missing key is read as null.
     * Consumer key and secret in the map are never applied here.
     */
    public void setAuthData(Map<String, String> authData) {
        if (authData == null) {
            this.twitter.setAuthToken(null);
            this.twitter.setAuthTokenSecret(null);
            this.twitter.setScreenName(null);
            this.twitter.setUserId(null);
            return;
        }
        this.twitter.setAuthToken(authData.get(AUTH_TOKEN_KEY));
        this.twitter.setAuthTokenSecret(authData.get(AUTH_TOKEN_SECRET_KEY));
        this.twitter.setUserId(authData.get(ID_KEY));
        this.twitter.setScreenName(authData.get(SCREEN_NAME_KEY));
    }
}
