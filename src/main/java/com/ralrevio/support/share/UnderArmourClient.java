/*
 * Connects the app to a remote fitness site through an OAuth2 authorization-code flow, then
 * uploads FIT workout files to it. getAuthorizeUrl builds the browser URL that returns a code to
 * the redirect URL. authorize hands that code to RequestAccessTokenTask, which trades it for an
 * access token on a background thread and stores it with setAccessToken, or calls deauthorize on
 * failure. uploadFitFile starts an UploadTask that posts the file as a multipart form with the
 * stored token as a Bearer credential, so uploads rely on an earlier successful authorize. The
 * client id is sent as a query parameter and as the Api-Key header.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.AsyncTask;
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * Supplies the site-specific pieces that ShareSiteFit calls: the authorize URL, the token exchange
 * and the FIT file upload.
 */
public class UnderArmourClient extends ShareSiteFit {

    private static final String TAG = "UnderArmourClient";

    private static final String BASE_URL_AUTHORIZE = "https://www.mapmyfitness.com/v7.0/oauth2/uacf/authorize/";

    private static final String BASE_URL_TOKEN = "https://api.ua.com/v7.0/oauth2/uacf/access_token/";

    private static final String CLIENT_ID = "YOUR_UA_CLIENT_ID";

    /**
     * Sent as redirect_uri by getAuthorizeUrl; under OAuth2 it has to match the redirect
     * registered for CLIENT_ID, or the site will not return the code there.
     */
    private static final String REDIRECT_URL = "http://app.example/oauth/map_my_fitness/";

    public UnderArmourClient(Context context) {
        super(context);
    }

    @Override
    public void authorize(final AuthorizeListener callback, String code) {
        // code is the authorization code read from the redirect; the outcome arrives later through
        // callback.onAuthorize when the task completes.
        new RequestAccessTokenTask(callback).start(code);
    }

    @NonNull
    @Override
    public String getAuthorizeUrl() {
        // Adds client_id, redirect_uri and response_type=code to the authorize endpoint;
        // Uri.Builder encodes each value.
        Uri.Builder builder = Uri.parse(BASE_URL_AUTHORIZE).buildUpon();
        builder.appendQueryParameter("client_id", CLIENT_ID);
        builder.appendQueryParameter("redirect_uri", getRedirectUrl());
        builder.appendQueryParameter("response_type", "code");
        return builder.build().toString();
    }

    @NonNull
    private String getClientSecret() {
        // Fetched on each call rather than held in a field, and used only in the token request
        // body.
        return CruxCryptoSecret.getSecret(25);
    }

    @NonNull
    @Override
    public String getRedirectUrl() {
        return REDIRECT_URL;
    }

    @NonNull
    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.UNDER_ARMOUR;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void uploadFitFile(@NonNull StdFitFile stdFitFile, UploadListener listener) {
        // The listener is handed to UploadTaskBase, which receives the progress and the error that
        // doUpload returns.
        new UploadTask(stdFitFile.getFile(), stdFitFile.getStdWorkoutId(), listener).start();
    }

    // ///////////////////////////////////////////////////////////////////
    // RequestAccessTokenTask
    // ///////////////////////////////////////////////////////////////////

    private class RequestAccessTokenTask extends AsyncTask<String, Integer, String> {

        private static final String TAG = "UnderArmourClient-RequestAccessTokenTask";

        final AuthorizeListener mListener;

        RequestAccessTokenTask(AuthorizeListener callback) {
            super(TAG, "RequestAccessTokenTask");

            mListener = callback;
        }

        /**
         * args[0] is the authorization code. Returns the access token, or null on a non-200
         * status, an unparsable body, a missing access_token field or an IO error; onComplete
         * treats null as failure.
         */
        @Override
        protected String onBackground(String[] args) {
            HttpURLConnection conn = null;

            String accessToken = null;

            try {
                conn = HttpURLConnectionFactory.create(new URL(BASE_URL_TOKEN), "POST");
                // The body is built before the headers so that Content-Length can be taken from
                // the same string that is written below.
                String content = buildContent(args[0]);

                conn.setRequestProperty("Api-Key", CLIENT_ID);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Content-Length", "" + content.getBytes().length);
                conn.setRequestProperty("Content-Language", "en-US");
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(content);
                wr.flush();
                // Closing the stream ends the request body; getResponseCode then waits for the
                // server's reply.
                wr.close();

                int responseCode = conn.getResponseCode();

                // Only status 200 counts; any other status leaves accessToken null.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "doInBackground ok rspCode", responseCode);

                    JSONObject jsonObject = JsonHelper.fromStream(conn.getInputStream());
                    if (jsonObject != null) {
                        accessToken = (String) JsonHelper.query(jsonObject, "access_token");
                        if (accessToken != null) {
                            Log.d(TAG, "doInBackground accessToken found");
                        } else {
                            Log.e(TAG, "doInBackground accessToken not found in json response");
                        }
                    } else {
                        Log.e(TAG, "doInBackground invalid json response");
                    }
                } else {
                    Log.e(TAG, "doInBackground failure rspCode", responseCode);
                }

            } catch (MalformedURLException e) {
                Log.e(TAG, "doInBackground MalformedURLException", e.getMessage());
                e.printStackTrace();

            } catch (IOException e) {
                Log.e(TAG, "doInBackground IOException", e.getMessage());
                e.printStackTrace();

            } finally {
                // Runs on every path, including after exceptions, so the connection is released
                // whether or not a token was found.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return accessToken;
        }

