/*
 * Links a user's Komoot account via OAuth2 and uploads workout FIT files to it. An anonymous
 * OAuth2Client subclass bridges token reads and writes to the stored tokens of ShareSiteFit,
 * reports HTTP codes to checkRegisterAuthError and captures the user name from token responses.
 * authorize exchanges a login code, and fetchUserNameSync refreshes tokens to obtain the name.
 * uploadFitFile starts an UploadTask whose doUpload refreshes the token, POSTs the raw file and
 * records the site's tour id or maps the failure to an upload error.
 */
package com.ralrevio.support.share;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.io.StreamHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.HttpURLConnectionFactory;
import com.ralrevio.crux.utility.crypto.CruxCryptoSecret;
import com.ralrevio.support.stdworkout.StdFitFile;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * Client to talk to the Komoot cloud 
 */
public class KomootClient extends ShareSiteFit {
	private static final String TAG = "KomootClient";
	public static final String BASE_URL_API = "https://external-api.komoot.de/v007/";
	
	private static final String CLIENT_ID = "CLIENT_ID_PLACEHOLDER";

	private static final String AUTHORIZE_URL = "https://auth.komoot.de/oauth/authorize";
	
	private static final String TOKEN_URL = "https://auth.komoot.de/oauth/token";
	
	/**
	 * Looked up from CruxCryptoSecret each time it is called; the constructor calls it once when
	 * building the OAuth client.
	 */
	private static String CLIENT_SECRET(){
		return CruxCryptoSecret.getSecret(6);
	}
	
	@NonNull
	private final OAuth2Client mOAuth2Client;
	
	/**
	 * Written only by the token callback, so it stays null until a token exchange or refresh has
	 * completed in this instance.
	 */
	private String mUserName; 
	
	public KomootClient(@NonNull Context context) {
		super(context);
		
		mOAuth2Client = new OAuth2Client(CLIENT_ID, CLIENT_SECRET(), AUTHORIZE_URL, null, getRedirectUrl(context), TOKEN_URL, true, TAG) {

			@Override
			protected void onHttpRspCode(int rspCode) {
				// Lets the share-site base react to auth-related response codes from token
				// requests.
				KomootClient.this.checkRegisterAuthError(rspCode);
			}

			@Override
			@Nullable
			protected String getAccessToken() {
				return KomootClient.this.getAccessToken();
			}

			@Override
			@Nullable
			protected String getRefreshToken() {
				return KomootClient.this.getRefreshToken();
			}

			@Override
			protected void onCustomizeConnection(@NonNull HttpURLConnection connection) {
				super.onCustomizeConnection(connection);
				// Applied after the default customization, so this Accept header is sent on every
				// request the OAuth client makes.
				connection.setRequestProperty("Accept", "application/hal+json");
			}

			@Override
			protected void setAccessToken(@NonNull String accessToken, @Nullable String refreshToken, @Nullable JSONObject jsonObject) {
				KomootClient.this.setAccessToken(accessToken, refreshToken);
				// The name comes from the same token response JSON that carries the tokens.
				mUserName = JsonHelper.queryString(jsonObject, "username");
			}
		};
	}

	@Override
	public void authorize(@NonNull final AuthorizeListener listener, @NonNull String authCode) {
		mOAuth2Client.authorize(authCode, new OAuth2Client.Listener() {
			@Override
			public void onCompleted(boolean success) {
				listener.onAuthorize(success);
			}
		});
	}
	
	/**
	 * Fetch the user name
	 */
	@Nullable
	public String fetchUserNameSync() {
		// The refresh result is ignored; if no new token response arrives, the previously captured
		// name, possibly null, is returned.
		mOAuth2Client.refreshSynchronously();
		return mUserName;
	}
	
	@NonNull
	@Override
	public String getAuthorizeUrl() {
		return mOAuth2Client.buildAuthorizeUrl();
	}

	@NonNull
	@Override
	public String getRedirectUrl() {
		// Delegates to the static form so both paths yield the same package-based value.
		return getRedirectUrl(getContext());
	}

	@NonNull
	@Override
	public ShareSiteType getShareSiteType() {
		return ShareSiteType.KOMOOT;
	}

	@NonNull
	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	public boolean useExternalLoginActivity() {
		return true;
	}

	@Override
	protected void uploadFitFile(@NonNull StdFitFile stdFitFile, @Nullable UploadListener uploadListener) {
		// The upload work happens in doUpload once the task is started; this method returns
		// without waiting.
		new UploadTask(stdFitFile, uploadListener).start();
	}
	
	private final class UploadTask extends UploadTaskBase {
		private static final String TAG = KomootClient.TAG + "-UploadTask";

