package com.ralrevio.support.share;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.encrypt.EncryptionHelper;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.database.StdCfgUser;
import com.ralrevio.support.intents.LocalIntentListener;

import java.io.File;
import java.net.HttpURLConnection;

import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Container for persisting ShareSite authentication details, encrypted, to Prefs.
 *  
 * Persists authentication details as 
 * <ul><li>Username/Password
 * <li>Or access token (optionally with a refresh token)</ul>
 */
public class ShareSiteDataStore {

	private static final String TAG = "ShareSiteDataStore";

	private static final String USERNAME = "username";

	private static final String PASSWORD = "password";

	private static final String ACCESS_TOKEN = "accessToken";

	private static final String REFRESH_TOKEN = "refreshToken";

	private static final String AUTH_ERROR_COUNT = "auth_error_count";

	private static final String CLOUD_SERVER_TYPE = "cloud_server_type";

	private static final String USER_ID = "user_id";

	@NonNull
	private final Context mContext;

	@NonNull
	private final SparseArray<Prefs> mSitePrefs = new SparseArray<>();

	/**
	 * Per-site Prefs are created lazily by getPrefs and cached for the life of this instance.
	 */
	public ShareSiteDataStore(@NonNull Context context) {
		mContext = context;
	}

	/**
	 * Checks the status code of a service response and if an auth error then registers it.
	 * 
	 * If the status code is successful it clears the auth error count.
	 * 
	 * @param shareSiteType site type
	 * @param sc status code returned by a service
	 */
	public void checkRegisterAuthError(@NonNull ShareSiteType shareSiteType, int sc) {
		// 2xx successes clear the count and 400/401/403/407 add one error; any other code, such as
		// 404 or 500, leaves the count unchanged.
		switch (sc) {
		case HttpURLConnection.HTTP_CREATED:
		case HttpURLConnection.HTTP_ACCEPTED:
		case HttpURLConnection.HTTP_OK:
		case HttpURLConnection.HTTP_NO_CONTENT:
			resetAuthErrorCount(shareSiteType);
			break;
		case HttpURLConnection.HTTP_FORBIDDEN:
		case HttpURLConnection.HTTP_PROXY_AUTH:
		case HttpURLConnection.HTTP_BAD_REQUEST:
		case HttpURLConnection.HTTP_UNAUTHORIZED:
			registerAuthError(shareSiteType);
			break;
		}
	}

	/**
	 * Removes all authentication details (if any) for the {@link ShareSiteType}.
	 * 
	 * @param shareSiteCode ShareSiteType code
	 * @return true it if made any change
	 */
	public boolean delete(int shareSiteCode) {
		final Prefs prefs = getPrefs(shareSiteCode);

		// Nothing stored means nothing to clear, so no DEL broadcast is sent and false is
		// returned.
		if (prefs.getAll().size() > 0) {
			prefs.clearAll();
			Listener.notifyDel(mContext, shareSiteCode);
			return true;
		} else {
			return false;
		}
	}

	//***********************************************************************************************
	// EXPORT/IMPORT
	//***********************************************************************************************