        @Override
        protected void onComplete(String accessToken, boolean isCancelled) {
            // A null token calls deauthorize and reports false; a token is stored before the
            // listener hears true, so the listener can use it right away.
            boolean success = accessToken != null;
            Log.de(TAG, success, "onComplete accessToken found=", success);
            if (success) {
                setAccessToken(accessToken);
            } else {
                deauthorize();
            }
            mListener.onAuthorize(success);
        }

        /**
         * Builds a URL only to reuse Uri.Builder's parameter handling and keeps just its query,
         * e.g. grant_type=authorization_code&client_id=…&client_secret=…&code=abc, which becomes
         * the form POST body.
         */
        String buildContent(String auth_code) {
            Uri.Builder builder = Uri.parse(BASE_URL_TOKEN).buildUpon();
            builder.appendQueryParameter("grant_type", "authorization_code");
            builder.appendQueryParameter("client_id", CLIENT_ID);
            builder.appendQueryParameter("client_secret", getClientSecret());
            builder.appendQueryParameter("code", auth_code);
            return builder.build().getQuery();
        }

    }

    // ///////////////////////////////////////////////////////////////////
    // UploadTask
    // ///////////////////////////////////////////////////////////////////

    private class UploadTask extends UploadTaskBase {

        private static final String TAG = "UnderArmourClient-UploadTask";

        /**
         * The FIT file sent as the file_to_upload part.
         */
        private final File mFile;

        UploadTask(@NonNull File file,
                   @NonNull StdWorkoutId stdWorkoutId,
                   UploadListener listener) {

            // Logs under the outer TAG and tells UploadTaskBase which site and workout the upload
            // belongs to.
            super(UnderArmourClient.TAG, UnderArmourClient.this.getShareSiteType(), stdWorkoutId, listener);

            mFile = file;
        }

        @Nullable
        @Override
        protected ShareSiteUploadError doUpload() {
            Log.d(TAG, "doUpload");
            ShareSiteUploadError failure = null;
            HttpURLConnection conn = null;
            try {
                conn = HttpURLConnectionFactory.create(new URL("https://oauth2-api.mapmyapi.com/v7.0/device/file_import/"), "POST");
                // Both timeouts are in milliseconds, so 20000 is 20 seconds for the connect and
                // for each read.
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                // The same boundary goes into the Content-Type header and to MultipartUtility, so
                // the server can split the parts.
                final String boundary = "*****";

                conn.addRequestProperty("Api-Key", CLIENT_ID);
                // Uses the token that RequestAccessTokenTask stored through setAccessToken.
                conn.addRequestProperty("Authorization", "Bearer " + getAccessToken());
                conn.addRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                conn.addRequestProperty("Connection", "Keep-Alive");

                DataOutputStream dataOutputStream = new DataOutputStream(conn.getOutputStream());

                MultipartUtility multi = new MultipartUtility(dataOutputStream, boundary);
                // Progress from the multipart writer goes through publishProgress, so it can be
                // reported while the body is still streaming.
                multi.setUploadListener(new MultipartUtility.UploadListener() {
                    @Override
                    public void onFileUploadProgress(int progress) {
                        Log.v(TAG, "<< onFileUploadProgress in doUpload", progress);
                        publishProgress(progress);
                    }
                });
                // Two parts: the file, then file_type=fit naming its format.
                multi.addFileBody("file_to_upload", mFile);
                multi.addStringBody("file_type", "fit");
                // getResponseCode below sends whatever has been written, so finish must run before
                // it.
                multi.finish(); // IMPORTANT: close the multipart form

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                    Log.d(TAG, "doUpload rspCode", responseCode, "OK");
                    // The body is parsed only for logging; success depends on the status code
                    // alone.
                    JSONObject jsonObject = JsonHelper.fromStream(conn.getInputStream());
                    Log.d(TAG, "doUpload ========");
                    Log.d(TAG, jsonObject);
                    Log.d(TAG, "doUpload ========");
                } else {
                    // The status and message go into the error so the listener gets the server's
                    // reason.
                    String responseMessage = conn.getResponseMessage();
                    Log.e(TAG, "doUpload rspCode", responseCode, "FAILED", responseMessage);
                    failure = new ShareSiteUploadError(responseCode, responseMessage);
                }

            } catch (MalformedURLException e) {
                Log.e(TAG, "doUpload MalformedURLException", e.getMessage());
                e.printStackTrace();
                failure = new ShareSiteUploadError(UploadErrorType.URL_ERROR);

            } catch (IOException e) {
                Log.e(TAG, "doUpload IOException", e.getMessage());
                e.printStackTrace();
                failure = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return failure;
        }

    }

}
