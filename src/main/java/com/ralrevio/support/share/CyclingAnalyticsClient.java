/*
 * Links a user account on the ride-analysis site through OAuth2 and uploads workouts there as FIT
 * files. uploadFitFile, the ShareSiteFit hook, starts an UploadTask. Its doUpload posts the file
 * as multipart form data with the stored access token and turns the HTTP reply into a
 * ShareSiteUploadError, or null when the ride was accepted or already existed. The embedded
 * OAuth2Client reads and saves tokens through ShareSite and passes response codes to
 * checkRegisterAuthError.
 */
package com.ralrevio.support.share;

import android.content.Context;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.HttpURLConnectionFactory;
import com.ralrevio.common.net.MultipartUtility;
import com.ralrevio.crux.utility.crypto.CruxCryptoSecret;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class CyclingAnalyticsClient extends ShareSiteFit {

    private static final String TAG = "CyclingAnalyticsClient";

    private static final String CLIENT_ID = "YOUR_CYCLING_ANALYTICS_CLIENT_ID";

    private static final String AUTHORIZE_URL = "https://www.cyclinganalytics.com/api/auth";

    private static final String REDIRECT_URL = "http://app.example/oauth/cycling_analytics";

    private static final String TOKEN_URL = "https://www.cyclinganalytics.com/api/token";

    /**
     * Called from the mOAuth2Client field initializer, before the constructor body, so it must not
     * depend on instance state.
     */
    private String getClientSecret() {
        return CruxCryptoSecret.getSecret(1);
    }

    /**
     * getAuthorisation is not overridden here, so OAuth2Client's own behaviour applies.
     */
    private final OAuth2Client mOAuth2Client = new OAuth2Client(CLIENT_ID, getClientSecret(), AUTHORIZE_URL, null,
            REDIRECT_URL, TOKEN_URL, false, TAG) {

        @Override
        protected void onHttpRspCode(int httpRspCode) {
            CyclingAnalyticsClient.this.checkRegisterAuthError(httpRspCode);
        }

        @Override
        protected String getAccessToken() {
            return CyclingAnalyticsClient.this.getAccessToken();
        }

        @Override
        protected String getRefreshToken() {
            return CyclingAnalyticsClient.this.getRefreshToken();
        }

        // Saves only the access token when no refresh token came back, otherwise both through the
        // two-argument overload.
        @Override
        protected void setAccessToken(String accessToken, String refreshToken, JSONObject authMetaData) {
            if (refreshToken == null) {
                CyclingAnalyticsClient.this.setAccessToken(accessToken);
            } else {
                CyclingAnalyticsClient.this.setAccessToken(accessToken, refreshToken);
            }
        }

    };

    public CyclingAnalyticsClient(Context context) {
        super(context);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.CYCLING_ANALYTICS;
    }

    @Override
    public void authorize(final AuthorizeListener listener, String wahooAuthorizationCode) {
        // The adapter forwards only the success flag to the caller's listener.
        mOAuth2Client.authorize(wahooAuthorizationCode, new OAuth2Client.Listener() {
            @Override
            public void onCompleted(boolean success) {
                listener.onAuthorize(success);
            }
        });
    }

    @Override
    public String getAuthorizeUrl() {
        // Requests the create_rides scope by appending it as one more query parameter to the built
        // URL.
        return mOAuth2Client.buildAuthorizeUrl() + "&scope=create_rides";
    }

    @Override
    public String getRedirectUrl() {
        return REDIRECT_URL;
    }

    @Override
    protected void uploadFitFile(StdFitFile stdFitFile, UploadListener listener) {
        // Passes the FIT file, workout ID and listener to a new UploadTask and starts it; doUpload
        // below does the network work.
        new UploadTask(stdFitFile.getFile(), stdFitFile.getStdWorkoutId(), listener).start();
    }

    /**
     * Inner (non-static) class, so it can read the enclosing client's access token.
     */
    private class UploadTask extends UploadTaskBase {

        private static final String TAG = "CyclingAnalyticsClient-UploadTask";

        private static final String UPLOAD_URL = "https://www.cyclinganalytics.com/api/me/rides";

        /**
         * The Content-Type header and the MultipartUtility writer must use the same boundary, or
         * the server cannot split the parts.
         */
        private static final String MULTIPART_BOUNDARY = "*****";

        private final File mFitFile;

        UploadTask(File fitFile, StdWorkoutId stdWorkoutId, UploadListener listener) {
            super("CyclingAnalyticsClient", CyclingAnalyticsClient.this.getShareSiteType(), stdWorkoutId, listener);
            mFitFile = fitFile;
        }

        @Override
        protected ShareSiteUploadError doUpload() {

            // A missing file also has length 0, so it is rejected here as IO_ERROR before any
            // connection is opened.
            if (mFitFile.length() == 0) {
                Log.e(TAG, "doUpload FIT file empty");
                return new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            }

            HttpURLConnection conn = null;
            ShareSiteUploadError rv = null;

            try {
                URL url = new URL(UPLOAD_URL);

                conn = HttpURLConnectionFactory.create(url, "POST");

                // A connect or read taking longer than 20 s throws SocketTimeoutException, an
                // IOException, which becomes IO_ERROR.
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.addRequestProperty("Authorization", "Bearer " + CyclingAnalyticsClient.this.getAccessToken());

                conn.addRequestProperty("Content-Type", "multipart/form-data;boundary=" + MULTIPART_BOUNDARY);
                conn.addRequestProperty("Connection", "Keep-Alive");

                // Opening the output stream starts the request, so every request header must be
                // set before this line.
                DataOutputStream request = new DataOutputStream(conn.getOutputStream());

                MultipartUtility multipartUtility = new MultipartUtility(request, MULTIPART_BOUNDARY);
                multipartUtility.addStringBody("format", "fit");
                multipartUtility.addFileBody("data", mFitFile);
                multipartUtility.finish();

                // Reading the response code completes the request and blocks until the server
                // replies or the read timeout expires.
                int rspCode = conn.getResponseCode();
                switch (rspCode) {
                    // The body is parsed only for logging; rv stays null, which counts as success.
                    case HttpURLConnection.HTTP_OK:
                        Log.d(TAG, "doUpload rspCode", rspCode, "OK");
                        InputStream rspStream = conn.getInputStream();
                        if (rspStream != null) {
                            JSONObject rspJson = JsonHelper.fromStream(rspStream);
                            Log.d(TAG, "doUpload ========");
                            Log.d(TAG, rspJson);
                            Log.d(TAG, "doUpload ========");
                        }
                        break;

                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        // A 400 whose JSON body has error_code "duplicate_ride" leaves rv null, so
                        // re-sending a ride the site already has is not reported as a failure. Any
                        // other 400, or an unreadable body, becomes an error with the code and
                        // message.
                        String duplicateError = "duplicate_ride";
                        InputStream errorStream = conn.getErrorStream();
                        JSONObject errorJson;
                        String errorCode;
                        if (errorStream != null
                                && (errorJson = JsonHelper.fromStream(errorStream)) != null
                                && (errorCode = JsonHelper.optString(errorJson, "error_code")) != null
                                && errorCode.equals(duplicateError)) {
                            Log.d(TAG, "doUpload Duplicate ride detected");
                        } else {
                            String message = conn.getResponseMessage();
                            Log.e(TAG, "doUpload rspCode", rspCode, "BAD_REQUEST", message);
                            rv = new ShareSiteUploadError(rspCode, message);
                        }
                        break;

                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        String message = conn.getResponseMessage();
                        Log.e(TAG, "doUpload rspCode", rspCode, "FAILED", message);
                        // A 401 becomes AUTH_ERROR with a fixed message asking the user to
                        // re-authenticate.
                        rv = new ShareSiteUploadError(UploadErrorType.AUTH_ERROR, "Authentication error, please re-authenticate");
                        break;

                    default:
                        // Any other status, for example 500, is returned as
                        // ShareSiteUploadError(500, server message).
                        message = conn.getResponseMessage();
                        Log.e(TAG, "doUpload rspCode", rspCode, "FAILED", message);
                        rv = new ShareSiteUploadError(rspCode, message);
                }

            } catch (MalformedURLException e) {
                Log.e(TAG, "doUpload MalformedURLException", e.getMessage());
                e.printStackTrace();
                rv = new ShareSiteUploadError(UploadErrorType.URL_ERROR);
            } catch (IOException e) {
                Log.e(TAG, "doUpload IOException", e.getMessage());
                e.printStackTrace();
                rv = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            } catch (IllegalStateException e) {
                // Illegal state and argument exceptions are also turned into IO_ERROR, so doUpload
                // reports them instead of throwing.
                Log.e(TAG, "doUpload IllegalStateException", e.getMessage());
                e.printStackTrace();
                rv = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "doUpload IllegalArgumentException", e.getMessage());
                e.printStackTrace();
                rv = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            } finally {
                // Runs on every path once the connection exists, including after an exception.
                if (conn != null)
                    conn.disconnect();
            }

            // Null means the ride was accepted or was a duplicate; a non-null value describes the
            // failure.
            return rv;
        }
    }
}
