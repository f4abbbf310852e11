/*
 * Base class for workout-sharing sites. Subclasses supply the site type, the upload logic and,
 * where needed, login. This class stores credentials, tokens and custom values in a
 * ShareSiteDataStore built from the context, keyed by getShareSiteType(). An upload runs as an
 * UploadTaskBase whose doUpload result and progress reach the caller's UploadListener, and a null
 * ShareSiteUploadError there means success. UploadErrorType names each upload outcome with a fixed
 * integer code and tells callers whether it may be retried, whether it should be kept for later,
 * and which message and analytics label go with it.
 */
package com.ralrevio.support.share;

import android.content.Context;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.support.R;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.stdworkout.StdWorkout;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;

public abstract class ShareSite {

	/**
	 * Log tag supplied by each subclass; deauthorize logs with it.
	 */
	protected abstract String TAG();

	/**
	 * Outcome of an upload attempt, SUCCESS included. Each constant carries an explicit code that
	 * fromCode matches instead of the ordinal, so the int mapping depends on the code values, not
	 * on declaration order.
	 */
	public enum UploadErrorType {
		AUTH_ERROR(0),				// Authentication error
		HTTP_ERROR(1),				// Error from server
		SITE_NOT_SUPPORT_UPLOADS(2), // Site does not support workout uploads
		IO_ERROR(3),				// Error communicating with server
		SERVER_ERROR(4),			// Server error
		URL_ERROR(5),				// Bad URL
		NO_NETWORK(6),				// No network
		SITE_NOT_SUPPORT_WORKOUT_TYPE(7),	// Site doesn't support this workout type 
		SITE_REQUIRES_LOCATIONS(8),
		SITE_REQUIRES_SPEED(9),
		SITE_REQUIRES_SPEED_GRADE_POWER_DISTANCE(10),
		COMPANION_APP_CONNECTED(11),
		SUCCESS(12),
		WAHOO_CLOUD_WORKOUT_SUMMARY_ID_MISSING(13),
		SKIP_UPLOAD(14),			// Upload to the site was skipped
		WAHOO_CLOUD_ID_MISSING(15),
		SKIP_NO_WORKOUT_UPLOAD_LOCK(16);
		
		private final int code;

		/**
		 * Cached once because values() returns a new array on every call; fromCode scans this
		 * copy.
		 */
		private static final UploadErrorType[] VALUES = UploadErrorType.values();
		
		private UploadErrorType(int code) {
			this.code = code;
		}

		/**
		 * True for every constant except the five SITE_NOT_SUPPORT_* and SITE_REQUIRES_* codes,
		 * which return false. SUCCESS and both skip codes also return true.
		 */
		public boolean allowRetryUpload() {
			switch (this) {
			case AUTH_ERROR:
				return true;
			case COMPANION_APP_CONNECTED:
				return true;
			case HTTP_ERROR:
				return true;
			case IO_ERROR:
				return true;
			case SERVER_ERROR:
				return true;
			case URL_ERROR:
				return true;
			case SUCCESS:
				return true;
			case SITE_NOT_SUPPORT_UPLOADS:
				return false;
			case SITE_NOT_SUPPORT_WORKOUT_TYPE:
				return false;
			case SITE_REQUIRES_LOCATIONS:
				return false;
			case SITE_REQUIRES_SPEED:
				return false;
			case SITE_REQUIRES_SPEED_GRADE_POWER_DISTANCE:
				return false;
			case WAHOO_CLOUD_ID_MISSING:
				return true;
			case SKIP_UPLOAD:
				return true;
			case NO_NETWORK:
				return true;
			case SKIP_NO_WORKOUT_UPLOAD_LOCK:
				return true;
			case WAHOO_CLOUD_WORKOUT_SUMMARY_ID_MISSING:
				return true;
			// Reached only if a constant is added without a case here; it asserts and treats the
			// new code as not retryable.
			default:
				Log.assert_(this);
				return false;
			}
		}