	/**
	 * Exports the decrypted authentication details of all sites to the {@link File}.
	 * This {@link File} is very sensitive as it holds the credentials unencrypted!!!
	 * 
	 * @param file destination {@link File}
	 */
	public void exportToFile(@NonNull File file) {
		Log.v(TAG, "exportToFile", file);
		try {
			// Every site gets an entry, possibly empty. An access token takes precedence over
			// username/password, and the file keys "un"/"pw" differ from the pref keys;
			// importFromFile reads the same layout.
			final JSONObject json = new JSONObject();

			// 0: { 	un :
			//			pw :
			// 				OR
			//			accessToken:
			// 			refreshToken : }

			for (ShareSiteType site : ShareSiteType.VALUES) {
				final JSONObject siteJson = new JSONObject();
				json.put("" + site.getCode(), siteJson);

				final String accessToken = getAccessToken(site);

				if (accessToken != null) {
					final String refreshToken = getRefreshToken(site);

					if (refreshToken != null) {
						Log.v(TAG, "exportToFile", site, "accessToken/refreshToken");
						siteJson.put(ACCESS_TOKEN, accessToken);
						siteJson.put(REFRESH_TOKEN, refreshToken);
					} else {
						Log.v(TAG, "exportToFile", site, "accessToken");
						siteJson.put(ACCESS_TOKEN, accessToken);
					}
				} else {
					final String username = getUsername(site);
					final String password = getPassword(site);

					if (username != null && password != null) {
						Log.v(TAG, "exportToFile", site, "un/pw");
						siteJson.put("un", username);
						siteJson.put("pw", password);
					} else {
						Log.e(TAG, "exportToFile", site, "none");
					}
				}

			}

			JsonHelper.writeToFile(json, file);
		} catch (JSONException e) {
			// A JSONException here means the file is not written at all.
			Log.e(TAG, "exportToFile JSONException", e);
			e.printStackTrace();
		}
	}

	/**
	 * Returns the decrypted access token or null if it could not be retrieved.
	 * 
	 * @param shareSiteType site type
	 * @return access token or null
	 */
	@Nullable
	public String getAccessToken(@NonNull ShareSiteType shareSiteType) {
		return getAccessToken(shareSiteType.getCode());
	}

	/**
	 * Returns the decrypted access token or null if it could not be retrieved.
	 * 
	 * @param shareSiteCode site code
	 * @return access token or null
	 */
	@Nullable
	public String getAccessToken(int shareSiteCode) {
		final Prefs prefs = getPrefs(shareSiteCode);
		return getValue(prefs, ACCESS_TOKEN);
	}

	/**
	 * @param shareSiteType site type
	 * @return the number of auth errors since last successful service call
	 */
	public int getAuthErrorCount(@NonNull ShareSiteType shareSiteType) {
		final Prefs prefs = getPrefs(shareSiteType.getCode());

		return prefs.getInt(AUTH_ERROR_COUNT, 0);
	}

	/**
	 * @return the total number of auth errors since last successful service call
	 */
	public int getAuthErrorCount() {
		// Sum over all site types, so a reset on one site can still leave this above zero.
		int authErrorCount = 0;
		for (ShareSiteType shareSiteType : ShareSiteType.VALUES) {
			authErrorCount += getAuthErrorCount(shareSiteType);
		}
		return authErrorCount;
	}

	/**
	 * @return all authorized {@link ShareSiteType}s
	 */
	@NonNull
	public Array<ShareSiteType> getAuthorizedSites() {
		return getAuthorizedSites(true, false);
	}

	/**
	 * @param includeStCl include the Wahoo cloud site 
	 * @param onlyAutoUpload only include sites set to auto-upload
	 * @return the ordered list of authorized {@link ShareSiteType}s
	 */
	@NonNull
	public Array<ShareSiteType> getAuthorizedSites(boolean includeStCl, boolean onlyAutoUpload) {
		// Order follows ShareSiteType.VALUES. WAHOO_CLOUD is skipped only when includeStCl is
		// false.
		final Array<ShareSiteType> elemnts = new Array<>();

		final ShareSiteType[] shareSiteTypes = ShareSiteType.VALUES;

		for (ShareSiteType shareSiteType : shareSiteTypes) {

			if (!isAuthorized(shareSiteType)) {
				continue;
			}

			if (includeStCl || shareSiteType != ShareSiteType.WAHOO_CLOUD) {
				if (onlyAutoUpload && !StdCfgUser.isAutoUploadEnabled(shareSiteType)) {
					Log.w(TAG, "getAuthorizedSites auto-upload disabled", shareSiteType);
				} else {
					elemnts.add(shareSiteType);
				}
			}
		}

		return elemnts;
	}

	/**
	 * @return the ordered list of authorized {@link ShareSiteType}s that have auto-upload enabled
	 */
	@NonNull
	public Array<ShareSiteType> getAutoEnabledAuthorizedSites() {
		return getAuthorizedSites(true, true);
	}

