/*
 * Uploads FIT workout files to a share site that uses OAuth2 authorization, and lets the user
 * authorize the app with it. An embedded OAuth2 client is built with a client id, a secret and the
 * site's endpoints; its token getters and setters are routed back to this object's stored tokens.
 * An upload first looks up the workout's period to choose an activity type, then hands the file to
 * a background task. That task refreshes the token, posts a multipart request and turns the HTTP
 * result into an upload error or null for success.
 */
package com.ralrevio.support.share;

import android.content.Context;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.HttpURLConnectionFactory;
import com.ralrevio.common.net.MultipartUtility;
import com.ralrevio.crux.track.CruxWorkoutTypeUtilsV2;
import com.ralrevio.crux.utility.crypto.CruxCryptoSecret;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import org.json.JSONObject;

public class TwoPeakClient extends ShareSiteFit {

    private static final String TAG = "TwoPeakClient";

    private static final String CLIENT_ID = "TWO_PEAK_CLIENT_ID";

    /**
     * The secret is fetched on each call rather than held in a field; the constructor calls it
     * once to seed the OAuth2 client.
     */
    private String getClientSecret() {
        return CruxCryptoSecret.getSecret(24);
    }

    private static final String REDIRECT_URL = "http://app.example/oauth/two_peaks";

    private static final String AUTHORIZE_URL = "https://2peak.com/oauth/authorize.php";

    private static final String TOKEN_URL = "https://2peak.com/oauth/token.php";

    private final OAuth2Client mOAuth2Client;

    public TwoPeakClient(Context ctx) {
        super(ctx);

        // The null argument and false flag are passed straight to the OAuth2 client; authorization
        // and token-refresh requests go through this instance.
        mOAuth2Client = new OAuth2Client(CLIENT_ID, getClientSecret(), AUTHORIZE_URL, null, REDIRECT_URL,
                TOKEN_URL, false, TAG) {

            @Override
            protected void onHttpRspCode(int rspCode) {
                // Lets the base class react to auth-related HTTP codes returned during OAuth2
                // exchanges.
                checkRegisterAuthError(rspCode);
            }

            @Override
            protected String getAccessToken() {
                return TwoPeakClient.this.getAccessToken();
            }

            @Override
            protected String getRefreshToken() {
                return TwoPeakClient.this.getRefreshToken();
            }

            @Override
            protected void setAccessToken(String accessToken, String refreshToken, JSONObject pJsonRsp) {
                if (refreshToken == null)
                    TwoPeakClient.this.setAccessToken(accessToken);
                else
                    TwoPeakClient.this.setAccessToken(accessToken, refreshToken);
            }
        };
    }

    @Override
    public void authorize(final AuthorizeListener listener, String state) {
        // The caller's state value goes to the OAuth2 flow unchanged, and the listener just
        // forwards the final success flag.
        mOAuth2Client.authorize(state, new OAuth2Client.Listener() {
            @Override
            public void onCompleted(boolean ok) {
                listener.onAuthorize(ok);
            }
        });
    }

    @Override
    public String getAuthorizeUrl() {
        // Appends a freshly generated random state, so two calls give different URLs even though
        // the base URL is the same.
        return mOAuth2Client.buildAuthorizeUrl() + "&state=" + UUID.randomUUID();
    }

