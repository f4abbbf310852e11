/*
 * Connects the app to a share site through OAuth2 by wrapping an OAuth2Client set up with this
 * site's endpoints, scope and redirect address. The wrapped client calls back into the outer
 * object for stored tokens and HTTP response codes, so token storage and auth-error handling stay
 * with ShareSiteFit. authorize starts the interactive flow and reports its result to the listener,
 * refreshSynchronously renews tokens on a worker thread, and FIT file upload is not offered.
 */
package com.ralrevio.support.share;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.utility.crypto.CruxCryptoSecret;
import com.ralrevio.support.stdworkout.StdFitFile;

import org.json.JSONObject;

public class TrainerRoadClient extends ShareSiteFit {

    private final static String CLIENT_ID = "wahoo.mobile";
    private final static String AUTHORIZE_URL = "https://id.trainerroad.com/connect/authorize";
    private final static String REDIRECT_URL = "http://127.0.0.1:44965/";
    private final static String TOKEN_URL = "https://id.trainerroad.com/connect/token";

    private final OAuth2Client mOAuth2Client;

    /**
     * The secret is read from CruxCryptoSecret when the OAuth client is built, rather than being
     * kept as a literal in this class.
     */
    private String getClientSecret() {
        return CruxCryptoSecret.getSecret(22);
    }

    public TrainerRoadClient(@NonNull Context context) {
        super(context);

        mOAuth2Client = new OAuth2Client(CLIENT_ID, getClientSecret(), AUTHORIZE_URL, null, REDIRECT_URL,
                TOKEN_URL, true, TAG()) {
            @Override
            protected void onHttpRspCode(int responseCode) {
                // Each HTTP response code seen by the OAuth client is passed on, so the base class
                // can react to authorization errors.
                TrainerRoadClient.this.checkRegisterAuthError(responseCode);
            }

            @Override
            protected String getAccessToken() {
                return TrainerRoadClient.this.getAccessToken();
            }

            @Override
            protected String getRefreshToken() {
                return TrainerRoadClient.this.getRefreshToken();
            }

            @Override
            protected String getScope() {
                // Space-separated scopes requested during authorization; offline_access is the
                // OpenID scope that allows a refresh token to be issued.
                return "openid offline_access TrainerRoad.Api.CalendarWorkoutSync TrainerRoad.Api.ActivityWrite";
            }

            @Override
            protected void setAccessToken(@Nullable String accessToken, @Nullable String refreshToken,
                                          @Nullable JSONObject authJson) {
                // Only the two token strings are stored; the rest of the token response in
                // authJson is dropped.
                TrainerRoadClient.this.setAccessToken(accessToken, refreshToken);
            }

            @Override
            protected boolean supportsCodeChallenge() {
                // Turns on a PKCE code challenge in the authorization request.
                return true;
            }
        };
    }

    @Override
    public @NonNull ShareSiteType getShareSiteType() {
        return ShareSiteType.TRAINER_ROAD;
    }

    @Override
    public void authorize(@NonNull final AuthorizeListener listener, @Nullable String extraParams) {
        mOAuth2Client.authorize(extraParams, new OAuth2Client.Listener() {
            @Override
            public void onCompleted(boolean success) {
                // The success flag from the OAuth flow is passed through unchanged.
                listener.onAuthorize(success);
            }
        });
    }

    @Override
    public @NonNull String getAuthorizeUrl() {
        return mOAuth2Client.buildAuthorizeUrl();
    }

    @Override
    public @NonNull String getRedirectUrl() {
        return REDIRECT_URL;
    }

    /**
     * Blocks until the token request finishes, so it must not run on the main thread; a failure is
     * logged and returned as false.
     */
    @WorkerThread
    public boolean refreshSynchronously() {
        boolean result = mOAuth2Client.refreshSynchronously();

        if (!result) {
            Log.e(TAG(), "refreshSynchronously FAILED");
        }

        return result;
    }

    @Override
    protected @NonNull String TAG() {
        return "TrainerRoadClient";
    }

    @Override
    protected void uploadFitFile(@NonNull StdFitFile fitFile,
                                 @NonNull UploadListener listener) {
        // No upload takes place for this site; the call only logs an assertion message.
        Log.assert_("Fit file uploads not supported for TrainerRoad");
    }
}