	/**
	 * @return the persisted CloudId, or null if there is no user id or access token
	 */
	@Nullable
	public CloudId getCloudId() {
		final Prefs prefs = getPrefs(ShareSiteType.WAHOO_CLOUD.getCode());

		// Integer.MIN_VALUE is the "never stored" sentinel for the user id.
		final int clSiteUserId = prefs.getInt(USER_ID, Integer.MIN_VALUE);
		if (clSiteUserId != Integer.MIN_VALUE) {
			final int clSiteServerTypeCode = prefs.getInt(CLOUD_SERVER_TYPE, Integer.MIN_VALUE);
			// A missing or unknown server type code falls back to PRODUCTION.
			KCloudServerType clSiteServerType = KCloudServerType.Companion.fromCode(
				clSiteServerTypeCode,
				KCloudServerType.PRODUCTION
			);
			final String clSiteAccessToken = getValue(prefs, ACCESS_TOKEN);
			// An access token that is missing or fails to decrypt yields null even when a user id
			// is stored.
			if (clSiteAccessToken != null) {
				return new CloudId(clSiteUserId, clSiteAccessToken, clSiteServerType);
			}
		}

		return null;
	}

	/**
	 * Persists a new CloudId.
	 * 
	 * @param newAuthedClId new authed CloudId to persist
	 */
	public void setCloudId(@NonNull CloudId newAuthedClId) {
		final CloudId oldClId = getCloudId();

		// An unchanged CloudId writes nothing and sends no broadcast.
		if (oldClId != null && oldClId.equals(newAuthedClId)) {
			return;
		}

		Log.d(TAG, "setCloudId", newAuthedClId);

		final Prefs prefs = getPrefs(ShareSiteType.WAHOO_CLOUD.getCode());
		// User id and server type are written before the token, so a NEW/SET broadcast from
		// setAccessToken sees the complete CloudId.
		prefs.putInt(USER_ID, newAuthedClId.getUserClIdInt());
		prefs.putInt(CLOUD_SERVER_TYPE, newAuthedClId.getCloudServerType().getCode());
		setAccessToken(ShareSiteType.WAHOO_CLOUD, newAuthedClId.getAccessToken());
	}

	/**
	 * Returns the user password for the {@link ShareSiteType} or null.
	 * 
	 * @param shareSiteType site type
	 * @return password or null
	 */
	public String getPassword(@NonNull ShareSiteType shareSiteType) {
		return getPassword(shareSiteType.getCode());
	}

	/**
	 * Returns the user password for the {@link ShareSiteType} or null.
	 * 
	 * @param shareSiteCode ShareSiteType code
	 * @return password or null
	 */
	public String getPassword(int shareSiteCode) {
		final Prefs prefs = getPrefs(shareSiteCode);
		return getValue(prefs, PASSWORD);
	}

	/**
	 * Returns the OAuth 2.0 refresh token for the {@link ShareSiteType} or null.
	 * 
	 * @param shareSiteType site type
	 * @return refresh token or null
	 */
	@Nullable
	public String getRefreshToken(@NonNull ShareSiteType shareSiteType) {
		final Prefs prefs = getPrefs(shareSiteType.getCode());
		return getValue(prefs, REFRESH_TOKEN);
	}

	/**
	 * Returns the user username for the {@link ShareSiteType} or null.
	 * 
	 * @param shareSiteType site type
	 * @return username or null
	 */
	public String getUsername(@NonNull ShareSiteType shareSiteType) {
		return getUsername(shareSiteType.getCode());
	}

	/**
	 * Returns the user username for the {@link ShareSiteType} or null.
	 * 
	 * @param shareSiteCode ShareSiteType code
	 * @return username or null
	 */
	public String getUsername(int shareSiteCode) {
		final Prefs prefs = getPrefs(shareSiteCode);
		return getValue(prefs, USERNAME);
	}

