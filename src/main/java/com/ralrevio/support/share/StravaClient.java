/*
 * Connects the app to the Strava v3 API: it authorizes through an OAuth2 client configured with
 * Strava's endpoints, fetches routes, route streams and starred segments as JSON, and uploads
 * recorded workouts. An upload starts in uploadFitFile, which looks up the stored workout to pick
 * an activity type and an optional name, then starts an UploadTask. The task refreshes the token
 * and then takes one of two paths: post the FIT file to /uploads and poll until an activity id
 * appears, or, for some app tokens, decode the FIT file locally and create the activity from its
 * summary. Tokens live in the superclass, and the OAuth2 client's overrides read and write them
 * there.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.io.JsonObjectOrArray;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.HttpURLConnectionFactory;
import com.ralrevio.common.net.MultipartUtility;
import com.ralrevio.common.net.NetRequest;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxWorkoutTypeUtils;
import com.ralrevio.crux.track.CruxWorkoutTypeUtilsV2;
import com.ralrevio.crux.utility.crypto.CruxCryptoSecret;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdWorkoutFit;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Share-site implementation whose network calls block; the public fetch methods assert they run on
 * a worker thread, and on any failure they return null rather than throwing.
 */
public class StravaClient extends ShareSiteFit {

    /**
     * Client id sent with the OAuth2 requests; the matching secret comes from getClientSecret.
     */
    private static final String CLIENT_ID = "66";

    /**
     * Base for every API request in this class; the fetch and upload URLs append their paths to
     * it.
     */
    public static final String BASE_URL_API = "https://www.strava.com/api/v3";
    private static final String AUTHORIZE_URL = "https://www.strava.com/oauth/mobile/authorize";
    private static final String DEAUTHORIZE_URL ="https://www.strava.com/oauth/deauthorize";
    private static final String TOKEN_URL = "https://www.strava.com/oauth/token";

    private static final String TAG = "StravaClient";

    /**
     * Built once in the constructor; authorize, refresh, deauthorize and the authorize URL all go
     * through this instance.
     */
    private final OAuth2Client mOAuth2Client;

    public StravaClient(Context context) {
        super(context);

        // The anonymous subclass binds the generic OAuth2 client to this site: token reads and
        // writes go to the superclass storage, each HTTP response code goes to
        // checkRegisterAuthError, and each connection asks for HAL JSON. The redirect URL is the
        // same package-based value that getRedirectUrl() returns.
        mOAuth2Client = new OAuth2Client(CLIENT_ID, getClientSecret(), AUTHORIZE_URL, DEAUTHORIZE_URL, getRedirectUrl(context), TOKEN_URL, false, TAG) {

            @Override
            protected void onHttpRspCode(int httpRspCode) {
                // Each response code the OAuth client sees is reported here, so an authorization
                // failure on a token call is registered on the site as well.
                StravaClient.this.checkRegisterAuthError(httpRspCode);
            }

            @Override
            protected String getAccessToken() {
                return StravaClient.this.getAccessToken();
            }

            @Override
            protected String getApprovalPrompt() {
                return "auto";
            }

            @Override
            protected String getRefreshToken() {
                return StravaClient.this.getRefreshToken();
            }

            @Override
            protected String getScope() {
                // Comma-separated scopes requested at authorization, covering the activity writes
                // of the upload paths and the route and segment reads of the fetch methods.
                return "activity:write,profile:write,read_all,activity:read_all,profile:read_all";
            }
            @Override
            protected void onCustomizeConnection(HttpURLConnection conn) {
                super.onCustomizeConnection(conn);
                // Set after the superclass customization, so this Accept value replaces any Accept
                // header that customization may have set.
                conn.setRequestProperty("Accept", "application/hal+json");
            }

            @Override
            protected void setAccessToken(String access_token, String refresh_token, JSONObject jResponse) {
                // Only the two token strings are kept; the rest of the token response is dropped.
                StravaClient.this.setAccessToken(access_token, refresh_token);
            }
        };
    }

    @Override
    public void authorize(AuthorizeListener listener, String forAccount) {
        // The listener's onAuthorize becomes the OAuth client's completion callback, so the result
        // reaches the caller without further handling here.
        mOAuth2Client.authorize(forAccount, listener::onAuthorize);
    }

