/*
 * Links a MTB Project account via OAuth2 for reading only: it lists the user's to-do trails and
 * downloads trail GPX files, and it refuses uploads. fetchRoutes refreshes the token, fetches the
 * to-do trail ids, joins them into one metadata request and returns its trails array, or null when
 * any step fails. fetchRouteSync downloads one trail's GPX with fixed cookie and referer headers
 * and passes the response code to the data store's auth-error check. Both fetch methods assert a
 * worker thread, because they block on network calls.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetRequest;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.connector.util.net.UrlBuilder;
import com.ralrevio.crux.utility.crypto.CruxCryptoSecret;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTBProjectClient extends ShareSite {
	private static final String TAG = "MTBProjectClient";

	public static final String BASE_URL_API = "https://www.mtbproject.com/";

	/**
	 * The numeric route id is appended directly to this prefix.
	 */
	public static final String GPX_URL = BASE_URL_API + "trail/gpx/";

	private static final String CLIENT_ID = "CLIENT_ID_PLACEHOLDER";

	private static final String AUTHORIZE_URL = BASE_URL_API  + "oauth/authorize";

	private static final String TOKEN_URL = BASE_URL_API  + "oauth/token";

	/**
	 * A fixed web address, used both by the OAuth client and by getRedirectUrl.
	 */
	private static final String REDIRECT_URL = "https://www.app.example/mtbproject";

	/**
	 * Sent as the Cookie header on GPX downloads.
	 */
	public static final String COOKIE = "COOKIE_PLACEHOLDER";

	/**
	 * Sent as the key query parameter on the trail metadata request.
	 */
	private static final String ROUTE_METADATA_ACCESSKEY = "ACCESS_KEY_PLACEHOLDER";

	private static final String ROUTE_METADATA_URL = "https://www.mtbproject.com/data/get-trails-by-id";

	private static final String USER_MAPS_URL = BASE_URL_API  + "oauth/get-todos";


	private static String CLIENT_SECRET(){
		return CruxCryptoSecret.getSecret(9);
	}
	
	@NonNull
	private final OAuth2Client mOAuth2Client;

	@NonNull
	private final ShareSiteDataStore mDataStore;
	
	public MTBProjectClient(@NonNull Context context) {
		super(context);

		// Used only by fetchRouteSync to report its auth-related response codes.
		mDataStore = new ShareSiteDataStore(context);

		mOAuth2Client = new OAuth2Client(CLIENT_ID, CLIENT_SECRET(), AUTHORIZE_URL, null, REDIRECT_URL, TOKEN_URL, true, TAG) {
			@Override
			protected void onHttpRspCode(int rspCode) {
				MTBProjectClient.this.checkRegisterAuthError(rspCode);
			}

			@Override
			@Nullable
			protected String getAccessToken() {
				return MTBProjectClient.this.getAccessToken();
			}

			@Override
			@Nullable
			protected String getRefreshToken() {
				return MTBProjectClient.this.getRefreshToken();
			}

			@Override
			protected void onCustomizeConnection(@NonNull HttpURLConnection connection) {
				super.onCustomizeConnection(connection);
				connection.setRequestProperty("Accept", "application/hal+json");
			}

			@Override
			protected void setAccessToken(@NonNull String accessToken, @Nullable String refreshToken, @Nullable JSONObject jsonObject) {
				// Picks the store overload according to whether the token response carried a
				// refresh token.
				if (refreshToken == null){
					MTBProjectClient.this.setAccessToken(accessToken);
				}else {
					MTBProjectClient.this.setAccessToken(accessToken, refreshToken);
				}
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
	
	@Override
	public void checkExportAndUpload(@NonNull StdWorkout workout, @NonNull File tcxFile, @Nullable UploadListener uploadListener) {

		// Reaching this is treated as a programming error, and the listener is still told the
		// upload failed.
		Log.assert_("Site does not support uploads");
		if (uploadListener != null){
			uploadListener.onUploadFailed(workout.getStdWorkoutId(), getShareSiteType(), ShareSiteUploadError.SITE_NOT_SUPPORT_UPLOADS);
		}
	}

	@Nullable @VisibleForTesting
	public NetResult fetchRouteSync(long routeid, @NonNull final File gpxfile) {
		// Throws its assertion when called on a non-worker thread, before any network work starts.
		ThreadChecker.assertWorker();

		Log.d(TAG, "fetchRouteSync", routeid);

		final String url = GPX_URL + routeid;
		NetRequest netRequest = new NetRequest(3, url, 2, TAG) {


			@Override
			protected @NonNull File getOutputFile() {
				return gpxfile;
			}

			@Override protected @NonNull File getOutputTmpFile() {
				// The download goes to this temporary file first; getOutputFile names the final
				// destination.
				return StdFileManager.get().getTmpFile("MTBProjectClientTmpDownloadFile", true);
			}

			@Override
			protected Map<String, String> getRequestProperties() {
				// A new header map is built on each call, holding the cookie and the site root as
				// referer.
				HashMap<String, String> headerMap = new HashMap<String, String>();
				headerMap.put("Cookie", COOKIE);
				headerMap.put("Referer", BASE_URL_API);
				return headerMap;
			}
		};

		NetResult netResult = netRequest.executeSync();
		// The HTTP code is checked even when the download failed, so a rejected session can be
		// registered.
		mDataStore.checkRegisterAuthError(getShareSiteType(), netResult.getHttpRspCode(-1));
		return netResult;
	}

	@Nullable
	public JSONArray fetchRoutes() {

		Log.d(TAG, "fetchRoutes requesting routes");


		ThreadChecker.assertWorker();

		// The refresh result is ignored; the stored access token is used whether or not it
		// succeeded.
		mOAuth2Client.refreshSynchronously();

		// The token travels as a query parameter, not as an Authorization header.
		String routeUrl = USER_MAPS_URL + "?access_token=" + getAccessToken();

		JSONObject routes = fetchJsonSync(routeUrl);
		if (routes == null){
			Log.e(TAG, "fetchRoutes routes is null, early returning");
			return null;
		}
		JSONArray routeIds = null;
		try {
			routeIds = routes.getJSONArray("toDos");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (routeIds == null){
			Log.e(TAG, "fetchRoutes routeIDs is null, early returning");
			return null;
		}

		// An empty list returns at once with an empty array and no metadata request.
		if (routeIds.length() == 0){
			Log.d(TAG, "fetchRoutes no routes");
			return new JSONArray();
		}

		String[] routeIDsArray = new String[ routeIds.length() ];
		// For example, to-dos [101, 202] become "101" and "202", joined below into ids=101,202.
		for (int i = 0; i < routeIDsArray.length; i++) {
			routeIDsArray[i] = routeIds.optString(i);
		}

		String finalRouteMetaUrl = ROUTE_METADATA_URL+"?key="+ROUTE_METADATA_ACCESSKEY + "&ids=" + TextUtils.join(",", routeIDsArray);
		JSONObject routeMeta = fetchJsonSync(finalRouteMetaUrl);
		if (routeMeta ==  null){
			Log.e(TAG, "fetchRoutes routemeta is null, early returning");
			return null;
		}
		JSONArray jsonArray = null;

		try {
			// A missing trails field returns null, the same as a failed request.
			jsonArray = routeMeta.getJSONArray("trails");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonArray;
		
	}

	@NonNull
	@Override
	public String getAuthorizeUrl() {

		// This URL is built by hand instead of through mOAuth2Client. The state is a new random
		// value on each call.
		UrlBuilder urlBuilder = new UrlBuilder().setUrl(AUTHORIZE_URL);

		urlBuilder.addQuery("client_id", CLIENT_ID);
		urlBuilder.addQuery("redirect_uri", "");
		urlBuilder.addQuery("response_type", "code");
		urlBuilder.addQuery("state", UUID.randomUUID().toString());
		return urlBuilder.buildUrl();

	}

	@NonNull
	@Override
	public String getRedirectUrl() {
		// Matches the redirect given to the OAuth client in the constructor.
		return REDIRECT_URL;
	}

	@NonNull
	@Override
	public ShareSiteType getShareSiteType() {
		return ShareSiteType.MTB_PROJECT;
	}

	@NonNull
	@Override
	protected String TAG() {
		return TAG;
	}
	@Nullable @WorkerThread
	private JSONObject fetchJsonSync(@NonNull String url) {
		// Each call builds its own request; it runs synchronously on the calling thread.
		NetRequest netRequest = new NetRequest(3, url, 0, TAG);
		NetResult netResult = netRequest.sync();
		// Auth errors are registered before the result is logged and its JSON is returned.
		checkRegisterAuthError(netResult);

		Log.ve(TAG, netResult.success(), "fetchJsonSync", netResult);
		return netResult.getJSONObject();
	}
}