	/**
	 * Gets a Value persisted in the {@link Prefs} for the {@link ShareSiteType}.
	 * 
	 * @param shareSiteType site type
	 * @param name access token name
	 * @return value for name or null
	 */
	@Nullable
	public String getValue(@NonNull ShareSiteType shareSiteType, @NonNull String name) {
		final Prefs prefs = getPrefs(shareSiteType.getCode());
		return getValue(prefs, name);
	}

	/**
	 * Imports authentication details from a {@link File} written by {@link #exportToFile(File)}.
	 * 
	 * @param file {@link File} to import from
	 */
	public void importFromFile(@NonNull File file) {
		Log.v(TAG, "importFromFile", file);
		if (!file.exists()) {
			Log.w(TAG, "importFromFile no file");
			return;
		}
		final JSONObject json = JsonHelper.fromFile(file);
		if (json == null) {
			Log.w(TAG, "importFromFile no json");
			return;
		}

		for (ShareSiteType site : ShareSiteType.VALUES) {

			final JSONObject siteJson = json.optJSONObject("" + site.getCode());

			if (siteJson == null) {
				Log.v(TAG, "importFromFile", site, "no json");
				continue;
			}

			// Empty strings are treated as absent, matching the "" default of optString.
			final String accessToken = siteJson.optString(ACCESS_TOKEN, "");
			if (!accessToken.isEmpty()) {
				// -- ACCESS TOKEN --
				final String refreshToken = siteJson.optString(REFRESH_TOKEN, "");
				if (!refreshToken.isEmpty()) {
					Log.v(TAG, "importFromFile", site, "accessToken/refreshToken");
					// Import goes through the normal setters, so values are re-encrypted with this
					// device's key and listeners are notified.
					setAccessToken(site, accessToken, refreshToken);
				} else {
					Log.v(TAG, "importFromFile", site, "accessToken");
					setAccessToken(site, accessToken);
				}
			} else {
				// -- USERNAME + PASSWORD --
				final String username = siteJson.optString("un", "");
				final String password = siteJson.optString("pw", "");
				if (!username.isEmpty() && !password.isEmpty()) {
					Log.v(TAG, "importFromFile", site, "un/pw");
					setUsernamePassword(site, username, password);
				} else {
					Log.v(TAG, "importFromFile", site, "none");
				}
			}
		}
	}

	/**
	 * @param shareSiteType site type
	 * @return true if authorization credentials (username/password or access token) have been stored.
	 */
	public boolean isAuthorized(@NonNull ShareSiteType shareSiteType) {
		return isAuthorized(shareSiteType.getCode());
	}

	/**
	 * @param siteCode ShareSiteType
	 * @return true if authorization credentials (username/password or access token) have been stored.
	 */
	public boolean isAuthorized(int siteCode) {
		// Only key presence is checked; values are not decrypted here.
		if (hasAccessToken(siteCode)) {
			return true;
		} else if (hasUsername(siteCode) && hasPassword(siteCode)) {
			return true;
		}
		return false;
	}

	/**
	 * Registers that there was an authentication failure for the {@link ShareSiteType}.
	 * 
	 * @param shareSiteType - the site.
	 */
	public void registerAuthError(@NonNull ShareSiteType shareSiteType) {
		final Prefs prefs = getPrefs(shareSiteType.getCode());

		int count = prefs.getInt(AUTH_ERROR_COUNT, 0);
		count += 1;

		Log.v(TAG, "registerAuthError", shareSiteType, "count=" + count);

		// The count is written before notifying, so the total passed to listeners includes this
		// error.
		prefs.putInt(AUTH_ERROR_COUNT, count);

		// Only the 0 to 1 transition is broadcast; later errors on the same site only update the
		// stored count.
		if (count == 1) {
			Listener.notifyAuthErrorChanged(mContext, shareSiteType.getCode(), true, getAuthErrorCount());
		}
	}