    @Override
    public void deauthorize() {
        // Read before super.deauthorize() so that the remote revoke below still has the token,
        // whatever the superclass does to the stored one.
        String accessToken = getAccessToken();
        super.deauthorize();

        // With no stored token there is nothing to revoke remotely, and only the local
        // deauthorization takes place.
        if (accessToken != null) {
            mOAuth2Client.deauthorize(accessToken);
        }
    }

    @WorkerThread
    public @Nullable File fetchRouteStreams(long inRouteId) {
        ThreadChecker.assertWorker();
        refreshSynchronously();
        String url = BASE_URL_API + "/routes/" + inRouteId + "/streams";
        String fileName = inRouteId + ".route.streams.json";
        return fetchJsonToTmpFile(url, fileName);
    }

    /**
     * Fetches one page of the athlete's routes with the stored token and does not refresh it
     * first. For example, page 2 with 30 per page requests /athlete/routes?page=2&per_page=30.
     * Every page is written to the same file name, so a later call overwrites an earlier page's
     * file.
     */
    public @Nullable File fetchRoutes(int inPage, int inPerPage) {
        ThreadChecker.assertWorker();
        StringBuilder url = new StringBuilder();
        url.append(BASE_URL_API);
        url.append("/athlete/routes");
        url.append("?page=").append(inPage);
        url.append("&per_page=").append(inPerPage);
        String fileName = "fetchRoutes.json";
        return fetchJsonToTmpFile(url.toString(), fileName);
    }

