/*
 * Uploads workout FIT files to Final Surge using OAuth2. An anonymous OAuth2Client subclass
 * handles authorization and tokens, reading and storing them through the inherited ShareSiteFit
 * accessors and passing each HTTP status to checkRegisterAuthError. uploadFitFile starts an
 * UploadTask that POSTs the file as multipart form data with the current bearer token and maps the
 * reply to a ShareSiteUploadError, where null means success.
 */
package com.ralrevio.support.share;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.HttpURLConnectionFactory;
import com.ralrevio.common.net.MultipartUtility;
import com.ralrevio.crux.utility.crypto.CruxCryptoSecret;
import com.ralrevio.support.stdworkout.StdFitFile;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class FinalSurgeClient extends ShareSiteFit {

	private static final String TAG = "FinalSurgeClient";

	private static final String AUTHORIZE_URL = "https://log.finalsurge.com/oauth/authorize";
	private static final String CLIENT_ID = "YOUR_FINAL_SURGE_CLIENT_ID";
	private static final String REDIRECT_URL = "https://www.app.example/";
	private static final String TOKEN_URL = "https://log.finalsurge.com/oauth/token";
	
	/**
	 * The secret comes from CruxCryptoSecret on each call; in practice it is read once, when the
	 * mOAuth2Client field initializer runs.
	 */
	private String getClientSecret() {
		return CruxCryptoSecret.getSecret(4) ;
	}

    /**
     * As an instance field initializer this runs after the superclass constructor and before the
     * constructor body; its overrides keep token storage in the outer client, so OAuth2Client and
     * UploadTask read the same tokens.
     */
    private final OAuth2Client mOAuth2Client = new OAuth2Client(CLIENT_ID, getClientSecret(), AUTHORIZE_URL, null, REDIRECT_URL, TOKEN_URL, false, TAG) {
    	
		@Override
		protected void onHttpRspCode(int httpRspCode) {
			FinalSurgeClient.this.checkRegisterAuthError(httpRspCode);
		}

		@Override
		protected String getAccessToken() {
			return FinalSurgeClient.this.getAccessToken();
		}

		@Override
		protected String getRefreshToken() {
			return FinalSurgeClient.this.getRefreshToken();
		}

		@Override
		protected void setAccessToken(String accessToken, String refreshToken, JSONObject json) {
			// When the token response carries no refresh token, the one-argument overload is used
			// so no null refresh token is passed on.
			if (refreshToken == null) {
				FinalSurgeClient.this.setAccessToken(accessToken);
			} else {
				FinalSurgeClient.this.setAccessToken(accessToken, refreshToken);
			}
		}
    };

    public FinalSurgeClient(Context context) {
		super(context);
	}

    @Override
	public void authorize(final AuthorizeListener listener, String url) {
		// The site's AuthorizeListener is adapted to OAuth2Client's listener, forwarding only the
		// success flag.
		mOAuth2Client.authorize(url, new OAuth2Client.Listener() {

			@Override
			public void onCompleted(boolean success) {
				listener.onAuthorize(success);
			}
		});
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
	public ShareSiteType getShareSiteType() {
		return ShareSiteType.FINAL_SURGE;
	}
	
	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	protected void uploadFitFile(StdFitFile stdFitFile, UploadListener listener) {
		new UploadTask(stdFitFile, listener).start();
	}

	/**
	 * Being an inner class, each upload reads the outer client's access token when doUpload runs,
	 * not when the task is created.
	 */
	private final class UploadTask extends UploadTaskBase {

		private static final String TAG = "FinalSurgeClient-UploadTask";

		private static final String UPLOAD_URL = "https://log.finalsurge.com/api/v1/uploads";
		
		private final StdFitFile mStdFitFile;

		public UploadTask(StdFitFile stdFitFile, UploadListener listener) {
			super(FinalSurgeClient.TAG, FinalSurgeClient.this.getShareSiteType(), stdFitFile.getStdWorkoutId(), listener);
			mStdFitFile = stdFitFile;
		}

		/**
		 * Returns null on success and an error value otherwise; the four caught exception types
		 * become error values instead of propagating.
		 */
		@Override
		protected ShareSiteUploadError doUpload() {
			HttpURLConnection connection = null;
			ShareSiteUploadError uploadError = null;
			
			// The same boundary must go into the Content-Type header and into MultipartUtility, or
			// the server cannot split the body into parts.
			final String boundary = "*****";

			try {
				final URL url = new URL(UPLOAD_URL);
				connection  = HttpURLConnectionFactory.create(url, "POST");
				
				connection.setDoOutput(true);
				connection.setDoInput(true);

				// 300000 ms is five minutes, for both connecting and reading.
				connection.setConnectTimeout(300000);
				connection.setReadTimeout(300000);

				connection.setRequestProperty("Authorization", "Bearer " + FinalSurgeClient.this.getAccessToken());
				connection.setRequestProperty("client-id", CLIENT_ID);
				connection.setRequestProperty("Content-Type","multipart/form-data;boundary="+boundary);

				DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
				
				// The file goes under the form field name "file"; finish() is called before
				// getResponseCode, which completes the request and waits for the reply.
				MultipartUtility multipartUtility = new MultipartUtility(dataOutputStream, boundary);
				multipartUtility.addFileBody("file", mStdFitFile.getFile());
				multipartUtility.finish();

				final int responseCode = connection.getResponseCode();
				
				// Only 201 Created counts as success; a 200, for example, falls to the default
				// branch and is reported as an error carrying its status code.
				switch (responseCode) {
				case HttpURLConnection.HTTP_CREATED:
					Log.d(TAG, "doUpload responseCode", responseCode, "OK");
					break;
				// 401 maps to AUTH_ERROR with a message asking the user to re-authorise, separate
				// from the generic status-code error.
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					final String responseMessage = connection.getResponseMessage();
					Log.e(TAG, "doUpload access token issue; responseCode ", responseCode, "FAILED", responseMessage);
					uploadError = new ShareSiteUploadError(ShareSite.UploadErrorType.AUTH_ERROR, "Authentication Failed, please re-authorise Final Surge");
					break;
				default:
					final String responseMessage2 = connection.getResponseMessage();
					Log.e(TAG, "doUpload unknown error; responseCode ", responseCode, "FAILED", responseMessage2);
					uploadError = new ShareSiteUploadError(responseCode, responseMessage2);
				}

			} catch (MalformedURLException e) {
				Log.e(TAG, "doUpload MalformedURLException", e);
				e.printStackTrace();
				uploadError = new ShareSiteUploadError(ShareSite.UploadErrorType.URL_ERROR);
			} catch (IOException e) {
				Log.e(TAG, "doUpload IOException", e);
				e.printStackTrace();
				uploadError = new ShareSiteUploadError(ShareSite.UploadErrorType.IO_ERROR);
			} catch (IllegalStateException e) {
				Log.e(TAG, "doUpload IllegalStateException", e);
				e.printStackTrace();
				uploadError = new ShareSiteUploadError(ShareSite.UploadErrorType.IO_ERROR);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "doUpload IllegalArgumentException", e);
				e.printStackTrace();
				uploadError = new ShareSiteUploadError(ShareSite.UploadErrorType.IO_ERROR);
			} finally {
				// connection is still null when the URL is malformed, because that exception is
				// thrown before the factory call.
				if (connection != null) {
					connection.disconnect();
				}
			}        

			return uploadError;
		}
	}

}
