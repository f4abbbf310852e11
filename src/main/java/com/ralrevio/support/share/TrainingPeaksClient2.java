/*
 * Links the app to a remote training site through OAuth and uploads FIT workout files there. The
 * authorize URL sends the user to the site. The returned code is traded for an access and refresh
 * token pair, and every upload first refreshes that pair before posting the file. The file goes up
 * as a JSON document whose Data field holds the FIT bytes in Base64, and a site workout id is read
 * back from the reply. Host names switch between sandbox and live servers depending on whether a
 * config file exists, checked each time a URL is built.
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
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingPeaksClient2 extends ShareSiteFit {
	
	private static final String TAG = "TrainingPeaksClient2";

	private static final String CLIENT_ID = "wahoo";
	
	private static final String REDIRECT_URL = "https://www.ralrevio.com";
	
	public TrainingPeaksClient2(Context ctx) {
		super(ctx);
	}
	
	@Override
	public void authorize(AuthorizeListener callback, String code) {
		// Runs the code exchange in the background; if it fails the stored tokens are deleted
		// before the callback fires.
		new RequestAccessTokenTask(code).async(callback);
	}
	
	@Override
	public String getAuthorizeUrl() {
		// The client id goes both into the path (via getUrlAuthorize) and into the client_id query
		// parameter.
		Uri.Builder uriBuilder = Uri.parse(getUrlAuthorize()).buildUpon();
		
		uriBuilder.appendQueryParameter("client_id", CLIENT_ID);
		uriBuilder.appendQueryParameter("redirect_uri", getRedirectUrl());
		uriBuilder.appendQueryParameter("response_type", "code");
		uriBuilder.appendQueryParameter("scope", "file:write workouts:wod athlete:profile");
		
		return uriBuilder.build().toString();
	}
	
	@Override
	public String getRedirectUrl() {
		return REDIRECT_URL;
	}

	@Override
	public ShareSiteType getShareSiteType() {
		return ShareSiteType.TRAINING_PEAKS;
	}

	@Override
	protected String TAG() {
		return TAG;
	}
	
	/**
	 * Blocks on a network round trip, so Android will throw NetworkOnMainThreadException if this
	 * is called on the main thread.
	 */
	public boolean refreshAccessTokenSync() {
		return new RefreshAccessTokenTask().sync();
	}

	@Override
	protected void uploadFitFile(final StdFitFile stdFitFile, final UploadListener listener) {
		Log.d(TAG, "uploadFile refreshing access token");
		// Tokens are refreshed before every upload, so one upload makes two HTTP requests. A
		// failed refresh keeps the stored tokens.
		new RefreshAccessTokenTask().async(new AuthorizeListener() {
			
			@Override
			public void onAuthorize(boolean success) {
				Log.de(TAG, success, "uploadFile onAuthorize", ToString.ok(success));
				
				StdWorkoutId stdWorkoutId = stdFitFile.getStdWorkoutId();
				
				if (success) {
					// The listener may be null here; UploadTask receives it as is.
					new UploadTask(stdFitFile.getFile(), stdWorkoutId, listener).start();
				} else if (listener != null) {
					// Reported only when a listener exists; with none, a refresh failure is silent
					// apart from the log.
					ShareSiteUploadError err = new ShareSiteUploadError(UploadErrorType.AUTH_ERROR, "Failed to refresh access token");
					listener.onUploadFailed(stdWorkoutId, getShareSiteType(), err);
				}
			}
			
		});
	}
	
	private String getClientSecret() {
		return CruxCryptoSecret.getSecret(23);
	}
	
	public static String getHostApi() {
		if (isSandbox()) {
			return "https://api.sandbox.trainingpeaks.com";
		} 
		return "https://api.trainingpeaks.com";
	}

	private static String getHostOauth() {
		if (isSandbox()) {
			return "https://oauth.sandbox.trainingpeaks.com";
		} 
		return "https://oauth.trainingpeaks.com";
	}
	
	private static String getUrlAuthorize() {
		return getHostOauth() + "/oauth/authorize/" + CLIENT_ID;
	}

	private static String getUrlToken() {
		return getHostOauth() + "/oauth/token/";
	}

	private static String getUrlUpload() {
		return getHostApi() + "/v2/file/synchronous";
	}
	
	private static boolean isSandbox() {
		// Existence is checked on every call, so creating or removing the config file changes
		// hosts for the next request without a restart.
		return StdFileManager.isSdCfgFileExists("cfg_TrainingPeaksSandbox");
	}
	
	/**
	 * Expects a JSON array and reads Id from its first element, for example [{"Id":123}] gives
	 * "123". A null reply, an empty array, a missing Id or unparsable text all yield null; only
	 * the empty array and parse errors are logged.
	 */
	public static String getSiteWorkoutId(String rsp) {
		if (rsp == null) {
			return null;
		}
		try {
			JSONArray jArr = new JSONArray(rsp);
			if (jArr.length() > 0) {
				JSONObject json = jArr.getJSONObject(0);
				Object obj = JsonHelper.query(json, "Id");
				if (obj != null) {
					String id = obj.toString();
					Log.d(TAG, "getSiteWorkoutId", obj);
					return id;
				}
			} else {
				Log.e(TAG, "getSiteWorkoutId unexpected JSON response");
			}
		} catch (JSONException e) {
			Log.e(TAG, "getSiteWorkoutId JSONException", e);
		}
		return null;
	}
	
	// /////////////////////////////////////////////////////////////////////////
	// UploadTask
	// /////////////////////////////////////////////////////////////////////////

	private class UploadTask extends ShareSite.UploadTaskBase {
		
		/**
		 * Shadows the outer TAG for this class's own log lines; the base class is given the outer
		 * tag instead.
		 */
		private static final String TAG = TrainingPeaksClient2.TAG + "-" + "UploadTask";

		/**
		 * The FIT file whose raw bytes are Base64-encoded into the upload body.
		 */
		final File mFile;
		
		UploadTask(File file, StdWorkoutId stdWorkoutId, UploadListener listener) {
			super(TrainingPeaksClient2.TAG, TrainingPeaksClient2.this.getShareSiteType(), stdWorkoutId, listener);
			
			this.mFile = file;
		}

		@Override
		protected ShareSiteUploadError doUpload() {
			Log.d(TAG, "doUpload");
			
			File uploadable = writeJsonFile(mFile);
			
			if (uploadable != null) {
				HttpURLConnection conn = null;
				ShareSiteUploadError err = null;
				
				try {
					URL url = new URL(getUrlUpload());
					conn = HttpURLConnectionFactory.create(url, "POST");
					// Both timeouts are set here, unlike the token request, which sets only a
					// connect timeout.
					conn.setConnectTimeout(30 * 1000);
					conn.setReadTimeout(30 * 1000);
					conn.setRequestProperty("Authorization", "Bearer " + getAccessToken());
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json");
					if (StreamHelper.writeFile(uploadable, conn.getOutputStream())) {
						final int rspCode = conn.getResponseCode();
						// Both 200 and 201 count as success. A reply without an id still succeeds,
						// but no site workout id is recorded.
						if (rspCode == HttpURLConnection.HTTP_OK || rspCode == HttpURLConnection.HTTP_CREATED) {
							Log.d(TAG, "uploadFile rspCode", rspCode, "OK");
							String rsp = StreamHelper.fromStream(conn.getInputStream());
							Log.d(TAG, "========");
							Log.d(TAG, rsp);
							Log.d(TAG, "========");
							String siteWorkoutId = TrainingPeaksClient2.getSiteWorkoutId(rsp);
							if (siteWorkoutId != null) {
								setSiteWorkoutId(siteWorkoutId);
							}
						} else {
							String rspMsg = conn.getResponseMessage();
							Log.e(TAG, "doUpload rspCode", rspCode, "FAILED", rspMsg);
							// The error body is read only for the log; the returned error carries
							// just the status code and message.
							String errMsg = StreamHelper.fromStream(conn.getErrorStream());
							Log.e(TAG, "========");
							Log.e(TAG, errMsg);
							Log.e(TAG, "========");
							err = new ShareSiteUploadError(rspCode, rspMsg);
						}
					} else {
						Log.e(TAG, "doUpload StreamHelper.writeFile() FAILED");
						err = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
					}
				} catch (MalformedURLException e) {
					Log.e(TAG, "doUpload MalformedURLException", e.getMessage());
					e.printStackTrace();
					err = new ShareSiteUploadError(UploadErrorType.URL_ERROR);
				} catch (IOException e) {
					Log.e(TAG, "doUpload IOException", e.getMessage());
					e.printStackTrace();
					err = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				
				// The temporary JSON file is removed after every attempt that produced one,
				// whether the POST succeeded or not.
				boolean del = uploadable.delete();
				Log.de(TAG, del, "doUpload delete tmp upload JSON file", ToString.ok(del));
				return err;
			} else {
				Log.e(TAG, "doUpload writeJsonFile() FAILED");
				return new ShareSiteUploadError(UploadErrorType.IO_ERROR,"Failed to export file");
			}
		}
		
		private File writeJsonFile(File jsonDataFile) {
			// Written next to the source file with a suffix added, so the directory must be
			// writable.
			File tmp = new File(jsonDataFile.getAbsolutePath() + ".tp.json");
			FileOutputStream tmpFos = null;
			FileInputStream fis = null;
			
			try {
				tmpFos = new FileOutputStream(tmp);
				fis = new FileInputStream(jsonDataFile);
				
				tmpFos.write(("{").getBytes());
				tmpFos.write(("\"UploadClient\": \"Wahoo Fitness\",").getBytes());
				tmpFos.write(("\"Filename\": \"" + jsonDataFile.getName() + "\",").getBytes());
				tmpFos.write(("\"Data\": \"").getBytes());
				// 1020 is a multiple of 3 (340 groups of 3 bytes, 1360 Base64 characters), so a
				// full buffer encodes without '=' padding. NO_WRAP keeps line breaks out of the
				// JSON string.
				byte[] buffer = new byte[1020];
				int bytesRead;
				while ((bytesRead = fis.read(buffer)) > 0) {
					byte[] encodedBytes = Base64.encode(buffer, 0, bytesRead, Base64.NO_WRAP);
					tmpFos.write(encodedBytes, 0, encodedBytes.length);
				}
				// Closes both the Data string and the object opened at the top.
				tmpFos.write(("\"}").getBytes());
				// The finally block still closes both streams before the caller receives the file,
				// so the JSON is fully flushed.
				return tmp;
				
			} catch (FileNotFoundException e) {
				Log.e(TAG, "writeJsonFile FileNotFoundException", e);
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(TAG, "writeJsonFile IOException", e);
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						Log.e(TAG, "writeJsonFile IOException (close in)", e);
						e.printStackTrace();
					}
				}
				if (tmpFos != null) {
					try {
						tmpFos.close();
					} catch (IOException e) {
						Log.d(TAG, "writeJsonFile IOException (close out)", e);
						e.printStackTrace();
					}
				}
			}
			
			// Reached only after an exception; the partly written file is deleted and null tells
			// doUpload the export failed.
			boolean del = tmp.delete();
			Log.de(TAG, del, "writeJsonFile delete", ToString.ok(del));
			return null;
		}
		
	}

	// /////////////////////////////////////////////////////////////////////////
	// AccessTokenTask
	// /////////////////////////////////////////////////////////////////////////

	abstract private class AccessTokenTask {
		/**
		 * Base for the two token grants. Subclasses supply only the form body and the failure
		 * handling, and share the POST and response parsing.
		 */
		private static final String TAG = TrainingPeaksClient2.TAG + "-" + "AccessTokenTask";

		protected abstract String getContent();
		
		protected abstract void onAuthFailed();
		
		/**
		 * callback is invoked without a null check, so callers must pass one. onAuthFailed runs
		 * before the callback, so the listener sees the tokens already deleted or kept.
		 */
		protected void async(final AuthorizeListener callback) {
			new AsyncTask<Void, Void, Boolean>(TAG, "AccessTokenTask") {

				@Override
				protected Boolean onBackground(Void[] params) {
					return AccessTokenTask.this.sync();
				}
				
				@Override
				protected void onComplete(Boolean success, boolean isCancelled) {
					if (!success) {
						onAuthFailed();
					}
					callback.onAuthorize(success);
				}

			}.start();
		}

		/**
		 * Returns true only when the reply is HTTP 200 and carries both access_token and
		 * refresh_token. In that case setAccessToken stores the new pair; otherwise nothing stored
		 * is changed here.
		 */
		protected final Boolean sync() {
			boolean success = false;
			HttpURLConnection conn = null;

			try {
				URL url = new URL(getUrlToken());
				conn = HttpURLConnectionFactory.create(url, "POST");
				String urlParameters = getContent();
				
				conn.setRequestProperty("Api-Key", CLIENT_ID);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// The length is counted in the platform default charset, the same bytes writeBytes
				// sends for ASCII form text.
				conn.setRequestProperty("Content-Length", "" + urlParameters.getBytes().length);
				conn.setRequestProperty("Content-Language", "en-US");

				conn.setConnectTimeout(20 * 1000);
				conn.setUseCaches(false);
				conn.setDoInput(true);
				conn.setDoOutput(true);

				// Writing the body opens the connection. getResponseCode below then waits for the
				// reply.
				DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
				wr.writeBytes(urlParameters);
				wr.flush();
				wr.close();

				int rspCode = conn.getResponseCode();
				if (rspCode == HttpURLConnection.HTTP_OK) {
					Log.d(TAG, "sync ok rspCode", rspCode);
					JSONObject json = JsonHelper.fromStream(conn.getInputStream());
					
					if (json != null) {
						// A non-string value here would throw ClassCastException, which is not
						// caught by this method.
						String accessToken = (String) JsonHelper.query(json, "access_token");
						String refreshToken = (String) JsonHelper.query(json, "refresh_token");
						if ((accessToken != null) && (refreshToken != null)) {
							Log.d(TAG, "sync accessToken & refreshToken found");
							success = true;
							setAccessToken(accessToken, refreshToken);
						} else {
							Log.e(TAG, "sync accessToken", ToString.ok((accessToken != null)), "refreshToken", ToString.ok((refreshToken != null)));
						}
					} else {
						Log.e(TAG, "sync invalid json response");
					}
				} else {
					Log.e(TAG, "sync failure rspCode", rspCode);
				}
			} catch (MalformedURLException e) {
				Log.e(TAG, "sync MalformedURLException", e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(TAG, "sync IOException", e.getMessage());
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}

			return success;
		}
	}

	private class RequestAccessTokenTask extends AccessTokenTask {
		/**
		 * The authorization code the site returned to the redirect URL.
		 */
		final String mRequestToken;
		
		RequestAccessTokenTask(String requestToken) {
			this.mRequestToken = requestToken;
		}
		
		@Override
		protected String getContent() {
			// Authenticate
			Uri.Builder uriBuilder = Uri.parse(getUrlToken()).buildUpon();
			uriBuilder.appendQueryParameter("client_secret", getClientSecret());
			uriBuilder.appendQueryParameter("grant_type", "authorization_code");
			uriBuilder.appendQueryParameter("redirect_uri", getRedirectUrl());
			uriBuilder.appendQueryParameter("client_id", CLIENT_ID);
			uriBuilder.appendQueryParameter("code", mRequestToken);
			String urlParameters = uriBuilder.build().getQuery();
			return urlParameters;
		}
		
		@Override
		protected void onAuthFailed() {
			Log.e(TAG, "onAuthFailed deleting tokens");
			// After a failed code exchange any stored tokens are cleared, leaving the site
			// unauthorized.
			deauthorize();
		}

	}

	private class RefreshAccessTokenTask extends AccessTokenTask {
		
		RefreshAccessTokenTask() {
		}

		@Override
		protected String getContent() {
			Uri.Builder uriBuilder = Uri.parse(getUrlToken()).buildUpon();
			uriBuilder.appendQueryParameter("client_secret", getClientSecret());
			uriBuilder.appendQueryParameter("grant_type", "refresh_token");
			uriBuilder.appendQueryParameter("redirect_uri", getRedirectUrl());
			uriBuilder.appendQueryParameter("client_id", CLIENT_ID);
			// Uses the stored refresh token from the last successful grant.
			uriBuilder.appendQueryParameter("refresh_token", getRefreshToken());
			String urlParameters = uriBuilder.build().getQuery();
			return urlParameters;
		}

		@Override
		protected void onAuthFailed() {
			// A failed refresh leaves the old tokens in place, so a later refresh can retry with
			// them.
			Log.e(TAG, "onAuthFailed keeping tokens");
		}
		
	}

}