    @Nullable
    public List<StravaSegment> fetchStarredSegments(int page, int perPage) {
        ThreadChecker.assertWorker();

        Log.v(TAG, "fetchStarredSegments page=" + page, "perPage=" + perPage);

        StringBuilder url = new StringBuilder();
        url.append(BASE_URL_API).append("/segments/starred");
        url.append("?page=").append(page);
        url.append("&per_page=").append(perPage);

        JSONArray jSegments = fetchJSONArray(url.toString());
        if (jSegments == null) {
            Log.e(TAG, "fetchStarredSegments fetchJSON FAILED");
            return null;
        }

        // In debug builds the raw page is also saved as segment_summaries.<page>.json for
        // inspection; other builds skip the write.
        if (AppEnv.isDebug(getContext())) {
            String fileName = "segment_summaries." + page + ".json";
            File jsonFile = StdFileManager.get().getTmpFile(TAG, fileName);
            if (jsonFile != null) {
                JsonHelper.writeToFile(jSegments, jsonFile);
            }
        }

        Log.v(TAG, "fetchStarredSegments OK");

        List<StravaSegment> rslt = new ArrayList<>();

        final int numSegments = jSegments.length();
        for (int ii = 0; ii < numSegments; ii++) {
            // The try sits inside the loop, so a JSONException on one element skips only that
            // element and the rest of the page is still converted.
            try {
                JSONObject jSegment = jSegments.getJSONObject(ii);
                if (jSegment == null) {
                    Log.e(TAG, "fetchStarredSegments no jSegment", ii);
                } else {
                    StravaSegment stravaSegment = StravaSegment.create(jSegment);
                    if (stravaSegment == null) {
                        Log.e(TAG, "fetchStarredSegments StravaSegment.create FAILED", jSegment);
                    } else {
                        rslt.add(stravaSegment);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "fetchStarredSegments JSONException", e);
                e.printStackTrace();
            }
        }

        return rslt;
    }

    @Override
    public String getAuthorizeUrl() {
        return mOAuth2Client.buildAuthorizeUrl();
    }

    /**
     * Exposes the HTTP code of the last token request, as recorded by the OAuth client.
     */
    public int getLastAccessTokenRspCode() {
        return mOAuth2Client.getLastAccessTokenRspCode();
    }

    @Override
    public String getRedirectUrl() {
        return getRedirectUrl(getContext());
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.STRAVA;
    }

    @WorkerThread
    public boolean migrateForeverToken(String currentAccessToken) {
        return mOAuth2Client.refreshSynchronously(currentAccessToken);
    }

    @WorkerThread
    public boolean refreshSynchronously() {
        Log.d(TAG, "refreshSynchronously");
        return mOAuth2Client.refreshSynchronously();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void uploadFitFile(StdFitFile fitFile, UploadListener listener) {
        Log.v(TAG, ">> StdPeriodDao queryWorkout in uploadFitFile");
        StdPeriodDao.queryWorkout(fitFile.getStdWorkoutId(), new StdPeriodDao.StdPeriodDaoCallback() {
            @Override
            public void onComplete(StdPeriodDao stdPeriodDao) {
                Log.ve(TAG, stdPeriodDao != null, "<< StdPeriodDao queryWorkout in uploadFitFile", ToString.ok(stdPeriodDao != null), stdPeriodDao);
                // A missing workout record falls back to a fixed type code, so the activity type
                // can still be derived.
                int cruxWorkoutType = stdPeriodDao != null ? stdPeriodDao.getCruxWorkoutType() : 47;
                String stravaActivityType = CruxWorkoutTypeUtilsV2.getStravaActivityType(false, cruxWorkoutType);
                TimeInstant startTime = fitFile.getStartTime();
                String workoutName = null;
                // The stored name is sent only when it differs from the localized default name of
                // its workout type. When they match, or there is no record, workoutName stays null
                // and the upload leaves out its name part.
                if(null != stdPeriodDao && !Objects.equals(stdPeriodDao.getName(), getContext().getString(CruxWorkoutTypeUtils.getStringId(cruxWorkoutType)))) {
                    workoutName = stdPeriodDao.getName();
                }
                new UploadTask(fitFile.getFile(), fitFile.getStdWorkoutId(), stravaActivityType, workoutName, listener, startTime).start();
            }
        });
    }

    /**
     * Runs a StravaGetJSONTask synchronously with the stored token and returns the array from its
     * parsed body. Returns null when there is no token or no body; the connection in the pair's
     * first slot is not used here.
     */
    private JSONArray fetchJSONArray(String url) {
        ThreadChecker.assertWorker();

        String accessToken = getAccessToken();
        if (accessToken == null) {
            Log.e(TAG, "fetchJSONArray no accessToken");
            return null;
        }

        Pair<HttpURLConnection, JsonObjectOrArray> result = new StravaGetJSONTask(url, accessToken).fetchSync();

        if (result.second == null) {
            return null;
        } else {
            return result.second.getJSONArray();
        }
    }

    /**
     * Downloads inUrl into a temp file kept under this class's tag, through a NetRequest that
     * streams the body into that file and sends the token in the Authorization header. Returns the
     * file on success, otherwise null. The worker-thread assertion is left to the public callers,
     * both of which make it.
     */
    private File fetchJsonToTmpFile(String inUrl, String jsonName) {

        String accessToken = getAccessToken();
        if (accessToken == null) {
            Log.e(TAG, "fetchJsonToTmpFile no accessToken");
            return null;
        }

        final File tmpFile = StdFileManager.get().getTmpFile(TAG, jsonName);
        if (tmpFile == null) {
            Log.e(TAG, "fetchJsonToTmpFile no tmpFile");
            return null;
        }

        // Prepare for new fetch
        FileHelper.deleteFile(tmpFile);

        Log.v(TAG, "fetchJsonToTmpFile", ToString.url(inUrl));

        NetResult netResult = new NetRequest(3, inUrl, 1, "StravaClient-fetchRoutes") {
            @Override
            protected File getOutputFile() {
                return tmpFile;
            }

            @Override
            protected Map<String, String> getRequestProperties() {
                Map<String, String> rslt = new HashMap<>();
                rslt.put("Authorization", "access_token " + accessToken);
                return rslt;
            }
        }.executeSync();

        // The result goes to the superclass's auth-error check before success is judged, whether
        // the request succeeded or not.
        checkRegisterAuthError(netResult);

        boolean success = netResult.success();

        Log.ve(TAG, success, "fetchJsonToTmpFile", netResult);

        return (success) ? tmpFile : null;
    }

    /**
     * Joins the package name with the -oauth scheme suffix and a fixed host and path; for example,
     * package com.example.app yields a URL with the scheme com.example.app-oauth. The constructor
     * passes the same value to the OAuth client, so the two always agree.
     */
    public static synchronized String getRedirectUrl(Context context) {
        return context.getPackageName() + "-oauth://ralrevio.com/oauth/strava";
    }

    /**
     * The client secret is looked up by index in the shared secret store rather than written here.
     */
    private static String getClientSecret() {
        return CruxCryptoSecret.getSecret(18);
    }

    /**
     * Each upload sends a new random external_id, so this id never ties a retry to an earlier
     * attempt; doUpload recognizes duplicates from the server's error text instead.
     */
    private static String randomUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Carries what one upload needs. doUpload runs on a worker thread and returns null on success,
     * after recording the site workout id; otherwise it returns an error describing the failure.
     */
    private class UploadTask extends UploadTaskBase {
        /**
         * The same string goes into the Content-Type header and into MultipartUtility, and the two
         * must agree for the server to split the body into its parts.
         */
        static final private String MULTIPART_BOUNDARY = "*****";

        static final private String TAG = "StravaClient-UploadTask";

        final File mFitFile;
        final String mStravaActivityType;
        /**
         * Null when the workout name matched its type's default; in that case no name part is sent
         * on either path.
         */
        final String mUniqueWorkoutName;
        final TimeInstant mStartTime;

        UploadTask(final File fitFile, StdWorkoutId stdWorkoutId, String stravaActivityType, String uniqueWorkoutName, UploadListener listener, TimeInstant startTime) {
            super(StravaClient.this.TAG(), StravaClient.this.getShareSiteType(), stdWorkoutId, listener);
            mFitFile = fitFile;
            mStravaActivityType = stravaActivityType;
            mStartTime = startTime;
            mUniqueWorkoutName = uniqueWorkoutName;
        }

        @Override
        @WorkerThread
        protected ShareSiteUploadError doUpload() {

            // Runs before any file check, so an expired authorization is reported as AUTH_ERROR,
            // with a re-authorise message, even when the file is also bad.
            if (!refreshSynchronously()) {
                Log.e(TAG, "doUpload refreshSynchronously FAILED");
                return new ShareSiteUploadError(UploadErrorType.AUTH_ERROR, "Authentication Failed, please re-authorise Strava");
            }

            // An empty file is rejected as IO_ERROR without contacting the server.
            if (mFitFile.length() == 0) {
                Log.e(TAG, "doUpload FIT file empty");
                return new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            }

            HttpURLConnection conn = null;
            ShareSiteUploadError error;

            boolean useStdWorkoutFit = false;
            StdWorkoutFit mfStdWorkoutFit = null;

            // Workouts whose app token starts with this prefix take the create-activity path: the
            // FIT file is decoded here and only its summary is posted. A failed decode ends the
            // upload as IO_ERROR.
            String app_token = getStdWorkoutId().getAppToken();
            if (app_token.startsWith("ELEMNT MINI")) {
                Log.d(TAG, "doUpload ELEMNT MINI FIT file detected");
                mfStdWorkoutFit = StdWorkoutFit.decodeSync(mFitFile);
                if (mfStdWorkoutFit == null) {
                    Log.e(TAG, "doUpload StdWorkoutFit.decodeSync FAILED");
                    return new ShareSiteUploadError(UploadErrorType.IO_ERROR);
                }
                useStdWorkoutFit = true;
            }

            if (!useStdWorkoutFit) {
                // Upload the FIT file; Strava processes it asynchronously
                try {
                    Log.d(TAG, "doUpload upload FIT");
                    final URL url = new URL(BASE_URL_API + "/uploads");
                    conn = HttpURLConnectionFactory.create(url, "POST");
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    // The token is read at request time, so it is the one the refresh at the top
                    // just stored.
                    conn.setRequestProperty("Authorization", "access_token " + getAccessToken());
                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + MULTIPART_BOUNDARY);
                    conn.setRequestProperty("Accept", "application/json");
                    conn.setRequestProperty("Connection", "Keep-Alive");

                    DataOutputStream request = new DataOutputStream(conn.getOutputStream());

                    MultipartUtility multipart = new MultipartUtility(request, MULTIPART_BOUNDARY);

                    // Byte progress from the multipart writer is passed on through
                    // publishProgress, so the listener sees the file transfer advance.
                    multipart.setUploadListener(new MultipartUtility.UploadListener() {
                        @Override
                        public void onFileUploadProgress(int progress) {
                            Log.v(TAG, "<< onFileUploadProgress in doUpload", progress);
                            publishProgress(progress);
                        }
                    });

                    if (mUniqueWorkoutName != null)
                        multipart.addStringBody("name", mUniqueWorkoutName);
                    if (mStravaActivityType != null)
                        multipart.addStringBody("activity_type", mStravaActivityType);
                    // start_date is sent as epoch milliseconds; the create-activity path sends a
                    // formatted local date instead.
                    multipart.addStringBody("start_date", String.valueOf(mStartTime.asMs()));
                    multipart.addStringBody("external_id", randomUUID());
                    multipart.addStringBody("data_type", "fit");
                    multipart.addFileBody("file", mFitFile);

                    // Completes the multipart body; the response is read after both branches, in
                    // the shared block below.
                    multipart.finish();

                }
                catch (MalformedURLException ex) {
                    Log.e(TAG, "doUpload MalformedURLException", ex.getMessage());
                    ex.printStackTrace();
                    error = new ShareSiteUploadError(UploadErrorType.URL_ERROR);
                    disconnect(conn);
                    return error;
                }
                catch (IOException ex) {
                    Log.e(TAG, "doUpload IOException", ex.getMessage());
                    ex.printStackTrace();
                    error = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
                    disconnect(conn);
                    return error;
                }
                catch (RuntimeException | Error ex) {
                    disconnect(conn);
                    throw ex;
                }
            }
            else {
                // Create the activity directly from the decoded workout summary
                try {
                    Log.d(TAG, "doUpload create Activity");
                    TimeZone tz = TimeZone.getDefault();
                    // Formats the start in the device's default zone with a numeric offset; for
                    // example, 14:30 local time in a zone one hour ahead of UTC ends in
                    // T14:30:00+0100.
                    String startDate = mStartTime.format("yyyy-MM-dd'T'HH:mm:ssZ", tz);

                    final URL url = new URL(BASE_URL_API + "/activities");
                    conn = HttpURLConnectionFactory.create(url, "POST");
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);

                    conn.addRequestProperty("Authorization", "access_token " + getAccessToken());
                    conn.addRequestProperty("Connection", "Keep-Alive");
                    conn.addRequestProperty("Content-Type", "multipart/form-data;boundary=" + MULTIPART_BOUNDARY);

                    DataOutputStream request = new DataOutputStream(conn.getOutputStream());

                    MultipartUtility multipart = new MultipartUtility(request, MULTIPART_BOUNDARY);

                    if (mStravaActivityType != null) {
                        multipart.addStringBody("activity_type", mStravaActivityType);
                        // The activity type is sent under both field names.
                        multipart.addStringBody("type", mStravaActivityType);
                    }
                    multipart.addStringBody("start_date_local", startDate);

                    multipart.addStringBody("external_id", randomUUID());

                    StdPeriod workout = mfStdWorkoutFit.getWorkout();
                    // Integer division drops the fraction; for example, 3,725,900 ms of active
                    // time becomes 3725 for elapsed_time.
                    long elapsedSecs = workout.getActiveDurationMs() / 1000;
                    // Accumulated distance in metres. When the decoded workout has none, the
                    // distance part is left out, and otherwise the Double's default string form is
                    // sent.
                    Double distanceM = workout.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM);

                    if (mUniqueWorkoutName != null) {
                        multipart.addStringBody("name", mUniqueWorkoutName);
                    }
                    multipart.addStringBody("elapsed_time", elapsedSecs + "");
                    if (distanceM != null) {
                        multipart.addStringBody("distance", distanceM + "");
                    }

                    multipart.finish();
                }
                catch (MalformedURLException ex) {
                    Log.e(TAG, "doUpload MalformedURLException", ex.getMessage());
                    ex.printStackTrace();
                    error = new ShareSiteUploadError(UploadErrorType.URL_ERROR);
                    disconnect(conn);
                    return error;
                }
                catch (IOException ex) {
                    Log.e(TAG, "doUpload IOException", ex.getMessage());
                    ex.printStackTrace();
                    error = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
                    disconnect(conn);
                    return error;
                }
                catch (RuntimeException | Error ex) {
                    disconnect(conn);
                    throw ex;
                }
            }

            // Perform the upload
            try {
                // Read the response
                final int rspCode = conn.getResponseCode();
                if (rspCode == HttpURLConnection.HTTP_CREATED || rspCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    // If the upload fails with HTTP code 400:
                    // we may have a duplicate
                    Log.d(TAG, "doUpload rspCode", rspCode, "OK");
                }
                else {
                    // Upload FAILED
                    final String rspMessage = conn.getResponseMessage();
                    Log.e(TAG, "doUpload rspCode", rspCode, "FAILED", rspMessage);
                    // Any code other than 201 or 400 ends the upload with that HTTP code and
                    // message; the finally block still disconnects.
                    return new ShareSiteUploadError(rspCode, rspMessage);
                }

                // Read and parse the JSON response
                final InputStream is = (rspCode == HttpURLConnection.HTTP_CREATED)
                        ? conn.getInputStream() : conn.getErrorStream();
                // A 400 response has its body read from the error stream, because
                // HttpURLConnection's getInputStream throws for error codes.
                final JSONObject jResponse = JsonHelper.fromStream(is);

                Log.d(TAG, "========");
                Log.d(TAG, jResponse);
                Log.d(TAG, "========");

                // Check the JSON response
                if (jResponse == null) {
                    error = new ShareSiteUploadError(UploadErrorType.SERVER_ERROR, "Strava returned an invalid JSON response");
                }
                else {
                    final String errorMessage = JsonHelper.optString(jResponse, "error");
                    final Number activity_id = JsonHelper.optNumber(jResponse, "id");
                    // Success needs an id and no error text. On the file path this id is an upload
                    // id that still has to be polled; on the create path it is already the
                    // activity id.
                    if ((errorMessage == null) && (activity_id != null)) {

                        final long siteWorkoutId = activity_id.longValue();
                        if (!useStdWorkoutFit) {
                            Log.d(TAG, "doUpload waitForUploadProcessing", activity_id);
                            error = waitForUploadProcessing(siteWorkoutId);
                        }
                        else {
                            // no need to wait for a Activity creation
                            Log.d(TAG, "doUpload activity id", activity_id);
                            setSiteWorkoutId("" + siteWorkoutId);
                            error = null;
                        }
                    }
                    else if (errorMessage != null) {
                        // Takes the digits right after the phrase. For example, an error reading
                        // "... duplicate of activity 987 ..." stores 987 as the site workout id,
                        // and the upload counts as successful.
                        final String regex = ".*?duplicate of activity ([0-9]*).*?";
                        final Pattern pattern = Pattern.compile(regex);
                        final Matcher m = pattern.matcher(errorMessage);
                        if (m != null && m.find()) {
                            final String duplicateId = m.group(1);
                            Log.d(TAG, "doUpload duplicate found", duplicateId);
                            setSiteWorkoutId(duplicateId);
                            error = null;
                        }
                        else {
                            error = new ShareSiteUploadError(UploadErrorType.SERVER_ERROR, errorMessage);
                        }
                    }
                    else {
                        error = new ShareSiteUploadError(UploadErrorType.SERVER_ERROR, "Strava returned an unexpected error");
                    }
                }
            }
            catch (MalformedURLException ex) {
                Log.e(TAG, "doUpload MalformedURLException", ex.getMessage());
                ex.printStackTrace();
                error = new ShareSiteUploadError(UploadErrorType.URL_ERROR);
            }
            catch (IOException ex) {
                Log.e(TAG, "doUpload IOException", ex.getMessage());
                ex.printStackTrace();
                error = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            }
            catch (InterruptedException ex) {
                Log.e(TAG, "doUpload InterruptedException", ex.getMessage());
                ex.printStackTrace();
                error = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            }
            finally {
                // Disconnects on every exit from the response block, including the early return
                // for an unexpected code.
                disconnect(conn);
            }

            return error;
        }

