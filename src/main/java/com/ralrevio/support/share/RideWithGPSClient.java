/*
 * Connects the app's share feature to a ride-logging web service: it checks account credentials,
 * downloads one route or a page of the user's routes as JSON into a file, and uploads finished
 * workouts. Every authenticated call goes through checkUpdateCachedAuthData, which fetches the
 * user record once with the saved username and password. It keeps that record's user id and auth
 * token in mCachedAuthData until a 401 or a new authorization clears them. The Sync methods run on
 * the caller's worker thread, while AuthorizeTask and UploadTask run as tasks that report to
 * listeners. Uploads take one of two request shapes, chosen by the workout's app token.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.io.JsonObjectOrArray;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.HttpURLConnectionFactory;
import com.ralrevio.common.net.MultipartUtility;
import com.ralrevio.common.net.NetRequest;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.connector.util.net.UrlBuilder;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.utility.crypto.CruxCryptoSecret;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdWorkoutFit;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RideWithGPSClient extends ShareSiteFit {

    private static final String TAG = "RideWithGPSClient";

    private static final String BASE_URL_API = "https://ridewithgps.com/";

    /**
     * Sent as the "version" field in user lookups, JSON downloads and multipart FIT uploads, but
     * not in the form-encoded trip upload.
     */
    private static final String API_VERSION = "2";

    /**
     * Filled lazily by checkUpdateCachedAuthData. It is reset to null after a 401 in fetchJsonSync
     * or after a successful authorize, so the next authenticated call fetches a fresh token.
     */
    private CachedAuthData mCachedAuthData;

    public RideWithGPSClient(@NonNull Context context) {
        super(context);
    }

    /** Synchronously fetch a single route into the output file. */
    public boolean fetchRoute(long routeId, @NonNull File outputFile) {
        Log.d(TAG, "fetchRoute requesting route", routeId);

        String url = BASE_URL_API + "routes/" + routeId;
        // Passes no extra query data and checkAuth false, so a 401 gets one retry with a new token
        // but never reaches checkRegisterAuthError.
        return fetchJsonSync(url, null, outputFile, true, false);
    }

    /** Synchronously fetch this users routes into the output file. */
    public boolean fetchRoutes(int offset, int limit, boolean onlyPinned, @NonNull File outputFile) {
        // Auth data is needed before fetchJsonSync because the URL embeds the user id;
        // fetchJsonSync then reuses this cached token instead of fetching it again.
        CachedAuthData cachedAuthData = checkUpdateCachedAuthData();

        if (cachedAuthData == null) {
            Log.e(TAG, "fetchRoutes checkUpdateCachedAuthData FAILED");
            return false;
        }

        final String url;

        if (onlyPinned) {
            url = BASE_URL_API + "users/" + cachedAuthData.userId + "/favorites.json";
        } else {
            url = BASE_URL_API + "users/" + cachedAuthData.userId + "/routes.json";
        }

        Log.d(TAG, "fetchRoutes requesting routes", offset, limit, "onlyPinned=" + onlyPinned);

        // Paging goes in the query string. For example, offset 20 and limit 10 add offset=20 and
        // limit=10 next to the api key, version and token.
        HashMap<String, String> data = new HashMap<>();
        data.put("offset", Integer.toString(offset));
        data.put("limit", Integer.toString(limit));

        // checkAuth true means the retry pass after a 401 also calls checkRegisterAuthError.
        return fetchJsonSync(url, data, outputFile, true, true);
    }

    /** Fetch this users JSON using saved username & password. */
    @WorkerThread
    public JSONObject fetchUserSync() {
        ThreadChecker.assertWorker();

        // These are the stored values saved by AuthorizeTask; if either is null, no network call
        // is made.
        String username = getUsername();
        String password = getPassword();

        if ((username == null) || (password == null)) {
            Log.e(TAG, "fetchUserSync invalid username/password");
            return null;
        }

        return fetchUserSync(username, password);
    }

    /** Fetch this users JSON given the provided username and password. */
    @WorkerThread
    public JSONObject fetchUserSync(@NonNull String email, @NonNull String password) {
        ThreadChecker.assertWorker();

        // The credentials travel in a JSON POST body, not the URL. A JSONException leaves
        // finalJsonBytes null, so the method returns null.
        JSONObject postJSON = new JSONObject();
        byte[] finalJsonBytes = null;

        try {
            postJSON.put("apikey", getAPIKey());
            postJSON.put("version", API_VERSION);
            postJSON.put("email", email);
            postJSON.put("password", password);
            finalJsonBytes = postJSON.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (finalJsonBytes == null) {
            Log.e(TAG, "fetchUserSync failed create url body");
            return null;
        }

        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.setUrl(BASE_URL_API + "users/current.json");
        String url = urlBuilder.buildUrl();

        final byte[] jsonBytes = finalJsonBytes;

        // GetJSONTask is subclassed only to turn its request into a POST. The body is written
        // while the connection is customized, after the parent's own setup has run.
        Pair<HttpURLConnection, JsonObjectOrArray> rsp = new GetJSONTask(url) {
            @Override
            protected void onCustomizeConnection(HttpURLConnection connection) {
                super.onCustomizeConnection(connection);

                try {
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream outputStream = connection.getOutputStream();
                    if (outputStream != null) {
                        outputStream.write(jsonBytes);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.fetchSync();

        // Returns null when no JSON was parsed; the connection half of the pair is not used.
        return (rsp.second == null) ? null : rsp.second.getJSONObject();
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.RIDE_WITH_GPS;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void uploadFitFile(@NonNull StdFitFile stdFit, @NonNull UploadListener listener) {
        // Hands the FIT file and workout id to an UploadTask and starts it; the outcome reaches
        // the listener from that task.
        new UploadTask(stdFit.getFile(), stdFit.getStdWorkoutId(), listener).start();
    }

    @Override
    public void authorize(String username, String password, AuthorizeListener listener) {
        // The credentials are checked in a background task and saved only after the server accepts
        // them.
        new AuthorizeTask(username, password, listener).start();
    }

    /** @return NULL on error */
    @WorkerThread
    private @Nullable CachedAuthData checkUpdateCachedAuthData() {
        // Returns the cached pair without any network call when one exists. Otherwise it fetches
        // the user with the saved credentials and caches the result only when both id and token
        // are present, so a failure is retried on the next call.
        ThreadChecker.assertWorker();

        if (mCachedAuthData != null) {
            return mCachedAuthData;
        }

        Log.d(TAG, "checkUpdateCachedAuthData updating");

        JSONObject userJSON = fetchUserSync();

        if (userJSON == null) {
            Log.e(TAG, "checkUpdateCachedAuthData fetchUserSync FAILED");
            return null;
        }

        Integer userId = JsonHelper.queryInt(userJSON, "user:id");
        String authToken = JsonHelper.queryString(userJSON, "user:auth_token");

        // If either value is missing, the method returns null and the cache stays empty.
        if ((userId == null) || (authToken == null)) {
            Log.e(TAG, "checkUpdateCachedAuthData invalid user JSON");
            return null;
        }

        mCachedAuthData = new CachedAuthData(userId, authToken);
        return mCachedAuthData;
    }

    /**
     * Downloads url into outputFile, adding the api key, version, auth token and every non-null
     * data entry as query parameters. registerOnDownload allows one retry on HTTP 401: the cached
     * auth is dropped and the method calls itself with registerOnDownload false, so a second
     * failure is returned as it is. Returns the request's success flag.
     */
    @WorkerThread
    private boolean fetchJsonSync(@NonNull String url, @Nullable Map<String, String> data, @NonNull File outputFile, boolean registerOnDownload /* 401 handling */, boolean checkAuth) {
        String username = getUsername();
        String password = getPassword();

        // The saved credentials are checked even though only the token is sent, because
        // checkUpdateCachedAuthData needs them whenever the cache is empty.
        if ((username == null) || (password == null)) {
            Log.e(TAG, "fetchJsonSync invalid username/password");
            return false;
        }

        CachedAuthData cachedAuthData = checkUpdateCachedAuthData();

        if (cachedAuthData == null) {
            Log.e(TAG, "fetchJsonSync checkUpdateCachedAuthData FAILED");
            return false;
        }

        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.setUrl(url);
        urlBuilder.addQuery("apikey", getAPIKey());
        urlBuilder.addQuery("version", API_VERSION);
        urlBuilder.addQuery("auth_token", cachedAuthData.authToken);

        if (data != null) {
            for (String key : data.keySet()) {
                String value = data.get(key);
                // Null values are dropped rather than sent as empty parameters.
                if (value != null) {
                    urlBuilder.addQuery(key, value);
                }
            }
        }

        String fullUrl = urlBuilder.buildUrl();

        // The response is directed at outputFile, and a temp file from the shared file manager is
        // supplied alongside it.
        NetResult rsp = new NetRequest(3, fullUrl, 1, TAG) {
            @Override
            protected File getOutputFile() {
                return outputFile;
            }

            @Override
            protected File getOutputTmpFile() {
                return StdFileManager.get().getTmpFile("RideWithGPSClientTmpDownloadFile", true);
            }
        }.executeSync();

        // Auth errors are reported only on the second pass of a retry (registerOnDownload false)
        // and only when checkAuth is true, so the first 401 is absorbed by the refresh below.
        if (!registerOnDownload && checkAuth) {
            checkRegisterAuthError(rsp);
        }

        boolean success = rsp.success();

        Log.ve(TAG, success, "fetchJsonSync", rsp);

        // Example: a stale token gives 401 on the first pass. mCachedAuthData is cleared, and the
        // recursive call fetches a new token through fetchUserSync and repeats the request once.
        if (!success && (rsp.getHttpRspCode(0) == HttpURLConnection.HTTP_UNAUTHORIZED) && registerOnDownload) {
            Log.w(TAG, "fetchJsonSync auth error, refresh auth token");
            mCachedAuthData = null;
            return fetchJsonSync(url, data, outputFile, false, checkAuth);
        }

        return success;
    }

    /**
     * The key is read from the secret store on every call rather than kept in a field.
     */
    private String getAPIKey() {
        return CruxCryptoSecret.getSecret(31);
    }

    /**
     * Immutable pair read from the user JSON. userId builds the route-list URLs, and authToken
     * authenticates downloads and the form-based trip upload.
     */
    private static class CachedAuthData {
        final int userId;
        final String authToken;

        private CachedAuthData(int userId, String authToken) {
            this.userId = userId;
            this.authToken = authToken;
        }
    }

    /**
     * Checks a username and password off the main thread and, on success, stores them for later
     * calls.
     */
    private class AuthorizeTask extends AsyncTask<Void, Void, Boolean> {
        private static final String TAG = "RideWithGPSClient-AuthorizeTask";

        final String mUsername;
        final String mPassword;
        final AuthorizeListener mListener;

        AuthorizeTask(String username, String password, AuthorizeListener listener) {
            super(TAG, "AuthorizeTask");
            mListener = listener;
            mUsername = username;
            mPassword = password;
        }

        @Override
        protected Boolean onBackground(Void[] params) {
            JSONObject userJSON = fetchUserSync(mUsername, mPassword);

            // Success needs only a user JSON with a user id; the token is not checked here because
            // it is fetched again later.
            if ((userJSON == null) || (JsonHelper.query(userJSON, "user:id") == null)) {
                return false;
            }

            return true;
        }

        @Override
        protected void onComplete(@Nullable Boolean result, boolean mainThread) {
            // A null result is treated the same as failure.
            if ((result != null) && result) {
                RideWithGPSClient.this.setUsernamePassword(mUsername, mPassword);
                // Clearing the cache forces the next authenticated call to fetch the token for the
                // newly saved account instead of reusing an older one.
                RideWithGPSClient.this.mCachedAuthData = null;
                mListener.onAuthorize(true);
            } else {
                Log.e(TAG, "onComplete failed");
                mListener.onAuthorize(false);
            }
        }
    }

    /**
     * Uploads one workout file and maps each outcome to a ShareSiteUploadError, or to null on
     * success.
     */
    private class UploadTask extends ShareSite.UploadTaskBase {
        private static final String TAG = "RideWithGPSClient-UploadTask";

        final File mFitFile;

        UploadTask(File fitFile, StdWorkoutId stdWorkoutId, UploadListener listener) {
            super(RideWithGPSClient.TAG, RideWithGPSClient.this.getShareSiteType(), stdWorkoutId, listener);
            mFitFile = fitFile;
        }

        @Override
        protected ShareSiteUploadError doUpload() {
            ShareSiteUploadError error;

            // An empty file is rejected before any credential or network work.
            if (mFitFile.length() == 0) {
                Log.e(TAG, "doUpload FIT file empty");
                return new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            }

            String username = getUsername();
            String password = getPassword();

            if ((username == null) || (password == null)) {
                Log.e(TAG, "doUpload username/password null");
                return new ShareSiteUploadError(UploadErrorType.AUTH_ERROR, "Problem accessing username/password");
            }

            final StdWorkoutFit elemntMiniFit;

            {   // ELEMNT MINI FIXES
                // For app tokens starting with this prefix, the FIT file is decoded and a trip is
                // created from its summary values through a form POST. Any other token uploads the
                // raw FIT file instead. A decode failure ends the upload as an IO error.
                String appToken = getStdWorkoutId().getAppToken();
                if (appToken.startsWith("ELEMNT MINI")) {
                    Log.d(TAG, "doUpload ELEMNT MINI FIT file detected");
                    elemntMiniFit = StdWorkoutFit.decodeSync(mFitFile);
                    if (elemntMiniFit == null) {
                        Log.e(TAG, "doUpload StdWorkoutFit.decodeSync FAILED");
                        return new ShareSiteUploadError(UploadErrorType.IO_ERROR);
                    }
                } else {
                    elemntMiniFit = null;
                }
            }

            // Both upload paths need cached auth data, although only the form path sends the
            // token; the multipart path sends email and password instead.
            CachedAuthData authData = checkUpdateCachedAuthData();

            if (authData == null ) {
                Log.e(TAG, "doUpload checkUpdateCachedAuthData FAILED");
                return new ShareSiteUploadError(UploadErrorType.AUTH_ERROR, "Authentication error");
            }

            HttpURLConnection connection = null;

            try {
                if (elemntMiniFit != null) {
                    // Full URL is now: https://ridewithgps.com//trips.json
                    Log.v(TAG, "doUpload creating raw activity");

                    // Uses a 12-hour clock with an AM/PM marker in the device's default time zone,
                    // so a start at 14:05 is written as "02:05 PM" after the date.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
                    String startDate = dateFormat.format(elemntMiniFit.getStartTime().asDate());

                    StdPeriod workout = elemntMiniFit.getWorkout();
                    long durationMs = workout.getActiveDurationMs();
                    String duration = formatDuration(durationMs);
                    // Moving time is active duration minus paused duration. For example, 3,600,000
                    // ms active with 600,000 ms paused gives 3,000,000 ms, sent as "00:50:00".
                    long movingTimeMS = durationMs - workout.getPausedDurationMs();
                    String movingTime = formatDuration(movingTimeMS);

                    connection = HttpURLConnectionFactory.create(new URL(BASE_URL_API + "/trips.json"));
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream outputStream = connection.getOutputStream();
                    if (outputStream != null) {
                        HashMap<String, String> params = new HashMap<>();

                        params.put("utf8", "\u2713");    // check mark
                        params.put("auth_token", authData.authToken);
                        params.put("apikey", getAPIKey());
                        params.put("from_route", "true");
                        params.put("trip_riders_on_trip", "on");
                        params.put("trip[route_id]", "");
                        params.put("trip[name]", elemntMiniFit.getName());
                        params.put("trip[description]", elemntMiniFit.getName());
                        params.put("trip[departed_at]", startDate);
                        params.put("trip[is_stationary]", "0");
                        params.put("trip[duration]", duration);
                        params.put("trip[moving_time]", movingTime);

                        // putParameter skips metrics the workout lacks, so those fields are left
                        // out of the body rather than sent empty. Heart rate and cadence pass
                        // through toUnitsPerMinute and speed through toKMH, while distance and
                        // power are sent as read.
                        putParameter(params, "trip[distance]", workout.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM));
                        putParameter(params, "trip[max_hr]", toUnitsPerMinute(workout.getValue(CruxDataType.HEARTRATE, CruxAvgType.MAX)));
                        putParameter(params, "trip[min_hr]", toUnitsPerMinute(workout.getValue(CruxDataType.HEARTRATE, CruxAvgType.MIN)));
                        putParameter(params, "trip[avg_hr]", toUnitsPerMinute(workout.getValue(CruxDataType.HEARTRATE, CruxAvgType.AVG)));
                        putParameter(params, "trip[max_cad]", toUnitsPerMinute(workout.getValue(CruxDataType.CADENCE_BIKE, CruxAvgType.MAX)));
                        putParameter(params, "trip[min_cad]", toUnitsPerMinute(workout.getValue(CruxDataType.CADENCE_BIKE, CruxAvgType.MIN)));
                        putParameter(params, "trip[avg_cad]", toUnitsPerMinute(workout.getValue(CruxDataType.CADENCE_BIKE, CruxAvgType.AVG)));
                        putParameter(params, "trip[max_watts]", workout.getValue(CruxDataType.POWER_BIKE, CruxAvgType.MAX));
                        putParameter(params, "trip[min_watts]", workout.getValue(CruxDataType.POWER_BIKE, CruxAvgType.MIN));
                        putParameter(params, "trip[avg_watts]", workout.getValue(CruxDataType.POWER_BIKE, CruxAvgType.AVG));
                        putParameter(params, "trip[max_speed]", toKMH(workout.getValue(CruxDataType.SPEED, CruxAvgType.MAX)));
                        putParameter(params, "trip[avg_speed]", toKMH(workout.getValue(CruxDataType.SPEED, CruxAvgType.AVG)));

                        // The writer is closed before the response is read, so the whole body is
                        // flushed first.
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                        writer.write(urlEncodeParameters(params));
                        writer.close();
                        outputStream.close();
                    } else {
                        // A null output stream ends the upload as an IO error without reading any
                        // response.
                        error = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
                        return error;
                    }

                } else {
                    // Full URL is now: https://ridewithgps.com//trips
                    Log.v(TAG, "doUpload uploading FIT file");
                    URL url = new URL(BASE_URL_API + "/trips");
                    connection = HttpURLConnectionFactory.create(url, "POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("Accept", "application/json");
                    // This boundary must match the one given to MultipartUtility below, or the
                    // parts in the body cannot be separated.
                    connection.addRequestProperty("Content-Type", "multipart/form-data;boundary=*****");

                    DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());

                    MultipartUtility multipartUtility = new MultipartUtility(dataOutputStream, "*****");
                    multipartUtility.setUploadListener(new MultipartUtility.UploadListener() {
                        @Override
                        public void onFileUploadProgress(int completionPercentage) {
                            Log.v(TAG, "<< onFileUploadProgress in doUpload", completionPercentage);
                            // Each percentage reported while the parts are written is republished
                            // as task progress.
                            UploadTask.this.publishProgress(completionPercentage);
                        }
                    });

                    // All parts are added before finish is called.
                    multipartUtility.addStringBody("apikey", getAPIKey());
                    multipartUtility.addStringBody("email", username);
                    multipartUtility.addStringBody("password", password);
                    multipartUtility.addStringBody("version", API_VERSION);
                    multipartUtility.addFileBody("file", mFitFile);
                    multipartUtility.finish();
                }

                connection.connect();

                // Any status other than 200 becomes an error carrying the code and message; a 200
                // still needs a success marker in the JSON body.
                int rspCode = connection.getResponseCode();

                if (rspCode != HttpURLConnection.HTTP_OK) {
                    String rspMessage = connection.getResponseMessage();
                    Log.e(TAG, "doUpload rspCode", rspCode, "FAILED", rspMessage);
                    error = new ShareSiteUploadError(rspCode, rspMessage);
                } else {
                    Log.d(TAG, "doUpload rspCode", rspCode, "OK");
                    JSONObject jsonObject = JsonHelper.fromStream(connection.getInputStream());
                    Log.d(TAG, "========");
                    Log.d(TAG, jsonObject);
                    Log.d(TAG, "========");
                    if (jsonObject != null) {
                        final Integer successInteger;

                        // The two request shapes report success differently: the trip form returns
                        // a positive "id", and the FIT upload returns "success" equal to 1.
                        // Anything else, including a missing field, is a server error.
                        if (elemntMiniFit != null) {
                            successInteger = JsonHelper.queryInt(jsonObject, "id");
                            if ((successInteger == null) || (successInteger <= 0)) {
                                error = new ShareSiteUploadError(UploadErrorType.SERVER_ERROR, "RWGPS returned an unexpected error");
                            } else {
                                error = null;
                            }
                        } else {
                            successInteger = JsonHelper.queryInt(jsonObject, "success");
                            if ((successInteger == null) || (successInteger != 1)) {
                                error = new ShareSiteUploadError(UploadErrorType.SERVER_ERROR, "RWGPS returned an unexpected error");
                            } else {
                                error = null;
                            }
                        }
                    } else {
                        error = new ShareSiteUploadError(UploadErrorType.SERVER_ERROR, "RWGPS returned an invalid JSON response");
                    }
                }
            } catch (MalformedURLException e) {
                // A malformed URL and an IO failure map to different error types, and finally
                // disconnects the connection in both cases.
                Log.e(TAG, "doUpload MalformedURLException", e.getMessage());
                e.printStackTrace();
                error = new ShareSiteUploadError(UploadErrorType.URL_ERROR);
            } catch (IOException e) {
                Log.e(TAG, "doUpload IOException", e.getMessage());
                e.printStackTrace();
                error = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // Null means the upload succeeded.
            return error;
        }

        /**
         * Helper method to format milliseconds into a time format of HH:MM:SS
         *
         * @param millis The time in milliseconds
         * @return The formatted time as a string
         */
        private String formatDuration(long millis) {
            // Rounds to whole seconds before splitting the value, and hours are not wrapped. For
            // example, 3,725,400 ms rounds to 3725 s and gives "01:02:05", while 360,000,000 ms
            // gives "100:00:00".
            int totalSecs = Math.round(millis / 1000.0f);
            int hours = totalSecs / 3600;
            int minutes = (totalSecs / 60) % 60;
            int seconds = totalSecs % 60;
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }

        /**
         * String.valueOf writes Double values with a decimal point, such as 36.0, and Integer
         * values without one.
         */
        private <ValueType> void putParameter(HashMap<String, String> params, String name, ValueType value) {
            if (value != null) {
                params.put(name, String.valueOf(value));
            }
        }

        private Double toKMH(Double mps) {
            if (mps == null) {
                return null;
            }

            // Converts metres per second to km/h: 10 m/s gives 36.0.
            return mps * 3.6;
        }

        private Integer toUnitsPerMinute(Double unitsPerSecond) {
            if (unitsPerSecond == null) {
                return null;
            }

            // Rounds to the nearest whole number: 2.5 per second becomes 150 per minute.
            return (int) Math.round(unitsPerSecond * 60);
        }

        private String urlEncodeParameters(HashMap<String, String> params) {
            // Joins URL-encoded pairs as key=value separated by &. HashMap iteration gives no
            // fixed pair order, and an empty map yields an empty string.
            StringBuilder postDataBuilder = new StringBuilder();

            try {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    String key = URLEncoder.encode(param.getKey(), "UTF-8");
                    String value = URLEncoder.encode(param.getValue(), "UTF-8");
                    postDataBuilder.append(String.format(LocaleUtils.getDefault(), "%s=%s&", key, value));
                }
            } catch (UnsupportedEncodingException e) {
                // An encoding failure is logged, and the pairs encoded before it are still
                // returned.
                Log.e(TAG, "urlEncodedParameters", e.getMessage());
            }

            // Remove trailing ampersand
            if (postDataBuilder.length() != 0) {
                postDataBuilder.deleteCharAt(postDataBuilder.length() - 1);
            }

            return postDataBuilder.toString();
        }
    }
}
