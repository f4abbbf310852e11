/*
 * Links a user account on a training-plan service and uploads FIT workout files to it.
 * getAuthorizeUrl builds the page the user visits. The code that comes back goes to authorize,
 * which exchanges it for an access token on a background task, stores the token or deauthorizes,
 * and then notifies the listener. uploadFitFile then posts the file as multipart form data, using
 * that token as a bearer credential. Host, client id and secret come from overridable methods, so
 * a subclass can run the same flow against another server.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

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
 * This class handles uploads to TodaysPlan
 */
public class TodaysPlanClient extends ShareSiteFit {

    private static final String TAG = "TodaysPlanClient";
    /**
     * Sent both in the authorize URL and in the token request; OAuth-style code exchange expects
     * the two values to match.
     */
    private static final String REDIRECT_URL = "https://www.app-maker.example";


    public TodaysPlanClient(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Fetched by index through CruxCryptoSecret; the subclass overrides this with a different
     * index.
     */
    protected String getClientSecret() {
        return CruxCryptoSecret.getSecret(19);
    }

    /**
     * Used as the client_id parameter, as the last path segment of the authorize URL, and as the
     * Api-Key header on token and upload requests.
     */
    public String getClientId() {
        return "CLIENT_ID_PLACEHOLDER";
    }

    @Override
    public String getRedirectUrl() {
        return REDIRECT_URL;
    }

    public String getHost() { // Used by TodaysPlanWorldTourClient to change host
        return "https://whats.todaysplan.com.au";
    }

    @NonNull
    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.TODAYS_PLAN;
    }

    /**
     * Returns at once; the listener hears the outcome when RequestAccessTokenTask completes.
     */
    @Override
    public void authorize(@NonNull AuthorizeListener listener, @NonNull String code) {
        RequestAccessTokenTask task = new RequestAccessTokenTask(listener);
        task.start(code);
    }

    @WorkerThread
    @Override
    protected void uploadFitFile(@NonNull StdFitFile fitFile, @NonNull UploadListener listener) {
        // Hands the FIT file and its workout id to a new UploadTask, whose doUpload makes the
        // request.
        new UploadTask(fitFile.getFile(), fitFile.getStdWorkoutId(), listener).start();
    }

    @Override
    public String getAuthorizeUrl() {
        // Example: for client id abc the result is the host followed by
        // /authorize/abc?client_id=abc&redirect_uri=…&response_type=code.
        String clientId = getClientId();
        @SuppressWarnings("deprecation")
        Uri.Builder b = Uri.parse(getHost() + "/authorize/" + clientId).buildUpon();
        b.appendQueryParameter("client_id", clientId);
        b.appendQueryParameter("redirect_uri", getRedirectUrl());
        b.appendQueryParameter("response_type", "code");
        return b.build().toString();
    }

    /**
     * The String result is the access token, or null on any failure.
     */
    private class RequestAccessTokenTask extends AsyncTask<String, Integer, String> {
        private static final String TAG = "TodaysPlanClient-RequestAccessTokenTask";
        final AuthorizeListener mListener;

        public RequestAccessTokenTask(@NonNull final AuthorizeListener listener) {
            super(TAG, "RequestAccessTokenTask");
            mListener = listener;
        }

        @Override
        protected String onBackground(String[] params) {
            HttpURLConnection urlConnection = null;
            String accessToken = null;
            try {
                String url = getHost() + "/rest/oauth/access_token";
                urlConnection = HttpURLConnectionFactory.create(new URL(url), "POST");

                String clientId = getClientId();
                @SuppressWarnings("deprecation")
                Uri.Builder b = Uri.parse(url).buildUpon();
                b.appendQueryParameter("client_secret", getClientSecret());
                b.appendQueryParameter("grant_type", "authorization_code");
                b.appendQueryParameter("redirect_uri", getRedirectUrl());
                b.appendQueryParameter("client_id", clientId);
                // params[0] is the authorization code passed by authorize through start(code).
                b.appendQueryParameter("code", params[0]);
                String query = b.build().getQuery();

                urlConnection.setRequestProperty("Api-Key", clientId);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("Content-Length", "" + query.getBytes().length);
                urlConnection.setRequestProperty("Content-Language", "en-US");
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // send request
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(query);
                wr.flush();
                wr.close();


                // Only 200 counts as success; any other status leaves accessToken null.
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "doInBackground ok rspCode", responseCode);
                    JSONObject json = JsonHelper.fromStream(urlConnection.getInputStream());
                    if (json != null) {
                        // A response without access_token also leaves the result null, and
                        // onComplete treats that as a failed exchange.
                        accessToken = (String) JsonHelper.query(json, "access_token");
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
                // Runs on success and on failure, so the connection is released whichever branch
                // was taken.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return accessToken;
        }

        @Override
        protected void onComplete(String accessToken, boolean cancelled) {
            // A failed exchange calls deauthorize instead of keeping whatever state came before,
            // and the listener receives false.
            final boolean isAuthorized = (accessToken != null);
            Log.de(TAG, isAuthorized, "onPostExecute isAuthorized=", isAuthorized);

            if (isAuthorized) {
                setAccessToken(accessToken);
            } else {
                deauthorize();
            }

            mListener.onAuthorize(isAuthorized);
        }
    }