        /**
         * Accepts null, so the catch blocks can call it even when the failure happened before a
         * connection was made.
         */
        private void disconnect(HttpURLConnection conn) {
            if (conn != null)
                conn.disconnect();
        }

        // Polls the upload status until Strava reports an activity id, an error, or the retry limit is hit
        private ShareSiteUploadError waitForUploadProcessing(final long uploadId) throws IOException, InterruptedException {
            Log.d(TAG, "waitForUploadProcessing check status and wait for activity id uploadId=", uploadId);

            // Polls the upload resource by its id; it holds an activity id only once the server
            // has processed the file.
            String sUrl = BASE_URL_API + "/uploads/" + uploadId;

            int retryCount = 0;

            // Pre-increment runs the body 29 times, for counts 1 through 29, with a 2000 ms sleep
            // after each poll that is not yet done. That is about 58 s of sleeping, plus request
            // time, before the loop gives up and logs a count of 30.
            while (++retryCount < 30) {
                final HttpURLConnection uploadConn;
                final URL url = new URL(sUrl);
                uploadConn = HttpURLConnectionFactory.create(url, "GET");
                try {
                // Each poll opens a new connection and sends the currently stored token.
                uploadConn.setRequestProperty("Authorization", "access_token " + getAccessToken());
                uploadConn.setRequestProperty("Accept", "application/json");
                uploadConn.setRequestProperty("Connection", "Keep-Alive");

                Log.d(TAG, "waitForUploadProcessing checking status retryCount=", retryCount);

                // Read the response
                final int rspCode = uploadConn.getResponseCode();
                Log.d(TAG, "doInBackground rspCode", rspCode);

                // Any code other than 200 ends the wait at once with that code and message,
                // without further retries.
                if (rspCode != HttpURLConnection.HTTP_OK) {
                    // Upload FAILED
                    final String rspMessage = uploadConn.getResponseMessage();
                    Log.e(TAG, "waitForUploadProcessing rspCode", rspCode, "FAILED", rspMessage);
                    disconnect(uploadConn);
                    return new ShareSiteUploadError(rspCode, rspMessage);
                }

                // Read and parse the JSON response
                final InputStream is = uploadConn.getInputStream();
                final JSONObject jResponse = JsonHelper.fromStream(is);

                Log.d(TAG, "========");
                Log.d(TAG, jResponse);
                Log.d(TAG, "========");

                if (jResponse == null) {
                    Log.d(TAG, "waitForUploadProcessing content is not json");
                    disconnect(uploadConn);
                    return new ShareSiteUploadError(UploadErrorType.SERVER_ERROR, "Strava returned an invalid JSON response");
                }

                // A reported error takes priority over an activity id. With neither present, the
                // status is only logged and the loop sleeps and polls again.
                final Long activity_id = JsonHelper.queryLong(jResponse, "activity_id");
                final String status = JsonHelper.queryString(jResponse, "status");
                final String error = JsonHelper.queryString(jResponse, "error");

                Log.d(TAG, "waitForUploadProcessing status=", status, ((error != null) ? ("error=" + error) : ""), "stravaId=", activity_id);

                if (error != null) {
                    disconnect(uploadConn);
                    return new ShareSiteUploadError(UploadErrorType.SERVER_ERROR, error);
                }

                if (activity_id != null) {
                    Log.d(TAG, "waitForUploadProcessing got activity id", activity_id);
                    setSiteWorkoutId(activity_id + "");
                    disconnect(uploadConn);
                    return null;
                }

                disconnect(uploadConn);
                } catch (IOException ex) {
                    disconnect(uploadConn);
                    throw ex;
                }

                Log.d(TAG, "waitForUploadProcessing sleep 2000");
                Thread.sleep(2000);
            }

            Log.e(TAG, "waitForUploadProcessing max retry count", retryCount);
            return new ShareSiteUploadError(UploadErrorType.SERVER_ERROR, "Strava failed to return activity id");
        }
    }

    @Override
    public boolean useExternalLoginActivity() {
        return true;
    }

}