	/**
	 * Resets the auth error count to 0 for the {@link ShareSiteType}.
	 * 
	 * @param shareSiteType site type
	 */
	public void resetAuthErrorCount(@NonNull ShareSiteType shareSiteType) {
		final Prefs prefs = getPrefs(shareSiteType.getCode());

		final int count = prefs.getInt(AUTH_ERROR_COUNT, 0);

		// Always writes 0, but broadcasts only when the previous count was above zero.
		prefs.putInt(AUTH_ERROR_COUNT, 0);

		if (count > 0) {

			Log.v(TAG, "resetAuthErrorCount", shareSiteType);

			Listener.notifyAuthErrorChanged(mContext, shareSiteType.getCode(), false, getAuthErrorCount());
		}
	}

	/**
	 * Persists the encrypted access token for the {@link ShareSiteType} to {@link Prefs}.
	 * 
	 * @param shareSiteType - {@link ShareSiteType}
	 * @param accessToken OAuth 2.0 access token.
	 */
	public void setAccessToken(@NonNull ShareSiteType shareSiteType, @NonNull String accessToken) {
		setAccessToken(shareSiteType, accessToken, null);
	}

	/**
	 * Persists the encrypted access token for the {@link ShareSiteType} to {@link Prefs}.
	 * Optionally persists the refresh token also.
	 * 
	 * @param shareSiteType - {@link ShareSiteType}
	 * @param newAccessToken - OAuth 2.0 access token.
	 * @param newRefreshToken OAuth 2.0 refresh token (can be null).
	 * @return true it made any change
	 */
	public boolean setAccessToken(@NonNull ShareSiteType shareSiteType, @NonNull String newAccessToken, @Nullable String newRefreshToken) {
		boolean changed = false;

		final int shareSiteCode = shareSiteType.getCode();

		// The current token is read decrypted. If decryption fails it reads as null, so the token
		// is rewritten and NEW is sent rather than SET.
		final String currAccessToken = getAccessToken(shareSiteType);

		final Prefs prefs = getPrefs(shareSiteCode);

		if (currAccessToken == null || !currAccessToken.equals(newAccessToken)) {
			Log.d(TAG, "setAccessToken", shareSiteType);
			changed |= setValue(prefs, ACCESS_TOKEN, newAccessToken);
		}

		// A null refresh token leaves any stored refresh token in place rather than clearing it.
		if (newRefreshToken != null) {
			final String currRefreshToken = getRefreshToken(shareSiteType);
			if (currRefreshToken == null || !currRefreshToken.equals(newRefreshToken)) {
				Log.d(TAG, "setRefreshToken", shareSiteType);
				changed |= setValue(prefs, REFRESH_TOKEN, newRefreshToken);
			}
		}

		// Storing a token counts as a successful auth, so errors are cleared even when nothing
		// changed.
		resetAuthErrorCount(shareSiteType);

		if (changed) {
			// NEW versus SET depends only on whether an access token was readable before this
			// call.
			if (currAccessToken == null) {
				Listener.notifyNew(mContext, shareSiteCode);
			} else {
				Listener.notifySet(mContext, shareSiteCode);
			}
		}

		return changed;
	}

	/**
	 * Persists the encrypted User Name and Password for the {@link ShareSiteType} to {@link Prefs}.
	 * If either the user name or password is missing or different the change is persisted and
	 * listeners are notified.
	 * 
	 * @param shareSiteType - {@link ShareSiteType}
	 * @param username - user username.
	 * @param password - user password.
	 */
	public void setUsernamePassword(@NonNull ShareSiteType shareSiteType, @NonNull String username, @NonNull String password) {
		final int shareSiteCode = shareSiteType.getCode();

		final String currUsername = getUsername(shareSiteType);
		final String currPassword = getPassword(shareSiteType);

		// Both values are rewritten if either differs, so they stay a consistent pair.
		if (currUsername == null || currPassword == null || !currUsername.equals(username) || !currPassword.equals(password)) {
			Log.d(TAG, "setUsernamePassword", shareSiteType);

			final Prefs prefs = getPrefs(shareSiteCode);

			final String etUsername = encrypt(username);
			final String etPassword = encrypt(password);
			if (etUsername == null || etPassword == null) {
				return;
			}

			prefs.putString(USERNAME, etUsername);
			prefs.putString(PASSWORD, etPassword);

			// Unlike setAccessToken, the error count is reset only when the credentials actually
			// changed.
			resetAuthErrorCount(shareSiteType);

			// NEW versus SET depends only on whether a username was readable before.
			if (currUsername == null) {
				Listener.notifyNew(mContext, shareSiteCode);
			} else {
				Listener.notifySet(mContext, shareSiteCode);
			}
		}
	}