		/**
		 * Each case returns a string equal to the constant's name. Only an unlisted constant falls
		 * through to "ERROR", and unlike the other switches it does so without asserting.
		 */
		public String getAnalyticsString() {
			switch (this) {
			case SITE_NOT_SUPPORT_UPLOADS:
				return "SITE_NOT_SUPPORT_UPLOADS";
			case SITE_NOT_SUPPORT_WORKOUT_TYPE:
				return "SITE_NOT_SUPPORT_WORKOUT_TYPE";
			case SITE_REQUIRES_LOCATIONS:
				return "SITE_REQUIRES_LOCATIONS";
			case SITE_REQUIRES_SPEED:
				return "SITE_REQUIRES_SPEED";
			case SITE_REQUIRES_SPEED_GRADE_POWER_DISTANCE:
				return "SITE_REQUIRES_SPEED_GRADE_POWER_DISTANCE";
			case AUTH_ERROR:
				return "AUTH_ERROR";
			case COMPANION_APP_CONNECTED:
				return "COMPANION_APP_CONNECTED";
			case HTTP_ERROR:
				return "HTTP_ERROR";
			case IO_ERROR:
				return "IO_ERROR";
			case SERVER_ERROR:
				return "SERVER_ERROR";
			case URL_ERROR:
				return "URL_ERROR";
			case SUCCESS:
				return "SUCCESS";
			case WAHOO_CLOUD_ID_MISSING:
				return "WAHOO_CLOUD_ID_MISSING";
			case SKIP_UPLOAD:
				return "SKIP_UPLOAD";
			case NO_NETWORK:
				return "NO_NETWORK";
			case SKIP_NO_WORKOUT_UPLOAD_LOCK:
				return "SKIP_NO_WORKOUT_UPLOAD_LOCK";
			case WAHOO_CLOUD_WORKOUT_SUMMARY_ID_MISSING:
				return "WAHOO_CLOUD_WORKOUT_SUMMARY_ID_MISSING";
			default:
				return "ERROR";
			}
		}

		public int getCode() {
			return code;
		}

		/**
		 * Maps each outcome to a user-facing string resource ID. An unlisted constant asserts and
		 * yields 0, which is never a valid resource ID.
		 */
		public int getStringId() {
			switch (this) {
			case SITE_NOT_SUPPORT_UPLOADS:
				return R.string.The_site_does_not_support_uploads;
			case SITE_NOT_SUPPORT_WORKOUT_TYPE:
				return R.string.The_site_does_not_support_workout_type;
			case SITE_REQUIRES_LOCATIONS:
				return R.string.The_site_requires_location_data;
			case SITE_REQUIRES_SPEED:
				return R.string.The_site_requires_speed_data;
			case SITE_REQUIRES_SPEED_GRADE_POWER_DISTANCE:
				return R.string.The_site_requires_speed_grade_power_distance_data;
			case AUTH_ERROR:
				return R.string.Authentication_error;
			case COMPANION_APP_CONNECTED:
				return R.string.Uploads_disabled_while_companion_app_connected;
			case HTTP_ERROR:
				return R.string.Server_responded_with_error;
			case IO_ERROR:
				return R.string.Failed_to_communicate_with_server;
			case SERVER_ERROR:
				return R.string.Server_error;
			case URL_ERROR:
				return R.string.Bad_URL;
			case SUCCESS:
				return R.string.wahoo_cloud_forgot_password_success;
			case WAHOO_CLOUD_ID_MISSING:
				return R.string.Empty;
			case SKIP_UPLOAD:
				return R.string.Workout_share_site_skipped;
			case NO_NETWORK:
				return R.string.No_network;
			case SKIP_NO_WORKOUT_UPLOAD_LOCK:
				return R.string.Empty;
			case WAHOO_CLOUD_WORKOUT_SUMMARY_ID_MISSING:
				return R.string.The_workout_needs_to_be_synced_before_being_shares;
			default:
				Log.assert_(this);
				return 0;
			}
		}

		public boolean isSuccess() {
			return this == SUCCESS;
		}

		/**
		 * True only for NO_NETWORK, the workout-summary-ID-missing code and
		 * SKIP_NO_WORKOUT_UPLOAD_LOCK; every other code, SUCCESS included, returns false. This set
		 * differs from allowRetryUpload: AUTH_ERROR, for example, may be retried but is not
		 * persisted.
		 */
		public boolean persistUpload() {
			switch (this) {
			case NO_NETWORK:
				return true;
			case WAHOO_CLOUD_WORKOUT_SUMMARY_ID_MISSING:
				return true;
			case SITE_NOT_SUPPORT_UPLOADS:
				return false;
			case SITE_NOT_SUPPORT_WORKOUT_TYPE:
				return false;
			case SITE_REQUIRES_LOCATIONS:
				return false;
			case SITE_REQUIRES_SPEED:
				return false;
			case SITE_REQUIRES_SPEED_GRADE_POWER_DISTANCE:
				return false;
			case AUTH_ERROR:
				return false;
			case COMPANION_APP_CONNECTED:
				return false;
			case HTTP_ERROR:
				return false;
			case IO_ERROR:
				return false;
			case SERVER_ERROR:
				return false;
			case URL_ERROR:
				return false;
			case SUCCESS:
				return false;
			case WAHOO_CLOUD_ID_MISSING:
				return false;
			case SKIP_UPLOAD:
				return false;
			case SKIP_NO_WORKOUT_UPLOAD_LOCK:
				return true;
			default:
				Log.assert_(this);
				return false;
			}
		}

