/*
 * Read-only client for a trail site: it signs in by looking up the user by email, then downloads
 * the user's route list as JSON and single trails as GPX. Uploads are refused. Authorization runs
 * on an AsyncTask that stores the credentials only after the lookup returns a user with an id. The
 * user id is fetched on first need and cached until deauthorize. Every network call is
 * synchronous, asserts a worker thread, goes through MyNetRequest for its headers, and passes its
 * result to checkRegisterAuthError.
 */
package com.ralrevio.support.share;

import android.content.Context;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetRequest;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.connector.util.net.UrlBuilder;
import com.ralrevio.crux.utility.crypto.CruxCryptoSecret;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SingleTracksClient extends ShareSite {

    private final static String TAG = "SingleTracksClient";

    private static final String API_BASE_URL = "https://trailapi-trail-test-v1.p.rapidapi.com";

    private static final String USER_LOOKUP_URL = API_BASE_URL + "/user/lookup/";

    private static final String USER_MAPS_URL = API_BASE_URL + "/user/%s/maps/";

    private static final String GPX_URL = API_BASE_URL + "/trails/map/%s/gpx/";

    /**
     * Cached user id. Read it through getUserId, which fills it on first use; deauthorize clears
     * it.
     */
    private String mUserId_DoNotUserDirectly = null;

    public SingleTracksClient(Context context) {
        super(context);
    }

    @Override
    public void authorize(String username, String password, ShareSite.AuthorizeListener authorizeListener) {
        new AuthorizeTask(username, password, authorizeListener).start();
    }

    @Override
    public void checkExportAndUpload(StdWorkout stdWorkout, File dstFitFile, ShareSite.UploadListener uploadListener) {
        Log.assert_("Site does not support uploads");
        if (uploadListener != null) {
            uploadListener.onUploadFailed(stdWorkout.getStdWorkoutId(), getShareSiteType(), ShareSiteUploadError.SITE_NOT_SUPPORT_UPLOADS);
        }
    }

    @Override
    public void deauthorize() {
        super.deauthorize();
        // Clearing the cache means the next fetch looks the user up again rather than reusing the
        // previous account's id.
        mUserId_DoNotUserDirectly = null;
    }

    /**
     * Downloads one trail's GPX into dstGpxFile, staging it in a temp file named after the trail
     * id (id 42 uses "42.gpx"), with two retry attempts. The NetResult is returned whatever its
     * outcome.
     */
    public NetResult fetchRouteSync(long wawhaTrailId, File dstGpxFile) {
        ThreadChecker.assertWorker();

        Log.v(TAG, "fetchRouteSync", wawhaTrailId);

        // Formatting with the US locale keeps the id in ASCII digits whatever the device locale
        // is.
        final String url = String.format(LocaleUtils.US, GPX_URL, wawhaTrailId);

        NetRequest netRequest = new MyNetRequest(
                3,
                url,
                2) {

            @Override
            protected File getOutputFile() {
                return dstGpxFile;
            }

            @Override
            protected File getOutputTmpFile() {
                return StdFileManager.get().getTmpFile(TAG, wawhaTrailId + ".gpx");
            }
        };

        final NetResult netResult = netRequest.executeSync();
        checkRegisterAuthError(netResult);
        return netResult;
    }

    /**
     * Download the routes from the site.
     *
     * @return output file, null if the request has FAILED
     */
    public File fetchRoutesSync() {
        ThreadChecker.assertWorker();
        // On the first call, resolving the user id may itself make a lookup request.
        String userId = getUserId();
        if (userId == null) {
            Log.e(TAG, "fetchRoutesSync no userId");
            return null;
        }

        String url = String.format(LocaleUtils.US, USER_MAPS_URL, userId);

        Log.v(TAG, "fetchRoutes requesting routes");

        // The credentials are only checked for null here. The request below carries only the
        // headers from MyNetRequest.
        String username = getUsername();
        String password = getPassword();

        if (username == null || password == null) {
            // Don't log password
            Log.e(TAG, "fetchJsonSync invalid username/password");
            return null;
        }

        // The same temp file name is used on every call, so each successful fetch overwrites the
        // previous one.
        final File dstFile = StdFileManager.get().getTmpFile(TAG, "fetchRoutes.json");

        MyNetRequest param = new MyNetRequest(
                3,
                url,
                1) {

            @Override
            protected File getOutputFile() {
                return dstFile;
            }
        };

        NetResult netResult = param.executeSync();
        checkRegisterAuthError(netResult);
        boolean success = netResult.success();
        Log.ve(TAG, success, "fetchJsonSync", netResult);

        return success ? dstFile : null;
    }

    /**
     * Download the user details from the site.
     *
     * @return the user JSON, null if the request has FAILED
     */
    public JSONObject fetchUserSync() {
        ThreadChecker.assertWorker();

        String username = getUsername();
        String password = getPassword();

        if (username == null || password == null) {
            // Don't log password
            Log.e(TAG, "fetchUserSync invalid username/password");
            return null;
        }

        // The stored username serves as the lookup email.
        return fetchUserSync(username);
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.SINGLE_TRACKS;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Looks the user up by email with no retries. The parsed JSON is returned even when the result
     * is not a success, so callers check its content for an id, as getUserId and AuthorizeTask do.
     */
    private JSONObject fetchUserSync(String email) {
        ThreadChecker.assertWorker();

        UrlBuilder urlBuilder = new UrlBuilder().setUrl(USER_LOOKUP_URL);

        urlBuilder.addQuery("email", email);

        String url = urlBuilder.buildUrl();

        NetRequest request = new MyNetRequest(3, url, 0);

        NetResult netResult = request.executeSync();
        checkRegisterAuthError(netResult);
        boolean success = netResult.success();
        Log.ve(TAG, success, "fetchUserSync", netResult);
        return netResult.getJSONObject();
    }

    /**
     * Returns the cached id or fetches the user once. On failure nothing is cached, so the next
     * call tries the lookup again.
     */
    private String getUserId() {
        ThreadChecker.assertWorker();
        if (mUserId_DoNotUserDirectly != null) {
            return mUserId_DoNotUserDirectly;
        }
        Log.v(TAG, "getUserId fetching");
        JSONObject user = fetchUserSync();
        if (user == null) {
            Log.e(TAG, "getUserId fetchUserSync FAILED");
            return null;
        }
        String userId = JsonHelper.queryString(user, "id");
        if (userId == null) {
            Log.e(TAG, "getUserId invalid user JSON");
            return null;
        }
        mUserId_DoNotUserDirectly = userId;
        return mUserId_DoNotUserDirectly;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Inner Classes
    // /////////////////////////////////////////////////////////////////////////

    private class AuthorizeTask extends AsyncTask<Void, Void, Boolean> {

        private final static String TAG = "SingleTracksClient-AuthorizeTask";

        final String mUsername;

        final String mPassword;

        final ShareSite.AuthorizeListener mListener;

        AuthorizeTask(String username, String password, ShareSite.AuthorizeListener listener) {
            super(TAG, "AuthorizeTask");
            mListener = listener;
            mUsername = username;
            mPassword = password;
        }

        @Override
        protected Boolean onBackground(Void[] vv) {
            // Uses the entered username as the email. Success needs a returned user that has an id
            // field.
            JSONObject user = fetchUserSync(mUsername);

            if ((user != null) && (JsonHelper.query(user, "id") != null)) {
                return true;
            }

            return false;
        }

        @Override
        protected void onComplete(Boolean success, boolean cancelled) {
            // A null result counts as failure. Credentials are saved before the listener is told
            // of success, so they are already stored when it runs. The listener is called without
            // a null check, so it must be non-null.
            if (success != null && success) {
                Log.v(TAG, "<< AuthorizeTask onComplete OK");
                setUsernamePassword(mUsername, mPassword);
                mListener.onAuthorize(true);
            } else {
                Log.e(TAG, "<< AuthorizeTask onComplete FAILED", success);
                mListener.onAuthorize(false);
            }
        }

    }

    /**
     * Adds the host and key headers carried by every request from this class. The key value is
     * read from CruxCryptoSecret each time the headers are built.
     */
    private static class MyNetRequest extends NetRequest {
        MyNetRequest(int method, String otherUrl, int retryAttempts) {
            // All requests log under the outer class's TAG.
            super(method, otherUrl, retryAttempts, TAG);
        }

        @Override
        protected Map<String, String> getRequestProperties() {
            Map<String, String> map = new HashMap<>();
            map.put("x-rapidapi-host", "trailapi-trail-test-v1.p.rapidapi.com");
            map.put("x-rapidapi-key", CruxCryptoSecret.getSecret(30));
            return map;
        }
    }
}
