/*
 * Shares workout FIT files to Dropbox by authorizing through OAuth2 and uploading the file bytes.
 * The constructor sets up an OAuth2Client whose token getters and setters and response-code hook
 * call back into the inherited share-site storage, so this class keeps no token of its own.
 * uploadFitFile wraps each file in an UploadTask. Its doUpload rejects empty or oversized files,
 * asks Dropbox whether a file with the same name exists at the root, and only then posts the raw
 * bytes. Each request reads the current access token at send time, so the result depends on a
 * token already stored by authorize.
 */
package com.ralrevio.support.share;

import android.content.Context;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.io.StreamHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.HttpURLConnectionFactory;
import com.ralrevio.crux.utility.crypto.CruxCryptoSecret;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class DropboxClient extends ShareSiteFit {

    private static final String TAG = "DropboxClient";

    private static final String CLIENT_ID = "YOUR_DROPBOX_CLIENT_ID";
    private static final String AUTHORIZE_URL = "https://www.dropbox.com/oauth2/authorize";
    private static final String REDIRECT_URL = "https://www.fitness-vendor.example/dropbox/";
    private static final String TOKEN_URL = "https://api.dropboxapi.com/oauth2/token";

    /**
     * Created once in the constructor and used for both building the authorize URL and exchanging
     * the authorization code.
     */
    private final OAuth2Client mOAuth2Client;

    /**
     * Fetched once, when the OAuth2Client is built, and passed to it as the client secret.
     */
    private String getClientSecret() {
        return CruxCryptoSecret.getSecret(2);
    }

    public DropboxClient(Context applicationContext) {
        super(applicationContext);

        // The anonymous subclass routes each HTTP response code it reports to
        // checkRegisterAuthError, and routes token reads and writes to this class's inherited
        // token accessors.
        mOAuth2Client = new OAuth2Client(CLIENT_ID, getClientSecret(), AUTHORIZE_URL, null, REDIRECT_URL, TOKEN_URL, false, TAG) {
            @Override
            protected void onHttpRspCode(int rspCode) {
                DropboxClient.this.checkRegisterAuthError(rspCode);
            }

            @Override
            protected String getAccessToken() {
                return DropboxClient.this.getAccessToken();
            }

            @Override
            protected String getRefreshToken() {
                return DropboxClient.this.getRefreshToken();
            }

            @Override
            protected void setAccessToken(String accessToken, String refreshToken, JSONObject responseJson) {
                // A token response may come without a refresh token, and then only the access
                // token is stored. Otherwise both tokens are stored together through the
                // two-argument overload.
                if (refreshToken == null) {
                    DropboxClient.this.setAccessToken(accessToken);
                } else {
                    DropboxClient.this.setAccessToken(accessToken, refreshToken);
                }
            }
        };
    }

    @Override
    public void authorize(final AuthorizeListener listener, String code) {
        // Exchanges the code through the OAuth2Client and passes its success flag unchanged to the
        // caller's listener.
        mOAuth2Client.authorize(code, new OAuth2Client.Listener() {
            @Override
            public void onCompleted(boolean success) {
                listener.onAuthorize(success);
            }
        });
    }

    @Override
    public String getAuthorizeUrl() {
        // Built by the OAuth2Client from the client id, authorize URL and redirect URL given in
        // the constructor.
        return mOAuth2Client.buildAuthorizeUrl();
    }

    @Override
    public String getRedirectUrl() {
        return REDIRECT_URL;
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.DROPBOX;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void uploadFitFile(StdFitFile stdFitFile, UploadListener listener) {
        // Only the file and its workout id are taken from the StdFitFile. The task reports through
        // the given listener.
        UploadTask uploadTask = new UploadTask(stdFitFile.getFile(), stdFitFile.getStdWorkoutId(), listener);
        uploadTask.start();
    }

    /**
     * A non-static inner class, so each request can read the outer client's current access token.
     */
    private class UploadTask extends ShareSite.UploadTaskBase {

        private static final String TAG = "DropboxClient-UploadTask";

        private static final String UPLOAD_URL = "https://content.dropboxapi.com/2/files/upload";
        private static final String CONNECTION_METHOD = "POST";
        /**
         * 10 * 1000 ms, which is 10 seconds, used for both the connect timeout and the read
         * timeout.
         */
        private static final int TIMEOUT = 10 * 1000;
        /**
         * 150 * 1000 * 1000 = 150,000,000 bytes. The product fits in an int before it is widened
         * to long.
         */
        private static final long MAX_FILE_SIZE = 150 * 1000 * 1000;

        private static final String ALLOW_RENAME = "false";
        private static final String WRITE_MODE = "add";
        private static final String ALLOW_MUTE = "true";

        private final File mFitFile;

        /**
         * Both JSON strings are built once per task from the file name, with the file placed at
         * the Dropbox root.
         */
        private final String mDropboxUploadPath;
        private final String mDropboxSearchPath;

        UploadTask(File fitFile, StdWorkoutId stdWorkoutId, UploadListener listener) {
            super(DropboxClient.TAG, DropboxClient.this.getShareSiteType(), stdWorkoutId, listener);
            mFitFile = fitFile;
            // For a file named run.fit this gives {"path":"/run.fit","mode":
            // "add","autorename":false, "mute":true}. The string is sent in the Dropbox-API-Arg
            // header, not in the body.
            mDropboxUploadPath = "{" +
                    "\"path\":" + "\"/" + fitFile.getName() + "\"," +
                    "\"mode\": \"" + WRITE_MODE + "\"," +
                    "\"autorename\":" + ALLOW_RENAME + ", " +
                    "\"mute\":" + ALLOW_MUTE +
                    "}";
            // For run.fit this gives {"path":"/run.fit", ...} with all three include flags false.
            // It is sent as the JSON body of the metadata request.
            mDropboxSearchPath = "{\"path\":" + "\"/" + fitFile.getName() + "\"," +
                    "\"include_media_info\": false," +
                    "\"include_deleted\": false," +
                    "\"include_has_explicit_shared_members\": false" +
                    "}";
        }

        @Override
        protected ShareSiteUploadError doUpload() {
            // These local checks run before any network call, so an empty or too-large file never
            // reaches Dropbox.
            if (mFitFile.length() == 0) {
                Log.e(TAG, "doUpload, FIT file empty");
                return new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            }
            if (mFitFile.length() > MAX_FILE_SIZE) {
                Log.e(TAG, "doUpload, FIT file too large");
                return new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            }
            // An existing file with the same name counts as success and nothing is uploaded. A
            // failed check returns false, so the upload then goes ahead.
            if (dropboxFileAlreadyExists()) {
                Log.d(TAG, "doUpload, FIT file already exists");
                return null;
            }

            HttpURLConnection connection = null;
            try {
                connection = HttpURLConnectionFactory.create(new URL(UPLOAD_URL), CONNECTION_METHOD);
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                // The token is read at this point rather than when the task was built, so a token
                // refreshed in between is used.
                connection.addRequestProperty("Authorization", "Bearer " + DropboxClient.this.getAccessToken());
                connection.addRequestProperty("Dropbox-API-Arg", mDropboxUploadPath);
                connection.addRequestProperty("Content-Type", "application/octet-stream");

                OutputStream os = connection.getOutputStream();
                // The body is the raw file streamed as octet-stream. A failed write is reported as
                // a server error without reading any response code.
                if (!StreamHelper.writeFile(mFitFile, os)) {
                    Log.e(TAG, "doUpload, write file failed");
                    return new ShareSiteUploadError(UploadErrorType.SERVER_ERROR);
                }

                // Asking for the status code also completes the request. Only 200 is treated as
                // success.
                final int rspCode = connection.getResponseCode();
                switch (rspCode) {
                case HttpURLConnection.HTTP_OK:
                    Log.d(TAG, "doUpload rspCode", rspCode, "OK");
                    // On success the response JSON is only parsed and logged, and nothing from it
                    // is returned.
                    final InputStream is = connection.getInputStream();
                    if (is != null) {
                        JSONObject jsonObject = JsonHelper.fromStream(is);
                        Log.d(TAG, "doUpload ========");
                        Log.d(TAG, jsonObject);
                        Log.d(TAG, "doUpload ========");
                    }
                    break;
                // A 401 maps to AUTH_ERROR with a message asking the user to re-authenticate.
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    String err2 = connection.getResponseMessage();
                    Log.e(TAG, "doUpload rspCode", rspCode, "FAILED", err2);
                    return new ShareSiteUploadError(UploadErrorType.AUTH_ERROR, "Dropbox Authentication error, please re-authenticate");
                // Any other status is passed on with its numeric code and the server's response
                // message.
                default:
                    String err = connection.getResponseMessage();
                    Log.e(TAG, "doUpload rspCode", rspCode, "FAILED", err);
                    return new ShareSiteUploadError(rspCode, err);
                }

            } catch (MalformedURLException e) {
                // A bad URL maps to URL_ERROR. IO, illegal-state and illegal-argument failures
                // below all map to IO_ERROR.
                Log.e(TAG, "doUpload MalformedURLException", e.getMessage());
                e.printStackTrace();
                return new ShareSiteUploadError(UploadErrorType.URL_ERROR);
            } catch (IOException e) {
                Log.e(TAG, "doUpload IOException", e.getMessage());
                e.printStackTrace();
                return new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            } catch (IllegalStateException e) {
                Log.e(TAG, "doUpload IllegalStateException", e.getMessage());
                e.printStackTrace();
                return new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "doUpload IllegalArgumentException", e.getMessage());
                e.printStackTrace();
                return new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            } finally {
                // Runs on every path, including the early returns inside the try, so the
                // connection is always released.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // Reached only after a 200 response.
            return null;
        }

        /**
         * Sends a metadata request for the same root path and reports true only on a 200 response.
         * Any other status, and any caught exception, leaves the result false.
         */
        private boolean dropboxFileAlreadyExists() {
            Log.d(TAG, "dropboxFileAlreadyExists");

            boolean result = false;

            String url = "https://api.dropboxapi.com/2/files/get_metadata";
            HttpURLConnection connection = null;
            try {
                connection = HttpURLConnectionFactory.create(new URL(url), CONNECTION_METHOD);
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.addRequestProperty("Authorization", "Bearer " + DropboxClient.this.getAccessToken());
                connection.addRequestProperty("Content-Type", "application/json");

                OutputStream os = connection.getOutputStream();
                // The body is written in full and the stream is closed before the response code is
                // read.
                os.write(mDropboxSearchPath.getBytes(StandardCharsets.ISO_8859_1));
                os.close();

                final int rspCode = connection.getResponseCode();
                switch (rspCode) {
                case HttpURLConnection.HTTP_OK:
                    result = true; // file already exists
                    break;
                // A 401 or 404 falls through with the default case, so these codes are handled
                // just like any other non-200 status.
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                case HttpURLConnection.HTTP_NOT_FOUND:
                default:
                    break;
                }

            } catch (MalformedURLException e) {
                Log.e(TAG, "dropboxFileAlreadyExists MalformedURLException", e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG, "dropboxFileAlreadyExists IOException", e.getMessage());
                e.printStackTrace();
            } catch (IllegalStateException e) {
                Log.e(TAG, "dropboxFileAlreadyExists IllegalStateException", e.getMessage());
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "dropboxFileAlreadyExists IllegalArgumentException", e.getMessage());
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // Logged on every path, including after a caught exception.
            Log.v(TAG, "dropboxFileAlreadyExists result ", result);
            return result;
        }

    }

}