    @Override
    public String getRedirectUrl() {
        return REDIRECT_URL;
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType._2PEAK;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void uploadFitFile(final StdFitFile stdFitFile, final UploadListener listener) {

        Log.v(TAG, ">> StdPeriodDao queryWorkout in uploadFitFile");

        // The lookup is asynchronous, so the upload task only starts from inside the callback,
        // after the workout type is known.
        StdPeriodDao.queryWorkout(stdFitFile.getStdWorkoutId(), new StdPeriodDao.StdPeriodDaoCallback() {

            @Override
            public void onComplete(StdPeriodDao pStdPeriodDao) {
                Log.ve(TAG, pStdPeriodDao != null, "<< StdPeriodDao queryWorkout in uploadFitFile",
                        ToString.ok(pStdPeriodDao != null), pStdPeriodDao);

                // Fall back to workout type 47 when no period is found
                int workoutType = pStdPeriodDao != null ? pStdPeriodDao.getCruxWorkoutType()
                        : 47;

                // For example, a missing period gives type 47, which is mapped to the site's
                // activity string and sent as the type form field.
                final String twoPeakWorkoutType = CruxWorkoutTypeUtilsV2.getTwoPeakActivityType(workoutType);

                new UploadTask(stdFitFile.getFile(), twoPeakWorkoutType, stdFitFile.getStdWorkoutId(), listener).start();
            }
        });

    }

    /**
     * Runs one upload off the caller's thread; the base task calls doUpload and reports its result
     * to the listener.
     */
    private class UploadTask extends UploadTaskBase {

        /**
         * Shadows the outer TAG so this task's log lines carry a suffix, while the base class
         * still receives the outer tag.
         */
        private static final String TAG = TwoPeakClient.TAG + "-UploadTask";

        private final File mFitFile;

        private final String mTwoPeakWorkoutType;

        UploadTask(File fitFile, String twoPeakWorkoutType, StdWorkoutId stdWorkoutId,
                UploadListener listener) {
            super(TwoPeakClient.TAG, getShareSiteType(), stdWorkoutId, listener);
            mFitFile = fitFile;
            mTwoPeakWorkoutType = twoPeakWorkoutType;
        }

        @Override
        protected ShareSiteUploadError doUpload() {
            Log.d(TAG, "doUpload");

            // The token is refreshed before anything else so the bearer header below uses a
            // current access token; on failure no request is sent.
            if (!mOAuth2Client.refreshSynchronously()) {
                Log.e(TAG, "doUpload refreshSynchronously FAILED");
                String msg = "Authentication Failed, please re-authorise 2PEAK";
                return new ShareSiteUploadError(UploadErrorType.AUTH_ERROR, msg);
            }

            long fileLength = mFitFile.length();

            // An empty or missing file has length 0 and is rejected before any connection is
            // opened.
            if (fileLength == 0) {
                Log.e(TAG, "doUpload FIT file empty");
                return new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            }

            ShareSiteUploadError error = null;
            HttpURLConnection connection = null;
            try {
                String url = "https://2peak.com/api/v2/uploads";
                final URL urlObj = new URL(url);
                connection = HttpURLConnectionFactory.create(urlObj, "POST");
                // Each timeout is 20000 ms, that is 20 seconds, for connecting and for each read.
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.addRequestProperty("Authorization", "Bearer " + TwoPeakClient.this.getAccessToken());
                String boundary = "*****";
                // The same boundary value is passed to the multipart writer below, so the header
                // and body separators match.
                connection.addRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                connection.addRequestProperty("Connection", "Keep-Alive");

                final DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                MultipartUtility multipart = new MultipartUtility(dos, boundary);
                multipart.addFileBody("file", mFitFile);
                multipart.addStringBody("type", mTwoPeakWorkoutType);
                // The whole body must be written and closed off before the response code is read,
                // because reading it completes the request.
                multipart.finish();

                int rspCode = connection.getResponseCode();

                if (rspCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "doUpload rspCode", rspCode, "OK");

                    // On success the response JSON is only logged; nothing from it affects the
                    // result.
                    InputStream is = connection.getInputStream();
                    if (is != null) {
                        JSONObject json = JsonHelper.fromStream(is);

                        Log.d(TAG, "doUpload ========");
                        Log.d(TAG, json);
                        Log.d(TAG, "doUpload ========");
                    }

                } else {
                    if (rspCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        String rsp = connection.getResponseMessage();
                        Log.e(TAG, "doUpload rspCode", rspCode, "FAILED", rsp);
                        String msg = "Authentication Failed, please re-authorise 2PEAK";
                        error = new ShareSiteUploadError(UploadErrorType.AUTH_ERROR, msg);
                    } else {
                        // Check for a duplicate
                        InputStream is = connection.getErrorStream();
                        if (is != null) {
                            JSONObject json = JsonHelper.fromStream(is);
                            if (json != null) {
                                JSONObject jsonErr = JsonHelper.queryJSONObject(json, "error");
                                if (jsonErr != null) {
                                    String duplicateMsg = JsonHelper.optString(jsonErr, "message");
                                    // Only this exact server message counts as a duplicate; any
                                    // other wording falls through to a generic HTTP error.
                                    if (duplicateMsg != null && duplicateMsg
                                            .equals("Conflict: A file with that name already exists for that user")) {
                                        Log.d(TAG, "doUpload Duplicate ride detected");
                                        // A duplicate is treated as success; the finally block
                                        // still disconnects before the method returns.
                                        return null;
                                    }
                                }
                            }
                        }
                        String rsp = connection.getResponseMessage();
                        Log.e(TAG, "doUpload rspCode", rspCode, "FAILED", rsp);
                        // Carries the raw HTTP code and reason phrase so callers can tell
                        // different server failures apart.
                        error = new ShareSiteUploadError(rspCode, rsp);
                    }
                }

            } catch (MalformedURLException e) {
                Log.e(TAG, "doUpload MalformedURLException", e);
                e.printStackTrace();
                error = new ShareSiteUploadError(UploadErrorType.URL_ERROR);
            } catch (IOException e) {
                Log.e(TAG, "doUpload IOException", e);
                e.printStackTrace();
                error = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            } catch (IllegalStateException e) {
                Log.e(TAG, "doUpload IllegalStateException", e);
                e.printStackTrace();
                error = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "doUpload IllegalArgumentException", e);
                e.printStackTrace();
                error = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            } finally {
                // Connection stays null if URL parsing or connection creation failed, so
                // disconnect is skipped in that case.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return error;
        }
    }
}