    private class UploadTask extends UploadTaskBase {
        private static final String TAG = "TodaysPlanClient-UploadTask";
        final File mFile;

        public UploadTask(@NonNull File file, @NonNull StdWorkoutId workoutId, @NonNull UploadListener listener) {
            // Reads the share site type through the outer instance, so the subclass reports its
            // own type here.
            super(TodaysPlanClient.TAG, TodaysPlanClient.this.getShareSiteType(), workoutId, listener);
            mFile = file;
        }

        @Override
        protected ShareSiteUploadError doUpload() {
            Log.d(TAG, "doUpload");
            ShareSiteUploadError error = null;
            HttpURLConnection conn = null;
            try {
                conn = HttpURLConnectionFactory.create(new URL(getHost() + "/rest/files/upload"), "POST");
                // Twenty-second limits, one for connecting and one for each read.
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                conn.setDoOutput(true); // indicates POST method
                conn.setDoInput(true);

                conn.addRequestProperty("Api-Key", getClientId());
                conn.addRequestProperty("Authorization", "Bearer " + getAccessToken());
                // The boundary must equal the one given to MultipartUtility below, or the server
                // can't split the parts.
                conn.addRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
                conn.addRequestProperty("Connection", "Keep-Alive");

                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                MultipartUtility mu = new MultipartUtility(dos, "*****");

                // Forwards upload percentages through publishProgress so the task's progress
                // reporting sees them.
                mu.setUploadListener(new MultipartUtility.UploadListener() {
                    @Override
                    public void onFileUploadProgress(int percentComplete) {
                        Log.v(TAG, "<< onFileUploadProgress in doUpload", percentComplete);
                        publishProgress(percentComplete);
                    }
                });

                mu.addFileBody("attachment", mFile);
                mu.addStringBody("filename", mFile.getName());

                // finish completes the body before getResponseCode sends the request and waits for
                // the reply.
                mu.finish();

                int responseCode = conn.getResponseCode();
                // 200 or 201 counts as success; the body is only logged and error stays null,
                // which reports success to the base class.
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                    Log.d(TAG, "doUpload rspCode", responseCode, "OK");
                    JSONObject json = JsonHelper.fromStream(conn.getInputStream());
                    Log.d(TAG, "doUpload ========");
                    Log.d(TAG, json);
                    Log.d(TAG, "doUpload ========");
                } else {
                    String responseMsg = conn.getResponseMessage();
                    String fail = "FAILED";
                    Log.e(TAG, "doUpload rspCode", responseCode, fail, responseMsg);
                    // Any other status becomes an error carrying the HTTP code and message.
                    error = new ShareSiteUploadError(responseCode, responseMsg);
                }

            } catch (MalformedURLException e) {
                Log.e(TAG, "doUpload MalformedURLException", e.getMessage());
                e.printStackTrace();
                // A bad URL and an I/O failure map to distinct error types, so callers can tell
                // them apart.
                error = new ShareSiteUploadError(ShareSite.UploadErrorType.URL_ERROR);
            } catch (IOException e) {
                Log.e(TAG, "doUpload IOException", e.getMessage());
                e.printStackTrace();
                error = new ShareSiteUploadError(ShareSite.UploadErrorType.IO_ERROR);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return error;
        }
    }
}