		private final StdFitFile mStdFitFile;
		
		public UploadTask(@NonNull StdFitFile stdFitFile, @Nullable UploadListener uploadListener) {
			super(KomootClient.TAG, KomootClient.this.getShareSiteType(), stdFitFile.getStdWorkoutId(), uploadListener);
			mStdFitFile = stdFitFile;
		}
		
		@Override @Nullable
		protected ShareSiteUploadError doUpload() {
			// Refreshing first ensures the bearer header below carries a current token; on failure
			// nothing is sent.
			if (!mOAuth2Client.refreshSynchronously()) {
				Log.e(TAG, "doUpload refreshSynchronously FAILED");
				return new ShareSiteUploadError(UploadErrorType.AUTH_ERROR, "Authentication Failed, please re-authorise Komoot");
			}
			
			ShareSiteUploadError uploadError = null;
			
			HttpURLConnection connection = null;
			
			try {
				URL url = new URL(BASE_URL_API + "tours/?data_type=fit");

				Log.d(TAG, "doUpload", url);
				
				connection = HttpURLConnectionFactory.create(url, "POST");
				// Connect and read each wait up to 30 seconds before an IOException ends the
				// upload.
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(30000);
				connection.setDoOutput(true);
				
				connection.setRequestProperty("Authorization", "Bearer " + KomootClient.this.getAccessToken());
				// The FIT file is streamed as raw bytes, not as a form or multipart body.
				connection.setRequestProperty("Content-Type", "application/octet-stream");
				
				final OutputStream os = connection.getOutputStream();
				StreamHelper.writeFile(mStdFitFile.getFile(), os);

				
				// Reading the response code completes the request after the body has been written.
				final int rspCode = connection.getResponseCode();
				
				// Both 200 and 201 count as success.
				if ((rspCode == HttpURLConnection.HTTP_OK) ||
					(rspCode == HttpURLConnection.HTTP_CREATED)) {
					
					Log.d(TAG, "doUpload rspCode", rspCode, "OK");
					
					JSONObject jsonObject = JsonHelper.fromStream(connection.getInputStream());
					Log.v(TAG, "========");
					Log.v(TAG, jsonObject);
					Log.v(TAG, "========");
					if (jsonObject != null) {
						final Integer siteWorkoutIdInt = JsonHelper.queryInt(jsonObject, "id");
						if (siteWorkoutIdInt != null) {
							// The numeric id is stored as text; for example 12345 becomes "12345".
							// A missing id leaves no site id set but still counts as success.
							setSiteWorkoutId("" + siteWorkoutIdInt);	
						}
					}
				} else {
					final String rspMsg = connection.getResponseMessage();

					Log.e(TAG, "doUpload rspCode", rspCode, "FAILED", rspMsg);
					
					// Failures carry their details in the error stream, which is parsed as JSON.
					JSONObject jsonObject = JsonHelper.fromStream(connection.getErrorStream());
					Log.v(TAG, "========");
					Log.v(TAG, jsonObject);
					Log.v(TAG, "========");
					
					String siteRspMsg = (jsonObject != null) ? JsonHelper.queryString(jsonObject, "message") : null;
					if (siteRspMsg != null) {
						// This exact message means the file lacked coordinates. Any other site
						// message is kept with the code, and without one the HTTP reason phrase is
						// used.
						if (siteRspMsg.equals("missing coordinates")) {
							uploadError = new ShareSiteUploadError(UploadErrorType.SITE_REQUIRES_LOCATIONS);
						} else {
							uploadError = new ShareSiteUploadError(rspCode, siteRspMsg);
						}
					} else {
						uploadError = new ShareSiteUploadError(rspCode, rspMsg);
					}
				}

			} catch (MalformedURLException e) {
				Log.e(TAG, "doUpload MalformedURLException", e.getMessage());
				e.printStackTrace();
				uploadError = new ShareSiteUploadError(UploadErrorType.URL_ERROR);

			} catch (IOException e) {
				Log.e(TAG, "doUpload IOException", e.getMessage());
				e.printStackTrace();
				uploadError = new ShareSiteUploadError(UploadErrorType.IO_ERROR);

			} finally {
				// Runs on success and on every caught exception, releasing the connection in all
				// cases.
				if (connection != null) {
					connection.disconnect();
				}
			}
			// null tells the base task the upload succeeded.
			return uploadError;
		}
	}
	
	/**
	 * The result is the app's package name followed by a fixed custom-scheme suffix, so each
	 * package id gets its own callback scheme.
	 */
	public static synchronized String getRedirectUrl(Context context) {
		return context.getPackageName() + "-oauth://app.example/oauth/komoot";
	}
}