		/**
		 * Linear scan of VALUES over codes 0 to 16. fromCode(6) gives NO_NETWORK, while an unknown
		 * code such as 17 or -1 returns null, which callers must check.
		 */
		public static UploadErrorType fromCode(int code) {
			for (UploadErrorType error : VALUES) {
				if (error.code == code)
					return error;
			}
			return null;
		}
	}

	public interface AuthorizeListener {
		void onAuthorize(boolean success);
	}

	private final Context mContext;
	/**
	 * One data store per ShareSite instance; all credential, token, custom-value and auth-error
	 * accessors below delegate to it.
	 */
	private final ShareSiteDataStore mDataStore;

	public ShareSite(Context context) {
		mContext = context;
		mDataStore = new ShareSiteDataStore(context);
	}

	public boolean useExternalLoginActivity() {
		return false;
	}

	/**
	 * The default only asserts and never calls the listener, so a site offering username/password
	 * login must override it or the caller never hears back.
	 */
	public void authorize(String username, String password, AuthorizeListener authorizeListener) {
		Log.assert_("Unexpected call, need to override");
	}

	public void authorize(AuthorizeListener authorizeListener, String workoutName) {
		Log.assert_("Unexpected call, need to override");
	}

	/**
	 * The default asserts and returns an empty string; sites that need an authorize URL must
	 * override it, as with getRedirectUrl.
	 */
	public String getAuthorizeUrl() {
		Log.assert_("Unexpected call, need to override");
		return "";
	}

	/**
	 * Pass the HTTP response code of the result to the data store's auth error check
	 * 
	 * @param netResult
	 *            - network result, -1 is used if it has no HTTP return code.
	 */
	public void checkRegisterAuthError(NetResult netResult) {
		mDataStore.checkRegisterAuthError(getShareSiteType(), netResult.getHttpRspCode(-1));
	}

	/**
	 * Same check for callers that already hold the HTTP response code.
	 */
	public void checkRegisterAuthError(int httpRspCode) {
		mDataStore.checkRegisterAuthError(getShareSiteType(), httpRspCode);
	}

	/**
	 * Subclasses implement export and upload here and report through uploadListener.
	 */
	public abstract void checkExportAndUpload(StdWorkout stdWorkout, File externalFilesDir, UploadListener uploadListener);

	public void deauthorize() {
		Log.d(TAG(), "deauthorize");
		// Clears this site's stored data, keyed by the type's integer code rather than the type
		// object that the other data-store calls pass.
		mDataStore.delete(getShareSiteType().getCode());
	}

	/**
	 * Background upload: onBackground runs doUpload, and the ShareSiteUploadError it returns
	 * decides in onComplete whether the listener gets onUploadSuccess (null) or onUploadFailed
	 * (non-null). A null listener is tolerated in every callback.
	 */
	protected abstract static class UploadTaskBase extends AsyncTask<Void, Integer, ShareSiteUploadError> {

		private final StdWorkoutId mStdWorkoutId;
		private final ShareSiteType mShareSiteType;
		private final UploadListener mListener;

		/**
		 * Stays null unless doUpload calls setSiteWorkoutId; onComplete passes it unchanged to
		 * onUploadSuccess.
		 */
		private String mSiteWorkoutId = null;

		public UploadTaskBase(String logTag, ShareSiteType shareSiteType, StdWorkoutId stdWorkoutId, UploadListener listener) {
			super(logTag, "UploadTask");
			mShareSiteType = shareSiteType;
			mStdWorkoutId = stdWorkoutId;
			mListener = listener;
		}

		public StdWorkoutId getStdWorkoutId() {
			return mStdWorkoutId;
		}

		protected abstract ShareSiteUploadError doUpload();

		/**
		 * Final, so subclasses put their work only in doUpload.
		 */
		@Override
		protected final ShareSiteUploadError onBackground(Void[] params) {
			return doUpload();
		}

		@Override
		protected void onComplete(ShareSiteUploadError error, boolean wasCancelled) {
			// A null error takes the success path. wasCancelled is not consulted.
			if (error == null) {
				Log.d(TAG(), "onComplete OK");
				if (mListener != null) {
					mListener.onUploadSuccess(mStdWorkoutId, mShareSiteType, mSiteWorkoutId);
				}
			} else {
				Log.e(TAG(), "onComplete", error);
				if (mListener != null) {
					mListener.onUploadFailed(mStdWorkoutId, mShareSiteType, error);
				}
			}
		}