	/**
	 * Sets a Value to be persisted to the {@link Prefs} for the {@link ShareSiteType}.
	 * 
	 * @param shareSiteType site type
	 * @param name name associated with value
	 * @param value value to be persisted
	 * @return true it made any change
	 */
	public boolean setValue(@NonNull ShareSiteType shareSiteType, @NonNull String name, @NonNull String value) {
		final Prefs prefs = getPrefs(shareSiteType.getCode());
		return setValue(prefs, name, value);
	}

	//***********************************************************************************************
	// LISTENERS
	//***********************************************************************************************

	public static class Listener extends LocalIntentListener {

		private static final String PREFIX = "com.ralrevio.support.share.ShareSiteDataStore.";

		public static void notifyAuthErrorChanged(@Nullable Context context, int shareSiteCode, boolean isFirst, int authErrorCount) {
			// Extras are [site code, isFirst as 1/0, total auth error count across all sites].
			sendLocalBroadcast(context,
					createIntegerIntent(AUTH_ERROR_CHANGED, shareSiteCode, (isFirst ? 1 : 0), authErrorCount));
		}

		// -----------------------------------------------------------------------------------------

		private static void notifyDel(@Nullable Context context, int shareSiteCode) {
			sendLocalBroadcast(context, createIntegerIntent(DEL, shareSiteCode));
		}

		private static void notifyNew(@Nullable Context context, int shareSiteCode) {
			sendLocalBroadcast(context, createIntegerIntent(NEW, shareSiteCode));
		}

		private static void notifySet(@Nullable Context context, int shareSiteCode) {
			sendLocalBroadcast(context, createIntegerIntent(SET, shareSiteCode));
		}

		// -----------------------------------------------------------------------------------------

		private static final String SET = PREFIX + "SET";

		private static final String DEL = PREFIX + "DEL";

		private static final String NEW = PREFIX + "NEW";

		private static final String AUTH_ERROR_CHANGED = PREFIX + "AUTH_ERROR_CHANGED";

		@Override
		protected final void populateFilter(@NonNull IntentFilter filter) {
			filter.addAction(SET);
			filter.addAction(DEL);
			filter.addAction(NEW);
			filter.addAction(AUTH_ERROR_CHANGED);
		}

		@Override
		protected final void onReceive(@NonNull String action, @NonNull Intent intent) {
			// An unknown site code falls through to the failure log, so no callback is made.
			switch (action) {
			case SET:
				final ShareSiteType setShareSiteType = ShareSiteType.fromCode(extractIntegers(intent)[0]);
				if (setShareSiteType != null) {
					onAuthSet(setShareSiteType);
					onAuthChanged(setShareSiteType);
					return;
				}
				break;
			case DEL:
				final ShareSiteType delShareSiteType = ShareSiteType.fromCode(extractIntegers(intent)[0]);
				if (delShareSiteType != null) {
					onAuthDel(delShareSiteType);
					onAuthChanged(delShareSiteType);
					return;
				}
				break;
			case NEW:
				// NEW also fires onAuthSet, so subscribers to set events see first-time
				// authorizations too.
				final ShareSiteType newShareSiteType = ShareSiteType.fromCode(extractIntegers(intent)[0]);
				if (newShareSiteType != null) {
					onAuthNew(newShareSiteType);
					onAuthSet(newShareSiteType);
					onAuthChanged(newShareSiteType);
					return;
				}
				break;
			case AUTH_ERROR_CHANGED:
				final int[] ints = extractIntegers(intent);
				if (ints.length >= 3) {
					final int shareSiteCode = ints[0];
					// The stored count is reduced to a flag here, so it is true while any site
					// still has errors, even right after this site was reset.
					final boolean isFirst = (ints[1] > 0);
					final boolean hasAuthError = (ints[2] > 0);

					final ShareSiteType authErrShareSiteType = ShareSiteType.fromCode(shareSiteCode);
					if (authErrShareSiteType != null) {
						onAuthErrorChanged(authErrShareSiteType, isFirst, hasAuthError);
						return;
					}
				}
				break;
			}
			Log.e(TAG, "onReceive", action, "FAILED");
		}

