/*
 * Shares a recorded FIT workout file to MapMyTracks using OAuth2. An OAuth2Client built in the
 * constructor does the authorize URL, the code exchange and token refresh, and reads and writes
 * tokens through this share site's own token methods. uploadFitFile first queries the workout's
 * period to choose an activity type, then starts an UploadTask. Its doUpload refreshes the token,
 * posts the file as a multipart form, and records the returned activity id as the site workout id.
 * Authentication failures, at refresh or at upload, become AUTH_ERROR with a prompt to
 * re-authorise.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.util.JsonReader;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.io.StreamHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.HttpURLConnectionFactory;
import com.ralrevio.common.net.MultipartUtility;
import com.ralrevio.crux.track.CruxWorkoutTypeUtilsV2;
import com.ralrevio.crux.utility.crypto.CruxCryptoSecret;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MapMyTracksClient extends ShareSiteFit {
	private static final String TAG = "MapMyTracksClient";

	private static final String AUTHORIZE_URL = "https://www.mapmytracks.com/api3/oauth/authorize";
	private static final String TOKEN_URL = "https://www.mapmytracks.com/api3/oauth/token.php";

	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	/**
	 * The secret is fetched on each call rather than held in a field; the constructor calls it
	 * once when building the OAuth2 client.
	 */
	private static String getClientSecret() {
		return CruxCryptoSecret.getSecret(8);
	}
	
	private static final String REDIRECT_URL = "https://www.ralrevio.com/mapmytracks/";
	
	private final OAuth2Client mOAuth2Client;
	
	public MapMyTracksClient(Context context) {
		super(context);
		
		// The anonymous subclass keeps no tokens of its own. Token reads and writes go to the
		// enclosing site's stored tokens, and each HTTP response code goes to
		// checkRegisterAuthError.
		mOAuth2Client = new OAuth2Client(CLIENT_ID, getClientSecret(),
				AUTHORIZE_URL, null, REDIRECT_URL,
				TOKEN_URL, false, TAG) {
			@Override protected void onHttpRspCode(int rspCode) {
				MapMyTracksClient.this.checkRegisterAuthError(rspCode);
			}
			@Override protected String getAccessToken() {
				return MapMyTracksClient.this.getAccessToken();
			}
			@Override protected String getRefreshToken() {
				return MapMyTracksClient.this.getRefreshToken();
			}
			@Override protected void setAccessToken(String accessToken, String refreshToken, 
					JSONObject rspJson) {
				// A response without a refresh token uses the single-argument setter, so a null
				// refresh token is never passed to the two-argument form.
				if (refreshToken == null) {
					MapMyTracksClient.this.setAccessToken(accessToken);
				} else {
					MapMyTracksClient.this.setAccessToken(accessToken, refreshToken);				
				}
			}
		};
	}

	@Override public String getAuthorizeUrl() {
		return mOAuth2Client.buildAuthorizeUrl();
	}
	
	@Override public void authorize(AuthorizeListener authorizeListener, String code) {
		// The listener is adapted to the OAuth2Client callback by method reference, and the code
		// is passed through unchanged.
		mOAuth2Client.authorize(code, authorizeListener::onAuthorize);
	}
	
	@Override public String getRedirectUrl() {
		return REDIRECT_URL;
	}
	
	@Override public ShareSiteType getShareSiteType() {
		return ShareSiteType.MAP_MY_TRACKS;
	}
	
	// 
	//	uploadFitFile
	// 

	@Override 
	protected String TAG() {
		return TAG;
	}
	
	@Override protected void uploadFitFile(final StdFitFile stdFitFile, final UploadListener uploadListener) {
		Log.v(TAG, ">> StdPeriodDao queryWorkout in uploadFitFile");
		// The upload is started only inside this callback, once the period query completes. A null
		// period still uploads, using the fallback type.
		StdPeriodDao.queryWorkout(stdFitFile.getStdWorkoutId(),new StdPeriodDao.StdPeriodDaoCallback() {
			@Override
			public void onComplete(StdPeriodDao stdPeriodDao) {
				Log.ve(TAG,stdPeriodDao != null,"<< StdPeriodDao queryWorkout in uploadFitFile",ToString.ok(stdPeriodDao != null),stdPeriodDao);
				// 47 is the fallback workout type when no period is found
				final String mapMyTracksWorkoutType = CruxWorkoutTypeUtilsV2.getMapMyTracksActivityType(stdPeriodDao != null ? stdPeriodDao.getCruxWorkoutType() : 47);
				new UploadTask(stdFitFile.getFile(), mapMyTracksWorkoutType, stdFitFile.getStdWorkoutId(), uploadListener).start();
			}
		});
	}

	/**
	 * doUpload returns null when the server answers 200 and a ShareSiteUploadError in every other
	 * outcome.
	 */
	private class UploadTask extends UploadTaskBase {
		
		private final static String TAG = "MapMyTracksClient-UploadTask";
		
		private final File mFitFile;
		
		private final String mMapMyTracksWorkoutType;
		
		UploadTask(File fitFile, String mapMyTracksWorkoutType, StdWorkoutId workoutId, UploadListener uploadListener) {
			super(MapMyTracksClient.TAG, MapMyTracksClient.this.getShareSiteType(), workoutId, uploadListener);
			mFitFile = fitFile;
			mMapMyTracksWorkoutType = mapMyTracksWorkoutType;
		}
		
		@Override protected ShareSiteUploadError doUpload() {
			Log.d(TAG, "doUpload");
			
			// The refresh runs before every upload so that the Bearer header below reads a current
			// token. If it fails, the upload stops before any connection is opened.
			if (!mOAuth2Client.refreshSynchronously()) {
				Log.e(TAG, "doUpload refreshSynchronously FAILED");
				return new ShareSiteUploadError(UploadErrorType.AUTH_ERROR, "Authentication Failed, please re-authorise Map My Tracks");
			}
			
			// An empty file is rejected locally as an IO error and never sent.
			if (mFitFile.length() == 0) {
				Log.e(TAG, "doUpload FIT file empty");
				return new ShareSiteUploadError(UploadErrorType.IO_ERROR);
			}
			
			ShareSiteUploadError result = null;
			
			HttpURLConnection urlConnection = null;
			
			try {
				URL url = new URL("https://www.mapmytracks.com/api3/uploadActivity");

				urlConnection = HttpURLConnectionFactory.create(url, "POST");

				// Both timeouts are 5 * 60 * 1000 = 300000 ms, which is five minutes.
				urlConnection.setConnectTimeout(    5 * 60 * 1000); // ms
				urlConnection.setReadTimeout(       5 * 60 * 1000); // ms
				
				urlConnection.setDoOutput(true);
				urlConnection.setDoInput(true);

				urlConnection.addRequestProperty("Authorization", "Bearer "+MapMyTracksClient.this.getAccessToken());
				
				// This boundary must match the one passed to MultipartUtility below. If one
				// changes without the other, the body no longer matches its declared boundary.
				urlConnection.addRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
				urlConnection.addRequestProperty("Connection", "Keep-Alive");

				DataOutputStream request = new DataOutputStream(urlConnection.getOutputStream()); 
				
				MultipartUtility multipartUtility = new MultipartUtility(request, "*****");
				
				multipartUtility.addFileBody("file", mFitFile);
				multipartUtility.addStringBody("activity_type", mMapMyTracksWorkoutType);
				multipartUtility.addStringBody("status", "public");
				
				// The body must be finished before getResponseCode, which reads the server's
				// reply.
				multipartUtility.finish();

				int rspCode = urlConnection.getResponseCode();
				
				if (rspCode == HttpURLConnection.HTTP_OK) {
					Log.d(TAG, "doUpload rspCode", rspCode, "OK");

					InputStream in = urlConnection.getInputStream();

					if (in != null) {
						// The reply is copied to a temp file and then parsed from that file. If no
						// temp file is available, an IOException is thrown, which maps to
						// IO_ERROR.
						File responseFile = StdFileManager.get().getTmpFile(TAG, "doUpload.rsp.json");
						if (responseFile == null) {
							throw new IOException("no tmpFile");
						}
						StreamHelper.pipe(in, responseFile);

						Integer activityId = null;
						// Only the top-level activity_id field is read, and every other value is
						// skipped. If that field is absent, activityId stays null and no site id
						// is set, but the result is still null.
						try (JsonReader reader = new JsonReader(new FileReader(responseFile))) {
						reader.beginObject();
							while (reader.hasNext()) {
								String name = JsonHelper.nextName(reader);
								switch (name) {
									case "activity_id":
										activityId = JsonHelper.readNextInt(reader);
										break;
									default:
										reader.skipValue();
										break;
								}
							}
						} catch (JSONException e) {
							Log.e(TAG,"doUpload JSONException ",e);
							e.printStackTrace();
						}
						Log.v(TAG,"doUpload activity_id="+activityId);
						if (activityId != null) {
							// The id is stored as a decimal string, so activity_id 12345 becomes
							// "12345".
							setSiteWorkoutId(""+activityId);
						}
					}
				} else if (rspCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					// A 401 at upload time gives the same AUTH_ERROR as a failed refresh.
					String rspMessage = urlConnection.getResponseMessage();
					Log.e(TAG, "doUpload rspCode", rspCode, "FAILED", rspMessage);
					result = new ShareSiteUploadError(UploadErrorType.AUTH_ERROR, "Authentication Failed, please re-authorise Map My Tracks");				
				} else {
					// Any other code keeps the numeric code and the server's message in the error.
					String rspMessage = urlConnection.getResponseMessage();
					Log.e(TAG, "doUpload rspCode", rspCode, "FAILED", rspMessage);
					result = new ShareSiteUploadError(rspCode, rspMessage);				
				}

			} catch (MalformedURLException e) {
				// A bad URL maps to URL_ERROR. IOException, IllegalStateException and
				// IllegalArgumentException all map to IO_ERROR.
				Log.e(TAG, "doUpload MalformedURLException", e);
				e.printStackTrace();
				result = new ShareSiteUploadError(UploadErrorType.URL_ERROR);
				
			} catch (IOException e) {
				Log.e(TAG, "doUpload IOException", e);
				e.printStackTrace();
				result = new ShareSiteUploadError(UploadErrorType.IO_ERROR);	

			} catch (IllegalStateException e) {
				Log.e(TAG, "doUpload IllegalStateException", e);
				e.printStackTrace();
				result = new ShareSiteUploadError(UploadErrorType.IO_ERROR);	
				
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "doUpload IllegalArgumentException", e);
				e.printStackTrace();
				result = new ShareSiteUploadError(UploadErrorType.IO_ERROR);	

			} finally {
				// The connection is disconnected on every path through the try, including the
				// exception paths.
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}

			return result;
		}
	}
}