		@Override
		protected final void onProgressUpdate(Integer... progress) {
			if (mListener != null) {
				mListener.onUploadProgress(mStdWorkoutId, mShareSiteType, progress[0]);
			}
		}

		/**
		 * Call from doUpload before returning a null error so the site's own workout ID reaches
		 * onUploadSuccess.
		 */
		protected void setSiteWorkoutId(String siteWorkoutId) {
			Log.d(TAG(), "setSiteWorkoutId", siteWorkoutId);
			mSiteWorkoutId = siteWorkoutId;
		}

	}
	
	public boolean isAuthorized() {
		return mDataStore.isAuthorized(getShareSiteType());
	}

	/**
	 * Get username from data store
	 */
	public String getUsername() {
		return mDataStore.getUsername(getShareSiteType());
	}

	/**
	 * Set username and password in data store
	 */
	public void setUsernamePassword(String username, String password) {
		mDataStore.setUsernamePassword(getShareSiteType(), username, password);
	}

	/**
	 * Get password from data store
	 */
	public String getPassword() {
		return mDataStore.getPassword(getShareSiteType());
	}

	public final String getAccessToken() {
		return mDataStore.getAccessToken(getShareSiteType());
	}

	/**
	 * Set access token in data store
	 */
	public final void setAccessToken(String accessToken) {
		mDataStore.setAccessToken(getShareSiteType(), accessToken);
	}

	/**
	 * Get refresh token from data store
	 */
	public final String getRefreshToken() {
		return mDataStore.getRefreshToken(getShareSiteType());
	}

	/**
	 * Set access token and refresh token in data store
	 */
	public final void setAccessToken(String accessToken, String refreshToken) {
		mDataStore.setAccessToken(getShareSiteType(), accessToken, refreshToken);
	}

	/**
	 * Site-specific key/value storage for settings other than username, password and tokens,
	 * looked up by site type plus key.
	 */
	public final String getCustom(String key) {
		return mDataStore.getValue(getShareSiteType(), key);
	}

	public final void setCustom(String key, String value) {
		mDataStore.setValue(getShareSiteType(), key, value);
	}
	
	/**
	 * Unlike the other accessors, the cloud ID is read and written without passing the site type.
	 */
	public CloudId getCloudId() {
		return mDataStore.getCloudId();
	}

	public void setCloudId(CloudId cloudId) {
		mDataStore.setCloudId(cloudId);
	}
	
	public int getAuthErrorCount() {
		return mDataStore.getAuthErrorCount(getShareSiteType());
	}

	@Override
	public String toString() {
		return "ShareSite [" + getShareSiteType() + "]";
	}
	
	protected Context getContext() {
		return mContext;
	}
	
	/**
	 * Every data-store lookup above uses this value, so it should not change for an instance.
	 */
	public abstract ShareSiteType getShareSiteType();
	
	/**
	 * @return oauth redirect url, subclasses using oauth must override
	 */
	public String getRedirectUrl() {
		Log.assert_("Unexpected call, need to override");
		return "";
	}
	
	/**
	 * Creates the file that will be used to export the workout contents and be uploaded to the share site.
	 * @param stdWorkout
	 * @param externalFilesDir
	 * @param extension
	 * @return file in the given directory named in the format of yyyyMMdd_HHmmss_WorkoutNum.extension
	 */
	public static File createExportFile(StdWorkout stdWorkout, File externalFilesDir, String extension) {
		// The name is the start time, an underscore, the workout number, a dot and the extension.
		// For workout 42 and extension "fit" it is <yyyyMMdd_HHmmss>_42.fit. Pass the extension
		// without a leading dot, or the name gets two. Only a File path is built; nothing is
		// written to disk.
		int workoutNum = stdWorkout.getStdWorkoutId().getWorkoutNum();
		String fileName = stdWorkout.getStartTime().format("yyyyMMdd_HHmmss") + "_" + workoutNum;
		fileName += "." + extension;
		return new File(externalFilesDir, fileName);
	}

	/**
	 * UploadTaskBase calls onUploadSuccess, onUploadProgress and onUploadFailed; it does not call
	 * onExportProgress.
	 */
	public interface UploadListener {

		void onUploadSuccess(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType, String siteWorkoutId);
		
		void onExportProgress(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType, int progress);
		
		void onUploadProgress(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType, int progress);

		void onUploadFailed(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType, ShareSiteUploadError rspCode);

	}
}
