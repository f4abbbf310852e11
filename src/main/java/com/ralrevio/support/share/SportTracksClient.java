/*
 * Connects the app to a remote fitness site over OAuth2 and uploads FIT workout files to it.
 * getAuthorizeUrl gives the browser URL, and the code that comes back to the redirect URL is
 * passed to authorize, which exchanges it for tokens on a background task. Each upload first runs
 * a refresh-token exchange. Only if that succeeds does UploadTask wrap the FIT file as Base64 in a
 * temporary JSON file, POST it with the bearer token, and read the site's workout id from the
 * reply. Tokens are kept through the base class via setAccessToken, getAccessToken,
 * getRefreshToken and deauthorize.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.io.StreamHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.HttpURLConnectionFactory;
import com.ralrevio.crux.utility.crypto.CruxCryptoSecret;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportTracksClient extends ShareSiteFit {
    private static final String TAG = "SportTracksClient";

    /**
     * Sent as client_id in the authorize URL and in both token request bodies, and as the Api-Key
     * header on token requests.
     */
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    /**
     * Target the site sends the authorization code back to; it is also sent with the code
     * exchange, where OAuth2 requires it to match the one in the authorize URL.
     */
    private static final String REDIRECT_URL = "app-oauth://app.example/sporttracks/";

    private static final String URL_AUTHORIZE = "https://api.sporttracks.mobi/oauth2/authorize";
    private static final String URL_TOKEN = "https://api.sporttracks.mobi/oauth2/token";
    private static final String URL_UPLOAD = "https://api.sporttracks.mobi/api/v2/fileUpload";

    public SportTracksClient(Context context) {
        super(context);
    }

    /**
     * Exchanges the authorization code taken from the redirect (passed as requestToken) for an
     * access and refresh token pair; the listener hears the outcome when the task completes, and a
     * failed exchange clears stored tokens.
     */
    @Override
    public void authorize(AuthorizeListener listener, String requestToken) {
        new RequestAccessTokenTask(requestToken, listener).start();
    }

    /**
     * Asks for response_type=code, so the site answers with a one-time code rather than a token;
     * state is a fresh random UUID on each call. An empty string is returned only when building
     * the Uri fails.
     */
    @Override
    public String getAuthorizeUrl() {
        Uri authorizeUri = Uri.parse(URL_AUTHORIZE);
        if (authorizeUri != null) {
            Uri.Builder builder = authorizeUri.buildUpon();
            if (builder != null) {
                builder.appendQueryParameter("client_id", CLIENT_ID);
                builder.appendQueryParameter("redirect_uri", getRedirectUrl());
                builder.appendQueryParameter("response_type", "code");
                builder.appendQueryParameter("state", UUID.randomUUID().toString());

                Uri uri = builder.build();
                if (uri != null) {
                    return uri.toString();
                }
            }
        }
        Log.assert_("getAuthorizeUrl Invalid URL");
        return "";
    }

    /**
     * Reads the client secret from CruxCryptoSecret; it goes into the body of both token requests
     * and never into the authorize URL.
     */
    private String getClientSecret() {
        return CruxCryptoSecret.getSecret(17);
    }

    @Override
    public String getRedirectUrl() {
        return REDIRECT_URL;
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.SPORT_TRACKS;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Always refreshes the access token before uploading, and starts the upload task only from the
     * refresh callback, so the order is refresh then upload. A failed refresh reports AUTH_ERROR
     * to the listener and no upload is attempted; a null listener is tolerated on that path.
     */
    @Override
    protected void uploadFitFile(final StdFitFile stdFitFile, final UploadListener listener) {
        Log.d(TAG, "uploadFile refreshing access token");
        AuthorizeListener authorizeListener = new AuthorizeListener() {

            @Override
            public void onAuthorize(boolean success) {
                Log.de(TAG, success, "uploadFile onAuthorize", ToString.ok(success));

                StdWorkoutId stdWorkoutId = stdFitFile.getStdWorkoutId();

                if (success) {
                    new UploadTask(stdFitFile.getFile(), stdWorkoutId, listener).start();
                } else {
                    if (listener != null) {
                        ShareSiteUploadError e = new ShareSiteUploadError(UploadErrorType.AUTH_ERROR,
                                "Failed to refresh access token");
                        listener.onUploadFailed(stdWorkoutId, getShareSiteType(), e);
                    }
                }
            }
        };
        new RefreshAccessTokenTask(authorizeListener).start();
    }

    /**
     * Shared POST to the token endpoint: the subclass supplies the form body through getContent
     * and decides through onAuthFailed what happens to stored tokens on failure. The result is a
     * two-element array of access token then refresh token, or null on any failure.
     */
    private abstract class AccessTokenTask extends AsyncTask<Void, Integer, String[]> {

        static final String TAG = SportTracksClient.TAG + "-AccessTokenTask";

        protected abstract String getContent();

        protected abstract void onAuthFailed();

        /**
         * Called once from onComplete without a null check, so it must be non-null.
         */
        final AuthorizeListener mListener;

        AccessTokenTask(AuthorizeListener listener) {
            super(SportTracksClient.TAG, "AccessTokenTask");
            mListener = listener;
        }

        @Override
        protected String[] onBackground(Void[] params) {
            String[] result = null;

            HttpURLConnection urlConnection = null;

            try {
                urlConnection = HttpURLConnectionFactory.create(new URL(URL_TOKEN), "POST");

                // getContent runs here on the background task, just before the request is sent.
                String content = getContent(); // concrete subclass implementation
                byte[] postData = content.getBytes();

                urlConnection.setRequestProperty("Api-Key", CLIENT_ID);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("Content-Length", "" + postData.length);
                urlConnection.setRequestProperty("Content-Language", "en-US");
                urlConnection.setConnectTimeout(20 * 1000);
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // The body must be written before getResponseCode, because that call sends the
                // request and reads the reply.
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(content);
                wr.flush();
                wr.close();

                int rspCode = urlConnection.getResponseCode();
                // Any status other than 200, including other 2xx codes, is treated as failure.
                if (rspCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "doInBackground ok rspCode", rspCode);

                    JSONObject json = JsonHelper.fromStream(urlConnection.getInputStream());

                    if (json != null) {
                        String accessToken = (String) JsonHelper.query(json, "access_token");
                        String refreshToken = (String) JsonHelper.query(json, "refresh_token");
                        // A reply without refresh_token keeps the currently stored refresh token.
                        // For example, a refresh reply carrying only access_token yields
                        // {newAccess, storedRefresh}.
                        if (refreshToken == null) {
                            refreshToken = getRefreshToken();
                        }
                        // Both tokens must be present; otherwise result stays null and onComplete
                        // treats it as a failure.
                        if ((accessToken != null) && (refreshToken != null)) {
                            Log.d(TAG, "doInBackground accessToken & refreshToken found");
                            result = new String[2];
                            result[0] = accessToken;
                            result[1] = refreshToken;
                        } else {
                            Log.e(TAG, "doInBackground accessToken", ToString.ok(accessToken != null),
                                    "refreshToken", ToString.ok(refreshToken != null));
                        }
                    } else {
                        Log.e(TAG, "doInBackground invalid json response");
                    }

                } else {
                    Log.e(TAG, "doInBackground failure rspCode", rspCode);
                }
            } catch (MalformedURLException e) {
                Log.e(TAG, "doInBackground MalformedURLException", e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG, "doInBackground IOException", e.getMessage());
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return result;
        }

        /**
         * Called on complete, either with success or exception
         *
         * @param tokens    the access and refresh tokens, or null on failure
         * @param exception second completion flag passed by the task
         */
        @Override
        protected void onComplete(String[] tokens, boolean exception) {
            // Checks the array's shape again, so a null result from onBackground and an array with
            // a null entry both count as not authorized.
            boolean authorized = (tokens != null) && (tokens.length == 2) && (tokens[0] != null) && (tokens[1] != null);
            Log.de(TAG, authorized, "onPostExecute tokens", ToString.ok(authorized));

            if (authorized) {
                // Tokens are stored before the listener is told, so an upload started from the
                // callback reads the new access token.
                setAccessToken(tokens[0], tokens[1]);
            } else {
                onAuthFailed(); // concrete subclass does something
            }

            mListener.onAuthorize(authorized);
        }
    }

    /**
     * Trades the one-time authorization code for the first token pair using
     * grant_type=authorization_code.
     */
    private class RequestAccessTokenTask extends AccessTokenTask {

        final String mRequestToken;

        RequestAccessTokenTask(String requestToken, AuthorizeListener listener) {
            super(listener);
            mRequestToken = requestToken;
        }

        @Override
        protected String getContent() {

            // URL_TOKEN is parsed only so Uri.Builder can assemble the parameters. Only the query
            // part of the built Uri is used, as the form body.
            Uri requestSecurityTokenUri = Uri.parse(URL_TOKEN);
            if (requestSecurityTokenUri != null) {
                Uri.Builder builder = requestSecurityTokenUri.buildUpon();
                if (builder != null) {
                    builder.appendQueryParameter("client_secret", getClientSecret());
                    builder.appendQueryParameter("grant_type", "authorization_code");
                    builder.appendQueryParameter("client_id", CLIENT_ID);
                    builder.appendQueryParameter("redirect_uri", getRedirectUrl());
                    builder.appendQueryParameter("code", mRequestToken);
                    builder.appendQueryParameter("state", "none");

                    Uri uri = builder.build();
                    if (uri != null) {
                        String query = uri.getQuery();
                        if (query != null) {
                            return query;
                        }
                    }
                }
            }
            Log.assert_("getContent Invalid URL");
            return "";
        }

        @Override
        protected void onAuthFailed() {
            // A failed code exchange clears stored tokens through deauthorize, leaving the client
            // unauthorized.
            Log.e(TAG, "onAuthFailed deleting tokens");
            deauthorize();
        }

    }

    /**
     * Trades the stored refresh token for a new access token using grant_type=refresh_token; it
     * runs before each upload.
     */
    private class RefreshAccessTokenTask extends AccessTokenTask {

        RefreshAccessTokenTask(AuthorizeListener listener) {
            super(listener);
        }

        @Override
        protected String getContent() {

            Uri refreshSecurityTokenUri = Uri.parse(URL_TOKEN);

            if (refreshSecurityTokenUri != null) {
                Uri.Builder builder = refreshSecurityTokenUri.buildUpon();
                if (builder != null) {
                    builder.appendQueryParameter("client_secret", getClientSecret());
                    builder.appendQueryParameter("grant_type", "refresh_token");
                    builder.appendQueryParameter("client_id", CLIENT_ID);
                    // Uses the refresh token currently stored. The reply may or may not contain a
                    // new one, and onBackground handles both cases.
                    builder.appendQueryParameter("refresh_token", getRefreshToken());
                    builder.appendQueryParameter("state", "none");

                    Uri uri = builder.build();
                    if (uri != null) {
                        String query = uri.getQuery();
                        if (query != null) {
                            return query;
                        }
                    }
                }
            }
            Log.assert_("Invalid URL");
            return "";
        }

        @Override
        protected void onAuthFailed() {
            Log.e(TAG, "onAuthFailed keeping tokens");
        }
    }

    /**
     * doUpload returns null on success, after recording the site workout id, or returns a
     * ShareSiteUploadError describing the failure.
     */
    private class UploadTask extends UploadTaskBase {

        static final String TAG = SportTracksClient.TAG + "-UploadTask";

        final File mFile;

        UploadTask(File file, StdWorkoutId stdWorkoutId, UploadListener listener) {
            super(SportTracksClient.TAG, SportTracksClient.this.getShareSiteType(), stdWorkoutId, listener);
            mFile = file;
        }

        @Override
        protected ShareSiteUploadError doUpload() {
            Log.d(TAG, "doUpload");

            // The FIT file is wrapped in a temporary JSON file first; a null result means wrapping
            // failed, and nothing is sent.
            File json = writeJsonFile(mFile);

            if (json == null) {
                Log.e(TAG, "doUpload writeJsonFile() FAILED");
                return new ShareSiteUploadError(UploadErrorType.IO_ERROR, "Failed to export file");
            }

            ShareSiteUploadError error = null;

            HttpURLConnection urlConnection = null;
            try {
                urlConnection = HttpURLConnectionFactory.create(new URL(URL_UPLOAD), "POST");
                // Sets both connect and read timeouts of 30 seconds, while token requests set only
                // a 20-second connect timeout.
                urlConnection.setConnectTimeout(30 * 1000);
                urlConnection.setReadTimeout(30 * 1000);
                // Reads the access token at upload time, after uploadFitFile's refresh has stored
                // the new one.
                urlConnection.setRequestProperty("Authorization", "Bearer " + getAccessToken());
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");

                OutputStream out = urlConnection.getOutputStream();

                if (out == null) {
                    Log.e(TAG, "doUpload StreamHelper.writeFile() FAILED");
                    error = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
                } else if (StreamHelper.writeFile(json, out)) {
                    int rspCode = urlConnection.getResponseCode();
                    // Both 200 and 201 count as success.
                    if ((rspCode == HttpURLConnection.HTTP_OK)
                            || (rspCode == HttpURLConnection.HTTP_CREATED)) {
                        Log.d(TAG, "uploadFile rspCode", rspCode, "OK");

                        String reply = StreamHelper.fromStream(urlConnection.getInputStream());

                        Log.d(TAG, "========");
                        Log.d(TAG, reply);
                        Log.d(TAG, "========");

                        String siteWorkoutId;

                        try {
                            JSONObject jsonReply = new JSONObject(reply);
                            // The expected reply holds fitnessActivities.uris, an array of
                            // activity URIs; only the first one is used.
                            JSONObject activities = jsonReply.getJSONObject("fitnessActivities");

                            if (activities != null) {
                                JSONArray uris = activities.getJSONArray("uris");

                                if (uris != null && uris.length() > 0) {
                                    String uriString = uris.getString(0);

                                    // The workout id is the trailing number of the activity uri
                                    Pattern pattern = Pattern.compile("[0-9]+\\z");
                                    if (pattern != null && uriString != null) {
                                        // For example, a URI ending in "/fitnessActivities/98765"
                                        // yields "98765". A URI that ends in a non-digit gives no
                                        // match, and the upload is reported as failed.
                                        Matcher matcher = pattern.matcher(uriString);
                                        if (matcher.find()) {
                                            siteWorkoutId = matcher.group(0);
                                        } else {
                                            siteWorkoutId = null;
                                        }
                                    } else {
                                        siteWorkoutId = null;
                                    }
                                } else {
                                    Log.e(TAG, "doUpload unexpected JSON response");
                                    siteWorkoutId = null;
                                }
                            } else {
                                siteWorkoutId = null;
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "doUpload JSONException", e);
                            siteWorkoutId = null;
                        }

                        // A success status without a readable id is still reported as IO_ERROR,
                        // and no site workout id is recorded.
                        if (siteWorkoutId == null) {
                            Log.e(TAG, "doUpload could not extract id from response");
                            error = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
                        } else {
                            Log.d(TAG, "doUpload siteWorkoutId", siteWorkoutId);
                            setSiteWorkoutId(siteWorkoutId);
                        }
                    } else {
                        String rspMsg = urlConnection.getResponseMessage();

                        Log.e(TAG, "doUpload rspCode", rspCode, "FAILED", rspMsg);

                        // The body of an error status is read from getErrorStream, since
                        // getInputStream throws for such replies.
                        String reply = StreamHelper.fromStream(urlConnection.getErrorStream());

                        Log.e(TAG, "========");
                        Log.e(TAG, reply);
                        Log.e(TAG, "========");

                        // This error carries the HTTP status code and message rather than an
                        // UploadErrorType.
                        error = new ShareSiteUploadError(rspCode, rspMsg);
                    }
                } else {
                    Log.e(TAG, "doUpload StreamHelper.writeFile() FAILED");
                    error = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
                }
            } catch (MalformedURLException e) {
                Log.e(TAG, "doUpload MalformedURLException", e.getMessage());
                e.printStackTrace();
                error = new ShareSiteUploadError(UploadErrorType.URL_ERROR);
            } catch (IOException e) {
                Log.e(TAG, "doUpload IOException", e.getMessage());
                e.printStackTrace();
                error = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            // Reached after a success, an error status and a caught URL or I/O exception alike, so
            // the temporary JSON does not outlive the attempt.
            boolean ok = json.delete();
            Log.de(TAG, ok, "doUpload delete tmp upload JSON file", ToString.ok(ok));

            return error;
        }

        /**
         * Writes {"format": "FIT","data": "<Base64 of fitFile>"} next to the FIT file, naming it
         * by appending ".tp.json" to the FIT file's path. Returns that file, or returns null after
         * deleting a partial file on error.
         */
        private File writeJsonFile(File fitFile) {
            File jsonTmp = new File(fitFile.getAbsolutePath() + ".tp.json");

            InputStream in = null;
            OutputStream out = null;

            try {
                out = new FileOutputStream(jsonTmp);
                in = new FileInputStream(fitFile);

                // The JSON is written by hand. Base64 output contains only letters, digits, '+',
                // '/' and '=', so no escaping is needed inside the string.
                out.write("{".getBytes());
                out.write("\"format\": \"FIT\",".getBytes());
                out.write("\"data\": \"".getBytes());

                // 1020 is a multiple of 3, so a full read encodes to exactly 1360 characters with
                // no '=' padding. Successive chunks then join into one valid Base64 string, and
                // only the final chunk can carry padding.
                byte buffer[] = new byte[255 * 4]; // b64 increases size 4/3

                int len;
                while ((len = in.read(buffer)) > 0) {
                    // NO_WRAP keeps line breaks out of the output; they would otherwise end up
                    // inside the JSON string.
                    byte[] base64 = Base64.encode(buffer, 0, len, Base64.NO_WRAP);
                    out.write(base64, 0, base64.length);
                }

                out.write("\"}".getBytes());

                // The finally block runs after this return value is fixed, so both streams are
                // closed before the caller uses the file.
                return jsonTmp;

            } catch (FileNotFoundException e) {
                Log.e(TAG, "writeJsonFile FileNotFoundException", e);
                e.printStackTrace();

            } catch (IOException e) {
                Log.e(TAG, "writeJsonFile IOException", e);
                e.printStackTrace();

            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e(TAG, "writeJsonFile IOException (close in)", e);
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.d(TAG, "writeJsonFile IOException (close out)", e);
                        e.printStackTrace();
                    }
                }
            }

            // Reached only after an exception; the half-written temporary file is removed so no
            // partial JSON is left beside the FIT file.
            boolean deleted = jsonTmp.delete();
            Log.de(TAG, deleted, "writeJsonFile delete", ToString.ok(deleted));

            return null;

        }
    }

}
