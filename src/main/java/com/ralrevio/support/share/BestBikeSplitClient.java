/*
 * Links a user account on the route site through OAuth2 and downloads race or course data as JSON
 * files; workout uploads are always refused. The embedded OAuth2Client holds the endpoints and
 * client credentials. It calls back into ShareSite to read the stored tokens and save new ones,
 * and it reports HTTP response codes to checkRegisterAuthError. Expected order: getAuthorizeUrl
 * for the browser, authorize with the code returned at REDIRECT_URL, then fetchRoutes or
 * fetchRoute.
 */
package com.ralrevio.support.share;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.utility.crypto.CruxCryptoSecret;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.File;

import org.json.JSONObject;

public class BestBikeSplitClient extends ShareSite {

    private static final String TAG = "BestBikeSplitClient";

    private static final String AUTHORIZE_URL = "https://www.bestbikesplit.com/member-connect";

    private static final String TOKEN_URL = "https://www.bestbikesplit.com/api/v1/oauth";

    private static final String REDIRECT_URL = "https://www.app.example";

    private static final String CLIENT_ID = "YOUR_BEST_BIKE_SPLIT_CLIENT_ID";

    private static final String BASE_URL_API = "https://www.bestbikesplit.com/api/v1/";

    /**
     * Built in a field initializer, so getClientSecret runs before the constructor body and must
     * not rely on constructor state.
     */
    private final OAuth2Client mOAuth2Client = new OAuth2Client(CLIENT_ID, getClientSecret(), AUTHORIZE_URL, null,
            REDIRECT_URL, TOKEN_URL,
            false, TAG) {

        @Override
        protected void onHttpRspCode(int httpRspCode) {
            BestBikeSplitClient.this.checkRegisterAuthError(httpRspCode);
        }

        @Override
        protected String getAccessToken() {
            return BestBikeSplitClient.this.getAccessToken();
        }

        // The authorisation value is the bare access token from getAccessToken, with no prefix
        // added here.
        @Override
        protected String  getAuthorisation() {
            return getAccessToken();
        }

        @Override
        protected String getRefreshToken() {
            return BestBikeSplitClient.this.getRefreshToken();
        }

        // Chooses the ShareSite overload: access token only when the token response had no refresh
        // token, otherwise both.
        @Override
        protected void setAccessToken(String accessToken, String refreshToken, JSONObject authMetaData) {
            if (refreshToken == null) {
                BestBikeSplitClient.this.setAccessToken(accessToken);
            } else {
                BestBikeSplitClient.this.setAccessToken(accessToken, refreshToken);
            }
        }
    };

    private String getClientSecret() {
        return CruxCryptoSecret.getSecret(0);
    }

    public BestBikeSplitClient(Context context) {
        super(context);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.BEST_BIKE_SPLIT;
    }

    @Override
    public void authorize(final AuthorizeListener listener, String wahooAuthorizationCode) {
        // Exchanges the code for tokens; the boolean result goes straight to listener.onAuthorize.
        mOAuth2Client.authorize(wahooAuthorizationCode, listener::onAuthorize);
    }

    @Override
    public String getAuthorizeUrl() {
        return mOAuth2Client.buildAuthorizeUrl();
    }

    @Override
    public String getRedirectUrl() {
        return REDIRECT_URL;
    }

    @Override
    public void checkExportAndUpload(StdWorkout stdWorkout, File file, UploadListener listener) {
        Log.assert_("Site does not support uploads");
        if (listener != null)
            listener.onUploadFailed(stdWorkout.getStdWorkoutId(), getShareSiteType(), ShareSiteUploadError.SITE_NOT_SUPPORT_UPLOADS);
    }

    /**
     * Sport 1002 fetches the race list and 1003 the course list. Any other sport returns -1
     * without a request; otherwise the result is whatever fetchJSONToFile returns.
     */
    public int fetchRoutes(int sport, File targetFile) {

        switch (sport) {
            case 1002:
                return mOAuth2Client.fetchJSONToFile(BASE_URL_API + "race", targetFile, true);

            case 1003:
                return mOAuth2Client.fetchJSONToFile(BASE_URL_API + "course", targetFile, true);

            default:
                return -1;
        }
    }

    /**
     * Same sport mapping, for one item: sport 1003 with routeId 42 requests BASE_URL_API +
     * "course-details?course_id=42".
     */
    public int fetchRoute(int sport, File targetFile, long routeId) {

        switch (sport) {
            case 1002:
                return mOAuth2Client.fetchJSONToFile(BASE_URL_API + "race-details?race_id=" + routeId, targetFile, true);

            case 1003:
                return mOAuth2Client.fetchJSONToFile(BASE_URL_API + "course-details?course_id=" + routeId, targetFile, true);

            default:
                return -1;
        }
    }
}
