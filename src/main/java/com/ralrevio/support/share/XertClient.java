/*
 * Uploads FIT workout files to the Xert service over OAuth2, fitting that service into the shared
 * ShareSiteFit flow. An anonymous OAuth2Client subclass holds the endpoints and sends token reads,
 * token writes and HTTP response codes back to the outer client, so both use one stored set of
 * tokens. authorize exchanges a code through that client. uploadFitFile starts an UploadTask whose
 * doUpload refreshes the token, posts the file as multipart form data and turns the outcome into a
 * ShareSiteUploadError, where null means success.
 */
package com.ralrevio.support.share;

import android.content.Context;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.HttpURLConnectionFactory;
import com.ralrevio.common.net.MultipartUtility;
import com.ralrevio.crux.utility.crypto.CruxCryptoSecret;
import com.ralrevio.support.stdworkout.StdFitFile;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class XertClient extends ShareSiteFit {
    private static final String TAG = "XertClient";

    private static final String CLIENT_ID = "YOUR_XERT_CLIENT_ID";

    private static final String AUTHORIZE_URL = "https://www.xertonline.com/oauth/authorize";
    private static final String TOKEN_URL = "https://www.xertonline.com/oauth/token";
    private static final String REDIRECT_URL = "https://www.xertonline.com/oauth/authorize/cb";
    private static final String UPLOAD_URL = "https://www.xertonline.com/oauth/upload";

    /**
     * Called once per instance, when mOAuth2Client is initialized as a field, so the secret is
     * fetched before the constructor body runs.
     */
    private String getClientSecret() { return CruxCryptoSecret.getSecret(27); }

    /**
     * This object keeps no tokens of its own; the overrides below read and write the outer
     * client's stored tokens.
     */
    private final OAuth2Client mOAuth2Client = new OAuth2Client(CLIENT_ID, getClientSecret(), AUTHORIZE_URL, null,
            REDIRECT_URL, TOKEN_URL, true, TAG) {

        @Override
        protected void onHttpRspCode(int rspCode) {
            // Each HTTP response code from the OAuth calls is passed to the outer client so that
            // it can register authentication errors.
            XertClient.this.checkRegisterAuthError(rspCode);
        }

        @Override
        protected String getAccessToken() {
            return XertClient.this.getAccessToken();
        }

        @Override
        protected String getRefreshToken() {
            return XertClient.this.getRefreshToken();
        }

        @Override
        protected void setAccessToken(String accessToken,
                                      String refreshToken,
                                      JSONObject json) {
            // A null refresh token selects the one-argument setter, which stores only the access
            // token; otherwise both tokens are stored together.
            if (refreshToken == null) {
                XertClient.this.setAccessToken(accessToken);
            } else {
                XertClient.this.setAccessToken(accessToken, refreshToken);
            }
        }
    };

    public XertClient(Context context) {
        super(context);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public void authorize(final AuthorizeListener listener, String code) {
        // The success flag from the OAuth2Client code exchange is passed to the caller's listener
        // unchanged.
        mOAuth2Client.authorize(code, new OAuth2Client.Listener() {
            @Override
            public void onCompleted(boolean success) {
                listener.onAuthorize(success);
            }
        });
    }

    @Override
    protected void uploadFitFile(StdFitFile stdFitFile, UploadListener listener) {
        // Each call creates and starts a separate task for the given file, and this method returns
        // nothing itself.
        UploadTask uploadTask = new UploadTask(stdFitFile, listener);
        uploadTask.start();
    }

    private final class UploadTask extends UploadTaskBase {

        private static final String TAG = "XertClient-UploadTask";

        private final StdFitFile mStdFitFile;

        public UploadTask (StdFitFile stdFitFile, UploadListener listener) {
            // The base class receives the outer TAG and the workout id, while this task logs under
            // its own TAG.
            super(XertClient.TAG, XertClient.this.getShareSiteType(), stdFitFile.getStdWorkoutId(), listener);

            mStdFitFile = stdFitFile;
        }

        @Override
        protected ShareSiteUploadError doUpload() {
            ShareSiteUploadError error = null;

            // The refresh runs first so that the bearer header built below reads whatever token
            // the refresh stored through setAccessToken. If the refresh fails, the upload ends as
            // AUTH_ERROR and no request is sent to the upload endpoint.
            if (!mOAuth2Client.refreshSynchronously()) {
                Log.e(TAG, "doUpload refreshSynchronously FAILED");
                return new ShareSiteUploadError(UploadErrorType.AUTH_ERROR, "Authentication Failed, please re-authorise Xert");
            }

            HttpURLConnection connection = null;
            try {
                URL url = new URL(UPLOAD_URL);
                connection = HttpURLConnectionFactory.create(url, "POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);

                // Both timeouts are 300000 ms, which is five minutes.
                connection.setConnectTimeout(300000);
                connection.setReadTimeout(300000);

                connection.setRequestProperty("Authorization", "Bearer " + XertClient.this.getAccessToken());

                // The same boundary string goes into the Content-Type header and into
                // MultipartUtility, so the two must stay identical for the server to split the
                // parts.
                String boundary = "*****";
                String contentType = "multipart/form-data;boundary=" + boundary;
                connection.setRequestProperty("Content-Type", contentType);

                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                MultipartUtility m = new MultipartUtility(dos, boundary);
                // The file is sent under the form field "file". finish is called before
                // getResponseCode, which is the call that completes the exchange, so the body must
                // already be whole.
                m.addFileBody("file", mStdFitFile.getFile());
                m.finish();

                int httpResponseCode = connection.getResponseCode();
                if (httpResponseCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "doUpload responseCode", httpResponseCode, "OK");

                    InputStream is = connection.getInputStream();
                    // With HTTP 200, a null stream still counts as IO_ERROR. Otherwise the JSON
                    // body is only logged and error stays null, which reports success.
                    if (is == null) {
                        String msg = "Failure detected while attempting input stream acquisition";
                        error = new ShareSiteUploadError(UploadErrorType.IO_ERROR, msg);
                    } else {
                        JSONObject response = JsonHelper.fromStream(is);
                        Log.d(TAG, "doUpload response ========");
                        Log.d(TAG, response);
                        Log.d(TAG, "doUpload response ========");
                    }

                } else if (httpResponseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // A 401 means the token was rejected even right after the refresh, so the user
                    // is asked to re-authorise.
                    String resMessage = connection.getResponseMessage();
                    Log.e(TAG, "doUpload access token issue; responseCode ", httpResponseCode, "FAILED", resMessage);
                    error = new ShareSiteUploadError(UploadErrorType.AUTH_ERROR, "Authentication Failed, please re-authorise Xert");

                } else {
                    // Any other status passes the raw HTTP code and message into the error.
                    String resMessage = connection.getResponseMessage();
                    Log.e(TAG, "doUpload unknown error; responseCode ", httpResponseCode, "FAILED", resMessage);
                    error = new ShareSiteUploadError(httpResponseCode, resMessage);
                }

            } catch (MalformedURLException e) {
                // URL problems become URL_ERROR. IOException, IllegalStateException and
                // IllegalArgumentException all become IO_ERROR.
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
                // connection is still null if creating the URL threw, hence the check; the finally
                // block disconnects on every other path.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return error;
        }
    }

    @Override
    public String getAuthorizeUrl() {
        // OAuth2Client builds the URL from the endpoints and client id passed to its constructor.
        return mOAuth2Client.buildAuthorizeUrl();
    }

    @Override
    public String getRedirectUrl() {
        return REDIRECT_URL;
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.XERT;
    }
}