		// -----------------------------------------------------------------------------------------

		protected void onAuthNew(@NonNull ShareSiteType shareSiteType) {
		}

		protected void onAuthSet(@NonNull ShareSiteType shareSiteType) {
		}

		protected void onAuthDel(@NonNull ShareSiteType shareSiteType) {
		}

		protected void onAuthChanged(@NonNull ShareSiteType shareSiteType) {
		}

		protected void onAuthErrorChanged(ShareSiteType shareSiteType, boolean isFirst, boolean hasAuthError) {
		}

	}

	//***********************************************************************************************
	// PRIVATE
	//***********************************************************************************************

	@Nullable
	private SecretKey getSecretKey() {
		try {
			// The key is persisted under the alias TAG, so all sites share one key. Any failure
			// yields null, and callers fall back without throwing.
			return EncryptionHelper.getPersistentSecretKey(mContext, TAG);
		} catch (Exception e) {
			Log.e(TAG, "getSecretKey Exception", e);
			Log.assert_(e.getMessage());
			return null;
		}
	}

	@NonNull
	private Prefs getPrefs(int shareSiteCode) {
		Prefs prefs = mSitePrefs.get(shareSiteCode);

		if (prefs == null) {
			// One prefs file per site, e.g. site code 3 uses "ShareSiteDataStore-3".
			final String name = TAG + "-" + shareSiteCode;
			prefs = new Prefs(mContext, name);
			mSitePrefs.put(shareSiteCode, prefs);
		}

		return prefs;
	}

	private boolean hasAccessToken(int shareSiteCode) {
		final Prefs prefs = getPrefs(shareSiteCode);
		return prefs.contains(ACCESS_TOKEN);
	}

	private boolean hasUsername(int shareSiteCode) {
		final Prefs prefs = getPrefs(shareSiteCode);
		return prefs.contains(USERNAME);
	}

	private boolean hasPassword(int shareSiteCode) {
		final Prefs prefs = getPrefs(shareSiteCode);
		return prefs.contains(PASSWORD);
	}

	@Nullable
	private String getValue(@NonNull Prefs prefs, @NonNull String name) {
		final String etValue = prefs.getString(name);
		if (etValue != null) {
			return decrypt(etValue);
		} else {
			return null;
		}
	}

	private boolean setValue(@NonNull Prefs prefs, @NonNull String name, @NonNull String value) {
		final String etValue = encrypt(value);
		return etValue != null && prefs.putString(name, etValue);
	}

	/**
	 * Without a key or on failure, null is returned and callers store nothing.
	 */
	@Nullable
	private String encrypt(String value) {
		final SecretKey secretKey = getSecretKey();
		if (secretKey == null) {
			Log.e(TAG, "encrypt getSecretKey FAILED");
			return null;
		}

		try {
			return EncryptionHelper.encrypt(secretKey, value);
		} catch (Exception e) {
			Log.e(TAG, "encrypt Exception", e);
			Log.assert_(e.getMessage());
			return null;
		}
	}

	@Nullable
	private String decrypt(@NonNull String etValue) {
		final SecretKey secretKey = getSecretKey();
		if (secretKey == null) {
			Log.e(TAG, "decrypt getSecretKey FAILED");
			return null;
		}

		try {
			return EncryptionHelper.decrypt(secretKey, etValue);
		} catch (Exception e) {
			Log.e(TAG, "decrypt Exception", e);
			e.printStackTrace();
			StdAnalyticsManager.trackError(e, null);
			return null;
		}
	}

}
